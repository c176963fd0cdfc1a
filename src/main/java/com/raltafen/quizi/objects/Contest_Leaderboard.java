/*
 * Plain data holder for one leaderboard row: a user's id, points, submission date, display name,
 * country id and image, each with a getter and setter and no checks or conversion.
 */
package com.raltafen.quizi.objects;

public class Contest_Leaderboard {
    private int user_id;
    /**
     * Points and the submitted date are kept as raw Strings, so sorting or arithmetic needs a
     * parse by the caller. Unset text fields read null and unset ids read 0.
     */
    private String author_points;
    private String  submited_date;
    private String display_name;
    private int country_id;
    private String user_image;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAuthor_points() {
        return author_points;
    }

    public void setAuthor_points(String author_points) {
        this.author_points = author_points;
    }

    public String getSubmited_date() {
        return submited_date;
    }

    public void setSubmited_date(String submited_date) {
        this.submited_date = submited_date;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }
}
