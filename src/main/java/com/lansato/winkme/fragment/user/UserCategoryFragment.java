/*
 * Loads the list of categories from a remote service, marks the ones the stored user already
 * chose, and shows them in a RecyclerView for the user to tick. The Volley response handler parses
 * the list, applies the stored selection and only then creates the adapter, which later calls read
 * back. Saving from the options menu needs a connection, a ready adapter and at least one ticked
 * category. It sends the selected ids through UpdateCategoryTask, whose callbacks on this fragment
 * show a progress dialog and then copy the selected ids into the saved user.
 */
package com.lansato.winkme.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lansato.winkme.R;
import com.lansato.winkme.adapter.UserCategoryDataAdapter;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.fragment.BaseFragment;
import com.lansato.winkme.interfaces.UpdateTaskInterface;
import com.lansato.winkme.model.CategoryVO;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.task.UpdateCategoryTask;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class UserCategoryFragment extends BaseFragment implements UpdateTaskInterface{

    private Context context;
    private View rootView;
    private UserVO userVO;
    private List<CategoryVO> categoryVOList;
    private  RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Set in the constructor so the framework calls onCreateOptionsMenu for this fragment and the
     * save item appears.
     */
    public UserCategoryFragment(){
        setHasOptionsMenu(true);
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
        rootView = inflater.inflate(R.layout.fragment_category_selection, container, false);
        context = getActivity();
        // UI define
        userVO = UserSharedPreferences.GET( context );
        setTitle("Categories");
        prepareUI();
        return rootView;
    }

    private void prepareUI(){

        // Starts empty and is replaced by the parsed list when the response arrives.
        categoryVOList = new ArrayList<CategoryVO>();

        // Recycleview
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // networkcall
        request();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes any progress dialog still up from a pending request or update task when the
        // fragment stops.
        removeDefaultProgressDialog();
    }

    // Request and Parser
    private void request() {

        // Both the success and the error listener dismiss this dialog, so every outcome of the
        // request closes it.
        showDefaultProgressDialog(context);
        String URL = "http://www.app-service.example/mobile_service/categories";
        String tag_string_req = "string_req";
        StringRequest strReq = new UTFStringRequest( Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Selection flags are applied before the adapter is built, so the first rendering
                // already shows the user's earlier choices.
                categoryVOList = CategoryVO.parser(response);
                prepareCategoryList();

                // specify an adapter
                mAdapter = new UserCategoryDataAdapter(categoryVOList,context);
                mRecyclerView.setAdapter(mAdapter);
                dismissDefaultProgressDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                dismissDefaultProgressDialog();
            }
        });

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Nested loop over stored ids and fetched categories with a case-insensitive tid match; stored
     * ids "3" and "7" against fetched tids 3, 5 and 7 mark 3 and 7. Stored ids with no fetched
     * match are ignored, and flags are only ever set to true, never cleared.
     */
    private void prepareCategoryList(){

        List<String> categoryVOsIds = userVO.getCategoryList();
        for (String each : categoryVOsIds) {
            for (CategoryVO categoryVO : categoryVOList) {
                if(each.equalsIgnoreCase(categoryVO.getTid())){
                    categoryVO.setSelected(true);
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the save menu, dropping items the activity added.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Checks run in order: connectivity, then adapter readiness, then at least one ticked
        // category; each failure shows a message and returns false.
        if(!InternetConnection.isConnected( context ) ){
            showInternetConnectionMessage();
            return false;
        }
        else if( mAdapter == null ) // adapter is not initialised yet
        {
            showToastMessage(R.string.operation_not_msg);
            return false;
        }
        else { // adapter is initialised

            int count = 0;
            List<CategoryVO> stList = ((UserCategoryDataAdapter)mAdapter).getCatgeoryList();
            for (CategoryVO each : stList) {
                if(each.isSelected()){
                    ++count;
                }
            }

            if ( count == 0 ){
                showToastMessage(R.string.least_one_category);
                return false;
            } 
            else{
                String categoryData = getSelectedCategories();
                new UpdateCategoryTask(context,this,categoryData).execute();
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Adds one pair per ticked category; ticked tids 3 and 7 give
     * "&field_interested_categories[und][3]=3&field_interested_categories[und][7]=7". No ticks
     * yields an empty string, which the menu handler prevents.
     */
    private String getSelectedCategories(){

        List<CategoryVO> stList = ((UserCategoryDataAdapter)mAdapter).getCatgeoryList();
        String result = "";

        for (CategoryVO each : stList) {
            if(each.isSelected()){
               result += "&field_interested_categories[und]["+each.getTid()+"]="+each.getTid();
            }
        }

        return result;
    }

    @Override
    public void onPreExecuteUpdateTaskInterface() {
        showDefaultProgressDialog( context );
    }

    @Override
    public void onPostExecuteUpdateTaskInterface(String result) {

        List<CategoryVO> stList = ((UserCategoryDataAdapter)mAdapter).getCatgeoryList();
        List<String> stringList = new ArrayList<String>();

        for (CategoryVO each : stList) {
            if(each.isSelected()){
                stringList.add(each.getTid());
            }
        }
        userVO.setCategoryList(stringList);
        UserSharedPreferences.SAVE(userVO,context);
        showToastMessage(R.string.category_update_msg);
        dismissDefaultProgressDialog();
    }
}
