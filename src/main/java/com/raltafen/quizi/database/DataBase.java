/*
 * Keeps the quiz app's local SQLite copy of users, countries, categories, subcategories, quizzes,
 * questions with their options or match pairs, user-created quizzes and played-quiz scores. Each
 * public method opens a fresh DatabaseHelper through open(), runs one statement or a loop of
 * inserts on sqLiteDb, and then calls close(). Failures are caught and printed, and the method
 * returns a fallback value (null, 0 or false) instead of throwing. Cursor-returning reads move to
 * the first row before closing, and the caller is then responsible for closing the cursor. The
 * table name and integer constants tie together the CREATE strings, clean, truncateTable and the
 * helper's onCreate and onUpgrade.
 */
package com.raltafen.quizi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;
import java.util.LinkedList;

public class DataBase {

	public static final String DATABASE_NAME = "db_quizi";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * drops and recreates every table, so all local rows are lost.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Static, so every DataBase instance uses the context passed to the most recently constructed
	 * instance when open() builds a helper.
	 */
	private static Context context = null;
	/**
	 * Replaced with a new helper on every open(), and close() acts on whichever helper was created
	 * last.
	 */
	public DatabaseHelper dbHelper;
	/**
	 * Only valid between an open() and the matching close(); methods never keep it open across
	 * calls, except that insetTotalPlayedQuiz holds it for the whole loop.
	 */
	public SQLiteDatabase sqLiteDb;

	public static final String TBL_USERS = "userstbl";
	/**
	 * The *_INT constants are the selectors accepted by clean and truncateTable; they run from 0
	 * to 9 in the same order as the tables are created in onCreate.
	 */
	public static final int TBL_USERS_INT = 0;
	private static final String CREATE_TABLE_USERINFO = "create table "
			+ TBL_USERS
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id text "
			+ ",display_name text " + ",email_id text " + ",birthdate text "
			+ ",Fname text " // 5
			+ ",Lname text " + ",gender text " + ",password text "
			+ ",user_type text " + ",profile_pic text " // 10
			+ ",country_id text ,paypal_account text "// 12
			+ ",total_score text " + ",total_amount_earned text "
			+ ",total_quiz_played text " // 15
			+ ",registered_from text" + ");"; // 16

	public static final String TBL_COUNTRY = "countrytbl";// 1
	public static final int TBL_COUNTRY_INT = 1;
	private static final String CREATE_TABLE_COUNTRY = "create table "
			+ TBL_COUNTRY
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, country_id text "
			+ ",country_name text" + ");"; // 2

	public static final String TBL_CATEGORY = "categorytbl";// 2
	public static final int TBL_CATEGORY_INT = 2;
	private static final String CREATE_TABLE_CATEGORY = "create table "
			+ TBL_CATEGORY
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, category_id text "
			+ ",image_name text " + ",category_name text" + ");";

	public static final String TBL_SUBCATEGORY = "subcategorytbl";// 3
	public static final int TBL_SUBCATEGORY_INT = 3;
	private static final String CREATE_TABLE_SUBCATEGORY = "create table "
			+ TBL_SUBCATEGORY
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, subcategory_id text "// 0
			+ ",category_id text " + ",user_id text " + ",subcategory_name text "
			+ ",image_name text " + ",status text "
			+ ",rejected_reason text " + ",isprivate text" + ");";// 7

	public static final String TBL_QUIZ = "quiztbl";// 4
	public static final int TBL_QUIZ_INT = 4;
	private static final String CREATE_TABLE_QUIZ = "create table "
			+ TBL_QUIZ
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, quiz_id text ,quiz_name text "// 3
			+ ",description text ," + "subcategory_id text "// 5
			+ ",user_id text ," + "quiz_type text " + ",quiz_price text "// 8
			+ ",total_question text " + ",is_liked text " + ",is_normal text "// 11
			+ ",is_self_assessed text " + ",status text "
			+ ",no_of_free_ques text " + ",is_purchased text "// 15
			+ ",total_likes text " + ",total_dislikes text "
			+ ",self_tot_question_count text "
			+ ",normal_time_tot_question_count text " + ",user_name text "
			+ ",paypal_account text " + ",is_approved text" + ");";// 22

	public static final String TBL_QUESTION = "questiontbl";// 5
	public static final int TBL_QUESTION_INT = 5;
	private static final String CREATE_TABLE_QUESTION = "create table "
			+ TBL_QUESTION
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, question_id text ,quiz_id text "// 3
			+ ",question text ,question_type text ,answer_description text "// 6
			+ ",option_id text" + ");";// 7

	public static final String TBL_MULTICHOICE = "multichoiceoptiontbl";// 6
	public static final int TBL_MULTICHOICE_INT = 6;
	private static final String CREATE_TABLE_MULTICHOICE = "create table "
			+ TBL_MULTICHOICE
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, option_id text "
			+ ",question_id text " + ",answer text" + ");";// 2

