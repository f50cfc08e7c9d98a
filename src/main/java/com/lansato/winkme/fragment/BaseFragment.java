/*
 * Gives fragments UI helpers and holds the static account flow. accountDialog leads to
 * loginDialog, then to the login request, which saves the user and updates the drawer name through
 * MainActivity.changeName. Register instead replaces the frame with RegisterFragment. Both paths
 * cast the given context to MainActivity, so they need that activity. Each fragment instance
 * tracks at most one progress dialog.
 */
package com.lansato.winkme.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lansato.winkme.R;
import com.lansato.winkme.activity.MainActivity;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.fragment.user.RegisterFragment;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * What every screen shares: the title, the activity's progress bar, toasts, one progress dialog
 * and the dialog that offers a guest to log in or register.
 */
public class BaseFragment extends Fragment {

    /**
     * Holds the dialog from the latest showDefaultProgressDialog call; dismiss and remove act only
     * on this one.
     */
    private ProgressDialog progressDialog;

    public void setTitle(String title) {
        // getActivity is null once the fragment is detached, so call this only while the fragment
        // is attached, for example from onCreateView.
        getActivity().setTitle(title);
    }

    /**
     * Also called from request callbacks, which may come after the screen has left its activity.
     */
    public void setProgressbarVisibility(boolean isVisible) {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.progressBar).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void showToastMessage(int message) {
        // Uses the application instance rather than the activity, so toasts do not depend on the
        // fragment being attached.
        Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public void showInternetConnectionMessage() {
        showToastMessage(R.string.no_internet_connection);
    }

    public void showDefaultProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // Not cancelable, so Back does not close it; only dismissDefaultProgressDialog or
        // removeDefaultProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissDefaultProgressDialog() {
        // The checks let this be called when no dialog was shown or when it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void removeDefaultProgressDialog() {
        dismissDefaultProgressDialog();
        // Also drops the reference, so the dialog and the context it holds can be released.
        progressDialog = null;
    }

    /**
     * Tells a guest that an account is needed: Login asks for name and password, Register opens
     * RegisterFragment for a new user.
     */
    public static void accountDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.account_needed)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginDialog(context);
                    }
                })
                .setNegativeButton(R.string.register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment fragment = new RegisterFragment();
                        Bundle bundle = new Bundle();
                        // Tells RegisterFragment it is registering a new user.
                        bundle.putBoolean("isNewUser", true);
                        fragment.setArguments(bundle);
                        // context must be the MainActivity. The screen is added to the back stack
                        // so that Back returns to where the user was.
                        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                })
                .show();
    }

    private static void loginDialog(final Context context) {
        // Inflated with no parent because the AlertDialog supplies the container.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        new AlertDialog.Builder(context)
                .setTitle(R.string.login)
                .setView(view)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when Login is pressed and are passed on as typed,
                        // even if empty.
                        String name = ((EditText) view.findViewById(R.id.name)).getText().toString();
                        String password = ((EditText) view.findViewById(R.id.password)).getText().toString();
                        login(context, name, password);
                    }
                })
                .show();
    }

    /**
     * Logs in with user/login and stores the session, the profile and the password in the user.
     */
    private static void login(final Context context, final String name, final String password) {
        // The tag under which the request is queued.
        String tag_string_req = "string_req";
        StringRequest strReq = new UTFStringRequest(Request.Method.POST,
                "http://www.service-host.example/mobile_service/user/login", new Response.Listener<String>() {

            // Runs on the main thread. The password is set after parsing because the login
            // response does not carry it. The cast requires the context to still be the
            // MainActivity when the response arrives.
            @Override
            public void onResponse(String response) {
                UserVO userVO = UserVO.parser(response);
                userVO.setPassword(password);
                UserSharedPreferences.SAVE(userVO, context);
                ((MainActivity) context).changeName(userVO.getName());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast appears; the stored user is unchanged, so the user stays
                // a guest.
                VolleyLog.d("", "Error: " + error.getMessage());
                Toast.makeText(context, R.string.operation_not_msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", name);
                params.put("password", password);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
