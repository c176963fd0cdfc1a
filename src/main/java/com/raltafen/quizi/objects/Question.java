/*
 * Plain data holder for one quiz question: six fields, each with an unchecked getter and setter,
 * so any int or null string is kept as given. ProgressExample.storeQuestion fills one from a
 * question-list reply and passes it to Database_Helper.insertQuestion along with its options or
 * match pairs.
 */
package com.raltafen.quizi.objects;

/**
 * A quiz question (questiontbl / question list JSON, where answer_description is answer_desc).
 * question_type: 0 multiple choice, 1 self-assessment, 2 match pair. option_id is the correct
 * Multichoice's id, 0 when there is none.
 */
public class Question {

    private int question_id;
    private int quiz_id;
    private String question;
    /**
     * In storeQuestion this decides which list the answers go to: 0 and 1 give Multichoice
     * options, and every other value gives match pairs.
     */
    private int question_type;
    private String answer_description;
    private int option_id;

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getAnswer_description() {
        return answer_description;
    }

    public void setAnswer_description(String answer_description) {
        this.answer_description = answer_description;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }
}
