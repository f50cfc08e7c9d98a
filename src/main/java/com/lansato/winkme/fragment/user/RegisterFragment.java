/*
 * Shows a profile form that either registers a new user or updates the stored one, depending on
 * the isNewUser argument. onCreateView loads the saved UserVO, fills the country spinner from the
 * cached country list or the network, and sets up the birth-date picker. When editing, it also
 * prefills the fields. The save menu item validates the form, copies the fields into userVO and
 * starts NewUserTask or UpdateTask, which report back through the two task interfaces. Their
 * result handlers decide success by looking for marker text in the server's response.
 */
package com.lansato.winkme.fragment.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lansato.winkme.R;
import com.lansato.winkme.activity.MainActivity;
import com.lansato.winkme.adapter.CountryAdapter;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.fragment.BaseFragment;
import com.lansato.winkme.interfaces.NewTaskInterface;
import com.lansato.winkme.interfaces.UpdateTaskInterface;
import com.lansato.winkme.model.CountryVO;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.task.NewUserTask;
import com.lansato.winkme.task.UpdateTask;
import com.lansato.winkme.util.InternetConnection;
import com.lansato.winkme.util.UTFStringRequest;
import com.lansato.winkme.util.sharedpref.AppPreferences;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RegisterFragment extends BaseFragment implements UpdateTaskInterface, NewTaskInterface {

    private View rootView;
    private Context context;
    private EditText name, email, password, phone;
    private RadioButton male, female;
    private TextView date_of_birth;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Read from the arguments on each view creation; it decides the title, whether the fields are
     * prefilled and which task the save item starts.
     */
    private boolean isNewUser;
    private MainActivity mainActivity;
    /**
     * Loaded from shared preferences in both modes; for a new user its fields are overwritten from
     * the form before saving.
     */
    private UserVO userVO;
    /**
     * Stays null until a country list is parsed, and save refuses to proceed while it is null.
     */
    private List<CountryVO> countryVOList;
    private Spinner spinner;
    private AppPreferences preferences;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and the save item appears.
        setHasOptionsMenu(true);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_register, container, false);
        context = getActivity();
        spinner = (Spinner)rootView.findViewById(R.id.spinner1);
        preferences = new AppPreferences(context);
        userVO = UserSharedPreferences.GET(context);
        // The host activity must be a MainActivity, because it is used to update the shown name
        // and to go back after registration.
        mainActivity = (MainActivity) context;
        isNewUser = getArguments().getBoolean("isNewUser");
        // Defaults to the edit title and is replaced straight after when registering.
        setTitle ("Update Profile");

        if (isNewUser) {
            setTitle ("Register");
        }

        date_of_birth = (TextView) rootView.findViewById(R.id.date_of_birth);
        // The yyyy-MM-dd shape is used both for the text shown in the field and for the stored
        // date of birth that fixDate splits.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        name = (EditText) rootView.findViewById(R.id.name);
        email = (EditText) rootView.findViewById(R.id.email);
        password = (EditText) rootView.findViewById(R.id.password);
        phone = (EditText) rootView.findViewById(R.id.phone);
        male = (RadioButton) rootView.findViewById(R.id.male);
        female = (RadioButton) rootView.findViewById(R.id.female);

        // Both run in either mode and read userVO, so userVO must already be loaded above.
        requestCountry();
        prepareDateOfBirth();

        if (!isNewUser) {
            fillData();
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        removeDefaultProgressDialog();

    }

    private void fillData () {
        name.setText(userVO.getName());
        email.setText(userVO.getMail());
        // The real password is never shown; the field is disabled, and updateUserData neither
        // checks nor copies it.
        password.setText("***");
        password.setEnabled(false);
        phone.setText(userVO.getMobile());

        // Gender code 1 checks male; any other value checks female.
        if (userVO.getGender().equalsIgnoreCase ("1"))
            male.setChecked(true);
        else
            female.setChecked(true);

        date_of_birth.setText(userVO.getDateOfBirth());

    }

    private void requestCountry() {

        // Uses the same cache key as the home screen, so a list already fetched there is reused
        // without a request.
        String resp = preferences.getPrefsData("http://www.service.example/mobile_service/countries", "");

        if (!resp.isEmpty()) {
            //no need to make web service call
            countryVOList = CountryVO.parser(resp);
            spinner.setAdapter(new CountryAdapter(context, R.layout.country_layout, countryVOList));
            setCountrySelection();
        } else {

            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage(getString (R.string.please_wait));
            // Not cancelable, so the form is blocked until the request ends; both listeners
            // dismiss it.
            pDialog.setCancelable(false);
            pDialog.show();

            String tag_string_req = "string_req";
            StringRequest strReq = new UTFStringRequest(Request.Method.GET,
                "http://www.service.example/mobile_service/countries", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    preferences.savePrefsData("http://www.service.example/mobile_service/countries", response);
                    countryVOList = CountryVO.parser(response);
                    spinner.setAdapter(new CountryAdapter (context, R.layout.country_layout, countryVOList));
                    setCountrySelection();
                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("", "Error: " + error.getMessage());
                    // On error countryVOList remains null, so a later save shows the failure
                    // message instead of proceeding.
                    pDialog.dismiss();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }

    }

    /**
     * Must run after countryVOList is set. It picks the first country whose id equals the user's,
     * ignoring case; with no match the spinner keeps its first item.
     */
    private void setCountrySelection () {
        //Set the selected country
        String countryId = userVO.getCountry();

        for (int i = 0; i < countryVOList.size(); i++) {
            if (countryId.equalsIgnoreCase(countryVOList.get(i).getCountry_id())) {
                spinner.setSelection(i);
                break;
            }
        }

    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Clears items added by the host so that only the save action is shown for this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean itemBolstate = false;
        boolean isConnected = InternetConnection.isConnected(context);

        // Offline, every item is swallowed: the method returns false without calling super.
        if(!isConnected) {
            showInternetConnectionMessage();
        } else {
            //save
            if(item.getItemId() == R.id.action_save) {
                if (isNewUser) {
                    createNewUser();
                } else {
                    updateUserData();
                }
            }

            itemBolstate = super.onOptionsItemSelected(item);

        }

        return itemBolstate;
    }


    private void prepareDateOfBirth() {
        // Changes the process-wide default locale, which also affects date and number formatting
        // elsewhere in the app.
        Locale.setDefault(Locale.US); // use the US locale as default

        date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });

        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on today's date until updateDate below replaces it with the stored
        // birth date.
        fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // picking 5 March 1990 gives monthOfYear 2 and the text 1990-03-05.
                newDate.set(year, monthOfYear, dayOfMonth);
                date_of_birth.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // If parsing fails, date keeps the current time, so the picker stays on today.
        Date date = new Date();

        try {
            date = dateFormatter.parse(userVO.getDateOfBirth());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        fromDatePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void createNewUser() {

        // The checks run in order and stop at the first problem, showing that field's string as
        // the message; the email must be non-empty and then match the address pattern.
        if (name.getText().toString().isEmpty()) {
            showToastMessage(R.string.name);
        } else if (email.getText().toString().isEmpty()) {
            showToastMessage(R.string.email);
        } else if (!isValidEmail(email.getText())) {
            showToastMessage(R.string.invalid_email);
        } else if (password.getText().toString().isEmpty()) {
            showToastMessage(R.string.password);
        } else if (phone.getText().toString().isEmpty()) {
            showToastMessage(R.string.phone);
        } else if (!male.isChecked() && !female.isChecked()) {
            showToastMessage(R.string.gender);
        } else if (date_of_birth.getText().toString().isEmpty()) {
            showToastMessage(R.string.date_of_birth);
        } else if (countryVOList == null) {
            showToastMessage(R.string.operation_not_msg);
        } else {

            //create new user
            userVO.setPassword(password.getText().toString());
            userVO.setGender(getGenderValue());
            userVO.setName(name.getText().toString());
            userVO.setMobile(phone.getText().toString());
            // The spinner position indexes countryVOList directly, which works because the
            // spinner's adapter was built from that same list.
            userVO.setCountry(countryVOList.get(spinner.getSelectedItemPosition()).getCountry_id());
            userVO.setMail(email.getText().toString());
            userVO.setDateOfBirth(date_of_birth.getText().toString());

            // userVO is stored before the task runs, so the local copy holds the new details even
            // if registration later fails.
            UserSharedPreferences.SAVE(userVO, context);
            // fixDate reads the date of birth just copied into userVO, so this call must come
            // after the setters.
            new NewUserTask(context, this, fixDate(), getGenderValue()).execute();

        }

    }

    private void updateUserData() {

        // Password, gender and birth date are not checked here: the password field is disabled and
        // fillData always checks one gender button.
        if (name.getText().toString().isEmpty()) {
            showToastMessage(R.string.name);
        } else if (email.getText().toString().isEmpty()) {
            showToastMessage(R.string.email);
        } else if (!isValidEmail(email.getText())) {
            showToastMessage(R.string.invalid_email);
        } else if (phone.getText().toString().isEmpty()) {
            showToastMessage(R.string.phone);
        } else if (countryVOList == null) {
            showToastMessage(R.string.operation_not_msg);
        } else {

            //update user
            userVO.setGender(getGenderValue());
            userVO.setName(name.getText().toString());
            userVO.setMobile(phone.getText().toString());
            userVO.setCountry(countryVOList.get(spinner.getSelectedItemPosition()).getCountry_id());
            userVO.setMail(email.getText().toString());
            userVO.setDateOfBirth(date_of_birth.getText().toString());

            // The changed userVO is written to preferences only after the update result confirms
            // success.
            new UpdateTask(context, this, fixDate(), getGenderValue(), userVO).execute();
        }
    }

    private String getGenderValue() {
        // Any state other than male checked maps to 2; createNewUser makes sure one button is
        // checked first.
        String genderValue = "2";

        if (male.isChecked()) {
            genderValue = "1";
        }

        return genderValue;
    }

    private String fixDate() {

        // Expects yyyy-MM-dd with three dash-separated parts; 1990-03-05 becomes 03%2F05%2F1990,
        // which is month, day and year joined by URL-encoded slashes.
        String[] date = userVO.getDateOfBirth().split("-");
        String actualDate = date[1] + "%2F" + date[2] + "%2F" + date[0];
        return actualDate;
    }

    @Override
    public void onPreExecuteUpdateTaskInterface() {
        showDefaultProgressDialog(context);
    }

    @Override
    public void onPostExecuteUpdateTaskInterface(String result) {

        dismissDefaultProgressDialog();

        // A null result is treated as a failed call.
        if (result == null) {
            showToastMessage(R.string.operation_not_msg);
        } else {

            //check session expired
            if (result.contains("Access denied for user anonymous")) {
                showToastMessage(R.string.session_has_expired);
            } else if (!result.contains("current_pass")) {
                showToastMessage(R.string.operation_not_msg);
            } else {
                //everything OK
                showToastMessage(R.string.account_update_msg);
                // Saved only on success, after which the activity is given the new name to
                // display.
                UserSharedPreferences.SAVE(userVO, context);
                mainActivity.changeName(userVO.getName ());
            }
        }

    }

    @Override
    public void onPreExecuteNewTaskInterface() {
        showDefaultProgressDialog(context);
    }

    @Override
    public void onPostExecuteNewTaskInterface(String result) {

        dismissDefaultProgressDialog();

        if(result == null) {
            showToastMessage(R.string.operation_not_msg);
        } else {

            // Any non-null response without the already-registered text is treated as success, and
            // the screen is closed by going back.
            if (result.contains("is already registered")) {
                showToastMessage(R.string.taken_account);
            } else {
                showToastMessage(R.string.create_account);
                mainActivity.onBackPressed();
            }
        }
    }


    private boolean isValidEmail(CharSequence target) {
        // A null target is rejected; otherwise the whole text must match the platform's email
        // address pattern.
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


}
