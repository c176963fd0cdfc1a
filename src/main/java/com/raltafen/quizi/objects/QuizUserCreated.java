/*
 * Mutable holder for the statistics of a quiz a user made: name, approval state and rejection
 * reason, like, dislike, play and purchase counts, earnings, and whether it is free. Each field
 * has a plain getter and setter with no checks.
 */
package com.raltafen.quizi.objects;

public class QuizUserCreated {
    private int quiz_id;
    private String quiz_name;
    private String rejected_reason;
    /**
     * is_approved is an int rather than a boolean, matching the int field of the same name in
     * Quiz.
     */
    private int is_approved;
    private int total_liked;
    private int total_disliked;
    private int total_played;
    private int total_purchased;
    /**
     * amount_earned is a double, so totals built by adding earnings may carry binary
     * floating-point rounding.
     */
    private double amount_earned;
    /**
     * The boolean getter is isIs_quiz_free, the JavaBeans is-prefix applied to the field name
     * is_quiz_free. The field starts false until set.
     */
    private boolean is_quiz_free;

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuiz_name() {
        return quiz_name;
    }

    public void setQuiz_name(String quiz_name) {
        this.quiz_name = quiz_name;
    }

    public String getRejected_reason() {
        return rejected_reason;
    }

    public void setRejected_reason(String rejected_reason) {
        this.rejected_reason = rejected_reason;
    }

    public int getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(int is_approved) {
        this.is_approved = is_approved;
    }

    public int getTotal_liked() {
        return total_liked;
    }

    public void setTotal_liked(int total_liked) {
        this.total_liked = total_liked;
    }

    public int getTotal_disliked() {
        return total_disliked;
    }

    public void setTotal_disliked(int total_disliked) {
        this.total_disliked = total_disliked;
    }

    public int getTotal_played() {
        return total_played;
    }

    public void setTotal_played(int total_played) {
        this.total_played = total_played;
    }

    public int getTotal_purchased() {
        return total_purchased;
    }

    public void setTotal_purchased(int total_purchased) {
        this.total_purchased = total_purchased;
    }

    public double getAmount_earned() {
        return amount_earned;
    }

    public void setAmount_earned(double amount_earned) {
        this.amount_earned = amount_earned;
    }

    public boolean isIs_quiz_free() {
        return is_quiz_free;
    }

    public void setIs_quiz_free(boolean is_quiz_free) {
        this.is_quiz_free = is_quiz_free;
    }
}
