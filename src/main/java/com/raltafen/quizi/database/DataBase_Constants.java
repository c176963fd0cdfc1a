/*
 * Holds the string keys the rest of the program uses for category, subcategory, country, quiz,
 * question, choice, pair, user, user-created quiz and score data, grouped under one comment per
 * table. Every member is a public static final String set to a literal, so each is a compile-time
 * constant that Java copies into the classes that read it, and changing a value means recompiling
 * those classes too. Many values repeat across groups, such as "category_id", "user_id",
 * "quiz_id", "status" and "paypal_account", so the prefix tells which group a key belongs to, not
 * that the string is distinct.
 */
package com.raltafen.quizi.database;

public class DataBase_Constants {
    // TABLE CATEGORY
    public final static String CATEGORY_CATEGORYID = "category_id";
    public final static String CATEGORY_CATEGORYNAME = "category_name";
    /**
     * Same value "image_name" as SUBCATEGORY_IMAGE_NAME, so both groups read and write the same
     * key string.
     */
    public final static String CATEGORY_IMAGENAME = "image_name";

    // TABLE SUB CATEGORY
    public final static String SUBCATEGORY_CATEGORYID = "category_id";
    public final static String SUBCATEGORY_SUBCATEGORYID = "subcategory_id";
    public final static String SUBCATEGORY_SUBCATEGORYNAME = "subcategory_name";
    public final static String SUBCATEGORY_USERID = "user_id";
    public final static String SUBCATEGORY_IMAGE_NAME = "image_name";
    /**
     * Same "status" value as QUIZ_STATUS, and the reason key below matches the quiz and
     * user-created quiz groups.
     */
    public final static String SUBCATEGORY_STATUS = "status";
    public final static String SUBCATEGORY_REJECTED_REASON = "rejected_reason";
    /**
     * The value is written "isprivate" with no underscore, unlike "is_approved" and the other
     * flags, and a lookup by this constant uses that exact spelling.
     */
    public final static String SUBCATEGORY_ISPRIVATE = "isprivate";

    // TABLE COUNTRY
    public final static String COUNTRY_COUNTRYID = "country_id";
    public final static String COUNTRY_COUNTRYNAME = "country_name";

    // TABLE QUIZ
    public final static String QUIZ_QUIZID = "quiz_id";
    public final static String QUIZ_QUIZNAME = "quiz_name";
    public final static String QUIZ_DESCRIPTION = "description";
    public final static String QUIZ_USERID = "user_id";
    /**
     * QUIZ_CREATED_BY holds "user_name", not "created_by", so anything read or written through
     * this constant uses the user_name key.
     */
    public final static String QUIZ_CREATED_BY = "user_name";
    public final static String QUIZ_SUBCATEGORYID = "subcategory_id";
    public final static String QUIZ_QUIZTYPE = "quiz_type";
    public final static String QUIZ_QUIZPRICE = "quiz_price";
    public final static String QUIZ_ISAPPROVED = "is_approved";
    public final static String QUIZ_TOTALQUESTION = "total_question";
    public final static String QUIZ_IS_PURCHASED = "is_purchased";
    public final static String QUIZ_IS_LIKED = "is_liked";
    public final static String QUIZ_IS_NORMAL = "is_normal";
    public final static String QUIZ_IS_SELF_ASSESSED = "is_self_assessed";
    public final static String QUIZ_TOTAL_LIKES = "total_likes";
    public final static String QUIZ_TOTAL_DISLIKES = "total_dislikes";
    public final static String QUIZ_STATUS = "status";
    public final static String QUIZ_REJECTED_REASON = "rejected_reason";
    public final static String QUIZ_NO_OF_FREE_QUES = "no_of_free_ques";
    public final static String QUIZ_PAYPAL_ACCOUNT = "paypal_account";
    /**
     * These two values are longer than their constant names suggest,
     * "normal_time_tot_question_count" and "self_tot_question_count", and must be matched in full.
     */
    public final static String QUIZ_NORMAL_TIME_QUE_COUNT = "normal_time_tot_question_count";
    public final static String QUIZ_SELF_QUE_COUNT = "self_tot_question_count";

