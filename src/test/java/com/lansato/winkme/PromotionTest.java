/*
 * Opens single promotions from the home feed and checks the details screen and what each of its
 * buttons and menu items reaches. This covers the read mark, the picture screen, related
 * promotions, the shop cards with their intents and the call permission, sharing with the storage
 * permission, branches, and comments with and without an account and with the service down. The
 * shadow activity only records a permission request, so each test hands the fragment its answer
 * directly. Intents are read back from the recorded list of started activities.
 */
package com.lansato.winkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.fragment.AdvertisementDetailsFragment;
import com.lansato.winkme.fragment.AdvertisementInformationFragment;
import com.lansato.winkme.fragment.BranchesFragment;
import com.lansato.winkme.fragment.CommentFragment;
import com.lansato.winkme.fragment.HomeFragment;
import com.lansato.winkme.fragment.ImageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.StubService;

/** A promotion's details and what its buttons and menu items open. */
public class PromotionTest extends AppTest {

    /** Starts the app and taps the home row at that position. */
    private void openPromotion(int position) throws Exception {
        // Starts only when the test has not started yet, so a second call carries on from the
        // screen the test has reached.
        if (activity == null) {
            start();
        }
        // The wait covers both the first load and a return from another screen, and needs enough
        // rows for the position.
        waitFor(() -> screen() instanceof HomeFragment && homeRows().getAdapter().getItemCount() > position);
        // findViewByPosition only finds rows that are laid out, so the row is scrolled into view
        // and the looper run first.
        homeRows().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        homeRows().getLayoutManager().findViewByPosition(position).performClick();
        // The fragment change from the click is committed later, so the looper runs before the
        // screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof AdvertisementDetailsFragment);
    }

    /**
     * Gives the colour of the strip on the left of a home row. In the test below it is the primary
     * colour before a promotion is opened and grey after.
     */
    private int leftLineColor(int position) throws Exception {
        waitFor(() -> homeRows().getAdapter().getItemCount() > position);
        homeRows().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = homeRows().getLayoutManager().findViewByPosition(position);
        // The cast assumes the strip's background is a plain colour.
        return ((ColorDrawable) row.findViewById(R.id.left_line).getBackground()).getColor();
    }

    @Test
    public void detailsShowThePromotionAndMarkItsRowRead() throws Exception {
        start();
        int primary = activity.getResources().getColor(R.color.PrimaryColor);
        int grey = activity.getResources().getColor(R.color.app_grey);
        // Row 2 shows as unread before it is opened.
        assertEquals(primary, leftLineColor(2));
        openPromotion(2);
        assertEquals("Winter coats 30% off", activity.getTitle().toString());
        assertEquals("Wool and down coats, all sizes, while stocks last.", ((TextView) activity.findViewById(R.id.desc)).getText().toString());
        // This is the first of the promotion's three images, the same three the picture screen
        // lists.
        assertEquals("1 / 3", ((TextView) activity.findViewById(R.id.count_txt)).getText().toString());
        // The image view's private mUrl field, read by reflection, names the first image.
        assertEquals("http://www.service-host.example/images/purple.png", (String) ReflectionHelpers.getField(activity.findViewById(R.id.img), "mUrl"));

        // Starting again reloads the feed. Row 2 now being grey shows the read mark outlived the
        // restart, while row 1, never opened, keeps the primary colour.
        start();
        assertEquals(grey, leftLineColor(2));
        assertEquals(primary, leftLineColor(1));
    }

