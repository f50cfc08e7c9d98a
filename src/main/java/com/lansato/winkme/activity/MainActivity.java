/*
 * Runs the app's navigation. onCreate wires the drawer list so that a tapped row closes the drawer
 * and passes its position to displayView. displayView builds the matching fragment and swaps it
 * into R.id.frame. Positions 0, 1 and 4 open for anyone; the others first check the stored UserVO
 * and send a guest to BaseFragment.accountDialog instead of navigating. The header name is set
 * once here, and the login callback in BaseFragment changes it later through changeName.
 */
package com.lansato.winkme.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansato.winkme.R;
import com.lansato.winkme.fragment.AboutUsFragment;
import com.lansato.winkme.fragment.BaseFragment;
import com.lansato.winkme.fragment.CategoryFragment;
import com.lansato.winkme.fragment.HomeFragment;
import com.lansato.winkme.fragment.user.UserProfileFragment;
import com.lansato.winkme.model.AdvertisementFragmentConfigVO;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.FlurryUtil;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

/**
 * Hosts every screen in the frame; the drawer offers Home, Categories, My Winks, Profile and
 * About Us, and its header shows the user's name. Back pops the fragment back stack.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Kept as a field because both the drawer click listener and onOptionsItemSelected act on it
     * after onCreate returns.
     */
    private DrawerLayout drawerLayout;
    private TextView userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userName = (TextView) findViewById(R.id.user_name);
        // Turns on the home button, which onOptionsItemSelected answers by opening the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        // The order of R.array.drawer_items must match the position numbers that displayView
        // tests.
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes on every tap, even when a guest gets the account dialog and
                // the screen does not change.
                drawerLayout.closeDrawers();
                displayView(position);
            }
        });

        UserVO userVO = UserSharedPreferences.GET(this);
        // Any user whose isUserLogin is false is shown the guest string, whatever name is stored.
        changeName(userVO.isUserLogin() ? userVO.getName() : getString(R.string.guest));
        FlurryUtil.setFlurryUserDetails(this);

        // Only on a fresh start; after recreation the fragment manager restores the frame's
        // fragment itself, and adding Home again would stack a second copy.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeName(String name) {
        userName.setText(name);
    }

    /**
     * The order of the tests matters: 0, 1 and 4 come before the login check so that guests can
     * reach them. Every other position reaches the last branch, so 3 and any higher index open the
     * profile. For example, a guest tapping 2 gets the account dialog, the method returns, and the
     * frame is unchanged.
     */
    private void displayView(int position) {
        // Read again on every call, so a login made through the dialog counts from the next tap
        // without recreating the activity.
        UserVO userVO = UserSharedPreferences.GET(this);
        Fragment fragment;

        if (position == 0) {
            // Home gets an empty endpoint with load-more on; My Winks puts the user's id into its
            // endpoint query and turns load-more off.
            fragment = homeFragment(getString(R.string.home_item), "", "home_item", true);
        } else if (position == 1) {
            fragment = new CategoryFragment();
        } else if (position == 4) {
            fragment = new AboutUsFragment();
        } else if (!userVO.isUserLogin()) {
            BaseFragment.accountDialog(this);
            return;
        } else if (position == 2) {
            fragment = homeFragment(getString(R.string.my_winks_item),
                    "http://www.service-host.example/mobile_service/my_winks?uid=" + userVO.getId(), "my_winks_item", false);
        } else {
            fragment = new UserProfileFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        // The first fragment placed into an empty frame is not put on the back stack, so Back from
        // it leaves the activity instead of showing an empty frame. Every later switch is added,
        // so Back returns to the previous screen.
        if (fragmentManager.findFragmentById(R.id.frame) != null) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Packs the four settings into one serializable config stored under the
     * "AdvertisementFragmentConfigVO" argument key, which must match the key HomeFragment reads.
     */
    private Fragment homeFragment(String title, String URL, String screenType, boolean isLoadMore) {
        AdvertisementFragmentConfigVO configVO = new AdvertisementFragmentConfigVO();
        configVO.setTitle(title);
        configVO.setEndPointURL(URL);
        configVO.setScreenType(screenType);
        configVO.setLoadMore(isLoadMore);

        Fragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("AdvertisementFragmentConfigVO", configVO);
        fragment.setArguments(args);
        return fragment;
    }
}
