/*
 * Part of the replacement of the Quizi backend (see Backend.java): one method per call the app
 * makes, computing each reply from the data in Store, plus the admin calls the tests use.
 */
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls (URL fragment after /quizi/api/) and the admin calls (after /quizi/admin/),
 * each computed from the Store. One request at a time.
 */
final class Api {

	/**
	 * Page size for the paged replies: categories, play-mode quiz lists, notifications, and
	 * add-mode question lists. For example, limit_start 10 gives rows 11 to 20.
	 */
	private static final int PAGE = 10;
	/**
	 * Fields that userReply copies into every login, social login and profile reply. Because copy
	 * uses opt, a key that the row lacks is left out of the reply.
	 */
	private static final String[] USER_KEYS = { "user_id", "display_name", "email_id", "birthdate", "fname", "lname",
			"gender", "password", "profile_pic", "country_id", "total_score", "register_from", "paypal_account",
			"total_quiz_played", "user_type" };
	/**
	 * Fields that every subcategory reply copies from a subcategory row.
	 */
	private static final String[] SUB_KEYS = { "category_id", "subcategory_id", "subcategory_name", "user_id", "status",
			"isprivate", "image_name", "rejected_reason" };

	private final Store db;
	/**
	 * Draws the eight-character passwords for forgotpassword and the six-digit OTP codes for
	 * send_otp.
	 */
	private final SecureRandom random = new SecureRandom();
	/**
	 * Parameters of the request being answered. call and admin set this field before they
	 * dispatch, and str, raw, num and dec read from it. Because of that shared field, the two
	 * entry points are synchronized, so one request cannot overwrite another's parameters part way
	 * through.
	 */
	private Map<String, String> p;

	Api(Store db) {
		this.db = db;
	}

	/** The plain-text latest app version (GET app_version). */
	synchronized String appVersion() {
		// optInt turns a missing latest_app_version into 0, so the reply is then "0".
		return String.valueOf(db.config.optInt("latest_app_version"));
	}

	/** Answers one call of the app; null for an unknown name. */
	synchronized JSONObject call(String service, Map<String, String> params) throws Exception {
		// This must be set before the switch, because every handler reads its parameters through
		// p.
		p = params;
		// Most handlers reply with response_code 1 on success and 0 with a message on failure.
		// renameSubcategory (2), contest (2, 3, 4), forgotPassword (success/msg) and
		// partnershipOpen (valid) use their own keys or codes.
		switch (service) {
		case "install_tracker": return install();
		case "get_category_subcategory_list": return categoriesWithSubcategories();
		case "get_country_list": return list(db.rows("countries"), "country_id", "country_name");
		case "register": return register();
		case "login": return login();
		case "login_fb_gmail": return socialLogin();
		case "forgotpassword": return forgotPassword();
		case "update_users_country": return updateCountry();
		case "notification_get_count": return notificationCount();
		case "notification_get_list": return notifications();
		case "insert_latest_app_version": return installedVersion();
		case "leaderboard_author": return contest();
		case "get_quiz_list": return quizList();
		case "get_new_quiz": return newQuiz();
		case "get_question_list": return questionList();
		case "add_quiz_question": return saveQuestion(null);
		// The stored question row is found by question_id and passed in, so saveQuestion takes the
		// quiz and the question type from that row.
		case "update_quiz_question": return saveQuestion(db.row("questions", "question_id", num("question_id")));
		case "delete_quiz_question": return deleteQuestion();
		case "add_quizname": return addQuiz();
		case "update_quiz_name": return renameQuiz();
		case "submit_quiz": return submitQuiz();
		case "add_subcategory": return addSubcategory();
		case "update_subcategory": return renameSubcategory();
		case "check_admin_block": return checkBlock();
		case "add_quiz_get_quiz_count": return quizCount();
		case "get_category_list": return list(db.rows("categories"), "category_id", "category_name", "image_name");
		case "get_subcategory_list": return subcategories();
		case "get_subcategory_list_status": return mySubcategories();
		case "get_user_profile": return profile();
		case "get_score": return scores();
		case "user_message": return userMessage();
		case "get_withdrawal_data": return withdrawalData();
		case "send_excelsheet": return balanceSheet();
		case "withdrawal_request": return withdraw();
		case "send_otp": return sendOtp();
		case "setup_paypal_account": return setupPaypal();
		case "change_password": return changePassword();
		case "update_user_profile": return updateProfile();
		// The two score calls share addScore. Only the success message differs.
		case "purchase_points": return addScore("Quizi Points purchased successfully.");
		case "update_user_score": return addScore("Congratulations! You got 10 Quizi Points.");
		case "purchase_author_points": return buyAuthorPoints();
		case "is_valid_partnership": return partnershipOpen();
		case "quizi_partnership_purchase": return buyPartnership();
		case "update_device_token": return deviceToken();
		case "add_score_detail": return scoreDetail();
		case "like_quiz_after_play": return like();
		case "get_rankings": return rankings();
		case "purchase_quiz": return buyQuiz();
		default: return null;
		}
	}

	// ---- accounts

	private JSONObject install() throws JSONException {
		// Nothing is validated here. Parameters that are absent are stored as empty strings.
		db.rows("installs").add(Store.obj("deviceid", str("deviceid"), "devicetype", str("devicetype"), "ipaddress",
				str("ipaddress"), "added_time", Store.now()));
		return ok("Install tracked");
	}

	private JSONObject register() throws JSONException {
		// The address is trimmed and lowercased before the checks, and it is stored in that form.
		String email = str("email").toLowerCase(Locale.ROOT);
		// raw rather than str, so the hash covers any leading or trailing spaces as typed. The
		// length check below trims them: "  abc  " fails at 3 characters, while "abcdef " passes
		// and its space is hashed.
		String password = raw("password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return fail("Invalid Email Address");
		if (db.userByEmail(email) != null)
			return fail("This email address is already registered with Quizi.");
		if (password.trim().length() < 6)
			return fail("Password must be atleast of 6 characters");
		if (str("displayname").isEmpty())
			return fail("Enter Display Name");
		// num turns a missing or non-numeric country_id into -1, and that value is looked up like
		// any other id.
		if (db.row("countries", "country_id", num("country_id")) == null)
			return fail("Select Country");
		// newUser has already added the row to users, with register_from "0" for an e-mail
		// sign-up. The lines below fill in the hash and the country on that same row.
		JSONObject u = newUser(email, str("displayname"), "0");
		// Only the MD5 hash is kept. login hashes the typed password the same way and compares the
		// two strings.
		u.put("password", Store.md5(password));
		u.put("country_id", num("country_id"));
		// The user keeps a single device row, replaced by this request's token and ids.
		device(u);
		Backend.mail(email, "Welcome to Quizi", "Hello " + str("displayname") + ",\n\nYour Quizi account is active."
				+ " Log in with " + email + " and your password.");
		return ok("You have successfully registered with Quizi.");
	}

	private JSONObject login() throws JSONException {
		JSONObject u = db.userByEmail(str("email"));
		String md5 = Store.md5(raw("password"));
		// A password mailed by forgotpassword waits in new_password. The first login with it moves
		// it into password (remove returns the value), and the old password stops working. A login
		// with the old password leaves the pending one in place.
		if (u != null && md5.equals(u.optString("new_password")))
			u.put("password", u.remove("new_password"));
		// newUser stores an empty password, so accounts made by socialLogin are refused here until
		// change_password sets one.
		if (u == null || u.getString("password").isEmpty() || !u.getString("password").equals(md5))
			return fail("Invalid Email Address or Password");
		device(u);
		return userReply(u);
	}

	/** Facebook (from 1) or Google (from 2): the account with that e-mail, made on first use. */
	private JSONObject socialLogin() throws JSONException {
		String email = str("email").toLowerCase(Locale.ROOT);
		// Only the @ is checked here; the full address pattern of register is not applied.
		if (!email.contains("@"))
			return fail("Could not get the email address of your account.");
		JSONObject u = db.userByEmail(email);
		if (u == null) {
			// Without a name, the trimmed fname and lname are used: fname "Ann" with lname ""
			// gives "Ann".
			String name = str("name").isEmpty() ? (str("fname") + " " + str("lname")).trim() : str("name");
			// register_from is the from parameter; newUser turns an empty one into "0".
			u = newUser(email, name, str("from"));
			u.put("fname", str("fname"));
			u.put("lname", str("lname"));
			u.put("gender", str("gender"));
			// date stores 0000-00-00 for anything that is not a valid yyyy-MM-dd date.
			u.put("birthdate", date(str("birthdate")));
		}
		// The provider's picture only fills an empty profile_pic, so an uploaded photo survives
		// later social logins. Other fields of an existing account are not touched.
		if (u.getString("profile_pic").isEmpty())
			u.put("profile_pic", str("profile_pic"));
		device(u);
		return userReply(u);
	}

	/** Mails a new password; it replaces the old one when first used to log in. */
	private JSONObject forgotPassword() throws JSONException {
		JSONObject u = db.userByEmail(str("email"));
		// This call answers with success/msg keys instead of response_code/message.
		if (u == null)
			return Store.obj("success", 0, "msg", "This email address is not registered with Quizi.");
		StringBuilder password = new StringBuilder();
		// Eight characters from a 31-symbol alphabet, which leaves out i, l, o, 0 and 1.
		// nextInt(31) covers every index of that alphabet.
		while (password.length() < 8)
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		// The new password is stored only as pending (see login), so the current password keeps
		// working until the mailed one is used.
		u.put("new_password", Store.md5(password.toString()));
		Backend.mail(u.getString("email_id"), "Your new Quizi password", "Hello " + u.getString("display_name")
				+ ",\n\nYour new password is: " + password + "\nYou can change it in Edit Profile.");
		return Store.obj("success", 1, "msg", "A new password has been sent to your email address.");
	}

	private JSONObject updateCountry() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		if (db.row("countries", "country_id", num("country_id")) == null)
			return fail("Please select your country.");
		u.put("country_id", num("country_id"));
		return ok("Country updated successfully.");
	}

