/*
 * Binds a list of CommentVO to rows from R.layout.row_comment, showing who wrote each comment and
 * its text. The list is kept by reference, and the row count is always the list's current size.
 */
package com.lansato.winkme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansato.winkme.R;
import com.lansato.winkme.model.CommentVO;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {
    private List<CommentVO> list;
    private Context context;

    public CommentListAdapter(Context context, List<CommentVO> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Holds the two text views found once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView comment;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            comment = (TextView) itemView.findViewById(R.id.comment);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Not attached to the parent here; RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // i is the adapter position and indexes the same list that getItemCount measures.
        holder.name.setText(list.get(i).getName());
        holder.comment.setText(list.get(i).getComment_body());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
