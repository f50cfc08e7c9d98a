/*
 * Gson reads the contact details as a top-level JSON array, one object per element. website and
 * map are nested JSON objects, read into the Website and Map classes. In this file, Map means the
 * nested class, not java.util.Map, which is not imported.
 */
package com.lansato.winkme.model.advInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop's contact details from user_details. Field names match the JSON keys.
 */
public class AdvertismentInformationVO implements Serializable {

    private String telephone;
    private Website website;
    private String facebook;
    private String email;
    private Map map;

    /**
     * The JSON website is an object whose "value" key holds the address.
     */
    public static class Website implements Serializable {
        private String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * The coordinates stay as the strings the service sends and must be parsed before any numeric
     * use.
     */
    public static class Map implements Serializable {
        private String lat;
        private String lon;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }

    public AdvertismentInformationVO() {

        super();
    }

    public static List<AdvertismentInformationVO> parser(final String data) {

        Gson gson = new Gson();
        // The TypeToken keeps the element type so Gson builds these objects rather than maps.
        Type type = new TypeToken<ArrayList<AdvertismentInformationVO>>(){}.getType();
        List<AdvertismentInformationVO> result = gson.fromJson(data, type);
        return result;
    }

    public String getTelephone() {
        return telephone;
    }

    public Website getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getEmail() {
        return email;
    }

    public Map getMap() {
        return map;
    }
}
