/*
 * An AsyncTask: onPreExecute and onPostExecute run the callback on the main thread, and
 * doInBackground makes two blocking POSTs through ServiceRequest. The profile is read from the
 * stored user, so it must be saved before execute is called. A successful login replaces the
 * stored user with one that carries the session.
 */
package com.lansato.winkme.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lansato.winkme.interfaces.NewTaskInterface;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import org.apache.http.client.methods.HttpPost;

/**
 * Registers the stored user with the given birth date (MM%2FDD%2FYYYY) and gender, then logs in
 * and stores the session in the user. The result is the register response.
 */
public class NewUserTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private NewTaskInterface taskInterface;
    private String date;
    private String gender;

    public NewUserTask(Context context, NewTaskInterface taskInterface, String date, String gender) {
        this.context = context;
        this.taskInterface = taskInterface;
        this.date = date;
        this.gender = gender;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskInterface.onPreExecuteNewTaskInterface();
    }

    @Override
    protected String doInBackground(Void... non) {
        // Name, mail, password, mobile and country all come from the stored user, not from the
        // constructor.
        UserVO userVO = UserSharedPreferences.GET(context);
        // The stored values are URL-encoded here, but gender and date are appended as given, so
        // the caller passes them already encoded.
        String body = "name=" + ServiceRequest.encode(userVO.getName())
                + "&mail=" + ServiceRequest.encode(userVO.getMail())
                + "&pass=" + ServiceRequest.encode(userVO.getPassword())
                + "&mobile=" + ServiceRequest.encode(userVO.getMobile())
                + "&gender=" + gender + "&date=" + date
                + "&country=" + ServiceRequest.encode(userVO.getCountry());
        String result = ServiceRequest.send(new HttpPost(ServiceRequest.URL + "user/register"), body, null);

        // Login is tried only when register returned a response without the already-registered
        // text; a null response skips it and is passed to the callback.
        if (result != null && !result.contains("is already registered")) {
            String login = ServiceRequest.send(new HttpPost(ServiceRequest.URL + "user/login"),
                    "username=" + ServiceRequest.encode(userVO.getName())
                            + "&password=" + ServiceRequest.encode(userVO.getPassword()), null);
            // Checks for "sessid" first because UserVO.parser needs that key.
            if (login != null && login.contains("sessid")) {
                UserVO loggedIn = UserVO.parser(login);
                // The login response has no password, so the one used to log in is set back before
                // saving.
                loggedIn.setPassword(userVO.getPassword());
                UserSharedPreferences.SAVE(loggedIn, context);
            }
        }
        // Returns the register response even when login failed; the login outcome shows only in
        // the stored user's isUserLogin.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        taskInterface.onPostExecuteNewTaskInterface(result);
        super.onPostExecute(result);
    }
}
