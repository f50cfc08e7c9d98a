/*
 * Shows the signed-in user's profile screen with three buttons, reading the user from shared
 * preferences and showing the name in the title and through MainActivity.changeName. Update
 * profile opens RegisterFragment with isNewUser false, and update categories opens
 * UserCategoryFragment. Both need a network connection and swap fragments in the activity's frame
 * container. Logout overwrites the stored user with an empty UserVO, resets the shown name to the
 * guest string and goes back.
 */
package com.lansato.winkme.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lansato.winkme.R;
import com.lansato.winkme.activity.MainActivity;
import com.lansato.winkme.fragment.BaseFragment;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

public class UserProfileFragment extends BaseFragment {

    private Context context;
    private View rootView;
    private Button update_category;
    private Button update_profile;
    private Button logout;
    private MainActivity mainActivity;

    private UserVO userVO;

    public UserProfileFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        context = getActivity();
        // UI perform here
        update_category = (Button)rootView.findViewById(R.id.update_category);
        update_profile = (Button)rootView.findViewById(R.id.update_profile);
        logout = (Button)rootView.findViewById(R.id.logout);
        userVO = UserSharedPreferences.GET(context);
        // The host activity is cast to MainActivity, so this fragment works only inside that
        // activity; any other host throws ClassCastException here.
        mainActivity = ((MainActivity) context);
        // change user name
        mainActivity.changeName(userVO.getName());
        setTitle(userVO.getName());

        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!InternetConnection.isConnected(context)) {
                    showInternetConnectionMessage();
                }
                else{
                    registerFragment();
                }
            }
        });
        update_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!InternetConnection.isConnected(context)) {
                    showInternetConnectionMessage();
                }
                else{
                    userCategoryFragment();
                }
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout does not delete the preference entry; it saves a freshly constructed
                // UserVO over the stored user.
                userVO = new UserVO();
                UserSharedPreferences.SAVE( userVO,context );

                String msg = getString(R.string.goodbye);
                showToastMessage(msg);

                mainActivity.changeName(getString(R.string.guest));
                // Goes back through the activity as if the back key were pressed, leaving this
                // screen.
                mainActivity.onBackPressed();

            }
        });
        return rootView;
    }

    /**
     * Passes isNewUser as false, then replaces the content of the frame container; adding to the
     * back stack lets back return to this profile.
     */
    private void registerFragment(){

        Fragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNewUser",false);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager 		= 	getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = 	fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        FrameLayout frame 		= 	(FrameLayout) getActivity().findViewById(R.id.frame);
        // Views still sitting in the container are removed at once, while the replace itself takes
        // effect later, when the committed transaction runs.
        frame.removeAllViews();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same replace, clear and back-stack sequence as registerFragment, with no arguments bundle.
     */
    private void userCategoryFragment(){

        Fragment fragment = new UserCategoryFragment();
        FragmentManager fragmentManager 		= 	getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = 	fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        FrameLayout frame 		= 	(FrameLayout) getActivity().findViewById(R.id.frame);
        frame.removeAllViews();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
