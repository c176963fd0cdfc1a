/*
 * Part of the replacement of the Quizi backend (see Backend.java): the data it keeps in memory,
 * loaded from stubs/server/seed.json.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's data: tables of rows (JSONObjects keyed by the names the app uses), kept in
 * memory and filled from seed.json at start. Nothing is written back.
 */
final class Store {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastId = new HashMap<String, Integer>();
	/** "user_id:notification_id" of every notification a user has been shown. */
	final Set<String> viewed = new HashSet<String>();
	/** Profile photos uploaded by the app, by file name. */
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	final JSONObject config;
	final JSONObject contest;

	Store(File seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		config = seed.getJSONObject("config");
		String[] plain = { "countries", "categories", "subcategories", "users", "likes", "purchases", "author_points",
				"notifications", "played" };
		for (String table : plain) {
			JSONArray rows = seed.optJSONArray(table);
			for (int i = 0; rows != null && i < rows.length(); i++)
				rows(table).add(rows.getJSONObject(i));
		}
		for (JSONObject u : rows("users"))
			u.put("password", u.optString("password").isEmpty() ? "" : md5(u.getString("password")));
		// Times in the seed are minutes or hours from now, so the data always looks recent.
		for (JSONObject n : rows("notifications"))
			n.put("added_time", fromNow(-60L * n.optLong("ago_minutes")));
		for (JSONObject a : rows("author_points"))
			a.put("submitted_date", fromNow(-60L * a.optLong("ago_minutes")));
		JSONArray quizzes = seed.getJSONArray("quizzes");
		for (int i = 0; i < quizzes.length(); i++) {
			JSONObject quiz = quizzes.getJSONObject(i);
			JSONArray questions = (JSONArray) quiz.remove("questions");
			rows("quizzes").add(quiz);
			for (int j = 0; questions != null && j < questions.length(); j++) {
				JSONObject q = questions.getJSONObject(j);
				int type = q.has("s") ? 1 : q.has("p") ? 2 : 0;
				List<String> options = new ArrayList<String>();
				List<String[]> pairs = new ArrayList<String[]>();
				if (type == 1)
					options.add(q.getString("s"));
				JSONArray o = q.optJSONArray(type == 0 ? "o" : "p");
				for (int k = 0; type != 1 && k < o.length(); k++) {
					if (type == 0)
						options.add(o.getString(k));
					else
						pairs.add(new String[] { o.getJSONArray(k).getString(0), o.getJSONArray(k).getString(1) });
				}
				saveQuestion(new JSONObject(), quiz.getInt("quiz_id"), type, q.getString("q"), q.optString("d"), options, pairs);
			}
		}
		for (JSONObject row : rows("played")) {
			row.put("played_quiz_id", nextId("played", "played_quiz_id"));
			row.put("quiz_name", row("quizzes", "quiz_id", row.get("quiz_id")).getString("quiz_name"));
		}
		contest = seed.getJSONObject("contest");
		contest.put("contest_start_time", fromNow(3600L * contest.getLong("start_hours")));
		contest.put("contest_end_time", fromNow(3600L * contest.getLong("end_hours")));
		contest.put("contest_review_time", fromNow(3600L * contest.getLong("review_hours")));
	}

	// ---- tables

	List<JSONObject> rows(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null)
			tables.put(table, rows = new ArrayList<JSONObject>());
		return rows;
	}

	/** The first row whose key holds value (compared as text), or null. */
	JSONObject row(String table, String key, Object value) {
		for (JSONObject r : rows(table))
			if (String.valueOf(r.opt(key)).equals(String.valueOf(value)))
				return r;
		return null;
	}

	List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows(table))
			if (String.valueOf(r.opt(key)).equals(String.valueOf(value)))
				out.add(r);
		return out;
	}

	JSONObject userByEmail(String email) {
		for (JSONObject u : rows("users"))
			if (u.optString("email_id").equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** A new id for a table (or for options and pairs): one more than any id it has given or seen. */
	int nextId(String table, String key) {
		int max = lastId.containsKey(table) ? lastId.get(table) : 0;
		for (JSONObject r : rows(table))
			max = Math.max(max, r.optInt(key));
		lastId.put(table, max + 1);
		return max + 1;
	}

	// ---- questions

	/** Questions of a quiz in the order they were added. */
	List<JSONObject> questions(int quizId) {
		return where("questions", "quiz_id", quizId);
	}

	/**
	 * Stores a question (new when row has no question_id). Options get fresh ids; the first one
	 * is the right answer. Match pairs get fresh ids; pair1 matches pair2 of the same pair.
	 */
	JSONObject saveQuestion(JSONObject row, int quizId, int type, String question, String desc, List<String> options,
			List<String[]> pairs) throws JSONException {
		if (!row.has("question_id")) {
			row.put("question_id", nextId("questions", "question_id"));
			row.put("quiz_id", quizId);
			rows("questions").add(row);
		}
		int id = row.getInt("question_id");
		JSONArray answer = new JSONArray();
		for (String o : options)
			answer.put(obj("option_id", nextId("options", "option_id"), "answer", o, "question_id", id));
		for (String[] pair : pairs)
			answer.put(obj("question_id", id, "pair_id", nextId("pairs", "pair_id"), "pair1", pair[0], "pair2", pair[1]));
		row.put("question", question);
		row.put("question_type", type);
		row.put("answer_desc", desc);
		row.put("answer", answer);
		return row;
	}

	// ---- contest

	/** The reply code for the contest: 1 running (or over, waiting for review), 2 none, 3 advertised, 4 stopped. */
	int contestState() {
		if (contest.optInt("force_stop") == 1)
			return 4;
		if (secondsTo(contest.optString("contest_start_time")) > 0)
			return 3;
		if (secondsTo(contest.optString("contest_review_time")) < 0)
			return 2;
		return 1;
	}

	boolean contestLive() {
		return contestState() == 1 && secondsTo(contest.optString("contest_end_time")) > 0;
	}

	// ---- small helpers

	static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String fromNow(long seconds) {
		return LocalDateTime.now().plusSeconds(seconds).format(TIME);
	}

	static long secondsTo(String time) {
		return Duration.between(LocalDateTime.now(), LocalDateTime.parse(time, TIME)).getSeconds();
	}

	/** Lowercase hex MD5, 32 digits, as the app's md51 gives it. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