	public static final String TBL_MATCHPAIR = "matchpairtbl";// 7
	public static final int TBL_MATCHPAIR_INT = 7;
	private static final String CREATE_TABLE_MATCHPAIR = "create table "
			+ TBL_MATCHPAIR
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, pair_id text "
			+ ",question_id text " + ",pair1 text " + ",pair2 text" + ");";// 3

	public static final String TBL_USER_CREATED_QUIZ = "usercreatedquiztbl";// 8
	public static final int TBL_USER_CREATED_QUIZ_INT = 8;
	private static final String CREATE_TABLE_USER_CREATED_QUIZ = "create table "
			+ TBL_USER_CREATED_QUIZ
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, quiz_id text "// 0
			+ ",quiz_name text " + ",total_played text " + ",total_purchased text " + ",total_liked text " + ",total_disliked text "// 5
			+ ",is_approved text " + ",amount_earned text " + ",rejected_reason text "// 8
			+ ",is_quiz_free text" + ");";

	public static final String TBL_TOTAL_PLAYED_QUIZ = "totalplayedquiztbl";// 9
	public static final int TBL_TOTAL_PLAYED_QUIZ_INT = 9;// 9
	private static final String CREATE_TABLE_TOTAL_PLAYED_QUIZ = "create table "
			+ TBL_TOTAL_PLAYED_QUIZ
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, played_quiz_id text ,quiz_id text "// 1
			+ ",quiz_name text " + ",total_played_question text " + ",total_correct_answer text"
			+ ");";// 4

	/**
	 * Stores the context only; no database is opened until a method calls open().
	 */
	public DataBase(Context ctx) {
		DataBase.context = ctx;
	}

