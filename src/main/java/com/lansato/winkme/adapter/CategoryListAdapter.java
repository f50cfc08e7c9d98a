/*
 * Binds a list of CategoryVO to RecyclerView rows built from R.layout.row_category. Each row shows
 * the category's title and its icon, which is fetched through the shared Volley image loader in
 * AppController. The list is kept by reference, so changes made by its owner show only after the
 * owner notifies the adapter.
 */
package com.lansato.winkme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lansato.winkme.R;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.model.CategoryVO;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private List<CategoryVO> list;
    private Context context;

    public CategoryListAdapter(Context context, List<CategoryVO> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Looks up the two child views once per inflated row, so binding a recycled row needs no
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (NetworkImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets its layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        CategoryVO categoryVO = list.get(i);
        holder.title.setText(categoryVO.getNode_title());
        // Set on every bind, so a recycled row shows the default icon while the new URL loads
        // instead of the previous row's image.
        holder.icon.setDefaultImageResId(R.drawable.default_icon);
        holder.icon.setImageUrl(categoryVO.getField_icon(), AppController.getInstance().getImageLoader());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
