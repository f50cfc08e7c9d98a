/*
 * Sends a PUT to user/<id> off the main thread, with categoryData as the already-encoded form
 * body. The user stored in preferences supplies the id and the session headers. The raw response,
 * or null when the service was not reached, goes to UpdateTaskInterface on the main thread.
 */
package com.lansato.winkme.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lansato.winkme.interfaces.UpdateTaskInterface;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import org.apache.http.client.methods.HttpPut;

/**
 * Sends the stored user's interested categories, given as form fields, to the service.
 */
public class UpdateCategoryTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private UpdateTaskInterface taskInterface;
    private String categoryData;

    public UpdateCategoryTask(Context context, UpdateTaskInterface taskInterface, String categoryData) {
        this.context = context;
        this.taskInterface = taskInterface;
        this.categoryData = categoryData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskInterface.onPreExecuteUpdateTaskInterface();
    }

    @Override
    protected String doInBackground(Void... non) {
        // The user is read here rather than passed in, so the request uses whatever session is
        // stored at the moment the task runs.
        UserVO userVO = UserSharedPreferences.GET(context);
        return ServiceRequest.send(new HttpPut(ServiceRequest.URL + "user/" + userVO.getId()), categoryData, userVO);
    }

    @Override
    protected void onPostExecute(String result) {
        taskInterface.onPostExecuteUpdateTaskInterface(result);
        super.onPostExecute(result);
    }
}
