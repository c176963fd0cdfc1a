/*
 * Mutable holder for one played quiz's result: its own played id, the user and quiz ids, the quiz
 * name, and how many questions were played and answered correctly.
 */
package com.raltafen.quizi.objects;

public class ScoreDetail {

    private int played_quiz_id;
    /**
     * Only played_quiz_id is an int. The user and quiz ids and both counts are Strings, so a score
     * such as "7" correct of "10" played must be parsed before computing 7/10.
     */
    private String user_id;
    private String quiz_id;
    private String total_played_question;
    private String total_correct_answer;
    private String quiz_name;

    public int getPlayed_quiz_id() {
        return played_quiz_id;
    }

    public void setPlayed_quiz_id(int played_quiz_id) {
        this.played_quiz_id = played_quiz_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getTotal_played_question() {
        return total_played_question;
    }

    public void setTotal_played_question(String total_played_question) {
        this.total_played_question = total_played_question;
    }

    public String getTotal_correct_answer() {
        return total_correct_answer;
    }

    public void setTotal_correct_answer(String total_correct_answer) {
        this.total_correct_answer = total_correct_answer;
    }

    public String getQuiz_name() {
        return quiz_name;
    }

    public void setQuiz_name(String quiz_name) {
        this.quiz_name = quiz_name;
    }
}
