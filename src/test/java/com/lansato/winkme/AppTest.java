/*
 * Base class for the app's Robolectric tests. startService runs the local service once per class
 * from the files named by the stub.data and stub.tls.keystore system properties, and start builds
 * a fresh MainActivity. The other helpers drive the drawer, dialogs and lists the way a user
 * would. Work that finishes on other threads reaches the views only when the main looper is idled,
 * so each helper idles it after acting, and waitFor keeps idling until its condition holds.
 */
package com.lansato.winkme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansato.winkme.activity.MainActivity;
import com.lansato.winkme.fragment.BaseFragment;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;
import com.srx.widget.PullToLoadView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StubService;

/**
 * Runs the app from MainActivity against the stand-in service in stubs/.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * Set by start; the helpers read it, so start must run before any of them.
     */
    protected MainActivity activity;

    @BeforeClass
    public static void startService() throws Exception {
        // Also called directly to restart the service after a test has stopped it.
        StubService.start(new File(System.getProperty("stub.data")), new File(System.getProperty("stub.tls.keystore")));
    }

    protected MainActivity start() {
        // setup runs the create, start and resume steps, so the activity is showing when this
        // returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Runs the main looper until the condition holds; Volley and AsyncTask work on real threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10000 ms, idling the looper and sleeping 20 ms between checks; on
        // timeout the test fails with the message timed out.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The rows of the promotion list (HomeFragment) on screen. */
    protected RecyclerView homeRows() {
        return ((PullToLoadView) activity.findViewById(R.id.pullToLoadView)).getRecyclerView();
    }

    protected void drawer(int position) {
        ListView list = activity.findViewById(R.id.drawer_list);
        // Clicks the drawer item at that position with no row view, passing the position as the
        // id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that view id shows in each row of the list, bound as the list binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> result = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so rows off screen are read
            // too; a list with no adapter gives an empty result.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            result.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return result;
    }

    /** A finger's tap on the list's row at that position, once the list has laid it out. */
    protected static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims at the centre of the row; the row must already be laid out, because
        // findViewByPosition gives null otherwise.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well short of a long press, so a
        // RecyclerTouchListener on the list reports onClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the account dialog, as a guest does. */
    protected void login(String name, String password) throws Exception {
        BaseFragment.accountDialog(activity);
        // The account dialog's positive button opens the login form as the next dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns once the stored user reports logged in; a rejected login fails the test through
        // the waitFor time limit.
        waitFor(() -> UserSharedPreferences.GET(activity).isUserLogin());
    }
}
