/*
 * Inflates fragment_branches, records a Flurry page view and sets the activity title to the
 * branches string; nothing else is bound.
 */
package com.lansato.winkme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;

/**
 * The shop's branches. Its caller hands it no branches, so it shows the no-data message.
 */
public class BranchesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_branches, container, false);
        // Counted each time the view is created, including on return from the back stack.
        FlurryAgent.onPageView();
        setTitle(getString(R.string.branches));
        return rootView;
    }
}
