/*
 * Shows a scrollable, pull-to-refresh list of advertisements whose source, title, paging and
 * post-processing come from the AdvertisementFragmentConfigVO passed in the arguments.
 * onCreateView binds the views, and fillView wires a PullCallback so that refresh resets the list
 * and offset while load-more asks for the next page. Both paths go through loadData, which checks
 * connectivity before request queues a Volley string request. The isLoading flag is shared with
 * the pull view to keep loads from overlapping. On the home screen a country spinner is filled
 * first, and choosing a country stores its id and starts the load that the paged URL depends on.
 */
package com.lansato.winkme.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.adapter.AdvertismentListAdapter;
import com.lansato.winkme.adapter.CountryAdapter;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.interfaces.InternetConnectionInterface;
import com.lansato.winkme.model.AdvertisementFragmentConfigVO;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.model.CountryVO;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.AppPreferences;
import com.lansato.winkme.util.sharedpref.CountrySharedPreferences;
import com.srx.widget.PullCallback;
import com.srx.widget.PullToLoadView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements InternetConnectionInterface {

    private PullToLoadView mPullToLoadView;
    /**
     * Set before a request is queued and cleared on every outcome, whether success, error or the
     * delayed offline path; the pull view reads it through the callback.
     */
    private boolean isLoading = false;
    /**
     * Reported to the pull view as hasLoadedAllItems; refresh resets it to false.
     */
    private boolean isHasLoadedAll = false;
    /**
     * Kept across view recreation on the same instance, so the first load or country request runs
     * once per fragment rather than every time onCreateView runs.
     */
    private boolean isFirstLoad = true;
    private PullCallback mPullCallback;
    private RecyclerView mRecyclerView;
    private AdvertismentListAdapter mAdapter;
    /**
     * Paging position sent to the load-more service; it grows by 10 after each successful page and
     * returns to 0 on refresh.
     */
    private int offset = 0;
    private Context context;
    private AdvertisementFragmentConfigVO configVO;
    /**
     * Holds only the most recent page parsed from a response, not the whole list; the adapter
     * keeps the accumulated items.
     */
    private List<AdvertisementVO> advertisementVOList;
    private View rootView;
    private Spinner spinner;
    private List<CountryVO> countryVOList;
    private AppPreferences preferences;
    private TextView no_data_available;

    public HomeFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The caller must put the config under this key; without it configVO is null and the calls
        // below fail.
        configVO = (AdvertisementFragmentConfigVO) getArguments().getSerializable("AdvertisementFragmentConfigVO");
        context = getActivity();

        FlurryAgent.onPageView();
        setTitle(configVO.getTitle());
        setProgressbarVisibility(false);

        initView();
        fillView();
        return rootView;
    }

    private void initView() {
        no_data_available = (TextView) rootView.findViewById(R.id.no_data_available);
        spinner = (Spinner) rootView.findViewById(R.id.spinner1);
        mPullToLoadView = (PullToLoadView) rootView.findViewById(R.id.pullToLoadView);
        mRecyclerView = mPullToLoadView.getRecyclerView();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void fillView() {

        // Adapter, list and preferences are created once per instance, so rows already loaded stay
        // in the adapter when the view is rebuilt; the adapter receives this fragment as its
        // InternetConnectionInterface.
        if (mAdapter == null) {
            mAdapter = new AdvertismentListAdapter(context, configVO, this);
        }

        if (advertisementVOList == null) {
            advertisementVOList = new ArrayList<>();
        }

        if (preferences == null) {
            preferences = new AppPreferences(context);
        }

        mRecyclerView.setAdapter(mAdapter);
        // With load-more off, the pull view only offers refresh, and request uses the config's
        // fixed endpoint.
        mPullToLoadView.isLoadMoreEnabled(configVO.isLoadMore());
        // Refresh clears everything and restarts from offset 0, while load-more continues from the
        // current offset; both end in loadData.
        mPullCallback = new PullCallback() {
            @Override
            public void onLoadMore() {
                loadData();
            }

            @Override
            public void onRefresh() {
                initRefreshData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return isHasLoadedAll;
            }
        };
        mPullToLoadView.setPullCallback(mPullCallback);

        if (isFirstLoad) {
            isFirstLoad = false;
            // The home screen starts no load here. Its first load comes from the spinner listener
            // once a country is known, because the paged URL needs the saved country id.
            if (configVO.getScreenType().equalsIgnoreCase("home_item")) {
                spinner.setVisibility(View.VISIBLE);
                requestCountry();
            } else {
                mPullToLoadView.initLoad();
            }
        }
    }

    private void initRefreshData() {
        // Order matters: the offset and adapter must be reset before loadData, otherwise the first
        // refreshed page would be fetched at the old offset and appended after stale rows.
        advertisementVOList = new ArrayList<>();

        no_data_available.setVisibility(View.GONE);
        mAdapter.clear();
        isHasLoadedAll = false;
        offset = 0;
        loadData();
    }

    private void loadData() {
        boolean isConnected = InternetConnection.isConnected(context);

        if (!isConnected) {

            // Offline, no request is sent. The pull view is completed after a one-second delay,
            // and isLoading is cleared so that a later pull can try again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToLoadView.setComplete();
                    isLoading = false;
                    setProgressbarVisibility(false);
                    showInternetConnectionMessage();
                }
            }, 1000);

        } else {
            // Marked before the request is queued so the pull view won't start another load while
            // this one is in flight.
            isLoading = true;
            request();
        }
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the progress dialog that requestCountry may have shown, so it does not stay up
        // after the fragment stops.
        removeDefaultProgressDialog();

    }

    private void request() {

        String URL = configVO.getEndPointURL();

        // Paged screens ignore the configured endpoint and build the URL from the offset and the
        // saved country id; for example, after two successful pages the third request uses offset
        // 20.
        if (configVO.isLoadMore()) {
            URL = "http://www.service.example/mobile_service/home_page_swap?offset=" + offset + "&country_id=" +
                    CountrySharedPreferences.GET(context);
        }

        setProgressbarVisibility(true);

        // Tag used to cancel the request
        String tag_string_req = "string_req";

        // Both callbacks clear isLoading and complete the pull view, so the list never stays in a
        // loading state, however the request ends.
        StringRequest strReq = new UTFStringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Replaces the field with this page only; the items reach the screen through the
                // adapter loop below.
                advertisementVOList = AdvertisementVO.parser(response);

                // Screen types adjust the parsed items: my_winks_item gets its own adjustment,
                // category_item and related_item share another, and other types are shown as
                // parsed.
                if (configVO.getScreenType().equalsIgnoreCase ("my_winks_item")) {
                    AdvertisementVO.fixMyWinksProperty (advertisementVOList);
                }

                if (configVO.getScreenType().equalsIgnoreCase ("category_item")) {
                    AdvertisementVO.fixCategoryAndRelatedItemProperty (advertisementVOList);
                }

                if (configVO.getScreenType().equalsIgnoreCase ("related_item")) {
                    AdvertisementVO.fixCategoryAndRelatedItemProperty (advertisementVOList);
                }

                setProgressbarVisibility(false);
                mPullToLoadView.setComplete();
                isLoading = false;
                // Advanced only on success, by the page size of 10, so a failed page is requested
                // again at the same offset next time.
                offset = offset + 10;

                for (AdvertisementVO each : advertisementVOList) {
                    mAdapter.add(each);
                }

                showEmptyMsg();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                setProgressbarVisibility(false);
                mPullToLoadView.setComplete();
                isLoading = false;

                showToastMessage(R.string.operation_not_msg);
                showEmptyMsg();
            }
        });

        // Five-second timeout per attempt, with the library's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Only ever shows the empty-state label, when the adapter holds no rows; hiding it again is
     * left to initRefreshData.
     */
    private void showEmptyMsg() {

        int count = mAdapter.getItemCount();

        if (count == 0) {
            no_data_available.setVisibility(View.VISIBLE);
        }

    }

    private void requestCountry() {

        // The countries response is cached in preferences with the service URL as its key; an
        // empty string means nothing has been cached yet.
        String resp = preferences.getPrefsData("http://www.service.example/mobile_service/countries", "");
        // Proceeds when the network is up or a cached list exists; offline with no cache, the
        // spinner stays empty and the home list is never loaded.
        if (InternetConnection.isConnected(context) || !resp.isEmpty()) {

            // A cached list is always preferred, so the network is asked only while nothing is
            // cached.
            if (!resp.isEmpty()) {

                //no need to make web service call
                countryVOList = CountryVO.parser(resp);
                spinner.setAdapter(new CountryAdapter(context, R.layout.country_layout, countryVOList));
                setSpinnerSelectedListener();

            } else {

                showDefaultProgressDialog(context);

                String tag_string_req = "string_req";
                StringRequest strReq = new UTFStringRequest(Request.Method.GET,
                    "http://www.service.example/mobile_service/countries", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Caches the raw response before parsing, so later screens,
                        // RegisterFragment included, read it without a network call.
                        preferences.savePrefsData("http://www.service.example/mobile_service/countries", response);

                        countryVOList = CountryVO.parser(response);
                        spinner.setAdapter(new CountryAdapter(context, R.layout.country_layout, countryVOList));
                        setSpinnerSelectedListener();

                        dismissDefaultProgressDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error.getMessage());
                        // On failure only the dialog is dismissed: the spinner stays without an
                        // adapter and no list load starts.
                        dismissDefaultProgressDialog();
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

            }
        }
    }


    private void setSpinnerSelectedListener() {
        // Attached only after the adapter is set, so a selection always refers to an item of
        // countryVOList.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                CountryVO countryVO = (CountryVO) spinner.getSelectedItem();
                // Saved before loading, because request reads the country id from preferences when
                // it builds the paged URL.
                CountrySharedPreferences.SAVE(countryVO.getCountry_id(), context);
                // Every new selection starts another load through the pull view, so the list
                // follows the chosen country.
                mPullToLoadView.initLoad();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public void isNotConnected() {
        showInternetConnectionMessage();
    }
}
