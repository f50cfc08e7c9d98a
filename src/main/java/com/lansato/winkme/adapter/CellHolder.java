/*
 * Holds one advertisement row's views and handles a tap on it. The adapter fills the public fields
 * on each bind, and the click listener, set once in the constructor, reads them at tap time. With
 * no connection, the tap is reported through the connection callback. Otherwise the details
 * fragment replaces the main frame, the item is stored as read, and the row's marker turns grey
 * without waiting for a rebind.
 */
package com.lansato.winkme.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.winkme.R;
import com.lansato.winkme.activity.MainActivity;
import com.lansato.winkme.fragment.AdvertisementDetailsFragment;
import com.lansato.winkme.interfaces.InternetConnectionInterface;
import com.lansato.winkme.model.AdvertisementFragmentConfigVO;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.sharedpref.AppPreferences;

class CellHolder extends RecyclerView.ViewHolder {
    public View left_line;
    public TextView title;
    public TextView desc;
    public ImageView main_image;
    public Context context;
    public AdvertisementVO advertisementVO;
    public AdvertisementFragmentConfigVO configVO;
    public InternetConnectionInterface connectionInterface;

    public CellHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(R.id.desc);
        main_image = (ImageView) itemView.findViewById(R.id.main_image);
        left_line = itemView.findViewById(R.id.left_line);

        // Attached once per holder; it works for whatever item is bound because it reads
        // advertisementVO when tapped, not when created.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!InternetConnection.isConnected(context)) {
                    connectionInterface.isNotConnected();
                } else {
                    advertisementDetailsFragment(advertisementVO);
                }
            }
        });
    }

    private void advertisementDetailsFragment(AdvertisementVO advertisementVO) {
        AppPreferences preferences = new AppPreferences(context);
        // Requires the context the adapter handed over to be a MainActivity; any other context
        // makes this cast fail.
        MainActivity activity = (MainActivity) context;
        Fragment fragment = new AdvertisementDetailsFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones AdvertisementDetailsFragment reads from its arguments.
        bundle.putSerializable("AdvertisementVO", advertisementVO);
        bundle.putSerializable("AdvertisementFragmentConfigVO", configVO);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        // Pushed onto the back stack so Back returns to the list.
        fragmentTransaction.addToBackStack(null);
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.frame);
        // The frame's current views are cleared at once, while the transaction itself runs later,
        // when the commit is processed.
        frameLayout.removeAllViews();
        fragmentTransaction.commit();

        // The read flag is stored as the string "true" under the item's nid, which the adapter
        // checks on later binds. The bar is greyed here directly so the change shows before any
        // rebind.
        AdvertisementVO.saveAdvertisementStatus(preferences, advertisementVO.getNid(), "true");
        left_line.setBackgroundColor(context.getResources().getColor(R.color.app_grey));
    }

}