	/**
	 * Each call builds a new helper, and getWritableDatabase creates the file and tables on first
	 * use or upgrades them when DATABASE_VERSION has changed. The method returns this so that
	 * calls can be chained.
	 */
	public DataBase open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * delete all rows from the given table
	 * 
	 * @param TABLE
	 *            = table number
	 */
	public void clean(int TABLE) {
		// Removes every row but keeps the table and its schema. Each case opens and closes on its
		// own, and a selector outside 0 to 9 falls to default without opening the database.
		switch (TABLE) {
		case TBL_USERS_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_USERS, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TBL_COUNTRY_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_COUNTRY, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case TBL_CATEGORY_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_CATEGORY, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TBL_SUBCATEGORY_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_SUBCATEGORY, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case TBL_QUIZ_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_QUIZ, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TBL_QUESTION_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_QUESTION, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case TBL_MULTICHOICE_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_MULTICHOICE, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TBL_MATCHPAIR_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_MATCHPAIR, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TBL_USER_CREATED_QUIZ_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_USER_CREATED_QUIZ, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TBL_TOTAL_PLAYED_QUIZ_INT:
			try {
				this.open();
				sqLiteDb.delete(DataBase.TBL_TOTAL_PLAYED_QUIZ, null, null);
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a prior open(); before the first open dbHelper is null and this call throws.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * delete all records from table by dropping and recreating it
	 * 
	 * @param TABLE
	 */
	public void truncateTable(int TABLE) {
		try {
			this.open();
			// Unlike clean, this drops the table and rebuilds it from its CREATE constant, so the
			// schema goes back to the definition above. An exception in drop or create jumps to
			// the catch before close() is reached.
			switch (TABLE) {
			case TBL_USERS_INT:
				sqLiteDb.execSQL("drop table " + TBL_USERS);
				sqLiteDb.execSQL(CREATE_TABLE_USERINFO);
				Debugger.debugE("truncate : " + TBL_USERS);
				break;
			case TBL_COUNTRY_INT:
				sqLiteDb.execSQL("drop table " + TBL_COUNTRY);
				sqLiteDb.execSQL(CREATE_TABLE_COUNTRY);
				Debugger.debugE("truncate : " + TBL_COUNTRY);
				break;
			case TBL_CATEGORY_INT:
				sqLiteDb.execSQL("drop table " + TBL_CATEGORY);
				sqLiteDb.execSQL(CREATE_TABLE_CATEGORY);
				Debugger.debugE("truncate : " + TBL_CATEGORY);
				break;
			case TBL_SUBCATEGORY_INT:
				sqLiteDb.execSQL("drop table " + TBL_SUBCATEGORY);
				sqLiteDb.execSQL(CREATE_TABLE_SUBCATEGORY);
				Debugger.debugE("truncate : " + TBL_SUBCATEGORY);
				break;
			case TBL_QUIZ_INT:
				sqLiteDb.execSQL("drop table " + TBL_QUIZ);
				sqLiteDb.execSQL(CREATE_TABLE_QUIZ);
				Debugger.debugE("truncate : " + TBL_QUIZ);
				break;
			case TBL_QUESTION_INT:
				sqLiteDb.execSQL("drop table " + TBL_QUESTION);
				sqLiteDb.execSQL(CREATE_TABLE_QUESTION);
				Debugger.debugE("truncate : " + TBL_QUESTION);
				break;
			case TBL_MULTICHOICE_INT:
				sqLiteDb.execSQL("drop table " + TBL_MULTICHOICE);
				sqLiteDb.execSQL(CREATE_TABLE_MULTICHOICE);
				Debugger.debugE("truncate : " + TBL_MULTICHOICE);
				break;
			case TBL_MATCHPAIR_INT:
				sqLiteDb.execSQL("drop table " + TBL_MATCHPAIR);
				sqLiteDb.execSQL(CREATE_TABLE_MATCHPAIR);
				Debugger.debugE("truncate : " + TBL_MATCHPAIR);
				break;
			case TBL_USER_CREATED_QUIZ_INT:
				sqLiteDb.execSQL("drop table " + TBL_USER_CREATED_QUIZ);
				sqLiteDb.execSQL(CREATE_TABLE_USER_CREATED_QUIZ);
				Debugger.debugE("truncate : " + TBL_USER_CREATED_QUIZ);
				break;
			case TBL_TOTAL_PLAYED_QUIZ_INT:
				sqLiteDb.execSQL("drop table " + TBL_TOTAL_PLAYED_QUIZ);
				sqLiteDb.execSQL(CREATE_TABLE_TOTAL_PLAYED_QUIZ);
				Debugger.debugE("truncate : " + TBL_TOTAL_PLAYED_QUIZ);
				break;
			default:
				break;
			}
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete row from table
	 * 
	 * @param tableName
	 *            = table name
	 * @param column_name
	 *            = columnName
	 * @param column_value
	 *            = columnValue
	 */
	public Cursor deleteRow(String tableName, String column_name,
			int column_value) {
		try {
			this.open();
			// The int value is concatenated unquoted. For example, deleteRow(TBL_MATCHPAIR,
			// "question_id", 42) builds "DELETE FROM matchpairtbl WHERE question_id = 42", and
			// SQLite compares it against the text column using the column's TEXT affinity.
			String query = "DELETE FROM " + tableName + " WHERE "
					+ column_name + " = " + column_value;
			Cursor c = sqLiteDb.rawQuery(query, null);
			// A rawQuery cursor is lazy, so moving to the first row is what actually runs the
			// DELETE before the helper is closed. The returned cursor holds no rows, and the
			// caller only closes it.
			c.moveToFirst();
			this.close();
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getting all records from table related to given ID
	 * 
	 * @param tblName
	 *            = table name
	 * @param Id
	 *            = columnName
	 * @param value
	 *            = columnValue
	 */
	public Cursor getDataFromTableNameAndID(String tblName, String Id,
			String value) {
		try {
			this.open();
			// The value is bound as a parameter, but the table and column names are concatenated
			// and must be valid identifiers. String.valueOf turns a null value into the text
			// "null", so only rows holding that literal would match.
			Cursor objCur = sqLiteDb.rawQuery("select * from " + tblName
					+ " where " + Id + " = ?", new String[] { String.valueOf(value) });
			objCur.moveToFirst();
			this.close();
			return objCur;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Getting all records from table related to query passed
	 * 
	 * @param tblName
	 *            =table name
	 * @param where
	 *            =where clause
	 */
	public Cursor getDataFromTableWhere(String tblName, String where) {
		try {
			this.open();
			// The where argument is appended verbatim after WHERE, so callers must pass complete
			// SQL with their own quoting, for example "status = '1'"; a syntax error is caught and
			// null is returned.
			Cursor objCur = sqLiteDb.rawQuery("SELECT * FROM " + tblName
					+ " WHERE " + where, null);
			// Moving to the first row makes the query run and load its rows while the database is
			// still open; on an empty result the cursor simply has count 0.
			objCur.moveToFirst();
			this.close();
			return objCur;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Getting total row count from table related to query passed
	 * 
	 * @param tblName
	 *            =table name
	 * @param where
	 *            =where clause
	 */
	public int getRowCountFromTableWhere(String tblName, String where) {
		try {
			this.open();
			Debugger.debugE("SELECT * FROM " + tblName + " WHERE " + where);
			Cursor objCur = sqLiteDb.rawQuery("SELECT * FROM " + tblName
					+ " WHERE " + where, null);
			// The count comes from loading every matching row and calling getCount, not from a
			// COUNT query. On any exception the method returns 0, so an error looks the same as no
			// matches.
			int ret = objCur.getCount();
			this.close();
			objCur.close();
			return ret;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Getting total count rows from table related to given ID
	 * 
	 * @param tblName
	 *            = table name
	 * @param Id
	 *            = columnname
	 * @param value
	 *            =columnvalue
	 */
	public int getRowCountFromTableNameAndID(String tblName, String Id,
			String value) {
		try {
			this.open();
			// This logged text quotes the value inline only for display; the real query below
			// binds it as a parameter.
			Debugger.debugE("select * from " + tblName + " where " + Id + " = '"
					+ value + "'");
			Cursor objCur = sqLiteDb.rawQuery("select * from " + tblName
					+ " where " + Id + " = ?", new String[] { String.valueOf(value) });
			int ret = objCur.getCount();
			this.close();
			objCur.close();
			return ret;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * getting all records from table
	 * 
	 * @param tblName
	 *            =table name
	 */
	public Cursor getDataFromTbl(String tblName) {
		try {
			this.open();
			// Returns every row of the named table with no filter or ordering.
			Cursor objCur = sqLiteDb.rawQuery("select * from " + tblName, null);
			objCur.moveToFirst();
			this.close();
			return objCur;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * getting All records from questiontbl randomly and arrange by RANDOM()
	 * 
	 * @param totalQueLimit
	 * @param QuizID
	 * @param selectedQueLimit
	 * @return
	 */
	public Cursor getRandomQuestions(int totalQueLimit, int QuizID,
			int selectedQueLimit) {
		String query = "";
		try {
			this.open();
			// The inner select takes the first totalQueLimit ids of this quiz whose question_type
			// is 0 or 2, with no ORDER BY, and the outer query shuffles those rows and keeps
			// selectedQueLimit of them. For example, totalQueLimit 10 and selectedQueLimit 5 give
			// 5 random questions out of the first 10 eligible ones. If selectedQueLimit is larger
			// than the pool, every pooled question is returned.
			query = "SELECT * FROM " + TBL_QUESTION + " WHERE id in (select * from (select id from " + TBL_QUESTION
					+ " WHERE quiz_id = " + QuizID
					+ " AND (question_type = 0 OR question_type = 2) limit 0,"
					+ totalQueLimit + ") as t) order by RANDOM() limit 0,"
					+ selectedQueLimit;
			Cursor objCur = sqLiteDb.rawQuery(query, null);
			objCur.moveToFirst();
			this.close();
			return objCur;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * getting all questions for only self assessment
	 * 
	 * @param totalQueLimit
	 * @param referenceid_quizid
	 * @return
	 */
	public Cursor getSelfAssessQuestions(int totalQueLimit, int referenceid_quizid) {
		String query = "";
		try {
			this.open();
			// Only question_type 1 is taken here, the type that getRandomQuestions leaves out. The
			// result is capped at totalQueLimit and is not shuffled.
			query = "SELECT * FROM " + TBL_QUESTION + " WHERE quiz_id = "
					+ referenceid_quizid + " AND question_type =1 limit 0,"
					+ totalQueLimit;
			Cursor objCur = sqLiteDb.rawQuery(query, null);
			objCur.moveToFirst();
			this.close();
			return objCur;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * inserting category list(all) into DB
	 * 
	 * @param categoryobj
	 * @return
	 */
	public int insetCategoryList(ArrayList<Category> categoryobj) {
		try {
			// Each row opens and closes its own helper. If an element throws, the rows inserted
			// before it stay in the table and the method returns 0.
			for (int i = 0; i < categoryobj.size(); i++) {
				Category obj = categoryobj.get(i);
				ContentValues cv = new ContentValues();
				cv.put("category_id", obj.getCategory_id());
				cv.put("category_name", obj.getCategory_name());
				cv.put("image_name", obj.getImage_name());
				this.open();
				sqLiteDb.insert(TBL_CATEGORY, null, cv);
				this.close();
			}
			// insert reports a rejected row by returning -1 instead of throwing, and that value is
			// not checked, so 1 only means that no exception occurred; an empty list also returns
			// 1.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * inserting subcategory list(all) into DB
	 * 
	 * @param subcategoryobj
	 * @return
	 */
	public int insetSubCategoryList(ArrayList<SubCategory> subcategoryobj) {
		try {
			for (int i = 0; i < subcategoryobj.size(); i++) {
				SubCategory obj = subcategoryobj.get(i);
				ContentValues cv = new ContentValues();
				cv.put("category_id", obj.getCategory_id());
				cv.put("subcategory_id", obj.getSubcategory_id());
				cv.put("subcategory_name", obj.getSubcategory_name());
				cv.put("user_id", obj.getUser_id());
				cv.put("status", obj.getStatus());
				cv.put("isprivate", obj.getIsprivate());
				cv.put("image_name", obj.getImage_name());
				cv.put("rejected_reason", obj.getRejected_reason());
				this.open();
				sqLiteDb.insert(TBL_SUBCATEGORY, null, cv);
				this.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * update subcategory name and private flag for subcategory id
	 * 
	 * @param subcategoryid
	 * @param subcategory_name
	 * @param isprivate
	 */
	public void updateSubCategoryName(String subcategoryid, String subcategory_name,
			String isprivate) {
		try {
			ContentValues cv = new ContentValues();
			// Every subcategory row with this subcategory_id is updated; if none matches, nothing
			// changes and no error is raised.
			String where = "subcategory_id=?";
			String[] whereArgs = { subcategoryid };
			cv.put("isprivate", isprivate);
			cv.put("subcategory_name", subcategory_name);
			this.open();
			sqLiteDb.update(TBL_SUBCATEGORY, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update subcategory status for subcategory id
	 * 
	 * @param subcategoryid
	 * @param status
	 */
	public void updateSubCategoryStatus(String subcategoryid, String status) {
		try {
			ContentValues cv = new ContentValues();
			String where = "subcategory_id=?";
			String[] whereArgs = { subcategoryid };
			cv.put("status", status);
			this.open();
			sqLiteDb.update(TBL_SUBCATEGORY, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inserting quiz list(all) into DB
	 * 
	 * @param objQuizList
	 * @return
	 */
	public int insetQuizList(ArrayList<Quiz> objQuizList) {
		try {
			for (int i = 0; i < objQuizList.size(); i++) {
				Quiz quizObj = objQuizList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("quiz_id", quizObj.getQuiz_id());
				cv.put("quiz_name", quizObj.getQuiz_name());
				cv.put("subcategory_id", quizObj.getSubcategory_id());
				cv.put("description", quizObj.getDescription());
				cv.put("quiz_price", quizObj.getQuiz_price());
				cv.put("quiz_type", quizObj.getQuiz_type());
				cv.put("user_id", quizObj.getUser_id());
				cv.put("total_question", quizObj.getTotal_added_question());
				cv.put("is_approved", quizObj.getIs_approved());
				cv.put("is_liked", quizObj.getIs_liked());
				cv.put("is_normal", quizObj.getIs_normal_and_time_challenge());
				cv.put("is_self_assessed", quizObj.getIs_self_assessment());
				cv.put("is_purchased", quizObj.getIs_purchased());
				cv.put("user_name", quizObj.getCreated_by());
				cv.put("paypal_account", quizObj.getPaypal_account());
				cv.put("status", quizObj.getStatus());
				cv.put("no_of_free_ques", quizObj.getNo_of_free_ques());
				cv.put("total_likes", quizObj.getTotal_likes());
				cv.put("total_dislikes", quizObj.getTotal_dislikes());
				cv.put("self_tot_question_count", quizObj.getSelf_tot_que());
				cv.put("normal_time_tot_question_count", quizObj.getNormal_time_tot_que());
				this.open();
				sqLiteDb.insert(TBL_QUIZ, null, cv);
				this.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * update total added question count
	 * 
	 * @param quizid
	 * @param total_added_que
	 */
	public void updateTotalAddedQues(String quizid, String total_added_que, String quiz_desc) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			cv.put("total_question", total_added_que);
			// An empty quiz_desc leaves the stored description as it is. A null quiz_desc throws
			// here, before the database is opened, so the question count is not updated either.
			if (quiz_desc.length() > 0) {
				cv.put("description", quiz_desc);
			}
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update total added question count fro normal time
	 * 
	 * @param quizid
	 * @param cnt
	 */
	public void updateTotalAddedQuesNormalTime(String quizid, String cnt) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			// Only the normal/time-challenge counter column is written; total_question and
			// self_tot_question_count are left unchanged.
			cv.put("normal_time_tot_question_count", cnt);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update total added question count fro self assess
	 * 
	 * @param quizid
	 * @param cnt
	 */
	public void updateTotalAddedQuesSelf(String quizid, String cnt) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			cv.put("self_tot_question_count", cnt);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating play modes
	 * 
	 * @param quizid
	 * @param isSelfAssess
	 * @param isNormal
	 */
	public void updatePlayMode(String quizid, String isSelfAssess,
			String isNormal) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			// Both mode flags are overwritten together, so callers must pass the current value of
			// the flag they are not changing.
			cv.put("is_self_assessed", isSelfAssess);
			cv.put("is_normal", isNormal);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating quiz name
	 * 
	 * @param quizid
	 * @param quiz_name
	 */
	public void updateQuizName(String quizid, String quiz_name) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			cv.put("quiz_name", quiz_name);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating a single question info into DB `questiontbl`
	 * 
	 * @param objQuestion,
	 *            objMultichoiceList, objMatchPairList
	 */
	public void updateQuestion(Question objQuestion,
			ArrayList<Multichoice> objMultichoiceList,
			ArrayList<MatchPair> objMatchPairList) {
		try {
			ContentValues cv = new ContentValues();
			String where = "question_id=?";
			// The question row is matched by its question_id, and the same id is written back as a
			// column value, so the key stays the same.
			String[] whereArgs = { String.valueOf(objQuestion.getQuestion_id()) };
			cv.put("question_id", objQuestion.getQuestion_id());
			cv.put("quiz_id", objQuestion.getQuiz_id());
			cv.put("question", objQuestion.getQuestion());
			cv.put("question_type", objQuestion.getQuestion_type());
			cv.put("answer_description", objQuestion.getAnswer_description());
			cv.put("option_id", objQuestion.getOption_id());
			this.open();
			sqLiteDb.update(TBL_QUESTION, cv, where, whereArgs);
			this.close();
			// Options and pairs are both deleted whatever the type, so switching a question
			// between option and pair types leaves no stale children behind. If deleteRow returns
			// null, the close() call throws and the outer catch ends the method before anything is
			// reinserted.
			deleteRow(TBL_MATCHPAIR, "question_id", objQuestion.getQuestion_id()).close();
			deleteRow(TBL_MULTICHOICE, "question_id", objQuestion.getQuestion_id()).close();
			// Types 0 and 1 keep their answers in the multichoice table, and every other type
			// keeps them in the match-pair table; only the list for the matching type is read, so
			// the other list may be empty.
			if (objQuestion.getQuestion_type() == 0
					|| objQuestion.getQuestion_type() == 1) {
				for (int i = 0; i < objMultichoiceList.size(); i++) {
					Multichoice objMultiChoice = objMultichoiceList.get(i);
					ContentValues cv1 = new ContentValues();
					cv1.put("option_id", objMultiChoice.getOption_id());
					cv1.put("question_id", objMultiChoice.getQuestion_id());
					cv1.put("answer", objMultiChoice.getAnswer());
					this.open();
					sqLiteDb.insert(TBL_MULTICHOICE, null, cv1);
					this.close();
				}
			} else {
				for (int i = 0; i < objMatchPairList.size(); i++) {
					MatchPair objMatchPair = objMatchPairList.get(i);
					ContentValues cv1 = new ContentValues();
					cv1.put("pair_id", objMatchPair.getPair_id());
					cv1.put("question_id", objMatchPair.getQuestion_id());
					cv1.put("pair1", objMatchPair.getPair1());
					cv1.put("pair2", objMatchPair.getPair2());
					this.open();
					sqLiteDb.insert(TBL_MATCHPAIR, null, cv1);
					this.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inserting a single question info into DB `questiontbl`
	 * 
	 * @param objQuestion,
	 *            objMultichoiceList, objMatchPairList
	 */
	public void insetQuestionList(Question objQuestion,
			ArrayList<Multichoice> objMultichoiceList,
			ArrayList<MatchPair> objMatchPairList) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("question_id", objQuestion.getQuestion_id());
			cv.put("quiz_id", objQuestion.getQuiz_id());
			cv.put("question", objQuestion.getQuestion());
			cv.put("question_type", objQuestion.getQuestion_type());
			cv.put("answer_description", objQuestion.getAnswer_description());
			cv.put("option_id", objQuestion.getOption_id());
			this.open();
			sqLiteDb.insert(TBL_QUESTION, null, cv);
			this.close();
			// Unlike updateQuestion, this deletes no earlier rows, so inserting the same question
			// twice leaves duplicate question rows and duplicate options or pairs.
			if (objQuestion.getQuestion_type() == 0
					|| objQuestion.getQuestion_type() == 1) {
				for (int i = 0; i < objMultichoiceList.size(); i++) {
					Multichoice objMultiChoice = objMultichoiceList.get(i);
					ContentValues cv1 = new ContentValues();
					cv1.put("option_id", objMultiChoice.getOption_id());
					cv1.put("question_id", objMultiChoice.getQuestion_id());
					cv1.put("answer", objMultiChoice.getAnswer());
					this.open();
					sqLiteDb.insert(TBL_MULTICHOICE, null, cv1);
					this.close();
				}
			} else {
				for (int i = 0; i < objMatchPairList.size(); i++) {
					MatchPair objMatchPair = objMatchPairList.get(i);
					ContentValues cv1 = new ContentValues();
					cv1.put("pair_id", objMatchPair.getPair_id());
					cv1.put("question_id", objMatchPair.getQuestion_id());
					cv1.put("pair1", objMatchPair.getPair1());
					cv1.put("pair2", objMatchPair.getPair2());
					this.open();
					sqLiteDb.insert(TBL_MATCHPAIR, null, cv1);
					this.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inserting country list(all) into DB
	 * 
	 * @param obj
	 * @return
	 */
	public int insetCountryList(ArrayList<Country> obj) {
		try {
			for (int i = 0; i < obj.size(); i++) {
				Country objcountry = obj.get(i);
				ContentValues cv = new ContentValues();
				cv.put("country_id", objcountry.getCountry_id());
				cv.put("country_name", objcountry.getCountry_name());
				this.open();
				sqLiteDb.insert(TBL_COUNTRY, null, cv);
				this.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * updating Country ID for user
	 * 
	 * @param country_id
	 * @param user_id
	 */
	public void updateCountryID(String country_id, String user_id) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { user_id };
			cv.put("country_id", country_id);
			this.open();
			// Changes only country_id on the user row matched by user_id; the countries table
			// itself is not touched.
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating is purchased quiz true
	 * 
	 * @param quizid
	 */
	public void updatePurchaseDetail(String quizid) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			// The purchase flag is stored as the text "true", so readers must compare against that
			// string.
			cv.put("is_purchased", "true");
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inserting user details into DB
	 * 
	 * @param obj
	 * @return
	 */
	public int insetUserDetail(UserDetails obj) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("user_id", obj.getUser_id());
			cv.put("display_name", obj.getDisplay_name());
			cv.put("email_id", obj.getEmail_id());
			cv.put("birthdate", obj.getBirth_date());
			cv.put("Fname", obj.getFname());
			cv.put("Lname", obj.getLname());
			cv.put("gender", obj.getGender());
			cv.put("password", obj.getPassword());
			
			String profile_pic = obj.getProfilepic();
			if(obj.getProfilepic().startsWith("https://")){
				if(obj.getRegistered_from().equals("1")){
					profile_pic+="?type=large";
				}else if(obj.getRegistered_from().equals("2")){
					profile_pic+="?sz=150";
				}
			}
			
			cv.put("profile_pic", profile_pic);
			cv.put("user_type", obj.getUser_type());
			cv.put("country_id", obj.getCountry_id());
			cv.put("total_score", obj.getTotal_score());
			cv.put("paypal_account", obj.getPaypal_account());
			cv.put("total_amount_earned", obj.getTotal_amount_earned());
			cv.put("registered_from", obj.getRegistered_from());
			cv.put("total_quiz_played", obj.getTotal_quiz_played());

			this.open();
			// A new row is added on every call, without checking for an existing row with the same
			// user_id.
			sqLiteDb.insert(TBL_USERS, null, cv);
			this.close();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * updating user score and total played quiz count into DB
	 * 
	 * @param userid
	 * @param score
	 * @param total_quiz_played
	 * @return
	 */
	public boolean updateUserScoreANDTotalPLayedQuiz(String userid, String score,
			String total_quiz_played) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			// Score and played count are written in one update. True is returned even when no row
			// matched userid, because update reports the matched count instead of throwing.
			cv.put("total_score", score);
			cv.put("total_quiz_played", total_quiz_played);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * updating user score into DB
	 * 
	 * @param userid
	 * @param score
	 */
	public void updateUserScore(String userid, String score) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			cv.put("total_score", score);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating user Password into DB
	 * 
	 * @param userid
	 * @param password
	 */
	public void updateUserPassword(String userid, String password) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			cv.put("password", password);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating user Played quiz count into DB
	 * 
	 * @param userid
	 * @param totalPlayed
	 */
	public void updateUserPlayedQuiz(String userid, String totalPlayed) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			cv.put("total_quiz_played", totalPlayed);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating user Detail like display name, Paypal Ac, Birthday, Countryid
	 */
	public void updateUserDetail(String userid, String username, String paypalac,
			String bdate, String country_id) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			// All four columns are overwritten, so passing null for any of them stores NULL in
			// that column.
			cv.put("display_name", username);
			cv.put("paypal_account", paypalac);
			cv.put("birthdate", bdate);
			cv.put("country_id", country_id);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating user profilePic
	 */
	public void updateUserProfilePic(String userid, String profilepic) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			cv.put("profile_pic", profilepic);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating user paypal_account
	 */
	public void updateUserPaypalAc(String userid, String paypalAc) {
		try {
			ContentValues cv = new ContentValues();
			String where = "user_id=?";
			String[] whereArgs = { userid };
			cv.put("paypal_account", paypalAc);
			this.open();
			sqLiteDb.update(TBL_USERS, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inserting userCreated Quiz list(all) into DB
	 * 
	 * @param objQuiz
	 * @return
	 */
	public int insetUserCreatedQuizList(ArrayList<QuizUserCreated> objQuiz) {
		try {
			for (int i = 0; i < objQuiz.size(); i++) {
				QuizUserCreated obj = objQuiz.get(i);
				ContentValues cv = new ContentValues();
				cv.put("quiz_id", obj.getQuiz_id());
				cv.put("quiz_name", obj.getQuiz_name());
				cv.put("total_liked", obj.getTotal_liked());
				cv.put("total_disliked", obj.getTotal_disliked());
				cv.put("total_played", obj.getTotal_played());
				cv.put("total_purchased", obj.getTotal_purchased());
				cv.put("is_approved", obj.getIs_approved());
				cv.put("amount_earned", obj.getAmount_earned());
				cv.put("rejected_reason", obj.getRejected_reason());
				// The stored text is the opposite of the boolean: a free quiz is written as "0"
				// and a paid one as "1", so readers must treat "0" as free.
				if (obj.isIs_quiz_free()) {
					cv.put("is_quiz_free", "0");
				} else {
					cv.put("is_quiz_free", "1");
				}
				this.open();
				sqLiteDb.insert(TBL_USER_CREATED_QUIZ, null, cv);
				this.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * inserting total played quiz list into DB
	 * 
	 * @param objQuiz
	 * @return
	 */
	public int insetTotalPlayedQuiz(LinkedList<ScoreDetail> objQuiz) {
		try {
			// Unlike the other bulk inserts, this one opens the database once for the whole loop.
			// Calling get(i) on a LinkedList walks the list from one end each time.
			this.open();
			for (int i = 0; i < objQuiz.size(); i++) {
				ScoreDetail obj = objQuiz.get(i);
				ContentValues cv = new ContentValues();
				cv.put("played_quiz_id", obj.getPlayed_quiz_id());
				cv.put("quiz_id", obj.getQuiz_id());
				cv.put("quiz_name", obj.getQuiz_name());
				cv.put("total_played_question", obj.getTotal_played_question());
				cv.put("total_correct_answer", obj.getTotal_correct_answer());
				sqLiteDb.insert(TBL_TOTAL_PLAYED_QUIZ, null, cv);
			}
			// The finally block closes the helper on both the success and the failure path; on
			// success it runs after 1 has been chosen as the return value.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return 0;
	}

	/**
	 * updating liked flag of quiz
	 */
	public void updateQuizLike(String quizid, String isLiked) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			// The liked flag is stored as whatever string the caller passes; total_likes and
			// total_dislikes are updated separately below.
			cv.put("is_liked", isLiked);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating Like count
	 */
	public void updateTotalLike(String quizid, String totallikes) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			cv.put("total_likes", totallikes);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updating dislike count
	 */
	public void updateTotalDislike(String quizid, String totaldislikes) {
		try {
			ContentValues cv = new ContentValues();
			String where = "quiz_id=?";
			String[] whereArgs = { quizid };
			cv.put("total_dislikes", totaldislikes);
			this.open();
			sqLiteDb.update(TBL_QUIZ, cv, where, whereArgs);
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creating database
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Every helper points at the same database file name and version, so any instance opens
		 * the same data.
		 */
		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the ten tables in order. If one CREATE fails, the catch skips the rest and
			// the tables after it are missing until the file is recreated.
			try {
				Debugger.debugE("tables created1 ===========================");
				db.execSQL(CREATE_TABLE_USERINFO);
				db.execSQL(CREATE_TABLE_COUNTRY);
				db.execSQL(CREATE_TABLE_CATEGORY);
				db.execSQL(CREATE_TABLE_SUBCATEGORY);
				db.execSQL(CREATE_TABLE_QUIZ);
				db.execSQL(CREATE_TABLE_QUESTION);
				db.execSQL(CREATE_TABLE_MULTICHOICE);
				db.execSQL(CREATE_TABLE_MATCHPAIR);
				db.execSQL(CREATE_TABLE_USER_CREATED_QUIZ);
				db.execSQL(CREATE_TABLE_TOTAL_PLAYED_QUIZ);
				Debugger.debugE("tables created2 ===========================");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDb, int oldVersion,
				int newVersion) {
			// Ignores oldVersion and newVersion: every table is dropped and recreated, in the same
			// order as onCreate. A plain drop with no IF EXISTS throws if a table is missing, and
			// the catch then leaves the remaining tables untouched.
			try {
				sqLiteDb.execSQL("drop table " + TBL_USERS);
				sqLiteDb.execSQL(CREATE_TABLE_USERINFO);
				Debugger.debugE("truncate : " + TBL_USERS);
				sqLiteDb.execSQL("drop table " + TBL_COUNTRY);
				sqLiteDb.execSQL(CREATE_TABLE_COUNTRY);
				Debugger.debugE("truncate : " + TBL_COUNTRY);
				sqLiteDb.execSQL("drop table " + TBL_CATEGORY);
				sqLiteDb.execSQL(CREATE_TABLE_CATEGORY);
				Debugger.debugE("truncate : " + TBL_CATEGORY);
				sqLiteDb.execSQL("drop table " + TBL_SUBCATEGORY);
				sqLiteDb.execSQL(CREATE_TABLE_SUBCATEGORY);
				Debugger.debugE("truncate : " + TBL_SUBCATEGORY);
				sqLiteDb.execSQL("drop table " + TBL_QUIZ);
				sqLiteDb.execSQL(CREATE_TABLE_QUIZ);
				Debugger.debugE("truncate : " + TBL_QUIZ);
				sqLiteDb.execSQL("drop table " + TBL_QUESTION);
				sqLiteDb.execSQL(CREATE_TABLE_QUESTION);
				Debugger.debugE("truncate : " + TBL_QUESTION);
				sqLiteDb.execSQL("drop table " + TBL_MULTICHOICE);
				sqLiteDb.execSQL(CREATE_TABLE_MULTICHOICE);
				Debugger.debugE("truncate : " + TBL_MULTICHOICE);
				sqLiteDb.execSQL("drop table " + TBL_MATCHPAIR);
				sqLiteDb.execSQL(CREATE_TABLE_MATCHPAIR);
				Debugger.debugE("truncate : " + TBL_MATCHPAIR);
				sqLiteDb.execSQL("drop table " + TBL_USER_CREATED_QUIZ);
				sqLiteDb.execSQL(CREATE_TABLE_USER_CREATED_QUIZ);
				Debugger.debugE("truncate : " + TBL_USER_CREATED_QUIZ);
				sqLiteDb.execSQL("drop table " + TBL_TOTAL_PLAYED_QUIZ);
				sqLiteDb.execSQL(CREATE_TABLE_TOTAL_PLAYED_QUIZ);
				Debugger.debugE("truncate : " + TBL_TOTAL_PLAYED_QUIZ);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Synchronizes on this helper instance only; because open() creates a new helper on every
		 * call, separate calls do not share this lock.
		 */
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			return super.getWritableDatabase();
		}

	}

}
