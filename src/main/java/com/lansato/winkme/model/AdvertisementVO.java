/*
 * Advertisement record filled by Gson from a JSON array of objects. Some responses carry the same
 * data under other names (description, Image, node_title, node_uid), and the two fix methods copy
 * those into the primary fields in place so later code can read one set of getters. Read status
 * per advertisement is kept in AppPreferences as a string keyed by the advertisement id.
 */
package com.lansato.winkme.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansato.winkme.util.sharedpref.AppPreferences;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementVO implements Serializable {

    /**
     * Gson maps JSON keys to fields by exact name, so field_image and Image are filled separately;
     * the fix methods copy Image into field_image.
     */
    private String[] field_image;
    private String category_id;
    private String field_description;
    private String category_name;
    private String nid;
    private String users_node_name;
    private String node_uid;
    private String node_title;
    private String country;
    private String users_node_uid;
    private String description;
    private String[] Image;

    public AdvertisementVO(){

        super();
    }

    /**
     * The TypeToken keeps the ArrayList element type for Gson at runtime; malformed JSON makes
     * fromJson throw JsonSyntaxException.
     */
    public static List<AdvertisementVO> parser(final String data) {

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<AdvertisementVO>>(){}.getType();
        List<AdvertisementVO> result = gson.fromJson( data, type );
        return result;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getUsers_node_name() {
        return users_node_name;
    }

    public void setUsers_node_name(String users_node_name) {
        this.users_node_name = users_node_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }


    public String[] getField_image() {
        return field_image;
    }

    public void setField_image(String[] field_image) {
        this.field_image = field_image;
    }


    public String getField_description() {
        return field_description;
    }

    public void setField_description(String field_description) {
        this.field_description = field_description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNode_title() {
        return node_title;
    }

    public void setNode_title(String node_title) {
        this.node_title = node_title;
    }

    public String getUsers_node_uid() {
        return users_node_uid;
    }

    public void setUsers_node_uid(String users_node_uid) {
        this.users_node_uid = users_node_uid;
    }


    /**
     * Overwrites description, image and category name with their alternates for every element; a
     * null alternate leaves the primary field null.
     */
    public static void fixMyWinksProperty(List<AdvertisementVO> advertisementVOList) {

        for (AdvertisementVO each : advertisementVOList) {
            each.field_description = each.description;
            each.field_image = each.Image;
            each.category_name = each.node_title;
        }
    }

    /**
     * Copies only the image array and the node user id; other fields stay as parsed.
     */
    public static void fixCategoryAndRelatedItemProperty(List<AdvertisementVO> advertisementVOList) {

        for (AdvertisementVO each : advertisementVOList) {
            each.field_image = each.Image;
            each.users_node_uid = each.node_uid;
        }
    }

    /**
     * A missing entry defaults to "false"; parseBoolean returns true only for "true" in any letter
     * case, so any other stored value reads as unread.
     */
    public static boolean isAdvertisementRead(String advID, AppPreferences preferences){

        String value = preferences.getPrefsData(advID,"false");
        return Boolean.parseBoolean(value);
    }

    /**
     * Stores the string as given; saving "true" makes isAdvertisementRead return true for that id.
     */
    public static void saveAdvertisementStatus(AppPreferences preferences,String id, String value){
        preferences.savePrefsData(id, value);
    }
}
