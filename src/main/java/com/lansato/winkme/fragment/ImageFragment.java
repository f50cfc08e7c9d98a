/*
 * Needs an AdvertisementVO under the "AdvertisementVO" argument key. For each link in its image
 * list, it adds a full-width NetworkImageView to the images layout. All images load through the
 * shared loader in AppController.
 */
package com.lansato.winkme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.model.AdvertisementVO;

/**
 * Shows every image of the promotion, one under the other.
 */
public class ImageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        FlurryAgent.onPageView();
        // Arguments and the key must both be present; otherwise getNode_title runs on null.
        AdvertisementVO advertisementVO = (AdvertisementVO) getArguments().getSerializable("AdvertisementVO");
        setTitle(advertisementVO.getNode_title());

        LinearLayout images = (LinearLayout) rootView.findViewById(R.id.images);
        for (String link : advertisementVO.getField_image()) {
            // getActivity is non-null here because onCreateView runs while the fragment is
            // attached.
            NetworkImageView imageView = new NetworkImageView(getActivity());
            // Together with match-parent width and wrap-content height, this keeps each image's
            // aspect ratio at full width.
            imageView.setAdjustViewBounds(true);
            // Shown while the image loads.
            imageView.setDefaultImageResId(R.drawable.default_icon);
            imageView.setImageUrl(link, AppController.getInstance().getImageLoader());
            images.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return rootView;
    }
}
