/*
 * Gson fills the private fields by name through the no-argument constructor, so renaming a field
 * breaks the mapping. parser expects a top-level JSON array and returns one CommentVO per element.
 * Gson returns null for empty input.
 */
package com.lansato.winkme.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Field names match the JSON keys of a promotion's comments: who wrote it and the text.
 */
public class CommentVO implements Serializable {

    private String name;
    private String comment_body;

    public CommentVO() {

        super();
    }

    public static List<CommentVO> parser(final String data) {

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type, so Gson builds CommentVO
        // objects instead of maps.
        Type type = new TypeToken<ArrayList<CommentVO>>(){}.getType();
        List<CommentVO> result = gson.fromJson(data, type);
        return result;
    }

    public String getName() {
        return name;
    }

    public String getComment_body() {
        return comment_body;
    }
}
