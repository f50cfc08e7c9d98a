/*
 * Shows the categories as a three-column staggered grid and opens a category's promotions on tap.
 * request() uses a response cached in AppPreferences when one exists and otherwise fetches the
 * list over the network and stores the result. The parsed list is shared between the adapter and
 * the touch listener, which maps a tapped position back to its CategoryVO. homeFragment builds an
 * AdvertisementFragmentConfigVO for a HomeFragment and swaps it into the activity's main frame.
 */
package com.lansato.winkme.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.adapter.CategoryListAdapter;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.model.AdvertisementFragmentConfigVO;
import com.lansato.winkme.model.CategoryVO;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.RecycViewUtil;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.AppPreferences;
import com.lansato.winkme.util.sharedpref.CountrySharedPreferences;

import java.util.List;

public class CategoryFragment extends BaseFragment{

	private CategoryListAdapter adapter;
	/**
	 * Filled in request(), and the touch listener indexes it by adapter position, so it must be
	 * the same list the adapter was built from.
	 */
	private List<CategoryVO> categoryVOList;
	private Context context;
	private AppPreferences preferences;
	private View rootView;
	private RecyclerView recyclerView;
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
	public void onStop() {
		super.onStop();
		removeDefaultProgressDialog();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category, container, false);
		context = getActivity();
		FlurryAgent.onPageView();
		preferences = new AppPreferences(context);		
		setTitle(getString(R.string.category_item));
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		// Three spans stacked vertically, so items fill rows of three and their heights may
		// differ.
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);

		recyclerView.addOnItemTouchListener(new RecycViewUtil.RecyclerTouchListener(getActivity(), recyclerView, new RecycViewUtil.ClickListener() {
			@Override
			public void onClick(View view, final int position) {
				CategoryVO categoryVO = categoryVOList.get(position);
				homeFragment(categoryVO);
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));
		request();
		return rootView;
	}
	private void request (){
		// The cache is a string keyed by a fixed value, and the empty default means nothing has
		// been stored yet.
		String resp = preferences.getPrefsData("http://www.winkedme.com/mobile_service/categories", "");
		// Work is done only when online or when a cached copy exists. When offline with no cache
		// the grid stays empty and no message appears.
		if(InternetConnection.isConnected(context) || !resp.isEmpty()){
			// A stored response always wins, even when online, so once saved the categories are
			// not fetched again.
			if (!resp.isEmpty()) {
				categoryVOList = CategoryVO.parser(resp);
				adapter = new CategoryListAdapter(getActivity(), categoryVOList);
				recyclerView.setAdapter(adapter);
			}else {
				showDefaultProgressDialog(context);
				 // tag used to cancel the request
		        String tag_string_req = "string_req";

		        StringRequest strReq = new UTFStringRequest(Method.GET,
		        		"http://www.service-host.example/mobile_service/categories", new Response.Listener<String>() {

		                    @Override
		                    public void onResponse(String response) {

		                        categoryVOList = CategoryVO.parser(response);
		                        adapter = new CategoryListAdapter(getActivity(), categoryVOList);
								recyclerView.setAdapter(adapter);
		                        // The raw response is saved only after it has been parsed and
		                        // shown, and later calls read it from the cache branch above.
		                        preferences.savePrefsData("http://www.winkedme.com/mobile_service/categories", response);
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
		        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
			}


		}

	}
	private void homeFragment(CategoryVO categoryVO) {
		// The category tid and the stored country id form the query, so a tid of 5 with country 2
		// ends in ?tid=5&country_id=2.
		String URL ="http://www.service-host.example/mobile_service/promotions?tid="+ categoryVO.getTid()+"&country_id="+CountrySharedPreferences.GET(context);
		Fragment fragment = new HomeFragment();
		AdvertisementFragmentConfigVO configVO = new AdvertisementFragmentConfigVO();
		configVO.setEndPointURL(URL);
		// Load-more is turned off, so the category screen shows a single page of promotions.
		configVO.setLoadMore(false);
		configVO.setTitle(categoryVO.getNode_title());
		configVO.setScreenType("category_item");		
		Bundle args = new Bundle();
		args.putSerializable("AdvertisementFragmentConfigVO", configVO);

		fragment.setArguments(args);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame);
		// The frame's current views are cleared directly before the replace is committed, so no
		// old content stays visible beneath the new fragment.
		frameLayout.removeAllViews();
		// Adding to the back stack lets Back return from the promotions to this grid.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
