/*
 * Carries one contest's id, texts and times as plain values; nothing here parses the times or
 * checks that the start comes before the end.
 */
package com.raltafen.quizi.objects;

/**
 * The contest shown by Contest_Advertise, built from its intent extras.
 */
public class Contest {

    private int contest_id;
    private String title;
    private String description;
    private String reward;
    /**
     * The start and end times stay in whatever text form they were set in; comparing or formatting
     * them is left to whoever reads this object.
     */
    private String start_time;
    private String end_time;
    /** Seconds as text, or ready-made display text. */
    private String remaining_time;

    public void setContest_id(int contest_id) {
        this.contest_id = contest_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    /**
     * Stored as given, so readers must tell seconds from ready-made text themselves.
     */
    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }
}
