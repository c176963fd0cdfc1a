/*
 * Holds the title, message, time, image name, type, colour and seen flag of one notification as
 * received. No field is parsed or checked here, so the date string and colour code stay in their
 * raw text form.
 */
package com.raltafen.quizi.objects;

/**
 * One entry of the notification list JSON; not stored.
 */
public class Notification {

    private String title;
    private String message;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String added_time;
    /** The JSON image_name: a file name, or null, "null" or "". */
    private String image_url;
    private String type;
    /** "#rrggbb". */
    private String bg_color_code;
    /** Whether the user has already seen it. */
    private boolean viewd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAdded_time() {
        return added_time;
    }

    public void setAdded_time(String added_time) {
        this.added_time = added_time;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Kept as received, so callers must treat null, "null" and "" alike before using it as a file
     * name.
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBg_color_code() {
        return bg_color_code;
    }

    /**
     * Raw text; turning it into a colour is left to the caller.
     */
    public void setBg_color_code(String bg_color_code) {
        this.bg_color_code = bg_color_code;
    }

    public boolean isViewd() {
        return viewd;
    }

    public void setViewd(boolean viewd) {
        this.viewd = viewd;
    }
}
