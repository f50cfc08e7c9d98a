/*
 * UserVO is both what UserSharedPreferences stores and what the account code reads back. Gson
 * calls the no-argument constructor, so field initializers still apply to keys missing from the
 * JSON. parser builds a logged-in user from a login response, and the password must then be set
 * from the caller's input, as login and NewUserTask do.
 */
package com.lansato.winkme.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored user. A new UserVO is a guest: not logged in, every text empty and no categories.
 * The serialized names are the keys of the service's user object.
 */
public class UserVO implements Serializable {

    @SerializedName("uid")
    private String id = "";
    private String name = "";
    private String mail = "";
    private String password = "";
    private String mobile = "";
    private String gender = "";
    @SerializedName("date_of_birth")
    private String dateOfBirth = "";
    private String country = "";
    @SerializedName("categories")
    private List<String> categoryList = new ArrayList<String>();
    private String session_name = "";
    private String sessid = "";
    private String token = "";
    /**
     * Has no setter; in the code shown, only parser sets it to true.
     */
    private boolean isUserLogin;

    public UserVO() {

        super();
    }

    /**
     * Reads a user/login response: the session at the top, the profile under "user". The result
     * is logged in; the password is not part of the response.
     */
    public static UserVO parser(final String data) {

        Gson gson = new Gson();
        JsonObject login = gson.fromJson(data, JsonObject.class);
        UserVO result = gson.fromJson(login.get("user"), UserVO.class);
        result.sessid = login.get("sessid").getAsString();
        result.session_name = login.get("session_name").getAsString();
        result.token = login.get("token").getAsString();
        result.isUserLogin = true;
        return result;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    public String getSession_name() {
        return session_name;
    }

    public String getSessid() {
        return sessid;
    }

    public String getToken() {
        return token;
    }

    public boolean isUserLogin() {
        return isUserLogin;
    }
}
