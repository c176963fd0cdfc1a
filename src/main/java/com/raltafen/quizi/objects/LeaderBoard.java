/*
 * Holds one ranking row, the user's id, name, score and country id, with no logic of its own.
 */
package com.raltafen.quizi.objects;

/**
 * One row of the QP rankings (service_get_rankings).
 */
public class LeaderBoard {

    private int user_id;
    private String display_name;
    /**
     * Kept as the text it was set to; nothing here converts it to a number.
     */
    private String total_score;
    private int country_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }
}
