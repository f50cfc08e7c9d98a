/*
 * Category record filled by Gson from a JSON array, holding a title, an id (tid) and an icon
 * field. isSelected is false unless the JSON sets it; UserCategoryFragment sets it to mark the
 * categories the user picked and reads it back when saving.
 */
package com.lansato.winkme.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryVO implements Serializable {

    private String node_title;
    private String tid;
    private String field_icon;
    private boolean isSelected;

    public CategoryVO(){

        super();
    }

    public static List<CategoryVO> parser(final String data){

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<CategoryVO>>(){}.getType();
        List<CategoryVO> result = gson.fromJson( data, type );
        return result;
    }

    public String getNode_title() {
        return node_title;
    }

    public void setNode_title(String node_title) {
        this.node_title = node_title;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getField_icon() {
        return field_icon;
    }

    public void setField_icon(String field_icon) {
        this.field_icon = field_icon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
