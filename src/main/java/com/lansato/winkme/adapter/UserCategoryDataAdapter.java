/*
 * Backs a category picker in which the list itself becomes the selection. Each row is a CheckBox
 * that reads its checked state from the CategoryVO at that position and writes every change back
 * into it. After editing, the owner reads the same list back through getCatgeoryList.
 */
package com.lansato.winkme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lansato.winkme.R;
import com.lansato.winkme.model.CategoryVO;

import java.util.List;

/**
 * A check box a category; ticking or clearing one sets that category's isSelected.
 */
public class UserCategoryDataAdapter extends RecyclerView.Adapter<UserCategoryDataAdapter.ViewHolder> {
    private List<CategoryVO> list;
    private Context context;

    public UserCategoryDataAdapter(List<CategoryVO> list, Context context) {
        this.list = list;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        ViewHolder(CheckBox itemView) {
            super(itemView);
            checkBox = itemView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The root of row_user_category must be a CheckBox, since it is cast and kept as the whole
        // row.
        return new ViewHolder((CheckBox) LayoutInflater.from(context).inflate(R.layout.row_user_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // final so that the listener made below captures this row's CategoryVO; each bind makes a
        // new listener for the current item.
        final CategoryVO categoryVO = list.get(i);
        // A recycled holder still carries the previous row's listener. Without clearing it, the
        // setChecked below would fire that listener and write this row's state into the old row's
        // CategoryVO.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(categoryVO.getNode_title());
        holder.checkBox.setChecked(categoryVO.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                categoryVO.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the same list instance, with isSelected reflecting every tick made so far.
     */
    public List<CategoryVO> getCatgeoryList() {
        return list;
    }
}
