/*
 * Mutable data holder for one quiz as the program passes it around, with a getter and setter per
 * field and no validation, conversion or derived values. Types are mixed: approval, status, likes,
 * dislikes and free-question count are ints, the price is a double, and the flags is_liked,
 * is_purchased and the two mode flags, plus the two per-mode question totals, are Strings. Fields
 * that are never set keep Java defaults, so a fresh Quiz has 0 ids and counts, a 0.0 price and
 * null text.
 */
package com.raltafen.quizi.objects;

public class Quiz {
    private int quiz_id, subcategory_id, user_id, total_added_question,is_approved;
    /**
     * The price is stored as a double, so a value like 0.1 is held in binary floating point and
     * sums of prices can pick up small rounding errors.
     */
    private double quiz_price;
    /**
     * created_by and user_name are separate fields; setCreated_by and setUser_name each change
     * only their own, so a caller that fills one still gets null from the other's getter.
     */
    private String quiz_name, quiz_type, description, is_self_assessment, is_normal_and_time_challenge, is_liked, is_purchased, created_by;
    private String user_name;
    /**
     * Nothing in this class ties this count to total_added_question or to the per-mode totals.
     */
    private int no_of_free_ques;
    private int status;
    private int total_likes;
    private String paypal_account;
    private int total_dislikes;
    /**
     * These per-mode question totals are Strings, unlike the int total_added_question, so a caller
     * needs Integer.parseInt before comparing, e.g. "5" to 5, and that call throws
     * NumberFormatException on null or non-numeric text.
     */
    private String normal_time_tot_que,self_tot_que;

    public String getSelf_tot_que() {
        return self_tot_que;
    }

    public void setSelf_tot_que(String self_tot_que) {
        this.self_tot_que = self_tot_que;
    }

    public String getNormal_time_tot_que() {
        return normal_time_tot_que;
    }

    public void setNormal_time_tot_que(String normal_time_tot_que) {
        this.normal_time_tot_que = normal_time_tot_que;
    }

    public int getTotal_dislikes() {
        return total_dislikes;
    }

    public void setTotal_dislikes(int total_dislikes) {
        this.total_dislikes = total_dislikes;
    }

    public String getPaypal_account() {
        return paypal_account;
    }

    public void setPaypal_account(String paypal_account) {
        this.paypal_account = paypal_account;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNo_of_free_ques() {
        return no_of_free_ques;
    }

    public void setNo_of_free_ques(int no_of_free_ques) {
        this.no_of_free_ques = no_of_free_ques;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getIs_purchased() {
        return is_purchased;
    }

    public void setIs_purchased(String is_purchased) {
        this.is_purchased = is_purchased;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getIs_normal_and_time_challenge() {
        return is_normal_and_time_challenge;
    }

    public void setIs_normal_and_time_challenge(String is_normal_and_time_challenge) {
        this.is_normal_and_time_challenge = is_normal_and_time_challenge;
    }

    public String getIs_self_assessment() {
        return is_self_assessment;
    }

    public void setIs_self_assessment(String is_self_assessment) {
        this.is_self_assessment = is_self_assessment;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSubcategory_id() {
        return subcategory_id;
    }

    public void setSubcategory_id(int subcategory_id) {
        this.subcategory_id = subcategory_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getQuiz_type() {
        return quiz_type;
    }

    public void setQuiz_type(String quiz_type) {
        this.quiz_type = quiz_type;
    }

    public double getQuiz_price() {
        return quiz_price;
    }

    public void setQuiz_price(double quiz_price) {
        this.quiz_price = quiz_price;
    }

    public int getTotal_added_question() {
        return total_added_question;
    }

    public void setTotal_added_question(int total_added_question) {
        this.total_added_question = total_added_question;
    }

    public int getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(int is_approved) {
        this.is_approved = is_approved;
    }
}