    @Test
    public void picturesShowEveryImage() throws Exception {
        openPromotion(2);
        // Tapping the main image opens the picture screen.
        activity.findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ImageFragment);
        LinearLayout images = activity.findViewById(R.id.images);
        // One child per image.
        assertEquals(3, images.getChildCount());
        // Child 2 is the last of the three.
        assertEquals("http://www.service-host.example/images/blue.png", (String) ReflectionHelpers.getField(images.getChildAt(2), "mUrl"));
    }

    @Test
    public void relatedListsTheCategoryAndItsDetailsHideRelated() throws Exception {
        openPromotion(3);
        // Left before the reply comes, the reply opens nothing.
        RequestQueue queue = ReflectionHelpers.getField(AppController.getInstance(), "mRequestQueue");
        AtomicBoolean replied = new AtomicBoolean();
        // The listener sees every finished request, and only the promotion?nid= lookup sets the
        // flag.
        queue.addRequestFinishedListener(request -> {
            if (request.getUrl().contains("promotion?nid=")) {
                replied.set(true);
            }
        });
        activity.findViewById(R.id.action_related).performClick();
        activity.onBackPressed();
        // The test waits for the request to end rather than for a screen, because what it checks
        // is that no screen change follows.
        waitFor(replied::get);
        assertEquals("Home", activity.getTitle().toString());

        openPromotion(3);
        // Details opened from the home feed offer Related.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_related).getVisibility());
        activity.findViewById(R.id.action_related).performClick();
        waitFor(() -> screen() instanceof HomeFragment && homeRows().getAdapter().getItemCount() > 0);
        assertEquals("Related Promotions", activity.getTitle().toString());
        // The other promotions of the same category.
        assertEquals(Arrays.asList("Buy any new phone and take a case of your choice for free.", "Ten percent off every laptop in the shop this week.",
                "Wireless headphones from half price.", "Smart watch with a spare strap and charger."), rows(homeRows(), R.id.desc));
        openPromotion(1);
        // Details opened from the related list hide Related.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_related).getVisibility());
    }

    @Test
    public void shopInformationCardsStartTheirIntents() throws Exception {
        openPromotion(0);
        // The information screen fills its fields only after the shop's user_details reply, hence
        // the wait for a non-empty phone.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        waitFor(() -> screen() instanceof AdvertisementInformationFragment
                && ((TextView) activity.findViewById(R.id.phoneTxt)).getText().length() > 0);
        assertEquals("+100200300", ((TextView) activity.findViewById(R.id.phoneTxt)).getText().toString());
        assertEquals("http://facebook.example/cornermarket", ((TextView) activity.findViewById(R.id.facebookTxt)).getText().toString());
        assertEquals("info@corner-market.example", ((TextView) activity.findViewById(R.id.emailTxt)).getText().toString());

        // Each card name plus CardView gives a view id looked up by name. The URIs line up with
        // the cards by index.
        String[] cards = {"web", "facebook", "location", "email"};
        String[] uris = {"http://corner-market.example/", "http://facebook.example/cornermarket",
                "https://maps.google.com/maps?q=30.0444,31.2357", "mailto:info@corner-market.example"};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(activity.getResources().getIdentifier(cards[i] + "CardView", "id", activity.getPackageName())).performClick();
            // getNextStartedActivity takes the intent off the recorded list, so each round sees
            // only its own card's intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(uris[i]), intent.getData());
        }

        // Kept before the click as the fragment that receives the simulated permission answer.
        Fragment information = screen();
        // Without the permission, the phone card asks for CALL_PHONE instead of calling.
        activity.findViewById(R.id.phoneCardView).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        information.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial is reported with a toast.
        assertEquals(activity.getString(R.string.permission_is_denied), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the same click places the call directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.phoneCardView).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+100200300"), call.getData());
    }

    @Test
    public void shareSavesTheFirstImageAndStartsAChooser() throws Exception {
        openPromotion(0);
        Fragment details = screen();
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Without the permission, the share item first asks for storage access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Takes off any intent the first tap started, so the chooser read below comes from the
        // granted tap.
        shadowOf(activity).getNextStartedActivity();
        details.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_is_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent[] started = new Intent[1];
        // Saving the image takes time, so this polls for a started activity. It keeps the first
        // one in a one-slot array, which the lambda can write to.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The title and the description, joined by a newline.
        assertEquals("Two pizzas for one\nEvery Tuesday, buy one pizza and get the second free.", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is a file URI, and the saved file must be a non-empty PNG.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
        assertTrue(image.getName().endsWith(".png"));
    }

    @Test
    public void branchesOpenWithTheNoDataMessage() throws Exception {
        openPromotion(0);
        activity.findViewById(R.id.action_branches).performClick();
        // Runs the posted fragment change before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof BranchesFragment);
        assertEquals("Branches", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_available).getVisibility());
    }

    @Test
    public void commentsNeedAnAccountThenListTheNewComment() throws Exception {
        openPromotion(4);
        activity.findViewById(R.id.action_comment).performClick();
        // The service lives for the whole JVM and keeps comments in memory, so the empty list
        // assumes no earlier test commented on promotion 4.
        waitFor(() -> screen() instanceof CommentFragment && activity.findViewById(R.id.no_data_available).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.fab).performClick();
        // As a guest, the add button shows a dialog asking for an account instead of the comment
        // form.
        assertEquals(activity.getString(R.string.account_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The service accepts a comment only with the session cookie and CSRF token that a login
        // hands out.
        login("sara", "secret1");
        // The test goes back to the details and into comments again, so the comment screen is
        // built anew with the user logged in.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.action_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fab).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.send).performClick();
        // Sending with an empty comment shows the comment prompt and leaves the dialog open.
        assertEquals(activity.getString(R.string.comment), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.comment)).setText("Great deal!");
        ((Button) dialog.findViewById(R.id.send)).performClick();
        RecyclerView list = activity.findViewById(R.id.list_view);
        // The reloaded list holds the one new comment. The service stores it under the logged-in
        // user's name, not a name from the form.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("sara"), rows(list, R.id.name));
        assertEquals(Arrays.asList("Great deal!"), rows(list, R.id.comment));

        // With the service down, the user is told that the comment was not sent.
        StubService.stop();
        try {
            activity.findViewById(R.id.fab).performClick();
            android.app.Dialog failing = ShadowDialog.getLatestDialog();
            ((EditText) failing.findViewById(R.id.comment)).setText("Still great");
            failing.findViewById(R.id.send).performClick();
            // Waits until the failure toast is the latest one shown.
            waitFor(() -> activity.getString(R.string.operation_not_msg).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Put back in finally, so later tests in the same JVM find the service up even when
            // the wait fails.
            startService();
        }
    }
}
