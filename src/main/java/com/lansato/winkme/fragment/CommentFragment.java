/*
 * Lists the comments on one advertisement and lets a logged-in user post a new one. request()
 * loads the comments for the advertisement's nid into the RecyclerView and shows a "no data" label
 * when none come back. The floating button opens AddCommentDialog, which reports back through the
 * OnClick interface. OnButtonClick starts AddCommentTask, which sends a form POST using the
 * session cookie and CSRF token from the stored UserVO. A non-null reply triggers request() again
 * so the new comment appears.
 */
package com.lansato.winkme.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.lansato.winkme.R;
import com.lansato.winkme.adapter.CommentListAdapter;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.dialog.AddCommentDialog;
import com.lansato.winkme.interfaces.OnClick;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.model.CommentVO;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class CommentFragment  extends BaseFragment implements OnClick {
	private RecyclerView recyclerView;
	private TextView no_data_available;
	private CommentListAdapter adapter;
	/**
	 * Replaced as a whole, together with a fresh adapter, on every successful load rather than
	 * updated in place.
	 */
	private List<CommentVO> commentVOList = new ArrayList<CommentVO>();
	private Context context;
	private AdvertisementVO  advertisementVO;
	private AddCommentDialog addCommentDialog;
	/**
	 * Read once per view creation, so a login made while this screen is open is not picked up
	 * until the view is rebuilt.
	 */
	private UserVO userVO;
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment,
				container, false);

		context = getActivity();
		FlurryAgent.onPageView();
		setProgressbarVisibility(false);
		setTitle("Comments");
		advertisementVO = (AdvertisementVO) getArguments().getSerializable("AdvertisementVO");
		userVO = UserSharedPreferences.GET(context);
		recyclerView =  (RecyclerView) rootView.findViewById(R.id.list_view);
		// An adapter on the empty list is attached up front so the RecyclerView has one before the
		// first response arrives.
		adapter = new CommentListAdapter(getActivity(),commentVOList);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		no_data_available = (TextView) rootView.findViewById(R.id.no_data_available);
		request();

		View actionButton = rootView.findViewById(R.id.fab);
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Users who are not logged in get the account dialog instead of the comment
                // dialog.
                if (userVO.isUserLogin()){
                    addCommentDialog = new AddCommentDialog(context,CommentFragment.this);
                    addCommentDialog.show();
                }else {
                    accountDialog(context);
                }

			}
		});

		return rootView;
	}

	private void  request (){
		String URL = "http://www.service-host.example/mobile_service/comments?nid=" +advertisementVO.getNid() ;
		// The label is hidden at the start of every load and shown again only when a load returns
		// zero items.
		no_data_available.setVisibility(View.GONE);
		setProgressbarVisibility(true);
		 // tag used to cancel the request
        String tag_string_req = "string_req";

        StringRequest strReq = new UTFStringRequest(Method.GET,
                URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        commentVOList = CommentVO.parser(response);
                        adapter = new CommentListAdapter(getActivity(),commentVOList);
                        recyclerView.setAdapter(adapter);
                        setProgressbarVisibility(false);
                        if (adapter.getItemCount() == 0) {
                        	no_data_available.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error.getMessage());                      
                        // On error the list and adapter stay as they were, and the empty label
                        // stays hidden.
                        setProgressbarVisibility(false);
                    }
                });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Loading here uses the inline progress bar, while posting uses the default dialog, and
		// this removes that dialog if the fragment stops mid-post.
		removeDefaultProgressDialog();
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
	public void OnButtonClick(String comment) {
		// The comment dialog is closed before the connectivity check, so it goes away even when
		// nothing is sent.
		addCommentDialog.dismiss();
		if (!InternetConnection.isConnected(context)) {
			showInternetConnectionMessage();
			return;
		}else {
			
			AddCommentTask commentTask = new AddCommentTask(comment);
			commentTask.execute();
		}
		
	}

	@Override
	public void OnEmpty() {
		// Nothing is posted on this path, and the user only sees the toast.
		showToastMessage(R.string.comment);
	}
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground performs the blocking POST,
	 * and onPostExecute dismisses the dialog and decides between reloading and a failure toast.
	 */
	private class AddCommentTask extends AsyncTask <Void, Void, String> {
		
		private String comment;
		public AddCommentTask(String comment) {
			this.comment = comment;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDefaultProgressDialog(context);
		}
		@Override
		protected String doInBackground(Void... non) {
			String add_comment_link = "https://www.service-host.example/mobile_service/comment";
			StringBuilder sb  = null;
			HttpClient client = null;
			try {
				client = new DefaultHttpClient();                        
				// Only the connection timeout is limited, to 10 seconds, while reading the reply
				// has no limit set here.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit            
				
				HttpPost post = new HttpPost(add_comment_link);                            
				post.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");  
				//add data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("nid", advertisementVO.getNid()));
				// The comment is trimmed of surrounding whitespace and, with the nid, sent as a
				// UTF-8 url-encoded form.
				nameValuePairs.add(new BasicNameValuePair("comment_body[und][0][value]", comment.trim()));           
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				// The cookie is built as session name, "=", session id, so a name N and id V give
				// the header "N=V".
				post.setHeader("Cookie", userVO.getSession_name()+"="+userVO.getSessid());
				post.setHeader("X-CSRF-Token", userVO.getToken());
				HttpResponse response = client.execute(post);	            	
				if(response != null){
					InputStream ips  = response.getEntity().getContent();
					BufferedReader buf = new BufferedReader(new InputStreamReader(ips,HTTP.UTF_8), 8000);
					String s;
					sb = new StringBuilder();
					// Reading stops at end of stream or at the first empty line, and lines are
					// joined with no separators between them.
					while(true)
					{
						s = buf.readLine();
						if(s==null || s.length()==0)
							break;
						sb.append(s);                            
					}
					buf.close();
					ips.close();	                      
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				 // Any exception during the request or the read gives null, which onPostExecute
				 // turns into the failure toast.
				 return null;
			} finally {
				if (client != null) {
					// The connection manager is shut down in finally, so the client is released on
					// both success and failure.
					client.getConnectionManager().shutdown();
				}
			}
			return sb.toString();
        
		}
		@Override
		protected void onPostExecute(String result){
			dismissDefaultProgressDialog();
			// Any non-null reply, even an empty one, counts as success and reloads the list,
			// because the reply's content is not inspected.
			if(result!=null){
				request();
			}else {
				showToastMessage(R.string.operation_not_msg);
			}
			super.onPostExecute(result);
		}
		
	}
}