	private JSONObject installedVersion() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// The version text is stored as sent, without any check.
		u.put("android_app_version", str("android_app_version"));
		return ok("App version saved");
	}

	private JSONObject checkBlock() throws JSONException {
		JSONObject u = user();
		// An unknown user gets the blocked message too. optInt reads a missing blocked field as 0,
		// meaning not blocked.
		if (u == null || u.optInt("blocked") == 1)
			return fail("Your account has been blocked by Quizi. Please contact us for details.");
		return ok("Not blocked");
	}

	private JSONObject profile() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		JSONArray quizzes = new JSONArray();
		for (JSONObject q : db.where("quizzes", "user_id", u.get("user_id"))) {
			int id = q.getInt("quiz_id");
			// earned adds the stored price of every purchase of this quiz, and money formats it
			// with two decimals: 2.5 and 3 give "5.50".
			double earned = 0;
			for (JSONObject b : db.where("purchases", "quiz_id", id))
				earned += b.optDouble("price");
			quizzes.put(Store.obj("quiz_id", id, "quiz_name", q.get("quiz_name"), "quiz_amount_earned", money(earned),
					"total_likes", likes(id, true), "total_dislikes", likes(id, false), "total_played",
					q.optInt("total_played"), "total_purchased", db.where("purchases", "quiz_id", id).size(),
					"is_approved", q.getInt("is_approved"), "rejected_reason", q.optString("rejected_reason"), "is_free",
					paid(q) ? 1 : 0));
		}
		// The quiz list goes on top of the usual user fields.
		return userReply(u).put("quizlist", quizzes);
	}

	private JSONObject changePassword() throws JSONException {
		JSONObject u = user();
		// An unknown user also gets the length message. newpwd is trimmed by str before it is
		// checked and hashed.
		if (u == null || str("newpwd").length() < 6)
			return fail("Password must be atleast of 6 characters");
		u.put("password", Store.md5(str("newpwd")));
		// Drops any pending mailed password, so a later login with it cannot replace the one set
		// here.
		u.remove("new_password");
		return ok("Password changed successfully.");
	}

	private JSONObject updateProfile() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// str trims, so a name of only spaces counts as empty.
		if (str("display_name").isEmpty())
			return fail("Username cannot be empty");
		if (db.row("countries", "country_id", num("country_id")) == null)
			return fail("Please select your country.");
		u.put("display_name", str("display_name"));
		u.put("country_id", num("country_id"));
		// The PayPal address is overwritten with paypal_email as sent, so an empty or missing
		// value clears it.
		u.put("paypal_account", str("paypal_email"));
		// A missing or malformed birthdate overwrites the stored one with 0000-00-00.
		u.put("birthdate", date(str("birthdate")));
		JSONObject reply = ok("Profile updated successfully.");
		if (str("is_edit_photo").equals("1")) {
			// Base64 without padding and with line breaks: strip the breaks, pad, decode.
			String b64 = str("photo").replaceAll("\\s", "");
			// Pads to a multiple of four characters: a 10-character string becomes 12 with "=="
			// added.
			while (b64.length() % 4 != 0)
				b64 += "=";
			byte[] photo;
			try {
				// The basic decoder throws IllegalArgumentException for characters outside the
				// Base64 alphabet or for bad padding.
				photo = Base64.getDecoder().decode(b64);
			} catch (IllegalArgumentException e) {
				return fail("Invalid photo");
			}
			// The name counts every stored photo: user 7, with 3 photos already stored, gets
			// "user7_4.jpg".
			String name = "user" + u.get("user_id") + "_" + (db.photos.size() + 1) + ".jpg";
			db.photos.put(name, photo);
			u.put("profile_pic", name);
			// photo_name is in the reply only when a photo was saved.
			reply.put("photo_name", name);
		}
		return reply;
	}

	private JSONObject deviceToken() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		device(u);
		return ok("Device token saved");
	}

	private JSONObject userMessage() throws JSONException {
		if (str("subject").isEmpty() || str("message").isEmpty())
			return fail("Please enter subject and details.");
		// user_id is stored as sent, without looking up the user. message_type goes in through
		// num, so a missing one is stored as -1.
		db.rows("messages").add(Store.obj("user_id", str("user_id"), "message_type", num("message_type"), "subject",
				str("subject"), "message", str("message"), "device_type", str("device_type"), "added_time", Store.now()));
		String[] thanks = { "Thank you for your suggestion!", "Thank you for reporting the bug!",
				"Thank you for recommending a contest!", "Thank you! We will contact you about the partnership soon." };
		// The type is clamped to 0 to 3 only to pick the text: a missing type (-1) gets the first
		// text, and 5 gets the last.
		return ok(thanks[Math.max(0, Math.min(3, num("message_type")))]);
	}

	// ---- categories and subcategories

	private JSONObject categoriesWithSubcategories() throws JSONException {
		JSONArray out = new JSONArray();
		// num gives -1 for a missing limit_start, and page clamps that to 0.
		for (JSONObject c : page(db.rows("categories"), num("limit_start"), PAGE)) {
			JSONArray subs = new JSONArray();
			// Only subcategories with status 0 (approved, as review sets it) are nested under
			// their category.
			for (JSONObject s : db.where("subcategories", "category_id", c.get("category_id")))
				if (s.getInt("status") == 0)
					subs.put(copy(s, SUB_KEYS));
			// Each category keeps three fields and gets its approved subcategories as a
			// subcategory array.
			out.put(copy(c, "category_id", "category_name", "image_name").put("subcategory", subs));
		}
		return ok("").put("category", out);
	}

	/** For Add Quiz: the approved subcategories of a category and the user's own ones. */
	private JSONObject subcategories() throws JSONException {
		JSONArray out = new JSONArray();
		// Includes the caller's own subcategories in any status. A missing user_id becomes -1 and
		// matches only a row owned by user -1.
		for (JSONObject s : db.where("subcategories", "category_id", num("category_id")))
			if (s.getInt("status") == 0 || s.getInt("user_id") == num("user_id"))
				out.put(copy(s, SUB_KEYS));
		// No matches gives a failure reply, not an empty data array.
		return out.length() == 0 ? fail("No SubCategory found") : ok("").put("data", out);
	}

	private JSONObject mySubcategories() throws JSONException {
		JSONArray out = new JSONArray();
		// Every subcategory the user made, in any status (0 approved, 1 in review, 2 rejected).
		for (JSONObject s : db.where("subcategories", "user_id", num("user_id")))
			out.put(copy(s, SUB_KEYS));
		return out.length() == 0 ? fail("No SubCategory found") : ok("").put("data", out);
	}

	private JSONObject addSubcategory() throws JSONException {
		JSONObject u = user();
		String name = str("subcategory");
		if (u == null)
			return fail("Invalid user");
		if (db.row("categories", "category_id", num("category_id")) == null)
			return fail("Select Category First.");
		if (name.isEmpty())
			return fail("Enter SubCategory Name");
		// Names are compared without regard to case and after trimming, and only within the chosen
		// category.
		for (JSONObject s : db.where("subcategories", "category_id", num("category_id")))
			if (s.getString("subcategory_name").equalsIgnoreCase(name))
				return fail("This subcategory already exists.");
		int id = db.nextId("subcategories", "subcategory_id");
		// status 1 means the new subcategory waits for review. A missing or negative isprivate is
		// stored as 0.
		db.rows("subcategories").add(Store.obj("subcategory_id", id, "category_id", num("category_id"), "subcategory_name",
				name, "user_id", u.get("user_id"), "status", 1, "isprivate", Math.max(0, num("isprivate")), "image_name",
				"default.png", "rejected_reason", ""));
		return ok("Subcategory added. It will be live after approval.").put("subcategory_id", id);
	}

	private JSONObject renameSubcategory() throws JSONException {
		JSONObject s = db.row("subcategories", "subcategory_id", num("subcategory_id"));
		if (s == null)
			return fail("Subcategory not found");
		// Approved subcategories get their own code, 2. Rows in review or rejected can still be
		// renamed.
		if (s.getInt("status") == 0)
			return Store.obj("response_code", 2, "message", "This subcategory is already approved, it can't be edited.");
		if (str("subcategory").isEmpty())
			return fail("Enter SubCategory Name");
		s.put("subcategory_name", str("subcategory"));
		// isprivate is rewritten on every rename, and it becomes 0 when it is not sent.
		s.put("isprivate", Math.max(0, num("isprivate")));
		return ok("Subcategory updated successfully.");
	}

	// ---- quizzes

	/** type=play: the approved quizzes of a subcategory, paged; type=add_quiz: all the user's own. */
	private JSONObject quizList() throws JSONException {
		// Stays -1 when user_id is missing, so add_quiz then lists nothing.
		int uid = num("user_id");
		List<JSONObject> quizzes = new ArrayList<JSONObject>();
		// Any type other than add_quiz lists the way play does.
		boolean add = str("type").equals("add_quiz");
		for (JSONObject q : db.where("quizzes", "subcategory_id", num("subcategory_id")))
			if (add ? q.getInt("user_id") == uid : q.getInt("is_approved") == 0)
				quizzes.add(q);
		// Only play is paged: limit_start 10 gives the 11th to 20th approved quizzes.
		if (!add)
			quizzes = page(quizzes, num("limit_start"), PAGE);
		JSONArray out = new JSONArray();
		for (JSONObject q : quizzes)
			out.put(quizJson(q, uid));
		// An empty list is a failure reply.
		return out.length() == 0 ? fail("No Quiz found") : ok("").put("data", out);
	}

	private JSONObject newQuiz() throws JSONException {
		JSONObject q = quiz();
		// Quizzes that are drafts, in review or rejected are reported as not found.
		if (q == null || q.getInt("is_approved") != 0)
			return fail("No Quiz found");
		return ok("").put("data", new JSONArray().put(quizJson(q, num("user_id"))));
	}

	private JSONObject addQuiz() throws JSONException {
		JSONObject u = user();
		String name = str("quiz_name");
		if (u == null)
			return fail("Invalid user");
		if (db.row("subcategories", "subcategory_id", num("subcategory_id")) == null)
			return fail("Select SubCategory First.");
		if (name.isEmpty())
			return fail("Enter Quiz Name");
		// Duplicate names are refused without regard to case, within the subcategory only.
		for (JSONObject q : db.where("quizzes", "subcategory_id", num("subcategory_id")))
			if (q.getString("quiz_name").equalsIgnoreCase(name))
				return fail("A quiz with this name already exists in this subcategory.");
		int id = db.nextId("quizzes", "quiz_id");
		// A new quiz starts as a draft (status 1, is_approved 1): free, with 10 free questions and
		// no description. submitQuiz sets the real type and price.
		db.rows("quizzes").add(Store.obj("quiz_id", id, "subcategory_id", num("subcategory_id"), "user_id",
				u.get("user_id"), "quiz_name", name, "description", "", "quiz_type", "Free", "quiz_price", 0,
				"no_of_free_ques", 10, "status", 1, "is_approved", 1, "rejected_reason", "", "total_played", 0));
		return ok("Quiz created. Now add questions to it.").put("quiz_id", id);
	}

	private JSONObject renameQuiz() throws JSONException {
		JSONObject q = quiz();
		if (q == null)
			return fail("Quiz not found");
		// editable lets a draft or a rejected quiz be renamed, and refuses one in review or
		// approved.
		if (!editable(q))
			return fail("This quiz is submitted, it can't be edited.");
		if (str("quiz_name").isEmpty())
			return fail("Enter Quiz Name");
		q.put("quiz_name", str("quiz_name"));
		return ok("Quiz name updated successfully.");
	}

	private JSONObject submitQuiz() throws JSONException {
		JSONObject q = quiz();
		if (q == null)
			return fail("Quiz not found");
		if (!editable(q))
			return fail("This quiz is already submitted.");
		// A quiz needs at least 25 questions of any type before it can be submitted.
		int total = db.questions(q.getInt("quiz_id")).size();
		if (total < 25)
			return fail("Minimum 25 questions required before submitting your Quiz");
		// Any type other than "paid", in any case, submits the quiz as free with all its questions
		// free.
		boolean paid = str("quiz_type").equalsIgnoreCase("paid");
		// A missing or non-numeric price becomes -1 and fails the range check below.
		double price = paid ? dec("quiz_price") : 0;
		int free = paid ? num("no_of_free_ques") : total;
		if (paid && (price < 1 || price > 18))
			return fail("Quiz price must be in between from $1 to $18");
		// With 30 questions, 10 to 29 free questions pass, while 9 or 30 fail.
		if (paid && (free < 10 || free >= total))
			return fail("Minimum 10 free Questions required, and fewer than the total.");
		q.put("quiz_type", paid ? "Paid" : "Free");
		// A whole price is stored as an int so it goes out as 5 rather than 5.0; 4.99 stays a
		// double.
		q.put("quiz_price", price == Math.rint(price) ? (Object) (int) price : (Object) price);
		q.put("no_of_free_ques", free);
		// status 0 marks the quiz as submitted, is_approved 1 puts it in review, and an earlier
		// rejection reason is cleared.
		q.put("status", 0);
		q.put("is_approved", 1);
		q.put("rejected_reason", "");
		return ok("Your quiz has been submitted. It will be live after review.");
	}

	/** A quiz the author may still change: a draft, or one that was rejected. */
	private static boolean editable(JSONObject q) {
		// status 1 is a draft and is_approved 2 is a rejection, which review sets.
		return q.optInt("status") == 1 || q.optInt("is_approved") == 2;
	}

	private JSONObject quizCount() throws JSONException {
		// Counts every submitted quiz of every user, whatever its review state.
		int submitted = 0;
		for (JSONObject q : db.rows("quizzes"))
			if (q.getInt("status") == 0)
				submitted++;
		// Never below zero: with a limit of 100 and 120 quizzes submitted, remaining is 0.
		int remaining = Math.max(0, db.config.getInt("reward_quiz_limit") - submitted);
		String reward = db.config.getString("reward_per_quiz");
		return ok("Earn $" + reward + " for every approved quiz! Only " + remaining + " quizzes left.").put(
				"remaining_quiz", String.valueOf(remaining)).put("reward", reward).put("withdraw_limit",
						db.config.getString("withdraw_limit"));
	}

	// ---- questions

	/** type=play: questions of the given types from start_limit up to max_limit; type=add: a page of all. */
	private JSONObject questionList() throws JSONException {
		JSONObject q = quiz();
		if (q == null)
			return fail("Quiz not found");
		List<JSONObject> all = db.questions(q.getInt("quiz_id"));
		List<JSONObject> picked = new ArrayList<JSONObject>();
		// The type list is wrapped in commas so that "1" cannot match inside "10": "0, 2" becomes
		// ",0,2," and matches types 0 and 2. An empty list gives ",," and keeps every type.
		String types = "," + str("question_type").replace(" ", "") + ",";
		for (JSONObject question : all)
			if (types.equals(",,") || types.contains("," + question.getInt("question_type") + ","))
				picked.add(question);
		int start = Math.max(0, num("start_limit"));
		// max_limit is an end index, not a count. Without it, add mode takes PAGE questions from
		// start (20 gives 20 to 29) and play mode runs to the end.
		int end = !str("max_limit").isEmpty() ? num("max_limit")
				: str("type").equals("add") ? start + PAGE : picked.size();
		JSONArray out = new JSONArray();
		// The end is capped at the number of picked questions, so a start past the end gives an
		// empty array.
		for (int i = start; i < Math.min(end, picked.size()); i++)
			out.put(questionJson(picked.get(i)));
		// total_question counts every question of the quiz, not only the picked types.
		return ok("").put("total_question", all.size()).put("question", out);
	}

	/** add_quiz_question (row null) or update_quiz_question; option1 is the right answer. */
	private JSONObject saveQuestion(JSONObject row) throws JSONException {
		// On update, the quiz is the one the stored question belongs to, and the quiz_id parameter
		// is not used.
		JSONObject q = row == null ? quiz() : db.row("quizzes", "quiz_id", row.get("quiz_id"));
		if (q == null)
			return fail(row == null ? "Quiz not found" : "Question not found");
		if (!editable(q))
			return fail("This quiz is submitted, its questions can't be changed.");
		// On update the stored type is kept; the question_type parameter only matters when adding.
		int type = row == null ? num("question_type") : row.getInt("question_type");
		// total_options defaults to 4 when absent. A non-numeric value becomes -1 and fails the
		// range check for types 0 and 2.
		int count = str("total_options").isEmpty() ? 4 : num("total_options");
		List<String> options = new ArrayList<String>();
		List<String[]> pairs = new ArrayList<String[]>();
		if (str("question").isEmpty())
			return fail("Enter Question");
		// Type 1 (self assessment) has a single answer, taken from option1.
		if (type == 1) {
			if (str("option1").isEmpty())
				return fail("Enter answer for Self Assessment");
			options.add(str("option1"));
		} else if (type == 0 || type == 2) {
			if (count < 2 || count > 4)
				return fail("Invalid No. Min is 2 and Max is 4");
			List<String> seen = new ArrayList<String>();
			for (int i = 1; i <= count; i++) {
				// b is read for every type but is only required for type 2.
				String a = str(type == 0 ? "option" + i : "pair" + i + "a"), b = str("pair" + i + "b");
				if (a.isEmpty() || (type == 2 && b.isEmpty()))
					return fail(type == 0 ? "Enter Option" + i : "Enter Pair" + i);
				// Duplicates are compared in lower case and only on the options or on the left
				// sides of the pairs. Right sides of pairs may repeat.
				if (seen.contains(a.toLowerCase(Locale.ROOT)))
					return fail(type == 0 ? "Same answers must not be given" : "Same questions must not be given");
				seen.add(a.toLowerCase(Locale.ROOT));
				if (type == 0)
					options.add(a);
				else
					pairs.add(new String[] { a, b });
			}
		} else
			return fail("Invalid question type");
		// The quiz description is only taken when a question is added, and an empty one leaves the
		// stored text alone.
		if (row == null && !str("quiz_description").isEmpty())
			q.put("description", str("quiz_description"));
		// A new question starts as an empty object, while an update rewrites the stored row. The
		// option order is kept, so option1 (the right answer) comes first.
		JSONObject saved = db.saveQuestion(row == null ? new JSONObject() : row, q.getInt("quiz_id"), type,
				str("question"), str("answer_desc"), options, pairs);
		// The reply is the saved question itself, plus the code, the message and the new question
		// count.
		JSONObject reply = questionJson(saved).put("response_code", 1);
		reply.put("message", row == null ? "Question added successfully." : "Question updated successfully.");
		return reply.put("total_question", db.questions(q.getInt("quiz_id")).size());
	}

	private JSONObject deleteQuestion() throws JSONException {
		JSONObject question = db.row("questions", "question_id", num("question_id"));
		JSONObject q = quiz();
		// The question has to belong to the quiz given by quiz_id.
		if (question == null || q == null || question.getInt("quiz_id") != q.getInt("quiz_id"))
			return fail("Question not found");
		if (!editable(q))
			return fail("This quiz is submitted, its questions can't be changed.");
		// Removes this row object from the questions table.
		db.rows("questions").remove(question);
		return ok("Question deleted successfully.");
	}

	// ---- playing

	private JSONObject scoreDetail() throws JSONException {
		JSONObject u = user(), q = quiz();
		if (u == null || q == null)
			return fail(u == null ? "Invalid user" : "Quiz not found");
		// Negative inputs count as 0, and the penalty can exceed the score: quiz_score 50 with
		// minus_score 70 gives -20.
		int score = Math.max(0, num("quiz_score")) - Math.max(0, num("minus_score"));
		// The total is floored at 0: 15 plus -20 is stored as 0.
		u.put("total_score", Math.max(0, u.getInt("total_score") + score));
		u.put("total_quiz_played", u.getInt("total_quiz_played") + 1);
		// optInt because a quiz row may lack total_played.
		q.put("total_played", q.optInt("total_played") + 1);
		JSONArray detail;
		// score_detail must be JSON array text. Text that is missing or invalid (new JSONArray of
		// "" throws) is stored as an empty array, and the score still counts.
		try {
			detail = new JSONArray(raw("score_detail"));
		} catch (JSONException e) {
			detail = new JSONArray();
		}
		db.rows("played").add(Store.obj("played_quiz_id", db.nextId("played", "played_quiz_id"), "user_id",
				u.get("user_id"), "quiz_id", q.get("quiz_id"), "quiz_name", q.get("quiz_name"), "quiz_score",
				Math.max(0, num("quiz_score")), "minus_score", Math.max(0, num("minus_score")), "play_mode", str("play_mode"),
				"total_played_question", Math.max(0, num("total_played_question")), "total_correct_answer",
				Math.max(0, num("total_correct_answer")), "score_detail", detail, "added_time", Store.now()));
		return ok("Score saved successfully.").put("total_score", u.getInt("total_score")).put("total_quiz_played",
				u.getInt("total_quiz_played"));
	}

	private JSONObject like() throws JSONException {
		JSONObject u = user(), q = quiz();
		if (u == null || q == null)
			return fail(u == null ? "Invalid user" : "Quiz not found");
		JSONObject mine = null;
		// Each user has at most one like row per quiz. If several exist, the last one found is
		// updated.
		for (JSONObject l : db.where("likes", "quiz_id", q.get("quiz_id")))
			if (l.getInt("user_id") == u.getInt("user_id"))
				mine = l;
		if (mine == null)
			db.rows("likes").add(mine = Store.obj("user_id", u.get("user_id"), "quiz_id", q.get("quiz_id")));
		// Only the exact text "true" records a like; any other value, including a missing one,
		// records a dislike.
		mine.put("liked", str("is_liked").equals("true"));
		int id = q.getInt("quiz_id");
		return ok("Thank you for your feedback.").put("total_likes", likes(id, true)).put("total_dislikes", likes(id, false));
	}

	private JSONObject buyQuiz() throws JSONException {
		JSONObject u = user(), q = quiz();
		// An unknown user is reported first. A quiz that is not approved is reported as not found.
		if (u == null || q == null || q.getInt("is_approved") != 0)
			return fail(u == null ? "Invalid user" : "Quiz not found");
		if (!paid(q))
			return fail("This quiz is free.");
		// purchased also counts the author as owner, so authors get this reply for their own
		// quizzes.
		if (purchased(q, u.getInt("user_id")))
			return ok("You already own this quiz.");
		// The price is the one sent, or the stored quiz price when none is sent. credit adds this
		// stored price to the author's earnings.
		double price = str("price").isEmpty() ? q.optDouble("quiz_price") : dec("price");
		db.rows("purchases").add(Store.obj("user_id", u.get("user_id"), "quiz_id", q.get("quiz_id"), "price", price,
				"paypal_paykey", str("paypal_paykey"), "purchased_from", str("purchased_from"), "added_time", Store.now()));
		return ok("Quiz purchased successfully. Enjoy all its questions!");
	}

	private JSONObject scores() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		List<JSONObject> played = db.where("played", "user_id", u.get("user_id"));
		// The user's played rows are reversed, then paged from limit_start with no size limit, so
		// every row from that point on is returned.
		Collections.reverse(played);
		JSONArray out = new JSONArray();
		for (JSONObject r : page(played, num("limit_start"), Integer.MAX_VALUE))
			out.put(copy(r, "played_quiz_id", "quiz_id", "quiz_name", "total_correct_answer", "total_played_question"));
		return ok("").put("total_score", u.getInt("total_score")).put("total_quiz_played",
				u.getInt("total_quiz_played")).put("data", out);
	}

	/** Users by total_score (ties by id): the 15 best, and the user's own row with 7 either side. */
	private JSONObject rankings() throws JSONException {
		List<JSONObject> users = new ArrayList<JSONObject>(db.rows("users"));
		// Higher total_score comes first. Equal scores are ordered by lower user_id, so the order
		// is the same on every call.
		Collections.sort(users, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Integer.compare(b.optInt("total_score"), a.optInt("total_score"));
				return c != 0 ? c : Integer.compare(a.optInt("user_id"), b.optInt("user_id"));
			}
		});
		// -1 when no user matches user_id, which gives the failure reply.
		int me = users.indexOf(user());
		if (me < 0)
			return fail("Invalid user");
		JSONArray top = new JSONArray(), around = new JSONArray();
		for (int i = 0; i < users.size(); i++) {
			JSONObject row = copy(users.get(i), "user_id", "display_name", "total_score", "country_id").put("rank", i + 1);
			if (i < 15)
				top.put(row);
			// With the user at index 3, around holds ranks 1 to 11, and the same row can appear in
			// both lists.
			if (Math.abs(i - me) <= 7)
				around.put(row);
		}
		return ok("").put("rank", me + 1).put("top15", top).put("myrank", around);
	}

	/** purchase_points and update_user_score: adds score to the user's Quizi Points. */
	private JSONObject addScore(String message) throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// num gives -1 for a missing score, so it is refused too.
		if (num("score") <= 0)
			return fail("Invalid score");
		u.put("total_score", u.getInt("total_score") + num("score"));
		// The purchase fields are logged as sent, as strings.
		db.rows("score_log").add(Store.obj("user_id", u.get("user_id"), "score", num("score"), "order_id", str("order_id"),
				"purchase_time", str("purchase_time"), "purchase_state", str("purchase_state"), "purchase_token",
				str("purchase_token"), "purchased", str("purchased"), "added_time", Store.now()));
		return ok(message).put("final_score", u.getInt("total_score"));
	}

	// ---- contest

	private JSONObject contest() throws JSONException {
		JSONObject c = db.contest;
		// Codes 2, 3 and 4 get their own replies. Any other state falls through to the leaderboard
		// with response_code 1.
		switch (db.contestState()) {
		case 2: return Store.obj("response_code", 2, "message", "No contest is available right now.");
		case 4: return Store.obj("response_code", 4, "message", "The contest has been stopped.");
		case 3:
			return copy(c, "contest_id", "description", "reward", "contest_start_time", "contest_end_time")
					.put("response_code", 3).put("title", c.get("contest_name"))
					.put("remaining_time", String.valueOf(Store.secondsTo(c.getString("contest_start_time"))));
		}
		List<JSONObject> authors = authors();
		int uid = num("user_id");
		boolean inTop = false;
		JSONArray data = new JSONArray();
		// At most the top 10 authors. inTop records whether the caller is among them.
		for (int i = 0; i < Math.min(10, authors.size()); i++) {
			data.put(authorJson(authors.get(i)));
			inTop |= authors.get(i).getInt("user_id") == uid;
		}
		// A caller outside the top 10 is added as an 11th row, but only if user_id names a real
		// user.
		if (!inTop && user() != null) {
			JSONObject mine = Store.obj("user_id", uid, "author_points", 0, "submitted_date", "");
			for (JSONObject a : authors)
				if (a.getInt("user_id") == uid)
					mine = a;
			data.put(authorJson(mine));
		}
		return copy(c, "contest_start_time", "contest_end_time", "reward", "contest_name", "description",
				"contest_review_time", "contest_over_message").put("response_code", 1)
				.put("total_participants", String.valueOf(authors.size()))
				.put("minimum_participants", String.valueOf(c.getInt("minimum_participants"))).put("data", data)
				.put("in_top_authors", inTop ? "yes" : "no")
				.put("remaining_time", String.valueOf(Store.secondsTo(c.getString("contest_end_time"))));
	}

	/** This contest's authors with points, best first (earlier submission wins a tie). */
	private List<JSONObject> authors() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// Only rows of the current contest with more than 0 points take part. total_participants
		// counts those rows.
		for (JSONObject a : db.where("author_points", "contest_id", db.contest.opt("contest_id")))
			if (a.optInt("author_points") > 0)
				out.add(a);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Integer.compare(b.optInt("author_points"), a.optInt("author_points"));
				// The date strings are compared as text, which orders them by time when both are
				// yyyy-MM-dd HH:mm:ss. A missing date is "" and sorts first.
				return c != 0 ? c : a.optString("submitted_date").compareTo(b.optString("submitted_date"));
			}
		});
		return out;
	}

	private JSONObject authorJson(JSONObject a) throws JSONException {
		// Looks up the author's user row for the name, picture and country.
		JSONObject u = db.row("users", "user_id", a.get("user_id"));
		return Store.obj("author_points", String.valueOf(a.optInt("author_points")), "submitted_date",
				a.optString("submitted_date"), "display_name", u.get("display_name"), "profile_pic", u.get("profile_pic"),
				"country_id", u.get("country_id"), "user_id", u.get("user_id"));
	}

	/** Author points bought with Google Play: one point a dollar, as the store's packs offer, while the contest runs. */
	private JSONObject buyAuthorPoints() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		if (!db.contestLive())
			return fail("Sorry! Contest is Over.");
		// Rounded to the nearest dollar: 4.99 gives 5 points, while 0.4 (0 points) and a missing
		// price (-1) are refused.
		int points = (int) Math.round(dec("price"));
		if (points <= 0)
			return fail("Invalid price");
		JSONObject mine = null;
		// The caller's row in the current contest is made with 0 points the first time.
		for (JSONObject a : db.where("author_points", "contest_id", db.contest.opt("contest_id")))
			if (a.getInt("user_id") == u.getInt("user_id"))
				mine = a;
		if (mine == null)
			db.rows("author_points").add(mine = Store.obj("contest_id", db.contest.get("contest_id"), "user_id",
					u.get("user_id"), "author_points", 0));
		mine.put("author_points", mine.optInt("author_points") + points);
		// Every purchase resets submitted_date to now, which moves the author later among authors
		// tied on points.
		mine.put("submitted_date", Store.now());
		// The price is logged as the text that was sent.
		db.rows("author_purchases").add(Store.obj("user_id", u.get("user_id"), "price", str("price"), "order_id",
				str("order_id"), "purchase_token", str("purchase_token"), "added_time", Store.now()));
		return ok(points + " Author Points added. You now have " + mine.getInt("author_points") + ".");
	}

	// ---- money

	private JSONObject withdrawalData() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// Available balance is credit minus debit, each formatted with two decimals.
		double credit = credit(u), debit = debit(u);
		return ok("").put("available_bal", money(credit - debit)).put("total_credit", money(credit)).put("total_debit",
				money(debit));
	}

	private JSONObject balanceSheet() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// There is no sheet when the user has earned nothing.
		if (credit(u) <= 0)
			return fail("No earnings yet.");
		StringBuilder sheet = new StringBuilder("date,description,credit,debit\n");
		// Earnings from before the seed data get one opening line, without a date, but only when
		// they are positive.
		if (u.optDouble("opening_credit") > 0)
			sheet.append(",opening balance,").append(money(u.optDouble("opening_credit"))).append(",\n");
		// Every sale of one of the user's quizzes becomes a credit line with the sale time, the
		// quiz name and the price.
		for (JSONObject b : db.rows("purchases")) {
			JSONObject q = db.row("quizzes", "quiz_id", b.get("quiz_id"));
			if (q.getInt("user_id") == u.getInt("user_id"))
				sheet.append(b.optString("added_time")).append(",sale of ").append(q.getString("quiz_name")).append(',')
						.append(money(b.optDouble("price"))).append(",\n");
		}
		// Every withdrawal becomes a debit line with the PayPal address and the amount.
		for (JSONObject w : db.where("withdrawals", "user_id", u.get("user_id")))
			sheet.append(w.getString("added_time")).append(",withdrawal to ").append(w.getString("paypal_email"))
					.append(",,").append(money(w.getDouble("amount"))).append('\n');
		// The mail ends with the available balance, computed the same way as in withdrawal_data.
		Backend.mail(u.getString("email_id"), "Your Quizi balance sheet", sheet + "available balance: "
				+ money(credit(u) - debit(u)));
		return ok("Balance sheet sent.");
	}

	private JSONObject withdraw() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// A missing amount becomes -1, which is below any positive withdraw_limit.
		double amount = dec("amount"), available = credit(u) - debit(u);
		if (amount < db.config.getDouble("withdraw_limit"))
			return fail("You can only withdraw $" + db.config.getString("withdraw_limit") + " or more.");
		// The 0.001 allowance absorbs floating-point sums: an available balance summed to
		// 9.9999999 still allows 10.
		if (amount > available + 0.001)
			return fail("You can't withdraw more than your available balance : $ " + money(available));
		if (!str("paypal_email").contains("@"))
			return fail("Please set up your Paypal account first.");
		// The OTP is checked last, so earlier failures don't depend on it.
		if (!otpMailed(u))
			return fail("Invalid OTP Code");
		db.rows("withdrawals").add(Store.obj("user_id", u.get("user_id"), "amount", amount, "paypal_email",
				str("paypal_email"), "submitted_from", str("submitted_from"), "added_time", Store.now()));
		return ok("Your request to withdraw $" + money(amount) + " to " + str("paypal_email")
				+ " has been received. It will be paid within 7 working days.");
	}

	private JSONObject sendOtp() throws JSONException {
		if (!str("email").contains("@"))
			return fail("Invalid Email Address");
		// A six-digit code from 100000 to 999999.
		String otp = String.valueOf(100000 + random.nextInt(900000));
		// Every code sent is kept. otpMailed compares only against the last one for the address.
		db.rows("otps").add(Store.obj("email", str("email"), "otp_no", otp, "added_time", Store.now()));
		Backend.mail(str("email"), "Your Quizi OTP code", "Hello " + str("displayname") + ",\n\nYour OTP code is: " + otp);
		return ok("OTP sent");
	}

	/** Whether otp_no is the code last mailed to the user's e-mail address (send_otp). */
	private boolean otpMailed(JSONObject u) throws JSONException {
		List<JSONObject> sent = db.where("otps", "email", u.getString("email_id"));
		// The address comes from the user's row, not from the request. Earlier codes stop matching
		// once a newer one is sent to that address.
		return !sent.isEmpty() && sent.get(sent.size() - 1).getString("otp_no").equals(str("otp_no"));
	}

	private JSONObject setupPaypal() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		// Accounts with user_type "A", in any case, are refused.
		if (u.getString("user_type").equalsIgnoreCase("A"))
			return fail("Paypal is not available for restricted accounts.");
		// Same address pattern as register.
		if (!str("paypal_ac").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return fail("Invalid Email Address");
		if (!otpMailed(u))
			return fail("Invalid OTP Code");
		u.put("paypal_account", str("paypal_ac"));
		return ok("Paypal A/c Updated Successfully!");
	}

	private JSONObject partnershipOpen() throws JSONException {
		// Shares stay open while the sold percentages add up to less than partnership_limit.
		boolean open = soldPercent() < db.config.getDouble("partnership_limit");
		return Store.obj("valid", open ? 1 : 0, "message", open ? "Partnership is available."
				: "Sorry! All Quizi partnership shares have been sold.");
	}

	private JSONObject buyPartnership() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		if (str("paypal_paykey").isEmpty())
			return fail("Payment not confirmed.");
		// With a limit of 49 and 45 sold, a request for 5 gives 50 and is refused, while a request
		// for 4 gives exactly 49 and is accepted.
		if (soldPercent() + dec("ownership_percentage") > db.config.getDouble("partnership_limit"))
			return fail("Sorry! All Quizi partnership shares have been sold.");
		db.rows("partnerships").add(Store.obj("user_id", u.get("user_id"), "price", dec("price"), "ownership_percentage",
				dec("ownership_percentage"), "paypal_paykey", str("paypal_paykey"), "added_time", Store.now()));
		return ok("Congratulations! You are now a " + str("ownership_percentage") + "% partner of Quizi.");
	}

	private double soldPercent() {
		double sold = 0;
		for (JSONObject s : db.rows("partnerships"))
			sold += s.optDouble("ownership_percentage");
		return sold;
	}

	/** What the user earned: earnings before the seed plus every sale of the user's quizzes. */
	private double credit(JSONObject u) throws JSONException {
		// Earnings from before the seed data, or 0 when the row has none.
		double credit = u.optDouble("opening_credit", 0);
		for (JSONObject b : db.rows("purchases"))
			if (db.row("quizzes", "quiz_id", b.get("quiz_id")).getInt("user_id") == u.getInt("user_id"))
				credit += b.optDouble("price");
		return credit;
	}

	private double debit(JSONObject u) throws JSONException {
		double debit = 0;
		// Sums every withdrawal amount the user has requested.
		for (JSONObject w : db.where("withdrawals", "user_id", u.get("user_id")))
			debit += w.getDouble("amount");
		return debit;
	}

	// ---- notifications

	private JSONObject notificationCount() throws JSONException {
		JSONObject u = user();
		// An unknown user still gets the contest fields below, added to the failure reply.
		JSONObject reply = u == null ? fail("Invalid user") : ok("").put("count", unread(mine(u), u));
		reply.put("contest_available", db.contestLive() ? 1 : 0);
		// The reward only appears while the contest is live.
		if (db.contestLive())
			reply.put("reward", db.contest.getString("reward"));
		return reply;
	}

	/** Newest first; total_new_notification_count is the unread count; a delivered page counts as viewed. */
	private JSONObject notifications() throws JSONException {
		JSONObject u = user();
		if (u == null)
			return fail("Invalid user");
		List<JSONObject> mine = mine(u);
		// A user with no notifications gets a failure reply.
		if (mine.isEmpty())
			return fail("No notification found");
		// Counted before this page is marked viewed, so the notifications delivered now are still
		// counted as unread.
		int unread = unread(mine, u);
		JSONArray out = new JSONArray();
		for (JSONObject n : page(mine, num("start_limit"), PAGE)) {
			// The app reads added_time against its clock shifted to IST (TimeDifference), that is
			// UTC+5:30: the time goes out on that clock.
			out.put(copy(n, "title", "message", "image_name", "type", "bg_color_code").put("added_time",
					LocalDateTime.parse(n.getString("added_time"), Store.TIME).atZone(ZoneId.systemDefault())
							.withZoneSameInstant(ZoneOffset.ofHoursMinutes(5, 30)).format(Store.TIME)));
			// Viewed entries are keyed "userId:notificationId", the same form that unread looks
			// up.
			db.viewed.add(u.get("user_id") + ":" + n.get("notification_id"));
		}
		return ok("").put("total_new_notification_count", String.valueOf(unread))
				.put("total_notification_count", String.valueOf(mine.size())).put("data", out);
	}

	private List<JSONObject> mine(JSONObject u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : db.rows("notifications"))
			if (n.optInt("user_id") == 0 || n.optInt("user_id") == u.optInt("user_id"))
				out.add(n);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				// Newest first by comparing the time text. Equal times put the higher
				// notification_id first.
				int c = b.optString("added_time").compareTo(a.optString("added_time"));
				return c != 0 ? c : Integer.compare(b.optInt("notification_id"), a.optInt("notification_id"));
			}
		});
		return out;
	}

	private int unread(List<JSONObject> mine, JSONObject u) {
		int unread = 0;
		for (JSONObject n : mine)
			if (!db.viewed.contains(u.opt("user_id") + ":" + n.opt("notification_id")))
				unread++;
		return unread;
	}

	// ---- admin (for tests; the app never calls these)

	synchronized JSONObject admin(String action, Map<String, String> params) throws Exception {
		// Shares the request field p with call, which is why this method is synchronized too.
		p = params;
		switch (action) {
		case "contest": return adminContest();
		case "quiz": return review(quiz(), "is_approved", "quiz", "quiz_name");
		case "subcategory":
			return review(db.row("subcategories", "subcategory_id", num("subcategory_id")), "status", "subcategory",
					"subcategory_name");
		case "notification": return notify(num("user_id"), str("title"), str("message"), str("image_name"));
		case "app_version":
			// A missing latest_app_version is stored as -1.
			db.config.put("latest_app_version", num("latest_app_version"));
			return ok("Latest app version is " + appVersion());
		default: return null;
		}
	}

	/**
	 * Puts the contest in a state (state = running | over | advertised | stopped | none) by
	 * setting its times around now, then applies any field given explicitly.
	 */
	private JSONObject adminContest() throws JSONException {
		JSONObject c = db.contest;
		// The explicit times are checked before anything changes, so a bad time leaves the contest
		// as it was.
		for (String key : new String[] { "contest_start_time", "contest_end_time", "contest_review_time" })
			try {
				if (!str(key).isEmpty())
					LocalDateTime.parse(str(key), Store.TIME);
			} catch (RuntimeException e) {
				return fail(key + " must be yyyy-MM-dd HH:mm:ss");
			}
		long[] hours = null;
		// Offsets in hours from now for start, end and review. running starts 48 hours ago, ends
		// in 120 and is reviewed at 168. An unknown or missing state keeps the current times.
		switch (str("state")) {
		case "running": case "stopped": hours = new long[] { -48, 120, 168 }; break;
		case "over": hours = new long[] { -72, -1, 48 }; break;
		case "advertised": hours = new long[] { 2, 120, 168 }; break;
		case "none": hours = new long[] { -240, -120, -24 }; break;
		}
		if (hours != null) {
			c.put("contest_start_time", Store.fromNow(3600 * hours[0]));
			c.put("contest_end_time", Store.fromNow(3600 * hours[1]));
			c.put("contest_review_time", Store.fromNow(3600 * hours[2]));
			// force_stop is 1 only for stopped; every other named state clears it.
			c.put("force_stop", str("state").equals("stopped") ? 1 : 0);
		}
		// Fields given explicitly override what the state set, including force_stop and the times.
		for (String key : new String[] { "contest_id", "minimum_participants", "force_stop" })
			if (!str(key).isEmpty())
				c.put(key, num(key));
		for (String key : new String[] { "contest_name", "description", "reward", "contest_over_message",
				"contest_start_time", "contest_end_time", "contest_review_time" })
			if (!str(key).isEmpty())
				c.put(key, str(key));
		// The reply carries the state code that contestState now computes.
		return ok("").put("state", db.contestState()).put("contest", c);
	}

	/**
	 * Approves (0) or rejects (2, with rejected_reason) a quiz or subcategory, or puts it back in
	 * review (1), and tells its author.
	 */
	private JSONObject review(JSONObject row, String field, String what, String nameKey) throws JSONException {
		int state = num(field);
		// A missing state value becomes -1 and is refused.
		if (row == null || state < 0 || state > 2)
			return fail("No such " + what + " or " + field);
		row.put(field, state);
		// The reason is cleared unless this is a rejection.
		row.put("rejected_reason", state == 2 ? str("rejected_reason") : "");
		// A quiz that is approved or rejected gets status 0. Putting it back in review leaves
		// status as it was.
		if (what.equals("quiz") && state != 1)
			row.put("status", 0);
		// The author is told unless the row goes back to review. Rows with no author (user_id 0)
		// are skipped. The message gets this admin request's type and bg_color_code.
		if (state != 1 && row.getInt("user_id") > 0)
			notify(row.getInt("user_id"), "Your " + what + " \"" + row.getString(nameKey) + "\" is "
					+ (state == 0 ? "live" : "rejected"), state == 0 ? "Congratulations! It has been approved."
							: "Reason: " + str("rejected_reason"), "");
		return ok(what + " updated").put(what, row);
	}

	private JSONObject notify(int userId, String title, String message, String image) throws JSONException {
		// user_id 0 sends to everyone. A negative or missing user_id (-1) is refused, and so is an
		// empty title.
		if (userId < 0 || title.isEmpty())
			return fail("user_id and title are needed");
		// type and bg_color_code default to "general" and "#3fa9f5" when they are not sent.
		JSONObject n = Store.obj("notification_id", db.nextId("notifications", "notification_id"), "user_id", userId,
				"title", title, "message", message, "added_time", Store.now(), "image_name", image, "type",
				str("type").isEmpty() ? "general" : str("type"), "bg_color_code",
				str("bg_color_code").isEmpty() ? "#3fa9f5" : str("bg_color_code"));
		db.rows("notifications").add(n);
		return ok("Notification added").put("notification", n);
	}

	// ---- shared pieces

	private JSONObject newUser(String email, String name, String from) throws JSONException {
		// Every new user starts with an empty password, no country (0), zero score and credit,
		// user_type "U", and not blocked. The row is added to users before the caller fills in the
		// rest.
		JSONObject u = Store.obj("user_id", db.nextId("users", "user_id"), "email_id", email, "password", "",
				"display_name", name, "fname", "", "lname", "", "gender", "", "birthdate", "0000-00-00", "profile_pic", "",
				"country_id", 0, "paypal_account", "", "total_score", 0, "total_quiz_played", 0, "register_from",
				from.isEmpty() ? "0" : from, "user_type", "U", "blocked", 0, "opening_credit", 0);
		db.rows("users").add(u);
		return u;
	}

	private JSONObject userReply(JSONObject u) throws JSONException {
		// total_amount_earned is credit(u) with two decimals, and it includes opening_credit.
		return copy(u, USER_KEYS).put("response_code", 1).put("message", "Welcome " + u.getString("display_name"))
				.put("total_amount_earned", money(credit(u)));
	}

	/** Keeps the device the user last used (install records come from install_tracker). */
	private void device(JSONObject u) throws JSONException {
		// Drops the user's earlier device row, so one row per user remains after the add below.
		db.rows("devices").remove(db.row("devices", "user_id", u.get("user_id")));
		db.rows("devices").add(Store.obj("user_id", u.get("user_id"), "device_type", str("device_type"), "device_token",
				str("device_token"), "deviceid", str("deviceid"), "ipaddress", str("ipaddress")));
	}

	/**
	 * A quiz as the quiz lists give it to a user. A paid quiz the user has not bought offers only
	 * its first no_of_free_ques questions; self_count and normal_count count what is offered.
	 */
	private JSONObject quizJson(JSONObject q, int uid) throws JSONException {
		int id = q.getInt("quiz_id");
		List<JSONObject> questions = db.questions(id);
		boolean bought = purchased(q, uid);
		// A paid quiz the user has not bought offers only its first no_of_free_ques questions:
		// with 30 questions and 10 free, 10 are offered. Free, bought or own quizzes offer all of
		// them.
		List<JSONObject> offered = paid(q) && !bought
				? questions.subList(0, Math.min(q.getInt("no_of_free_ques"), questions.size()))
				: questions;
		int self = 0;
		for (JSONObject question : offered)
			if (question.getInt("question_type") == 1)
				self++;
		// Counts the offered questions that are not self assessment (types 0 and 2).
		int normal = offered.size() - self;
		String liked = "false";
		// "true" only if the user's like row has liked true.
		for (JSONObject l : db.where("likes", "quiz_id", id))
			if (l.getInt("user_id") == uid && l.optBoolean("liked"))
				liked = "true";
		JSONObject owner = db.row("users", "user_id", q.get("user_id"));
		// is_normal needs at least 8 such questions offered, and is_self needs at least one
		// self-assessment question. total_question still counts all questions.
		return copy(q, "quiz_id", "quiz_name", "quiz_price", "quiz_type", "description", "user_id", "status",
				"no_of_free_ques", "is_approved", "subcategory_id").put("is_liked", liked)
				.put("is_normal", normal >= 8 ? "true" : "false").put("is_self", self > 0 ? "true" : "false")
				.put("is_purchased", bought ? "true" : "false").put("total_question", questions.size())
				.put("user_name", owner.get("display_name"))
				.put("quiz_creator_paypal_account", owner.get("paypal_account")).put("total_likes", likes(id, true))
				.put("total_dislikes", likes(id, false)).put("self_count", String.valueOf(self))
				.put("normal_count", String.valueOf(normal));
	}

	/** A question as the app reads it: option_id is the right option's id (null for match pairs). */
	private static JSONObject questionJson(JSONObject question) throws JSONException {
		JSONObject out = copy(question, "question_id", "quiz_id", "question", "question_type", "answer_desc", "answer");
		JSONArray answer = question.getJSONArray("answer");
		// The first answer entry gives option_id. It is null for match pairs (type 2) and for
		// questions with no answer entries.
		out.put("option_id", question.getInt("question_type") == 2 || answer.length() == 0 ? JSONObject.NULL
				: answer.getJSONObject(0).get("option_id"));
		return out;
	}

	private boolean purchased(JSONObject q, int uid) {
		// A quiz's author counts as owning it.
		if (q.optInt("user_id") == uid)
			return true;
		for (JSONObject b : db.where("purchases", "quiz_id", q.opt("quiz_id")))
			if (b.optInt("user_id") == uid)
				return true;
		return false;
	}

	private static boolean paid(JSONObject q) {
		// Compared without regard to case, so "Paid" and "paid" both count.
		return q.optString("quiz_type").equalsIgnoreCase("paid");
	}

	private int likes(int quizId, boolean liked) {
		int n = 0;
		for (JSONObject l : db.where("likes", "quiz_id", quizId))
			if (l.optBoolean("liked") == liked)
				n++;
		return n;
	}

	private JSONObject list(List<JSONObject> rows, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows)
			out.put(copy(r, keys));
		return ok("").put("data", out);
	}

	private static <T> List<T> page(List<T> rows, int start, int size) {
		// start is clamped to the list: with 25 rows, start 20 and size 10 give rows 20 to 24, and
		// start 30 gives none. The long sum keeps size Integer.MAX_VALUE (from scores) from
		// overflowing.
		start = Math.max(0, Math.min(start, rows.size()));
		return new ArrayList<T>(rows.subList(start, (int) Math.min(rows.size(), (long) start + size)));
	}

	private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		// opt gives null for a missing key, and org.json's put with null leaves the key out.
		for (String key : keys)
			out.put(key, from.opt(key));
		return out;
	}

	private JSONObject user() {
		// A missing or non-numeric user_id becomes -1.
		return db.row("users", "user_id", num("user_id"));
	}

	private JSONObject quiz() {
		return db.row("quizzes", "quiz_id", num("quiz_id"));
	}

	private String raw(String key) {
		// A missing parameter reads as "".
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private String str(String key) {
		return raw(key).trim();
	}

	private int num(String key) {
		double d = dec(key);
		// -1 passes through, and other values are truncated toward zero: "3.9" gives 3 and "-2.5"
		// gives -2. "NaN" parses and becomes 0.
		return d == -1 ? -1 : (int) d;
	}

	private double dec(String key) {
		try {
			return Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			// -1 marks a missing or non-numeric value, the same as a real -1.
			return -1;
		}
	}

	/** A yyyy-MM-dd date as given, or 0000-00-00 for anything else. */
	private static String date(String text) {
		try {
			// Only ISO yyyy-MM-dd dates that exist pass: "2021-02-30" and "" both give 0000-00-00.
			return LocalDate.parse(text).toString();
		} catch (Exception e) {
			return "0000-00-00";
		}
	}

	private static String money(double amount) {
		// Locale.US keeps a dot as the decimal mark: 5.5 gives "5.50".
		return String.format(Locale.US, "%.2f", amount);
	}

	private static JSONObject ok(String message) throws JSONException {
		return Store.obj("response_code", 1, "message", message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return Store.obj("response_code", 0, "message", message);
	}
}
