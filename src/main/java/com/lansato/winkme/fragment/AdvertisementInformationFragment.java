/*
 * Shows the contact details of the user behind one advertisement and turns each detail into an
 * action. The advertisement comes in through the fragment arguments, and its owner's uid drives
 * one GET request. The first parsed record fills five text fields, and only then does each card
 * get a click handler: the browser for the website and Facebook, a maps query for the location, a
 * mail client for the email, and a direct call for the phone. On API 23 and later the call first
 * passes a runtime CALL_PHONE check. A missing permission is requested with code 100, and the call
 * resumes in onRequestPermissionsResult.
 */
package com.lansato.winkme.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.model.advInfo.AdvertismentInformationVO;
import com.lansato.winkme.util.UTFStringRequest;

import java.util.List;

public class AdvertisementInformationFragment  extends BaseFragment
{	  
	/**
	 * Set to the hosting activity in onCreateView and used for dialogs, permission checks and
	 * every startActivity call.
	 */
	private Context context;
	private CardView webCardView,facebookCardView,locationCardView,emailCardView,phoneCardView;
	private TextView phoneTxt,webTxt,facebookTxt,locationTxt,emailTxt; 
	private AdvertisementVO  advertisementVO;
	/**
	 * Assigned only in the success callback, and every click handler reads it at click time, so
	 * cards stay inert until a usable record has arrived.
	 */
	private AdvertismentInformationVO informationVO;
	
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_adv_info,
				container, false);
		context = getActivity();
		FlurryAgent.onPageView();	
		setTitle(getString(R.string.information));
		setProgressbarVisibility(false);
		// The arguments must carry an AdvertisementVO under this exact key, or the uid lookup in
		// request() fails.
		advertisementVO = (AdvertisementVO) getArguments().getSerializable("AdvertisementVO");
		webCardView = (CardView) rootView.findViewById(R.id.webCardView);
		facebookCardView = (CardView) rootView.findViewById(R.id.facebookCardView);
		locationCardView = (CardView) rootView.findViewById(R.id.locationCardView);
		emailCardView = (CardView) rootView.findViewById(R.id.emailCardView);
		phoneCardView = (CardView) rootView.findViewById(R.id.phoneCardView);
		phoneTxt = (TextView) rootView.findViewById(R.id.phoneTxt);
		webTxt = (TextView) rootView.findViewById(R.id.webTxt);
		facebookTxt = (TextView) rootView.findViewById(R.id.facebookTxt);
		locationTxt = (TextView) rootView.findViewById(R.id.locationTxt);
		emailTxt = (TextView) rootView.findViewById(R.id.emailTxt);
		// The fetch runs on every view creation, so coming back from the back stack loads the
		// details again.
		request();

		return rootView;
	}	

	@Override
	public void onStop() {
		super.onStop();
		// Clears the progress dialog when the fragment stops, so a request still pending does not
		// leave it on screen.
		removeDefaultProgressDialog();
	}
	
	private void request (){
		 
		String URL = "https://www.service-host.example/mobile_service/user_details?uid="+advertisementVO.getUsers_node_uid();
		// The dialog is shown before the request is queued, and both the success and error
		// callbacks dismiss it.
		showDefaultProgressDialog(context);
		 // tag used to cancel the request
        String tag_string_req = "string_req";

        StringRequest strReq = new UTFStringRequest(Method.GET,
                URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    	
                        dismissDefaultProgressDialog();
                        // Only the first record is used. A null or empty list shows a toast, while
                        // a null first element leaves the views blank with no message.
                        List<AdvertismentInformationVO> list = AdvertismentInformationVO.parser(response);
                        if (list != null && !list.isEmpty()) {
                        	informationVO = list.get(0);
	                        if (informationVO != null){
	                    		fillView(); 
	                    		prepareClickListener();
	                        }
                    	}else {
          	          		showToastMessage(R.string.operation_not_msg);
          	            }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path only logs and hides the dialog, so the cards keep no
                        // listeners and the user sees no message.
                        VolleyLog.d("", "Error: " + error.getMessage());
                        dismissDefaultProgressDialog();
                    }
                });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	private void fillView () {

		phoneTxt.setText(informationVO.getTelephone());
		// The website comes wrapped in an object whose value is both displayed here and used as
		// the URI by the web card.
		webTxt.setText(informationVO.getWebsite().getValue());
		facebookTxt.setText(informationVO.getFacebook());
		// The location card shows a fixed label, because the coordinates are only used when the
		// card is tapped.
		locationTxt.setText(R.string.location);
		emailTxt.setText(informationVO.getEmail());
	}
	
	private void prepareClickListener (){

		webCardView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW, 
				        Uri.parse(informationVO.getWebsite().getValue()));
				// startActivity throws when no installed app can handle the intent, and the catch
				// turns that into a toast instead of a crash.
				try {
					context.startActivity(intent);
					}catch(Exception exc){
						showToastMessage(R.string.service_is_not_available);						
					}
			}
		});
		facebookCardView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(informationVO.getFacebook()));
				try {
					context.startActivity(intent);
					}catch(Exception exc){
						showToastMessage(R.string.service_is_not_available);						
					}
				}
		});
		
		locationCardView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The coordinates go into the maps query as "lat,lon", so a latitude of 41.5 and a
				// longitude of 29.0 give q=41.5,29.0.
				String URL = "https://maps.google.com/maps?q="+ informationVO.getMap().getLat()+","+informationVO.getMap().getLon();
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(URL));
				try {
					context.startActivity(intent);
					}catch(Exception exc){
						showToastMessage(R.string.service_is_not_available);						
					}
				}
		});
		
		emailCardView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A mailto URI with ACTION_VIEW opens a mail composer addressed to the shown
				// email.
				Intent intent = new Intent(Intent.ACTION_VIEW); // it's not ACTION_SEND
				Uri data = Uri.parse("mailto:" + informationVO.getEmail());
				intent.setData(data);
				try {
					context.startActivity(intent);
					}catch(Exception exc){
						showToastMessage(R.string.service_is_not_available);						
					}
				}	
				});
				phoneCardView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			 // Below API 23 the permission is granted at install time, so the call can start
			 // directly.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Marshmallow+
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						Intent intent = makeActionCall();
						context.startActivity(intent);
						
					} else {
						// The user's answer comes back in onRequestPermissionsResult under request
						// code 100.
						requestPermissionsCALL_PHONE();
					}
				} else {
					// Pre-Marshmallow
					Intent intent = makeActionCall();
					context.startActivity(intent);
				}	
			}

			
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	
	/**
	 * Returns true if the Activity has access to a resource
	 * @param permission Permissions like Manifest.permission.READ_CONTACTS.
	 * @return permission is granted (true or false)
	 */
	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(context, permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Handle permissions after the user choose allow or deny.
	 * @param requestCode Request code.
	 * @param permissions Permissions like Manifest.permission.READ_CONTACTS.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 100 matches requestPermissionsCALL_PHONE. The permission is checked again through
		// hasPermission rather than read from grantResults.
		switch (requestCode) {

			case 100: {
				boolean granted = hasPermission(Manifest.permission.CALL_PHONE);
				if (granted) {
					Intent intent = makeActionCall();
					context.startActivity(intent);
				} else {
					Toast.makeText(context,R.string.permission_is_denied,Toast.LENGTH_SHORT).show();

				}
				return;
			}

		}

	}

	/**
	 * Asks the user for the CALL_PHONE permission.
	 */
	private void requestPermissionsCALL_PHONE () {
		requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);

	}
	private Intent makeActionCall (){
		// ACTION_CALL starts dialing without a confirmation screen, which is why every path here
		// is gated on CALL_PHONE.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+informationVO.getTelephone()));
		return callIntent;
	}

}
