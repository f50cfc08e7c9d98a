/*
 * Shows one advertisement in detail, built from the AdvertisementVO and
 * AdvertisementFragmentConfigVO passed in its arguments. The screen has the first image, an HTML
 * description with clickable links, an image counter, and buttons that each replace the main frame
 * with another screen and push it onto the back stack. The related button first fetches the item
 * by nid over Volley, then opens a HomeFragment set up to list promotions in that item's category
 * for the stored country. Sharing runs a ShareTask; on Android M and later it first needs
 * write-storage permission, requested with code 100 and resumed in onRequestPermissionsResult. The
 * task's start and end callbacks show and hide the shared progress dialog.
 */
package com.lansato.winkme.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.interfaces.ShareTaskInterface;
import com.lansato.winkme.model.AdvertisementFragmentConfigVO;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.task.ShareTask;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.CountrySharedPreferences;

import java.util.List;

public class AdvertisementDetailsFragment extends BaseFragment implements ShareTaskInterface {
    /**
     * Set from getActivity in onCreateView and used by every click handler afterwards, so it is
     * null before the view is created.
     */
    private Context context;
    private View rootView;
    private NetworkImageView imageView;
    private TextView desc;
    private TextView count_txt;
    private AdvertisementVO advertisementVO;
    private AdvertisementFragmentConfigVO configVO;

    public AdvertisementDetailsFragment() {
        // Enabled in the constructor so this fragment's menu items are included whenever the
        // options menu is built.
        setHasOptionsMenu(true);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_advertisement_details, container, false);
        context = getActivity();
        FlurryAgent.onPageView();
        Bundle bundle = getArguments();
        // Both arguments are required: prepareRelatedButton reads configVO and most steps read
        // advertisementVO. CellHolder writes them under these same keys.
        advertisementVO = (AdvertisementVO) bundle.getSerializable("AdvertisementVO");
        configVO = (AdvertisementFragmentConfigVO) bundle.getSerializable("AdvertisementFragmentConfigVO");

        setTitle(advertisementVO.getNode_title());

        imageView = (NetworkImageView) rootView.findViewById(R.id.img);
        desc = (TextView) rootView.findViewById(R.id.desc);
        count_txt = (TextView) rootView.findViewById(R.id.count_txt);


        desc.setText(Html.fromHtml(advertisementVO.getField_description()));
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        // Always shows the first position, e.g. "1 / 3" for three images, because only the first
        // image is displayed here.
        count_txt.setText("1 / " + advertisementVO.getField_image().length);

        loadImage();

