/*
 * Ties one answer option to its question through question_id and carries the per-play 50-50 flag
 * beside the stored columns.
 */
package com.raltafen.quizi.objects;

/**
 * One option of a multiple-choice or self-assessment question (multichoiceoptiontbl).
 */
public class Multichoice {

    private int option_id;
    /**
     * Several options share one question_id; it is the link back to the owning question.
     */
    private int question_id;
    private String answer;
    /** Not a column: set when the 50-50 lifeline removes the option; starts false. */
    private boolean isDeletedIn5050;

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isDeletedIn5050() {
        return isDeletedIn5050;
    }

    /**
     * Setting true marks the option as removed for the current question; nothing in this class
     * resets it.
     */
    public void setDeletedIn5050(boolean deletedIn5050) {
        isDeletedIn5050 = deletedIn5050;
    }
}