    // TABLE QUESTION
    public final static String QUESTION_QUIZID = "quiz_id";
    public final static String QUESTION_QUESTIONID = "question_id";
    public final static String QUESTION_QUESTION = "question";
    public final static String QUESTION_QUESTION_TYPE = "question_type";
    public final static String QUESTION_ANSWER_DESCRIPTION = "answer_description";
    public final static String QUESTION_OPTIONID = "option_id";

    // TABLE MULTIOPTION CHOICE
    public final static String MULTICHOICE_QUESTIONID = "question_id";
    public final static String MULTICHOICE_OPTIONID = "option_id";
    public final static String MULTICHOICE_ANSWER = "answer";

    // TABLE MATCHPAIR
    public final static String MATCHPAIR_QUESTIONID = "question_id";
    public final static String MATCHPAIR_PAIRID = "pair_id";
    public final static String MATCHPAIR_PAIR1 = "pair1";
    public final static String MATCHPAIR_PAIR2 = "pair2";

    // TABLE REGISTEREED USER DATA
    public final static String USER_USERID = "user_id";
    /**
     * "Fname" and "Lname" start with a capital letter while every other value here is lower case,
     * so a case-sensitive match needs the capitals.
     */
    public final static String USER_FIRSTNAME = "Fname";
    public final static String USER_LASTNAME = "Lname";
    public final static String USER_GENDER = "gender";
    public final static String USER_BIRTHDATE = "birthdate";
    public final static String USER_EMAIL_ID = "email_id";
    public final static String USER_REGISTERED_FROM = "registered_from";
    public final static String USER_DISPLAY_NAME = "display_name";
    public final static String USER_PASSWORD = "password";
    public final static String USER_TYPE = "user_type";
    public final static String USER_COUNTRY_ID = "country_id";
    public final static String USER_PROFILE_PIC = "profile_pic";
    public final static String USER_TOTAL_QUIZ_PLAYED = "total_quiz_played";
    public final static String USER_TOTAL_AMOUNT_EARNED = "total_amount_earned";
    public final static String USER_TOTAL_SCORE = "total_score";
    /**
     * Same "paypal_account" value as QUIZ_PAYPAL_ACCOUNT in the quiz group.
     */
    public final static String USER_PAYPAL_ACCOUNT = "paypal_account";


    // TABLE QUIZ USER CREATED
    public final static String USER_CREATED_QUIZ_QUIZID = "quiz_id";
    public final static String USER_CREATED_QUIZ_QUIZNAME = "quiz_name";
    /**
     * These use "total_liked" and "total_disliked", while the quiz group uses "total_likes" and
     * "total_dislikes", so the two groups' like counts are not interchangeable keys.
     */
    public final static String USER_CREATED_QUIZ_TOTAL_LIKED = "total_liked";
    public final static String USER_CREATED_QUIZ_TOTAL_DISLIKED = "total_disliked";
    public final static String USER_CREATED_QUIZ_ISAPPROVED = "is_approved";
    public final static String USER_CREATED_QUIZ_REJECTED_REASON = "rejected_reason";
    public final static String USER_CREATED_QUIZ_TOTAL_PURCHASED = "total_purchased";
    public final static String USER_CREATED_QUIZ_TOTAL_PLAYED = "total_played";
    public final static String USER_CREATED_QUIZ_AMOUNT_EARNED = "amount_earned";
    public final static String USER_CREATED_QUIZ_IS_QUIZFREE = "is_quiz_free";

    // TABLE SCORE_DETAIL
    public final static String SCORE_DETAIL_PLAYEDQUIZ_ID = "played_quiz_id";
    public final static String SCORE_DETAIL_QUIZ_NAME = "quiz_name";
    /**
     * The constant name is spelt TOATL, but its value is spelt "total_correct_answer".
     */
    public final static String SCORE_DETAIL_TOATL_CORRECT_ANSWER = "total_correct_answer";
    public final static String SCORE_DETAIL_TOTAL_PLAYED_QUESTION = "total_played_question";
    public final static String SCORE_DETAIL_QUIZID = "quiz_id";

    /**
     * A bare "id" key that is not tied to any one table group, unlike the prefixed id keys above.
     */
    public final static String ID = "id";
}
