/*
 * Shows a fixed about screen: a label with the app's version name and two image buttons, each
 * opening a fixed web address in whatever app handles a view intent. A page view is reported to
 * the analytics agent each time the view is created. The lifecycle overrides only call through to
 * the superclass.
 */
package com.lansato.winkme.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.util.AppUtil;

public class AboutUsFragment extends BaseFragment {
    private Context context;
    private View rootView;
    private ImageView contact_facebook, contact_web;
    private TextView textView;


    public AboutUsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Stored for openWebView, which runs later from the click handlers.
        context = getActivity();
        FlurryAgent.onPageView();

        setTitle("About Us");

        contact_facebook = (ImageView) rootView.findViewById(R.id.contact_facebook);
        contact_web = (ImageView) rootView.findViewById(R.id.contact_web);
        textView = (TextView) rootView.findViewById(R.id.version);
        // For a version name of 1.2 the label reads "Version 1.2".
        textView.setText("Version " + AppUtil.getVersionName(context));

        contact_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("http://www.promo-app.example/");
            }
        });

        contact_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView("https://www.facebook.com/ExamplePromoApp/");
            }
        });
        return rootView;
    }

    /**
     * If no installed app can handle the intent, startActivity throws. A toast then reports the
     * service as unavailable instead of the screen crashing.
     */
    private void openWebView(String URL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        try {
            this.context.startActivity(intent);
        } catch (Exception e) {
            showToastMessage(R.string.service_is_not_available);
        }
    }
}
