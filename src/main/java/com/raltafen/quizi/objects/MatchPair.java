/*
 * Mutable holder for one matching pair of a question: the pair id, the owning question id, the two
 * texts to be matched and the isDeletedIn5050 flag, with plain accessors.
 */
package com.raltafen.quizi.objects;

public class MatchPair {
    private int pair_id,question_id;
    private String pair1,pair2;
    /**
     * Starts false, like any Java boolean field, until setDeletedIn5050 changes it.
     */
    private boolean isDeletedIn5050;

    public boolean isDeletedIn5050() {
        return isDeletedIn5050;
    }

    public void setDeletedIn5050(boolean deletedIn5050) {
        isDeletedIn5050 = deletedIn5050;
    }

    public int getPair_id() {
        return pair_id;
    }

    public void setPair_id(int pair_id) {
        this.pair_id = pair_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getPair1() {
        return pair1;
    }

    public void setPair1(String pair1) {
        this.pair1 = pair1;
    }

    public String getPair2() {
        return pair2;
    }

    public void setPair2(String pair2) {
        this.pair2 = pair2;
    }
}
