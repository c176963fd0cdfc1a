/*
 * Carries one answered question for submission, entirely as Strings: the question id and type,
 * whether the answer was right, the chosen answer id, and for pair questions a pair count plus up
 * to four pairs, each with an a side and a b side. No method converts or checks any value.
 */
package com.raltafen.quizi.objects;

public class SubmitScoreDetail {
    /**
     * is_answer_true is a String, not a boolean, so callers compare text rather than test a flag.
     */
    private String question_id, question_type, is_answer_true;
    /**
     * There are exactly four pair slots, and total_pairs is stored apart from them with nothing
     * linking the two. With total_pairs "2", a caller fills pair1 and pair2, and pair3 and pair4
     * stay null unless set.
     */
    private String total_pairs, pair1a, pair1b, pair2a, pair2b, pair3a, pair3b, pair4a, pair4b;
    private String given_answerid;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getIs_answer_true() {
        return is_answer_true;
    }

    public void setIs_answer_true(String is_answer_true) {
        this.is_answer_true = is_answer_true;
    }

    public String getGiven_answerid() {
        return given_answerid;
    }

    public void setGiven_answerid(String given_answerid) {
        this.given_answerid = given_answerid;
    }

    public String getTotal_pairs() {
        return total_pairs;
    }

    public void setTotal_pairs(String total_pairs) {
        this.total_pairs = total_pairs;
    }

    public String getPair1a() {
        return pair1a;
    }

    public void setPair1a(String pair1a) {
        this.pair1a = pair1a;
    }

    public String getPair1b() {
        return pair1b;
    }

    public void setPair1b(String pair1b) {
        this.pair1b = pair1b;
    }

    public String getPair2a() {
        return pair2a;
    }

    public void setPair2a(String pair2a) {
        this.pair2a = pair2a;
    }

    public String getPair2b() {
        return pair2b;
    }

    public void setPair2b(String pair2b) {
        this.pair2b = pair2b;
    }

    public String getPair3a() {
        return pair3a;
    }

    public void setPair3a(String pair3a) {
        this.pair3a = pair3a;
    }

    public String getPair3b() {
        return pair3b;
    }

    public void setPair3b(String pair3b) {
        this.pair3b = pair3b;
    }

    public String getPair4a() {
        return pair4a;
    }

    public void setPair4a(String pair4a) {
        this.pair4a = pair4a;
    }

    public String getPair4b() {
        return pair4b;
    }

    public void setPair4b(String pair4b) {
        this.pair4b = pair4b;
    }
}
