/*
 * One country as Gson reads it from a JSON array. parser expects a top-level array; CountryAdapter
 * shows getName and leaves the id for the caller.
 */
package com.lansato.winkme.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Field names match the JSON keys of the countries list.
 */
public class CountryVO implements Serializable {

    private String country_id;
    private String name;

    public CountryVO() {

        super();
    }

    public static List<CountryVO> parser(final String data) {

        Gson gson = new Gson();
        // The TypeToken keeps the generic element type so each element becomes a CountryVO.
        Type type = new TypeToken<ArrayList<CountryVO>>(){}.getType();
        List<CountryVO> result = gson.fromJson(data, type);
        return result;
    }

    /**
     * The id is kept as the string the service sends.
     */
    public String getCountry_id() {
        return country_id;
    }

    public String getName() {
        return name;
    }
}
