/*
 * Feeds a RecyclerView with advertisement rows. Callers fill the list through add and clear, and
 * each call redraws everything. onBindViewHolder copies the shared context, config and connection
 * callback into the CellHolder before filling its text, image and read marker. The holder needs
 * those fields because its own click handler, not the adapter, opens the details screen. Images
 * load asynchronously through the app-wide Volley ImageLoader, so a recycled row can receive a
 * late bitmap meant for another item, and the bind step filters those out. Read state comes from
 * AppPreferences, keyed by the item's nid.
 */
package com.lansato.winkme.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lansato.winkme.R;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.interfaces.InternetConnectionInterface;
import com.lansato.winkme.model.AdvertisementFragmentConfigVO;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.util.sharedpref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AdvertismentListAdapter extends RecyclerView.Adapter<CellHolder> {
    private List<AdvertisementVO> list;
    private Context context;
    private AdvertisementFragmentConfigVO configVO;
    private InternetConnectionInterface connectionInterface;
    /**
     * Created once per adapter and reused on every bind to look up whether an item has been read.
     */
    private AppPreferences preferences;

    public AdvertismentListAdapter(Context context, AdvertisementFragmentConfigVO configVO, InternetConnectionInterface connectionInterface) {
        this.context = context;
        this.configVO = configVO;
        list = new ArrayList<>();
        preferences = new AppPreferences(context);
        this.connectionInterface = connectionInterface;

    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_advertisement, viewGroup, false);
        return new CellHolder(v);
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, int i) {
        // Set on every bind so the click handler acts on the item currently shown; without this a
        // recycled holder would open the details of its previous item.
        holder.context = context;
        holder.configVO = configVO;
        holder.connectionInterface = connectionInterface;
        holder.advertisementVO = list.get(i);
        holder.title.setText(Html.fromHtml(holder.advertisementVO.getCategory_name()));
        holder.desc.setText(Html.fromHtml(holder.advertisementVO.getField_description()));
        // Only the first image URL is shown in the list, so every item is expected to carry at
        // least one.
        final String link = holder.advertisementVO.getField_image()[0];

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // Resetting to the placeholder first keeps a recycled row from showing the previous item's
        // picture while the new one loads.
        holder.main_image.setImageResource(R.drawable.default_icon);

        imageLoader.get(link, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("", "Image Load Error: " + error.getMessage());

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                Bitmap bitmap = response.getBitmap();
                // By the time the load finishes, the holder may have been rebound to another item.
                // Comparing the requested link with the holder's current first URL drops such
                // stale bitmaps. An uncached image can first call back with a null bitmap, and
                // that call is skipped.
                if (bitmap != null && context != null && link.equals(holder.advertisementVO.getField_image()[0])) {
                    holder.main_image.setImageBitmap(bitmap);
                }
            }
        });

        // A grey left bar marks items already opened and the primary colour marks unread ones.
        // CellHolder turns the bar grey itself on click, so both places must use the same colour.
        if (AdvertisementVO.isAdvertisementRead(holder.advertisementVO.getNid(), preferences)) {
            holder.left_line.setBackgroundColor(context.getResources().getColor(R.color.app_grey));
        } else {
            holder.left_line.setBackgroundColor(context.getResources().getColor(R.color.PrimaryColor));
        }
    }

    /**
     * Every add redraws the whole list, so adding n items one by one triggers n full refreshes.
     */
    public void add(AdvertisementVO o) {
        list.add(o);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
