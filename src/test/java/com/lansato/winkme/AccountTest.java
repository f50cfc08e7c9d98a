/*
 * Robolectric tests of the account flows. They cover the guest account dialog with its login and
 * register choices, field-by-field checks on registration, and profile editing with its failure
 * messages and logout. They also cover the interested-categories screen and its effect on the My
 * Winks list. Requests go to the service started in AppTest, and each step is awaited through
 * waitFor so that AsyncTask and Volley callbacks land before the asserts.
 */
package com.lansato.winkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansato.winkme.fragment.BaseFragment;
import com.lansato.winkme.fragment.HomeFragment;
import com.lansato.winkme.fragment.user.RegisterFragment;
import com.lansato.winkme.fragment.user.UserProfileFragment;
import com.lansato.winkme.interfaces.NewTaskInterface;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.task.NewUserTask;
import com.lansato.winkme.util.sharedpref.AppPreferences;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.StubService;

/** The account dialog, register, profile, interested categories and My Winks. */
public class AccountTest extends AppTest {

    private String drawerName() {
        // Returns the user name in the drawer header, which shows the guest label when nobody is
        // logged in.
        return ((TextView) activity.findViewById(R.id.user_name)).getText().toString();
    }

    private void save(int message) throws Exception {
        // The toast is cleared first so one left by an earlier step with the same text cannot
        // satisfy the wait.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Waits for that exact message, so any other validation toast fails the test by timing
        // out.
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers and logs in a new user through NewUserTask, as RegisterFragment does. */
    private void newUser(String name) throws Exception {
        start();
        // The user is saved before NewUserTask runs. The task gets the birth date 1995-03-08
        // separately as 03%2F08%2F1995, month first with encoded slashes, and gender "1".
        UserVO userVO = new UserVO();
        userVO.setName(name);
        userVO.setMail(name + "@mail.example");
        userVO.setPassword("pass-" + name);
        userVO.setMobile("0100555");
        userVO.setGender("1");
        userVO.setCountry("51");
        userVO.setDateOfBirth("1995-03-08");
        UserSharedPreferences.SAVE(userVO, activity);
        new NewUserTask(activity, new NewTaskInterface() {
            public void onPreExecuteNewTaskInterface() {
            }

            public void onPostExecuteNewTaskInterface(String result) {
            }
        }, "03%2F08%2F1995", "1").execute();
        // Registration and login are done once the stored user reports logged in.
        waitFor(() -> UserSharedPreferences.GET(activity).isUserLogin());
    }

    @Test
    public void accountDialogLogsInOrOpensRegister() throws Exception {
        start();
        // For a guest, drawer position 3 shows the account-needed dialog instead of a screen.
        drawer(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.account_needed), shadowOf(dialog).getMessage().toString());
        // The positive button opens the login form as a second dialog, which becomes the latest
        // one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.name)).setText("sara");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.operation_not_msg).equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password shows the failure toast and leaves the stored user a guest.
        assertFalse(UserSharedPreferences.GET(activity).isUserLogin());

        login("sara", "secret1");
        UserVO userVO = UserSharedPreferences.GET(activity);
        assertEquals("sara", drawerName());
        assertEquals("9", userVO.getId());
        assertEquals("1990-05-17", userVO.getDateOfBirth());
        assertEquals(Arrays.asList("1", "3"), userVO.getCategoryList());
        // A successful login stores the user id, birth date and category ids, plus a non-empty
        // session id and token that later requests send as the cookie and CSRF header.
        assertTrue(userVO.getSessid().length() > 0 && userVO.getToken().length() > 0);

        BaseFragment.accountDialog(activity);
        // The account dialog's negative button opens registration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof RegisterFragment);
        assertEquals("Register", activity.getTitle().toString());
    }

    @Test
    public void registerChecksEachFieldThenCreatesTheAccount() throws Exception {
        start();
        BaseFragment.accountDialog(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the form empty, save names the first missing field. Each later save comes after
        // filling one more field, so the toasts trace the checks in order: name, email, email
        // format, password, phone, gender, date of birth.
        save(R.string.name);
        ((EditText) activity.findViewById(R.id.name)).setText("lina");
        save(R.string.email);
        ((EditText) activity.findViewById(R.id.email)).setText("lina-at-mail");
        save(R.string.invalid_email);
        ((EditText) activity.findViewById(R.id.email)).setText("lina@mail.example");
        save(R.string.password);
        ((EditText) activity.findViewById(R.id.password)).setText("linapass");
        save(R.string.phone);
        ((EditText) activity.findViewById(R.id.phone)).setText("0100777");
        save(R.string.gender);
        ((RadioButton) activity.findViewById(R.id.female)).setChecked(true);
        save(R.string.date_of_birth);
        ((TextView) activity.findViewById(R.id.date_of_birth)).setText("2001-12-24");
        // With every field valid, the account is created, the user is logged in and Home is shown.
        save(R.string.create_account);

        assertTrue(screen() instanceof HomeFragment);
        UserVO userVO = UserSharedPreferences.GET(activity);
        assertTrue(userVO.isUserLogin());
        assertEquals("lina", userVO.getName());
        assertEquals("2001-12-24", userVO.getDateOfBirth());
        // The female button is stored as gender 2, and with no country chosen the country is 50.
        assertEquals("2", userVO.getGender());
        assertEquals("50", userVO.getCountry());

        BaseFragment.accountDialog(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.name)).setText("other");
        ((EditText) activity.findViewById(R.id.email)).setText("LINA@mail.example");
        ((EditText) activity.findViewById(R.id.password)).setText("x");
        ((EditText) activity.findViewById(R.id.phone)).setText("1");
        ((RadioButton) activity.findViewById(R.id.male)).setChecked(true);
        ((TextView) activity.findViewById(R.id.date_of_birth)).setText("2001-12-24");
        // The email differs from the new account's only in letter case, yet this still ends in
        // taken_account, and the form stays open.
        save(R.string.taken_account);
        assertTrue(screen() instanceof RegisterFragment);
    }

