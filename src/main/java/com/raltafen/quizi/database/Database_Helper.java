package com.raltafen.quizi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raltafen.quizi.objects.Category;
import com.raltafen.quizi.objects.Country;
import com.raltafen.quizi.objects.MatchPair;
import com.raltafen.quizi.objects.Multichoice;
import com.raltafen.quizi.objects.Question;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.objects.QuizUserCreated;
import com.raltafen.quizi.objects.ScoreDetail;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.objects.UserDetails;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Every method wraps its DataBase call in try/catch and only prints the stack trace, so failures
 * never reach the caller. Reads return an empty list, an empty object, false or 0 instead.
 */
public class Database_Helper {
    Context context;
    DataBase db;

    /**
     * With this constructor db stays null. Every DataBase call below then fails inside its try
     * block and returns its default result.
     */
    public Database_Helper() {
    }

    /**
     * One DataBase instance is created here and shared by every method of this helper.
     */
    public Database_Helper(Context c) {
        context = c;
        db = new DataBase(context);
    }

    /**
     * This method empties the specified table.
     *
     * @param table_id The unique id of the table to be emptied.
     */
    public void truncateTable(int table_id) {
        // The mapping from table_id to an actual table is done inside DataBase.truncateTable.
        try {
            db.truncateTable(table_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method deletes all questions from the local database associated with the specified quiz ID.
     *
     * @param quiz_id The unique ID of the quiz whose questions are deleted.
     * @return An empty ArrayList.
     */
    public ArrayList<Question> DeleteALlQuestionByQuizID(String quiz_id) {
        Cursor c;
        ArrayList<Question> questionList = new ArrayList<Question>();
        try {
            // Each id found here is passed to deleteQuestion, which also removes that question's
            // multiple choice options and match pairs.
            c = db.getDataFromTableNameAndID("questiontbl", "quiz_id", quiz_id);
            // A null cursor or no rows means nothing is deleted.
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Question member = new Question();
                        member.setQuestion_id(c.getInt(c
                                .getColumnIndex("question_id")));
                        deleteQuestion(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionList;

    }

    /**
     * This method deletes the specified Question from the local database.
     *
     * @param objQuestion Question object to be deleted.
     */
    public void deleteQuestion(Question objQuestion) {
        // Each table is cleared in its own try block. A failure on the question row does not stop
        // its multiple choice options and match pairs from being removed, and the reverse also
        // holds.
        try {
            db.deleteRow("questiontbl", "question_id", objQuestion.getQuestion_id()).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.deleteRow("multichoiceoptiontbl", "question_id", objQuestion.getQuestion_id()).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.deleteRow("matchpairtbl", "question_id", objQuestion.getQuestion_id()).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method inserts QuestionList into the local database.
     *
     * @param objQuestion,           Question to be inserted.
     * @param objMultichoiceList,    List of multiple choices.
     * @param objMatchPairList,      List of match pair choices.
     */
    public void insertQuestion(Question objQuestion, ArrayList<Multichoice> objMultichoiceList, ArrayList<MatchPair> objMatchPairList) {
        try {
            // The question, its options and its pairs are removed first. Inserting an id that
            // already exists therefore replaces it instead of leaving old options beside the new
            // ones. deleteQuestion catches its own failures, so the insert runs even if a delete
            // fails.
            deleteQuestion(objQuestion);
            db.insetQuestionList(objQuestion, objMultichoiceList, objMatchPairList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates a question into the local database.
     *
     * @param objQuestion,           Question to be updated.
     * @param objMultichoiceList,    List of multiple choices.
     * @param objMatchPairList,      List of match pair choices.
     */
    public void updateQuestion(Question objQuestion,
                               ArrayList<Multichoice> objMultichoiceList,
                               ArrayList<MatchPair> objMatchPairList) {
        try {
            // Unlike insertQuestion, nothing is deleted here first. What happens to existing
            // option and pair rows is left to DataBase.updateQuestion.
            db.updateQuestion(objQuestion, objMultichoiceList, objMatchPairList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method returns a row count from the quiz table.
     *
     * @param tableNm, Name of the table on which the query will be executed.
     * @param columnNm,Name of the column on which the query will be executed.
     * @param value,   Value by which the query will be executed.
     * @return Integer, Row count from the quiz table.
     */
    public int getRowCountFromQuizTable(String tableNm, String columnNm, String value) {
        int rowCountFromTableNameAndID;
        try {
            // An exception yields 0, so callers cannot tell a failed query from one that matched
            // no rows.
            rowCountFromTableNameAndID = db.getRowCountFromTableNameAndID(tableNm, columnNm, value);
        } catch (Exception e) {
            rowCountFromTableNameAndID = 0;
            e.printStackTrace();
        }
        return rowCountFromTableNameAndID;
    }

    /**
     * This method returns a row count from a table based on a where clause query.
     *
     * @param tableNm,Name of the table on which the query will be executed.
     * @param where,  The where clause of the query.
     * @return Integer, Row count based on the where clause.
     */
    public int getRowCountFromWhere(String tableNm, String where) {
        int rowCountFromTableWhere;
        try {
            // The where string reaches the query exactly as given, so any value inside it must
            // already be quoted or escaped by the caller. A failure returns 0, the same as a query
            // that matched nothing.
            rowCountFromTableWhere = db.getRowCountFromTableWhere(tableNm, where);
        } catch (Exception e) {
            rowCountFromTableWhere = 0;
            e.printStackTrace();
        }
        return rowCountFromTableWhere;
    }

    /**
     * This method returns a question list from the local database.
     *
     * @param quiz_id,The columnId on which the question list will be fetched.
     * @return List of questions.
     */
    public ArrayList<Question> getQuestionList(String quiz_id) {
        Cursor c;
        ArrayList<Question> questionList = new ArrayList<Question>();
        try {
            c = db.getDataFromTableNameAndID("questiontbl", "quiz_id", quiz_id);
            // A null cursor or zero rows gives an empty list. If reading a row throws, the
            // exception is caught and the rows added before it are still returned. The other list
            // readers in this class behave the same way.
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Question member = new Question();
                        member.setQuiz_id(c.getInt(c
                                .getColumnIndex("quiz_id")));
                        member.setOption_id(c.getInt(c
                                .getColumnIndex("option_id")));
                        member.setQuestion(c.getString(c
                                .getColumnIndex("question")));
                        member.setQuestion_type(c.getInt(c
                                .getColumnIndex("question_type")));
                        member.setQuestion_id(c.getInt(c
                                .getColumnIndex("question_id")));
                        member.setAnswer_description(c.getString(c
                                .getColumnIndex("answer_description")));
                        questionList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionList;
    }

    /**
     * This method returns the randomly selected question list from the local database.
     *
     * @param quizId,            The unique ID of the quiz of which the question list will be fetched.
     * @param totalQueLimit,     The total number of questions.
     * @param selectedQueLimit,  The limit asked for questions.
     * @return List of questions.
     */
    public ArrayList<Question> getRandomQuestionList(int quizId, int totalQueLimit, int selectedQueLimit) {
        Cursor c;
        ArrayList<Question> questionList = new ArrayList<Question>();
        try {
            // The call takes its arguments in a different order from this method's parameters: the
            // total limit first, then the quiz id, then the selected limit.
            c = db.getRandomQuestions(totalQueLimit, quizId, selectedQueLimit);
            // getCount() <= 0 behaves the same as the == 0 checks elsewhere, since a row count is
            // never negative.
            if (!(c == null || c.getCount() <= 0)) {
                if (c.moveToFirst()) {
                    do {
                        Question member = new Question();
                        member.setQuiz_id(c.getInt(c
                                .getColumnIndex("quiz_id")));
                        member.setOption_id(c.getInt(c
                                .getColumnIndex("option_id")));
                        member.setQuestion(c.getString(c
                                .getColumnIndex("question")));
                        member.setQuestion_type(c.getInt(c
                                .getColumnIndex("question_type")));
                        member.setQuestion_id(c.getInt(c
                                .getColumnIndex("question_id")));
                        member.setAnswer_description(c.getString(c
                                .getColumnIndex("answer_description")));
                        questionList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionList;
    }

    /**
     * This method returns a self assessed question list from the local database.
     *
     * @param quizId,            The unique ID of the quiz of which the question list will be fetched.
     * @param totalQueLimit,     The total number of questions.
     * @return List of questions.
     */
    public ArrayList<Question> getSelfAssessQuestionList(int quizId,
                                                         int totalQueLimit) {
        Cursor c;
        ArrayList<Question> questionList = new ArrayList<Question>();
        try {
            // The total limit is passed before the quiz id, the reverse of this method's parameter
            // order.
            c = db.getSelfAssessQuestions(totalQueLimit, quizId);
            if (!(c == null || c.getCount() <= 0)) {
                if (c.moveToFirst()) {
                    do {
                        Question member = new Question();
                        member.setQuiz_id(c.getInt(c
                                .getColumnIndex("quiz_id")));
                        member.setOption_id(c.getInt(c
                                .getColumnIndex("option_id")));
                        member.setQuestion(c.getString(c
                                .getColumnIndex("question")));
                        member.setQuestion_type(c.getInt(c
                                .getColumnIndex("question_type")));
                        member.setQuestion_id(c.getInt(c
                                .getColumnIndex("question_id")));
                        member.setAnswer_description(c.getString(c
                                .getColumnIndex("answer_description")));
                        questionList.add(member);
                    } while (c.moveToNext());
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionList;
    }

    /**
     * This method returns a multiple choice question list from the local database.
     *
     * @param question_id,       The unique ID of the question for which the list will be fetched.
     * @return List of {@link Multichoice}.
     */
    public ArrayList<Multichoice> getMultichoiceList(String question_id) {
        Cursor c;
        ArrayList<Multichoice> multichoiceList = new ArrayList<Multichoice>();
        try {
            // Returns an empty list when the question has no stored options.
            c = db.getDataFromTableNameAndID("multichoiceoptiontbl",
                    "question_id", question_id);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Multichoice member = new Multichoice();
                        member.setOption_id(c.getInt(c
                                .getColumnIndex("option_id")));
                        member.setQuestion_id(c.getInt(c
                                .getColumnIndex("question_id")));
                        member.setAnswer(c.getString(c
                                .getColumnIndex("answer")));
                        multichoiceList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multichoiceList;
    }

    /**
     * This method returns a match pair list from the local database.
     *
     * @param question_id,       The unique ID of the question for which the match pair list will be fetched.
     * @return List of {@link MatchPair}.
     */
    public ArrayList<MatchPair> getMatchPairList(String question_id) {
        Cursor c;
        ArrayList<MatchPair> matchpairList = new ArrayList<MatchPair>();
        try {
            // Returns an empty list when the question has no stored match pairs.
            c = db.getDataFromTableNameAndID("matchpairtbl", "question_id",
                    question_id);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        MatchPair member = new MatchPair();
                        member.setPair_id(c.getInt(c.getColumnIndex("pair_id")));
                        member.setQuestion_id(c.getInt(c
                                .getColumnIndex("question_id")));
                        member.setPair1(c.getString(c.getColumnIndex("pair1")));
                        member.setPair2(c.getString(c.getColumnIndex("pair2")));
                        matchpairList.add(member);
                    } while (c.moveToNext());
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matchpairList;
    }

    /**
     * This method deletes a record from a table based on a where clause query.
     *
     * @param table,The name of the table on which the query will be executed.
     * @param column_name,The columnId to be matched for in the search.
     * @param column_value,The value of the columnId to be match for in the search.
     */
    public void deleteRecordWithWhere(String table, String column_name,
                                      int column_value) {
        Cursor c;
        try {
            // deleteRow returns a cursor, which is closed here once the delete has run.
            c = db.deleteRow(table, column_name, column_value);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method inserts a subcategory list into the local database.
     *
     * @param objSubCategoryList, The list of {@link SubCategory} to insert.
     * @param categoryid,The category ID to which the subcategory list is associated with.
     */
    public void insertSubCategoryList(ArrayList<SubCategory> objSubCategoryList, int categoryid) {
        try {
            // All subcategories of the category are removed before the insert, so the list becomes
            // the category's complete set. An empty list leaves the category with none. If the
            // delete throws, the insert is skipped as well.
            db.deleteRow("subcategorytbl", "category_id",
                    categoryid).close();
            db.insetSubCategoryList(objSubCategoryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method replaces the given subcategories in the local database.
     *
     * @param objSubCategoryList, The list of {@link SubCategory} to insert.
     */
    public void insertSubCategoryApprovalList(ArrayList<SubCategory> objSubCategoryList) {
        try {
            // Only rows whose subcategory ids appear in the list are removed, so every other
            // stored subcategory is kept. An empty list deletes nothing and inserts nothing.
            for (int i = 0; i < objSubCategoryList.size(); i++) {
                db.deleteRow("subcategorytbl", "subcategory_id",
                        objSubCategoryList.get(i).getSubcategory_id()).close();
            }
            db.insetSubCategoryList(objSubCategoryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the list of subcategories from the local database.
     *
     * @param categoryid, The category id for which the subcategories will be fetched.
     * @return List of {@link SubCategory}
     */
    public ArrayList<SubCategory> getSubCategoryList(String categoryid) {
        Cursor c;
        ArrayList<SubCategory> subcategoryList = new ArrayList<SubCategory>();
        try {
            c = db.getDataFromTableNameAndID("subcategorytbl", "category_id",
                    categoryid);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        SubCategory member = new SubCategory();
                        member.setCategory_id(c.getInt(c
                                .getColumnIndex("category_id")));
                        member.setSubcategory_id(c.getInt(c
                                .getColumnIndex("subcategory_id")));
                        member.setSubcategory_name(c.getString(c
                                .getColumnIndex("subcategory_name")));
                        member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                        member.setStatus(c.getInt(c.getColumnIndex("status")));
                        member.setIsprivate(c.getInt(c
                                .getColumnIndex("isprivate")));
                        member.setImage_name(c.getString(c
                                .getColumnIndex("image_name")));
                        member.setRejected_reason(c.getString(c.getColumnIndex("rejected_reason")));
                        subcategoryList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subcategoryList;
    }

    /**
     * This method fetches the list of subcategories created by the user from the local table.
     *
     * @param userid, The ID of the user.
     * @return List of {@link SubCategory}
     */
    public ArrayList<SubCategory> getSubCategoryListFromUserID(String userid) {
        Cursor c;
        ArrayList<SubCategory> subcategoryList = new ArrayList<SubCategory>();
        try {
            c = db.getDataFromTableNameAndID("subcategorytbl", "user_id",
                    userid);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        SubCategory member = new SubCategory();
                        member.setCategory_id(c.getInt(c
                                .getColumnIndex("category_id")));
                        member.setSubcategory_id(c.getInt(c
                                .getColumnIndex("subcategory_id")));
                        member.setSubcategory_name(c.getString(c
                                .getColumnIndex("subcategory_name")));
                        member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                        member.setStatus(c.getInt(c.getColumnIndex("status")));
                        member.setIsprivate(c.getInt(c
                                .getColumnIndex("isprivate")));
                        member.setImage_name(c.getString(c
                                .getColumnIndex("image_name")));
                        member.setRejected_reason(c.getString(c.getColumnIndex("rejected_reason")));
                        subcategoryList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subcategoryList;
    }

    /**
     * This method fetches the details of a subcategory from its unique ID.
     *
     * @param subcategory_id, The unique ID for the subcategory to be fetched.
     * @return {@link SubCategory} object of the specified ID, or an empty one if not found.
     */
    public SubCategory getSubCategoryFromSubCatId(String subcategory_id) {
        Cursor c;
        SubCategory member = new SubCategory();
        try {
            c = db.getDataFromTableNameAndID("subcategorytbl",
                    "subcategory_id", subcategory_id);
            if (!(c == null || c.getCount() == 0)) {
                // Only the first matching row is read. With none, the returned SubCategory keeps
                // its default values.
                if (c.moveToFirst()) {
                    member.setCategory_id(c.getInt(c
                            .getColumnIndex("category_id")));
                    member.setSubcategory_id(c.getInt(c
                            .getColumnIndex("subcategory_id")));
                    member.setSubcategory_name(c.getString(c
                            .getColumnIndex("subcategory_name")));
                    member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                    member.setStatus(c.getInt(c.getColumnIndex("status")));
                    member.setIsprivate(c
                            .getInt(c.getColumnIndex("isprivate")));
                    member.setImage_name(c.getString(c
                            .getColumnIndex("image_name")));
                    member.setRejected_reason(c.getString(c.getColumnIndex("rejected_reason")));
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * This method updates the name of a subcategory in the local database.
     *
     * @param subcategoryid,   The ID of the subcategory to be updated.
     * @param subcategory_name,The value that stores the new subcategory name.
     * @param isprivate,       The new private flag of the subcategory.
     */
    public void updateSubCategoryName(String subcategoryid,
                                      String subcategory_name, String isprivate) {
        try {
            db.updateSubCategoryName(subcategoryid, subcategory_name, isprivate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the status of a subcategory in the local database.
     *
     * @param subcategoryid,The ID of the subcategory to be updated.
     * @param status,       The new status of the subcategory.
     */
    public void updateSubCategoryStatus(String subcategoryid, String status) {
        try {
            db.updateSubCategoryStatus(subcategoryid, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method inserts a quiz list into the local database.
     *
     * @param objQuizList,   The list of quizzes to be inserted.
     * @param subcategoryid, The unique ID of the subcategory associated with the quiz list.
     */
    public void insertQuizList(ArrayList<Quiz> objQuizList, int subcategoryid) {
        try {
            // This follows the same replace rule as insertSubCategoryList. The subcategory's
            // existing quizzes are removed first, and the list becomes its full set. If the delete
            // throws, nothing is inserted.
            db.deleteRow("quiztbl", "subcategory_id",
                    subcategoryid).close();
            db.insetQuizList(objQuizList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method inserts a quiz list without removing the existing quizzes of the subcategory.
     *
     * @param objQuizList,   The list of quizzes to be inserted.
     * @param subcategoryid, The unique ID of the subcategory associated with the quiz list.
     */
    public void insertQuizListPlayQuiz(ArrayList<Quiz> objQuizList, int subcategoryid) {
        try {
            // No rows are deleted before this insert, so quizzes already stored for the
            // subcategory stay in place.
            db.insetQuizList(objQuizList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches a quiz list based on subcategory ID.
     *
     * @param subcategoryid, The unique ID of the subcategory associated with the quiz list.
     * @return List of {@link Quiz}
     */
    public ArrayList<Quiz> getQuizList(String subcategoryid) {
        Cursor c;
        ArrayList<Quiz> quizlist = new ArrayList<Quiz>();
        try {
            c = db.getDataFromTableNameAndID("quiztbl", "subcategory_id",
                    subcategoryid);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Quiz member = new Quiz();
                        member.setDescription(c.getString(c
                                .getColumnIndex("description")));
                        member.setQuiz_id(c.getInt(c.getColumnIndex("quiz_id")));
                        member.setQuiz_name(c.getString(c
                                .getColumnIndex("quiz_name")));
                        // quiz_price is read as a double, so a fractional price such as 1.99 is
                        // kept as is.
                        member.setQuiz_price(c.getDouble(c
                                .getColumnIndex("quiz_price")));
                        member.setQuiz_type(c.getString(c
                                .getColumnIndex("quiz_type")));
                        member.setSubcategory_id(c.getInt(c
                                .getColumnIndex("subcategory_id")));
                        member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                        member.setIs_approved(c.getInt(c
                                .getColumnIndex("is_approved")));
                        // Several column names differ from the setters they feed. total_question
                        // fills total_added_question, user_name fills created_by, and is_normal
                        // fills is_normal_and_time_challenge.
                        member.setTotal_added_question(c.getInt(c
                                .getColumnIndex("total_question")));
                        member.setIs_liked(c.getString(c
                                .getColumnIndex("is_liked")));
                        member.setIs_normal_and_time_challenge(c.getString(c
                                .getColumnIndex("is_normal")));
                        member.setIs_self_assessment(c.getString(c
                                .getColumnIndex("is_self_assessed")));
                        member.setIs_purchased(c.getString(c
                                .getColumnIndex("is_purchased")));
                        member.setCreated_by(c.getString(c
                                .getColumnIndex("user_name")));
                        member.setPaypal_account(c.getString(c
                                .getColumnIndex("paypal_account")));
                        member.setStatus(c.getInt(c.getColumnIndex("status")));
                        member.setNo_of_free_ques(c.getInt(c.getColumnIndex("no_of_free_ques")));
                        member.setTotal_likes(c.getInt(c.getColumnIndex("total_likes")));
                        member.setTotal_dislikes(c.getInt(c.getColumnIndex("total_dislikes")));
                        member.setSelf_tot_que(c.getString(c
                                .getColumnIndex("self_tot_question_count")));
                        member.setNormal_time_tot_que(c.getString(c
                                .getColumnIndex("normal_time_tot_question_count")));
                        quizlist.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quizlist;
    }

    /**
     * This method fetches the quizzes with is_approved = 0 based on subcategory ID.
     *
     * @param subcategoryid, The unique ID of the subcategory associated with the quiz list.
     * @return List of {@link Quiz}
     */
    public ArrayList<Quiz> getQuizListPlay(String subcategoryid) {
        Cursor c;
        ArrayList<Quiz> quizlist = new ArrayList<Quiz>();
        try {
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
            // the value is matched as one literal. The is_approved = '0' condition limits the
            // result to rows stored with that value.
            String _wherePlay = "subcategory_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(subcategoryid))
                    + " AND is_approved = '0'";
            c = db.getDataFromTableWhere("quiztbl", _wherePlay);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Quiz member = new Quiz();
                        member.setDescription(c.getString(c
                                .getColumnIndex("description")));
                        member.setQuiz_id(c.getInt(c.getColumnIndex("quiz_id")));
                        member.setQuiz_name(c.getString(c
                                .getColumnIndex("quiz_name")));
                        member.setQuiz_price(c.getDouble(c
                                .getColumnIndex("quiz_price")));
                        member.setQuiz_type(c.getString(c
                                .getColumnIndex("quiz_type")));
                        member.setSubcategory_id(c.getInt(c
                                .getColumnIndex("subcategory_id")));
                        member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                        member.setIs_approved(c.getInt(c
                                .getColumnIndex("is_approved")));
                        member.setTotal_added_question(c.getInt(c
                                .getColumnIndex("total_question")));
                        member.setNo_of_free_ques(c.getInt(c.getColumnIndex("no_of_free_ques")));
                        member.setIs_liked(c.getString(c
                                .getColumnIndex("is_liked")));
                        member.setIs_normal_and_time_challenge(c.getString(c
                                .getColumnIndex("is_normal")));
                        member.setIs_self_assessment(c.getString(c
                                .getColumnIndex("is_self_assessed")));
                        member.setIs_purchased(c.getString(c
                                .getColumnIndex("is_purchased")));
                        member.setCreated_by(c.getString(c
                                .getColumnIndex("user_name")));
                        member.setPaypal_account(c.getString(c
                                .getColumnIndex("paypal_account")));
                        member.setTotal_likes(c.getInt(c.getColumnIndex("total_likes")));
                        member.setTotal_dislikes(c.getInt(c.getColumnIndex("total_dislikes")));
                        member.setSelf_tot_que(c.getString(c
                                .getColumnIndex("self_tot_question_count")));
                        member.setNormal_time_tot_que(c.getString(c
                                .getColumnIndex("normal_time_tot_question_count")));
                        quizlist.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quizlist;
    }

    /**
     * This method fetches the details of a quiz with is_approved = 0 from its unique ID.
     *
     * @param QuizID, The unique ID for the quiz to be fetched.
     * @return {@link Quiz} object of the specified ID, or an empty one if not found.
     */
    public Quiz getQuizDetailPlay(String QuizID) {
        Cursor c = null;
        Quiz member = new Quiz();
        try {
            String _wherePlay = "quiz_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(QuizID))
                    + " AND is_approved = '0'";
            c = db.getDataFromTableWhere("quiztbl", _wherePlay);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    // Every matching row overwrites the same Quiz object. When several rows match,
                    // the last one the cursor returns wins.
                    do {
                        member.setDescription(c.getString(c
                                .getColumnIndex("description")));
                        member.setQuiz_id(c.getInt(c.getColumnIndex("quiz_id")));
                        member.setQuiz_name(c.getString(c
                                .getColumnIndex("quiz_name")));
                        member.setQuiz_price(c.getDouble(c
                                .getColumnIndex("quiz_price")));
                        member.setQuiz_type(c.getString(c
                                .getColumnIndex("quiz_type")));
                        member.setSubcategory_id(c.getInt(c
                                .getColumnIndex("subcategory_id")));
                        member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                        member.setIs_approved(c.getInt(c
                                .getColumnIndex("is_approved")));
                        member.setTotal_added_question(c.getInt(c
                                .getColumnIndex("total_question")));
                        member.setNo_of_free_ques(c.getInt(c.getColumnIndex("no_of_free_ques")));
                        member.setIs_liked(c.getString(c
                                .getColumnIndex("is_liked")));
                        member.setIs_normal_and_time_challenge(c.getString(c
                                .getColumnIndex("is_normal")));
                        member.setIs_self_assessment(c.getString(c
                                .getColumnIndex("is_self_assessed")));
                        member.setIs_purchased(c.getString(c
                                .getColumnIndex("is_purchased")));
                        member.setCreated_by(c.getString(c
                                .getColumnIndex("user_name")));
                        member.setPaypal_account(c.getString(c
                                .getColumnIndex("paypal_account")));
                        member.setTotal_likes(c.getInt(c.getColumnIndex("total_likes")));
                        member.setTotal_dislikes(c.getInt(c.getColumnIndex("total_dislikes")));
                        member.setSelf_tot_que(c.getString(c
                                .getColumnIndex("self_tot_question_count")));
                        member.setNormal_time_tot_que(c.getString(c
                                .getColumnIndex("normal_time_tot_question_count")));
                        // Status is read as text and then parsed. A null or non-numeric value
                        // throws, and the caller then gets the quiz with only the fields set above
                        // this line.
                        member.setStatus(Integer.parseInt(c.getString(c
                                .getColumnIndex("status"))));
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null)
                c.close();
        }
        return member;
    }

    /**
     * This method fetches the details of a quiz from its unique ID.
     *
     * @param quizid, The unique ID for the quiz to be fetched.
     * @return {@link Quiz} object of the specified ID, or an empty one if not found.
     */
    public Quiz getQuizDetail(String quizid) {
        Cursor c;
        Quiz member = new Quiz();
        try {
            c = db.getDataFromTableNameAndID("quiztbl", "quiz_id",
                    quizid);
            if (!(c == null || c.getCount() == 0)) {
                // Only the first row is used, and only the fields set below are filled. The like,
                // purchase and creator name columns that getQuizList reads are left at their
                // defaults here.
                if (c.moveToFirst()) {
                    member.setDescription(c
                            .getString(c.getColumnIndex("description")));
                    member.setQuiz_id(c.getInt(c.getColumnIndex("quiz_id")));
                    member.setQuiz_name(c.getString(c
                            .getColumnIndex("quiz_name")));
                    member.setQuiz_price(c.getDouble(c
                            .getColumnIndex("quiz_price")));
                    member.setQuiz_type(c.getString(c
                            .getColumnIndex("quiz_type")));
                    member.setSubcategory_id(c.getInt(c
                            .getColumnIndex("subcategory_id")));
                    member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                    member.setStatus(c.getInt(c.getColumnIndex("status")));
                    member.setIs_approved(c.getInt(c
                            .getColumnIndex("is_approved")));
                    member.setNo_of_free_ques(c.getInt(c.getColumnIndex("no_of_free_ques")));
                    member.setTotal_added_question(c.getInt(c
                            .getColumnIndex("total_question")));
                    member.setSelf_tot_que(c.getString(c
                            .getColumnIndex("self_tot_question_count")));
                    member.setNormal_time_tot_que(c.getString(c
                            .getColumnIndex("normal_time_tot_question_count")));
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * This method updates the name of the quiz for the specified quiz ID in the local database.
     *
     * @param quizid,   The unique ID for the quiz to be updated.
     * @param quiz_name,The new name to set.
     */
    public void updateSubQuizName(String quizid, String quiz_name) {
        try {
            db.updateQuizName(quizid, quiz_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the total added questions of the quiz in the local database for the specified quiz ID.
     *
     * @param quizid,           The unique ID for the quiz to be updated.
     * @param total_added_que,  The new total number of questions added to the quiz.
     * @param quiz_desc,        The new quiz_description to set.
     */
    public void updateTotalAddedQues(String quizid,
                                     String total_added_que, String quiz_desc) {
        try {
            db.updateTotalAddedQues(quizid, total_added_que, quiz_desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the total added questions for normal time challenge of the quiz in the local database for the specified quiz ID.
     *
     * @param quizid,           The unique ID for the quiz to be updated.
     * @param cnt,              The new total number of questions added to the quiz.
     */
    public void updateNormalTimeQueCount(String quizid, String cnt) {
        try {
            db.updateTotalAddedQuesNormalTime(quizid, cnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the total added questions for self assessed challenge of the quiz in the local database for the specified quiz ID.
     *
     * @param quizid,           The unique ID for the quiz to be updated.
     * @param cnt,              The new total number of questions added to the quiz.
     */
    public void updateSelfQueCount(String quizid, String cnt) {
        try {
            db.updateTotalAddedQuesSelf(quizid, cnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method inserts a category list into the local database.
     *
     * @param categoryobj, The list of {@link Category} to be inserted.
     */
    public void insertCategoryList(ArrayList<Category> categoryobj) {
        try {
            db.insetCategoryList(categoryobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the list of categories from the local table.
     *
     * @return List of {@link Category}.
     */
    public ArrayList<Category> getCategoryList() {
        Cursor c;
        ArrayList<Category> categoryList = new ArrayList<Category>();
        try {
            c = db.getDataFromTbl("categorytbl");
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Category member = new Category();
                        member.setCategory_id(c.getInt(c
                                .getColumnIndex("category_id")));
                        member.setCategory_name(c.getString(c
                                .getColumnIndex("category_name")));
                        member.setImage_name(c.getString(c
                                .getColumnIndex("image_name")));
                        categoryList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    /**
     * This method fetches the list of subcategories with status 0 from the local table based on a category ID.
     *
     * @param categoryid, The unique ID of the category.
     * @return List of {@link SubCategory}.
     */
    public ArrayList<SubCategory> getActiveSubCategoryList(String categoryid) {
        Cursor c;
        ArrayList<SubCategory> subcategoryList = new ArrayList<SubCategory>();
        try {
            // The category id is escaped the same way as in getQuizListPlay. The status = '0'
            // condition keeps only rows stored with that value.
            String _where = "category_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryid))
                    + " AND status = '0'";
            c = db.getDataFromTableWhere("subcategorytbl", _where);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        SubCategory member = new SubCategory();
                        member.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
                        member.setSubcategory_id(c.getInt(c.getColumnIndex("subcategory_id")));
                        member.setSubcategory_name(c.getString(c
                                .getColumnIndex("subcategory_name")));
                        member.setUser_id(c.getInt(c.getColumnIndex("user_id")));
                        member.setStatus(c.getInt(c.getColumnIndex("status")));
                        member.setIsprivate(c.getInt(c.getColumnIndex("isprivate")));
                        member.setImage_name(c.getString(c.getColumnIndex("image_name")));
                        subcategoryList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subcategoryList;
    }

    /**
     * This method fetches the list of categories with subcategories from the local table.
     *
     * @return List of {@link Category}.
     */
    public ArrayList<Category> getCategoryListWithSubCategory() {
        Cursor c;
        ArrayList<Category> categoryList = new ArrayList<Category>();
        try {
            c = db.getDataFromTbl("categorytbl");
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Category member = new Category();
                        member.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
                        member.setCategory_name(c.getString(c.getColumnIndex("category_name")));
                        member.setImage_name(c.getString(c.getColumnIndex("image_name")));
                        // This runs one extra query per category row, so 5 categories cost 6
                        // queries in all. Only subcategories stored with status '0' are attached.
                        member.setListSubCategory(getActiveSubCategoryList(String.valueOf(member.getCategory_id())));
                        categoryList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    /**
     * This method fetches the details of a user from the local database.
     *
     * @return {@link UserDetails} object.
     */
    public UserDetails getUserDetail() {
        Cursor c;
        UserDetails member = new UserDetails();
        try {
            c = db.getDataFromTbl("userstbl");
            // Only the first row of userstbl is read. With no row, the returned UserDetails keeps
            // its default field values.
            if (c != null && c.moveToFirst()) {
                member.setCountry_id(c.getString(c.getColumnIndex("country_id")));
                member.setUser_id(c.getString(c.getColumnIndex("user_id")));
                member.setDisplay_name(c.getString(c
                        .getColumnIndex("display_name")));
                member.setEmail_id(c.getString(c.getColumnIndex("email_id")));
                member.setBirth_date(c.getString(c.getColumnIndex("birthdate")));
                member.setFname(c.getString(c.getColumnIndex("Fname")));
                member.setLname(c.getString(c.getColumnIndex("Lname")));
                member.setGender(c.getString(c.getColumnIndex("gender")));
                member.setPassword(c.getString(c.getColumnIndex("password")));
                member.setProfilepic(c.getString(c.getColumnIndex("profile_pic")));
                member.setCountry_id(c.getString(c.getColumnIndex("country_id")));
                member.setTotal_score(c.getString(c.getColumnIndex("total_score")));
                member.setPaypal_account(c.getString(c.getColumnIndex("paypal_account")));
                member.setTotal_amount_earned(c.getString(c.getColumnIndex("total_amount_earned")));
                member.setRegistered_from(c.getString(c.getColumnIndex("registered_from")));
                member.setTotal_quiz_played(c.getString(c.getColumnIndex("total_quiz_played")));
                member.setUser_type(c.getString(c.getColumnIndex("user_type")));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * This method adds the score to the user score in the local database for the specified user ID.
     *
     * @param userid, The ID of the user whose score has to be incremented.
     * @param score,  The score to be added in the local table.
     */
    public void addUserScore(String userid, String score) {
        try {
            // The base total comes from getUserDetail, which reads the first row of userstbl
            // rather than looking the row up by userid. userid only selects the row that the
            // update below writes.
            UserDetails objUser = getUserDetail();
            String total_score = objUser.getTotal_score();
            // Both strings are parsed as ints and summed. For example, a stored "120" plus "15" is
            // saved as "135". A null or non-numeric value throws here, so the update below is
            // skipped and the stored score stays as it was.
            total_score = String.valueOf(Integer.parseInt(total_score) + Integer.parseInt(score));
            db.updateUserScore(userid, total_score);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the score of the user.
     *
     * @param userid, The ID of the user whose score has to be updated.
     * @param score,  The new score to be set in the local table.
     */
    public void updateUserScore(String userid, String score) {
        try {
            // The given score replaces the stored total, whereas addUserScore adds to it.
            db.updateUserScore(userid, score);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the password of the user.
     *
     * @param userid, The ID of the user whose password has to be updated.
     * @param password,  The new password to be set in the local table.
     */
    public void updateUserPassword(String userid, String password) {
        try {
            db.updateUserPassword(userid, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the total number of quiz played of the user.
     *
     * @param userid, The ID of the user whose played quiz count has to be updated.
     * @param toatlPlayed,  The new total number of quiz played.
     */
    public void updateUserPlayedQuiz(String userid, String toatlPlayed) {
        try {
            db.updateUserPlayedQuiz(userid, toatlPlayed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the score and played quiz of the user.
     *
     * @param userid,          The ID of the user whose score has to be updated.
     * @param score,           The score to be set in the local table.
     * @param TotalQuizPLayed, The total number of quiz played.
     */
    public boolean updateUserScoreANDQuizPlayed(String userid, String score, String TotalQuizPLayed) {
        boolean isUpdated = false;
        try {
            // false is returned both when DataBase reports false and when the call throws.
            isUpdated = db.updateUserScoreANDTotalPLayedQuiz(userid, score, TotalQuizPLayed);
        } catch (Exception e) {
            isUpdated = false;
            e.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * This method updates the details of the user currently logged in locally in the user table.
     *
     * @param userid, The ID of the user whose details has to be updated.
     * @param username,  The new user  name to be added in the local table.
     * @param paypalac,  The new paypal account details to be updated in the local table.
     * @param bdate,  The new date of birth details to be updated in the local table.
     * @param country_id,  The new country id to be updated in the local table.
     */
    public void updateUserDetail(String userid, String username, String paypalac, String bdate, String country_id) {
        try {
            db.updateUserDetail(userid, username, paypalac, bdate, country_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the profile picture of the user currently logged in locally in the user table.
     *
     * @param userid, The ID of the user whose profile picture has to be updated.
     * @param profilepic,  The new profile picture to be added in the local table.
     */
    public void updateUserProfilePic(String userid, String profilepic) {
        try {
            db.updateUserProfilePic(userid, profilepic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the paypal account of the user currently logged in locally in the user table.
     *
     * @param userid, The ID of the user whose paypal account has to be updated.
     * @param paypal_Ac,  The new paypal account to be added in the local table.
     */
    public void updatePaypalAC(String userid, String paypal_Ac) {
        try {
            db.updateUserPaypalAc(userid, paypal_Ac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method inserts the user details into the local database.
     *
     * @param objuserDetails, The {@link UserDetails} to be added in the local table.
     */
    public void insertUserDetail(UserDetails objuserDetails) {
        try {
            // The user table is emptied before the insert. If emptying throws, the insert is
            // skipped too.
            db.truncateTable(DataBase.TBL_USERS_INT);
            db.insetUserDetail(objuserDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the user ID of the user currently logged in.
     *
     * @return user_id,The user ID of the current user.
     */
    public int getUserID() {
        Cursor c;
        int user_id = 0;
        try {
            c = db.getDataFromTbl("userstbl");
            // 0 is returned when userstbl has no row or the read fails. Callers cannot tell those
            // cases apart from a stored id of 0.
            if (c != null && c.moveToFirst()) {
                user_id = c.getInt(c.getColumnIndex("user_id"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user_id;
    }

    /**
     * This method deletes the quiz created by specified user ID while logging out.
     *
     * @param user_id,The user ID of the current user.
     */
    public void DeleteQuizQuestionsOfUserWhileLogout(String user_id) {
        Cursor c;
        try {
            // Only quizzes whose user_id matches are removed. Quizzes stored for other users stay.
            c = db.getDataFromTableNameAndID("quiztbl", "user_id", user_id);
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        // The quiz row is deleted before its questions. DeleteALlQuestionByQuizID
                        // then removes the questions together with their options and pairs,
                        // opening its own cursor while this one is still open.
                        int quiz_id = c.getInt(c.getColumnIndex("quiz_id"));
                        db.deleteRow("quiztbl", "quiz_id", quiz_id).close();
                        DeleteALlQuestionByQuizID(String.valueOf(quiz_id));
                    } while (c.moveToNext());
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the list of country from the local table.
     *
     * @return countryList, List of {@link Country}.
     */
    public ArrayList<Country> getCountryList() {
        Cursor c;
        ArrayList<Country> countryList = new ArrayList<Country>();
        try {
            c = db.getDataFromTbl("countrytbl");
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        Country member = new Country();
                        member.setCountry_id(c.getInt(c.getColumnIndex("country_id")));
                        member.setCountry_name(c.getString(c.getColumnIndex("country_name")));
                        countryList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryList;
    }

    /**
     * This method inserts the country list into the local table.
     *
     * @param countryobj, The list of {@link Country} to insert into the local table.
     */
    public void insertCountryList(ArrayList<Country> countryobj) {
        try {
            // The country table is emptied first, so the given list replaces what was stored. An
            // empty list leaves the table empty.
            db.truncateTable(DataBase.TBL_COUNTRY_INT);
            db.insetCountryList(countryobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the country ID from its name.
     *
     * @param countryname, The name of the country.
     * @return The country ID from its name.
     */
    public int getCountryIdFromCountryName(String countryname) {
        Cursor c;
        int country_id = 0;
        try {
            c = db.getDataFromTableNameAndID("countrytbl", "country_name", countryname);
            // Only the first matching row is used. 0 is returned when the name is not found or the
            // query fails.
            if (c != null && c.moveToFirst()) {
                country_id = c.getInt(c.getColumnIndex("country_id"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country_id;
    }

    /**
     * This method updates the country ID in the user table.
     *
     * @param country_id, The country ID.
     */
    public void updateCountryID(String country_id) {
        // getUserID returns 0 when no user is stored, and in that case "0" is passed as the user
        // id.
        String user_id = String.valueOf(getUserID());
        try {
            db.updateCountryID(country_id, user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method gets the correct answer i.e a multiple choice object of the self assessed challenge.
     *
     * @param questionId, The unique ID of the question.
     * @return {@link Multichoice} Object
     */
    public Multichoice getSelfAssessAnswerObject(String questionId) {
        Cursor c;
        Multichoice obj = new Multichoice();
        try {
            c = db.getDataFromTableNameAndID("multichoiceoptiontbl", "question_id", questionId);
            // Only the first option row for the question is read. With no rows, the returned
            // object keeps its default fields.
            if (c != null && c.moveToFirst()) {
                obj.setAnswer(c.getString(c
                        .getColumnIndex("answer")));
                obj.setOption_id(c.getInt(c.getColumnIndex("option_id")));
                obj.setQuestion_id(c.getInt(c.getColumnIndex("question_id")));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * This method inserts the user created quiz list into user created table in local database.
     *
     * @param quizlistobj, The list of {@link QuizUserCreated} to insert into the local table.
     */
    public void insertUserCreatedQuizList(ArrayList<QuizUserCreated> quizlistobj) {
        try {
            // The user created quiz table is emptied first, so the given list replaces the stored
            // one. If emptying throws, nothing is inserted.
            db.truncateTable(DataBase.TBL_USER_CREATED_QUIZ_INT);
            db.insetUserCreatedQuizList(quizlistobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the list of user created quiz list from the local database.
     *
     * @return quizList, List of {@link QuizUserCreated}.
     */
    public ArrayList<QuizUserCreated> getUserCreatedQuizList() {
        Cursor c;
        ArrayList<QuizUserCreated> quizList = new ArrayList<QuizUserCreated>();
        try {
            c = db.getDataFromTbl("usercreatedquiztbl");
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        QuizUserCreated member = new QuizUserCreated();
                        member.setQuiz_id(c.getInt(c.getColumnIndex("quiz_id")));
                        member.setQuiz_name(c.getString(c.getColumnIndex("quiz_name")));
                        member.setTotal_disliked(c.getInt(c.getColumnIndex("total_disliked")));
                        member.setTotal_liked(c.getInt(c.getColumnIndex("total_liked")));
                        member.setTotal_played(c.getInt(c.getColumnIndex("total_played")));
                        member.setTotal_purchased(c.getInt(c.getColumnIndex("total_purchased")));
                        member.setAmount_earned(c.getDouble(c.getColumnIndex("amount_earned")));
                        member.setIs_approved(c.getInt(c.getColumnIndex("is_approved")));
                        member.setRejected_reason(c.getString(c.getColumnIndex("rejected_reason")));
                        int is_free = c.getInt(c.getColumnIndex("is_quiz_free"));
                        // A stored 0 means the quiz is free. Any other value, such as 1, marks it
                        // as not free.
                        if (is_free == 0)
                            member.setIs_quiz_free(true);
                        else
                            member.setIs_quiz_free(false);
                        quizList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quizList;
    }

    /**
     * This method returns a quiz detail for a particular quiz from user created quiz list from the local database.
     *
     * @param quizid,The unique ID of the quiz to be fetched.
     * @return {@link Quiz} The ID, name and approval state of the quiz, or an empty one if not found.
     */
    public Quiz getQuizDetailFromUserCreated(String quizid) {
        Cursor c;
        Quiz member = new Quiz();
        try {
            c = db.getDataFromTableNameAndID("usercreatedquiztbl", "quiz_id",
                    quizid);
            if (!(c == null || c.getCount() == 0)) {
                // Only the id, name and approval state are copied from usercreatedquiztbl. Every
                // other Quiz field keeps its default.
                if (c.moveToFirst()) {
                    member.setQuiz_id(c.getInt(c.getColumnIndex("quiz_id")));
                    member.setQuiz_name(c.getString(c
                            .getColumnIndex("quiz_name")));
                    member.setIs_approved(c.getInt(c
                            .getColumnIndex("is_approved")));
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * This method inserts the played quiz in the local database.
     *
     * @param quizlistobj, The queue of {@link ScoreDetail} to insert into the local table.
     */
    public void insertTotalPLayedQuiz(LinkedList<ScoreDetail> quizlistobj) {
        try {
            // Rows are added without clearing the table first, unlike insertUserCreatedQuizList.
            db.insetTotalPlayedQuiz(quizlistobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method fetches the list of the quiz played by the current user from the local database.
     *
     * @return quizList, The queue of {@link ScoreDetail}.
     */
    public LinkedList<ScoreDetail> getTotalPlayedQuizList() {
        Cursor c;
        LinkedList<ScoreDetail> quizList = new LinkedList<ScoreDetail>();
        try {
            // Rows are queued in the order the cursor returns them.
            c = db.getDataFromTbl("totalplayedquiztbl");
            if (!(c == null || c.getCount() == 0)) {
                if (c.moveToFirst()) {
                    do {
                        ScoreDetail member = new ScoreDetail();
                        member.setPlayed_quiz_id(c.getInt(c
                                .getColumnIndex("played_quiz_id")));
                        member.setQuiz_id(c.getString(c
                                .getColumnIndex("quiz_id")));
                        member.setQuiz_name(c.getString(c
                                .getColumnIndex("quiz_name")));
                        member.setTotal_played_question(c.getString(c
                                .getColumnIndex("total_played_question")));
                        member.setTotal_correct_answer(c.getString(c
                                .getColumnIndex("total_correct_answer")));
                        quizList.add(member);
                    } while (c.moveToNext());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quizList;
    }

    /**
     * This method checks if the self assessed question is added or not in the local database for the specified quiz ID.
     *
     * @param quiz_id,The quiz ID to check for self assessed questions.
     */
    public boolean isSelfAssessQuestionAddedToLocal(int quiz_id) {
        Cursor c;
        try {
            // quiz_id is an int, so concatenating it cannot break the quoting of the clause.
            // String ids elsewhere in this class go through sqlEscapeString instead.
            String where = "quiz_id = " + quiz_id + " AND question_type = 1";
            c = db.getDataFromTableWhere("questiontbl", where);
            // A single stored question of type 1 is enough to return true.
            if (c != null && c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method checks if the normal time challenge question is added or not in the local database for the specified quiz ID.
     *
     * @param quiz_id,The quiz ID to check for normal time challenge questions.
     */
    public boolean isNormalTimeChallengeQuestionsAddedToLocal(int quiz_id) {
        Cursor c;
        try {
            // Types 0 and 2 both count toward the total that is checked below.
            String where = "quiz_id = " + quiz_id + " AND (question_type = 0 OR question_type = 2)";
            c = db.getDataFromTableWhere("questiontbl", where);
            // Returns true only when more than 8 rows match. So 9 stored questions of type 0 or 2
            // give true, and 8 give false. Rows of type 1 never count toward this total.
            if (c != null && c.getCount() > 8) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
