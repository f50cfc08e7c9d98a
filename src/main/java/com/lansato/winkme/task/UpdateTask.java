/*
 * Builds the profile form from the given UserVO and sends it as a PUT to user/<id> on a background
 * thread. The response text, or null on failure, is reported through UpdateTaskInterface, whose
 * pre and post callbacks run on the main thread around the request.
 */
package com.lansato.winkme.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lansato.winkme.interfaces.UpdateTaskInterface;
import com.lansato.winkme.model.UserVO;

import org.apache.http.client.methods.HttpPut;

/**
 * Saves the user's profile with the given birth date (MM%2FDD%2FYYYY) and gender, proving the
 * password as current_pass. The result is the service's response.
 */
public class UpdateTask extends AsyncTask<Void, Void, String> {

    private UpdateTaskInterface taskInterface;
    private String date;
    private String gender;
    private UserVO userVO;

    public UpdateTask(Context context, UpdateTaskInterface taskInterface, String date, String gender, UserVO userVO) {
        this.taskInterface = taskInterface;
        this.date = date;
        this.gender = gender;
        this.userVO = userVO;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskInterface.onPreExecuteUpdateTaskInterface();
    }

    @Override
    protected String doInBackground(Void... non) {
        // The text fields go through ServiceRequest.encode, but gender and date are appended as
        // given. Callers must therefore pass them already form-encoded, such as 03%2F08%2F1995 for
        // 8 March 1995.
        String body = "name=" + ServiceRequest.encode(userVO.getName())
                + "&mail=" + ServiceRequest.encode(userVO.getMail())
                + "&mobile=" + ServiceRequest.encode(userVO.getMobile())
                + "&gender=" + gender + "&date=" + date
                + "&country=" + ServiceRequest.encode(userVO.getCountry())
                + "&current_pass=" + ServiceRequest.encode(userVO.getPassword());
        return ServiceRequest.send(new HttpPut(ServiceRequest.URL + "user/" + userVO.getId()), body, userVO);
    }

    @Override
    protected void onPostExecute(String result) {
        taskInterface.onPostExecuteUpdateTaskInterface(result);
        super.onPostExecute(result);
    }
}