    @Test
    public void profileUpdatesThenLogsOut() throws Exception {
        newUser("hana");
        drawer(3);
        // With a logged-in user, the same drawer position opens the profile, titled with the
        // user's name.
        assertTrue(screen() instanceof UserProfileFragment);
        assertEquals("hana", activity.getTitle().toString());
        assertEquals("hana", drawerName());

        activity.findViewById(R.id.update_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hana@mail.example", ((EditText) activity.findViewById(R.id.email)).getText().toString());
        // The edit form is filled from the stored user, so gender 1 checks the male button.
        assertTrue(((RadioButton) activity.findViewById(R.id.male)).isChecked());
        ((EditText) activity.findViewById(R.id.name)).setText("hana2");
        save(R.string.account_update_msg);
        assertEquals("hana2", drawerName());
        // A successful update changes both the drawer header and the stored name.
        assertEquals("hana2", UserSharedPreferences.GET(activity).getName());

        UserVO wrongPassword = UserSharedPreferences.GET(activity);
        // UpdateTask sends the stored password as current_pass, so a wrong one makes the update
        // fail with the generic message.
        wrongPassword.setPassword("not-hers");
        UserSharedPreferences.SAVE(wrongPassword, activity);
        // Going back and reopening the form makes it read the changed user again.
        activity.onBackPressed();
        activity.findViewById(R.id.update_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(R.string.operation_not_msg);

        UserVO expired = UserSharedPreferences.GET(activity);
        // sessid is set by reflection, and an unknown session id ends in session_has_expired
        // rather than the generic failure.
        org.robolectric.util.ReflectionHelpers.setField(expired, "sessid", "forgotten");
        UserSharedPreferences.SAVE(expired, activity);
        activity.onBackPressed();
        activity.findViewById(R.id.update_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(R.string.session_has_expired);

        // The countries could not be had: saving says so.
        new AppPreferences(activity).savePrefsData("http://www.service.example/mobile_service/countries", "");
        StubService.stop();
        try {
            activity.onBackPressed();
            activity.findViewById(R.id.update_profile).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            save(R.string.operation_not_msg);
        } finally {
            // The service is restarted in finally so a failed assertion does not leave later tests
            // without it.
            startService();
        }

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout says goodbye, resets the drawer to the guest label, clears the login and returns
        // to Home.
        assertEquals(activity.getString(R.string.goodbye), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.guest), drawerName());
        assertFalse(UserSharedPreferences.GET(activity).isUserLogin());
        assertTrue(screen() instanceof HomeFragment);
    }

    private RecyclerView categories() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // The adapter is set only after the categories arrive. The second idle lets the rows be
        // laid out so findViewByPosition can find them.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private CheckBox category(RecyclerView list, int position) {
        // Each category row is itself a CheckBox; a row that is not laid out comes back as null.
        return (CheckBox) list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void interestedCategoriesAreSavedAndChangeMyWinks() throws Exception {
        newUser("omar");
        drawer(3);
        activity.findViewById(R.id.update_category).performClick();
        RecyclerView list = categories();
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(category(list, 0).isChecked());
        // All four rows start unchecked, and saving with none checked is refused.
        save(R.string.least_one_category);

        category(list, 1).performClick();
        category(list, 3).performClick();
        save(R.string.category_update_msg);
        // Checking positions 1 and 3 stores ids 2 and 4, one above the position in this data.
        assertEquals(Arrays.asList("2", "4"), UserSharedPreferences.GET(activity).getCategoryList());

        activity.onBackPressed();
        activity.findViewById(R.id.update_category).performClick();
        list = categories();
        // Reopening the screen shows the saved choices checked.
        assertTrue(category(list, 1).isChecked() && category(list, 3).isChecked() && !category(list, 2).isChecked());

        drawer(2);
        RecyclerView winks = homeRows();
        waitFor(() -> winks.getAdapter().getItemCount() > 0);
        // My Winks now follows the new categories: 11 rows, with these three first.
        assertEquals(Arrays.asList("Winter coats 30% off", "Weekend by the sea", "Shoes: buy two, pay one"), rows(winks, R.id.title).subList(0, 3));
        assertEquals(11, winks.getAdapter().getItemCount());
    }

    @Test
    public void myWinksListsTheUsersCategories() throws Exception {
        start();
        drawer(2);
        // A guest who asks for My Winks gets the account-needed dialog, as for the profile.
        assertEquals(activity.getString(R.string.account_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        login("sara", "secret1");
        drawer(2);
        RecyclerView winks = homeRows();
        waitFor(() -> winks.getAdapter().getItemCount() > 0);
        assertEquals("My Winks", activity.getTitle().toString());
        List<String> titles = rows(winks, R.id.title);
        // For sara, whose stored categories are 1 and 3, the list has 14 rows.
        assertEquals(14, titles.size());
        assertEquals(Arrays.asList("Two pizzas for one", "Fresh bread at half price", "New phone, free case"), titles.subList(0, 3));
        assertEquals("Every Tuesday, buy one pizza and get the second free.", rows(winks, R.id.desc).get(0));
    }
}
