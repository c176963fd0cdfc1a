/*
 * Holds the logged-in user's profile as plain text fields with unchecked getters and setters.
 * Numeric values such as the ids, score, earnings and play count stay strings, so every caller
 * parses them itself. An unset value is null rather than 0 or empty. No setter touches another
 * field, so a login that fills only some fields leaves the rest as they were.
 */
package com.raltafen.quizi.objects;

/**
 * The logged-in user (userstbl / login and profile JSON). Every field is text, ids and numbers
 * included; an empty UserDetails (user_id null) means nobody is logged in.
 */
public class UserDetails {

    /**
     * Test this for null before parsing it, because null here is the logged-out state, not an id.
     */
    private String user_id;
    private String display_name;
    private String email_id;
    /** "yyyy-MM-dd"; a value containing "0000" means unset. */
    private String birth_date;
    private String fname;
    private String lname;
    private String gender;
    /**
     * Kept as plain text like every other field; nothing in this class hides or transforms it.
     */
    private String password;
    /** An "https://" URL for a social picture, otherwise a name under connection_user_profile_url. */
    private String profilepic;
    private String country_id;
    /**
     * Score, earnings and play count are text and may be null, so a caller must handle both null
     * and non-numeric text before doing arithmetic on them.
     */
    private String total_score;
    /** JSON register_from: "0" e-mail, "1" Facebook, "2" Google. */
    private String registered_from;
    /**
     * Meaningful only for accounts whose user_type is not "A"; nothing here enforces that pairing.
     */
    private String paypal_account;
    private String total_amount_earned;
    private String total_quiz_played;
    /** "A" is a restricted account without PayPal and earnings. */
    private String user_type;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getRegistered_from() {
        return registered_from;
    }

    public void setRegistered_from(String registered_from) {
        this.registered_from = registered_from;
    }

    public String getPaypal_account() {
        return paypal_account;
    }

    public void setPaypal_account(String paypal_account) {
        this.paypal_account = paypal_account;
    }

    public String getTotal_amount_earned() {
        return total_amount_earned;
    }

    public void setTotal_amount_earned(String total_amount_earned) {
        this.total_amount_earned = total_amount_earned;
    }

    public String getTotal_quiz_played() {
        return total_quiz_played;
    }

    public void setTotal_quiz_played(String total_quiz_played) {
        this.total_quiz_played = total_quiz_played;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
