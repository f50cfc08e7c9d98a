/*
 * ArrayAdapter handles inflation, recycling and item lookup. Its default row text comes from
 * toString, which CountryVO does not override, so both view paths replace that text with the
 * country's name. A spinner built on this adapter returns the CountryVO from getItem or
 * getSelectedItem.
 */
package com.lansato.winkme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansato.winkme.model.CountryVO;

import java.util.List;

/**
 * Spinner adapter over countries; each row shows the country's name, and the selected item is
 * the CountryVO itself.
 */
public class CountryAdapter extends ArrayAdapter<CountryVO> {

    /**
     * resource must be a layout whose root is a TextView, because setName casts the whole row view
     * to TextView.
     */
    public CountryAdapter(Context context, int resource, List<CountryVO> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and sets its default text; setName then overwrites that
        // text.
        return setName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list needs the same override, or its rows would show toString output.
        return setName(position, super.getDropDownView(position, convertView, parent));
    }

    private View setName(int position, View view) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