        prepareCommentButton();
        prepareRelatedButton();
        prepareBranchesButton();

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears any progress dialog left open by requestAdv or the share task when the screen
        // stops.
        removeDefaultProgressDialog();
    }

    private void loadImage() {
        String link = advertisementVO.getField_image()[0];
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The NetworkImageView fetches the first image URL through the shared loader on its own.
        imageView.setImageUrl(link, imageLoader);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps do nothing here, unlike the menu, which shows a connection message.
                if (InternetConnection.isConnected(context)) {
                    Fragment fragment = new ImageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AdvertisementVO", advertisementVO);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame, fragment);
                    FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame);
                    frameLayout.removeAllViews();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by earlier screens so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_adv, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Offline selections show a message and return false, so neither an item action nor the
        // superclass handling runs.
        if (!InternetConnection.isConnected(context)) {
            showInternetConnectionMessage();
            return false;
        }

        final int id = item.getItemId();
        if (id == R.id.action_info) {
            transactionAdvertisementInformationFragment();
        }
        if (id == R.id.menu_item_share) {
            // Runtime permissions exist only from Android M onward; earlier versions grant storage
            // at install time, so sharing starts straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    executeShare();
                } else {
                    requestPermissionsWRITE_EXTERNAL_STORAGE();
                }
            } else {
                executeShare();
            }
        }
        // The two ids are distinct, so at most one of the independent ifs runs; the return value
        // always comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void executeShare() {
        // Passes this fragment as the callback so the task can show and hide the progress dialog.
        ShareTask shareTask = new ShareTask(advertisementVO, context, this);
        shareTask.execute();
    }

    private void transactionAdvertisementInformationFragment() {
        Fragment fragment = new AdvertisementInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AdvertisementVO", advertisementVO);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame);
        frameLayout.removeAllViews();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void homeFragment(AdvertisementVO advertisementVO) {
        // Built from the fetched item's category id and the stored country; for example, category
        // 7 and country 2 give the query tid=7&country_id=2.
        String URL = "http://www.promo-app.example/mobile_service/promotions?tid=" + advertisementVO.getCategory_id() + "&country_id=" + CountrySharedPreferences.GET(context);
        Fragment fragment = new HomeFragment();
        AdvertisementFragmentConfigVO configVO = new AdvertisementFragmentConfigVO();
        configVO.setEndPointURL(URL);
        // This config marks the list as a single page of related items. Its hide flag is what
        // prepareRelatedButton checks when the config reaches a details screen.
        configVO.setLoadMore(false);
        configVO.setTitle("Related Promotions");
        configVO.setScreenType("related_item");
        configVO.setHideRelatedButton(true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("AdvertisementFragmentConfigVO", configVO);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame);
        frameLayout.removeAllViews();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void requestAdv() {
        showDefaultProgressDialog(context);
        // Only the first parsed item is used, and the progress dialog is dismissed on success and
        // on error alike.
        String URL = "http://www.promo-app.example/mobile_service/promotion?nid=" + advertisementVO.getNid();
        String tag_string_req = "string_req";
        StringRequest strReq = new UTFStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<AdvertisementVO> list = AdvertisementVO.parser(response);
                        // Nothing opens if the fragment is detached (getActivity is null) or the
                        // response parses to null or an empty list; homeFragment needs the
                        // activity's fragment manager.
                        if (getActivity() != null && list != null && !list.isEmpty()) {
                            AdvertisementVO advertisementVO = list.get(0);
                            homeFragment(advertisementVO);
                        }
                        dismissDefaultProgressDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                dismissDefaultProgressDialog();
            }
        });
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The timeout is 5000 ms, with Volley's default retry count and backoff multiplier; the
        // tag is passed along with the request to the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void prepareCommentButton() {
        ImageView button = (ImageView) rootView.findViewById(R.id.action_comment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.isConnected(context)) {
                    Fragment fragment = new CommentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AdvertisementVO", advertisementVO);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame, fragment);
                    FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame);
                    frameLayout.removeAllViews();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    private void prepareRelatedButton() {
        ImageView button = (ImageView) rootView.findViewById(R.id.action_related);
        // INVISIBLE keeps the button's space in the layout, and an invisible view receives no taps
        // even though its listener is still set.
        if (configVO.isHideRelatedButton()) {
            button.setVisibility(View.INVISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.isConnected(context)) {
                    requestAdv();
                }

            }
        });
    }

    private void prepareBranchesButton() {
        ImageView button = (ImageView) rootView.findViewById(R.id.action_branches);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.isConnected(context)) {
                    // Unlike the other targets, BranchesFragment receives no arguments.
                    Fragment fragment = new BranchesFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame, fragment);
                    FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame);
                    frameLayout.removeAllViews();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    @Override
    public void onPreExecuteShareTaskInterface() {
        showDefaultProgressDialog(context);
    }

    @Override
    public void onPostExecuteShareTaskInterface() {
        dismissDefaultProgressDialog();
    }

    /**
     * Re-reads the current grant state instead of relying on grantResults.
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 100 matches the one used in requestPermissionsWRITE_EXTERNAL_STORAGE; other
            // codes are ignored.
            case 100:
                boolean isGranted = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isGranted) {
                    executeShare();
                } else {
                    Toast.makeText(context, R.string.permission_is_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void requestPermissionsWRITE_EXTERNAL_STORAGE() {
        // Calling the fragment's requestPermissions routes the result back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);
    }


}
