package com.lansato.winkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lansato.winkme.adapter.AdvertismentListAdapter;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.fragment.HomeFragment;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.model.CountryVO;
import com.lansato.winkme.util.sharedpref.CountrySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Start, the home feed and the categories. */
public class BrowseTest extends AppTest {

    @Test
    public void startShowsTheDrawerWithTheGuest() {
        start();
        ListView list = activity.findViewById(R.id.drawer_list);
        assertEquals(5, list.getAdapter().getCount());
        // The labels are read from the resource array, not from the adapter. This fixes the order
        // that drawer(1) relies on to open Categories.
        assertEquals(Arrays.asList("Home", "Categories", "My Winks", "Profile", "About Us"),
                Arrays.asList(activity.getResources().getStringArray(R.array.drawer_items)));
        // With no one logged in, the header shows the guest string.
        assertEquals(activity.getString(R.string.guest), ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void homeFeedPagesThroughTheDefaultCountry() throws Exception {
        start();
        waitFor(() -> homeRows().getAdapter().getItemCount() == 10);
        // Nothing was picked, so the saved country is the default, 50.
        assertEquals("50", CountrySharedPreferences.GET(activity));
        List<String> titles = rows(homeRows(), R.id.title);
        assertEquals(Arrays.asList("Food", "Food", "Fashion", "Electronics", "Electronics", "Travel", "Food", "Fashion", "Electronics", "Travel"), titles);
        assertEquals("Every Tuesday, buy one pizza and get the second free.", rows(homeRows(), R.id.desc).get(0));

        // Scrolling to position 9 puts the last row (count − 1 = 9) on screen, which makes the
        // pull view ask for more. The service then returns offset 10 onward, four more for this
        // country, so the count reaches 10 + 4 = 14.
        homeRows().scrollToPosition(9);
        waitFor(() -> homeRows().getAdapter().getItemCount() == 14);
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_available).getVisibility());

        // A row bound again before its first image arrives keeps the image of the promotion it shows now.
        ImageLoader loader = AppController.getInstance().getImageLoader();
        // Waits until an image from the first page is in the loader's cache, so a later bind of
        // row 0 can show it at once.
        waitFor(() -> loader.isCached("http://www.service-host.example/images/red.png", 0, 0));
        // Its image URL is used by no other row, so binding this row starts a load of its own.
        AdvertisementVO late = new AdvertisementVO();
        late.setNid("0");
        late.setCategory_name("Food");
        late.setField_description("Soup of the day");
        late.setField_image(new String[]{"http://www.service.example/images/green.png"});
        ((AdvertismentListAdapter) homeRows().getAdapter()).add(late);
        // The holder is made directly rather than taken from the list, so only the test binds it.
        RecyclerView.ViewHolder holder = homeRows().getAdapter().createViewHolder(homeRows(), 0);
        ImageView image = holder.itemView.findViewById(R.id.main_image);
        // The holder is bound to the new row and its image load starts. It is then bound back to
        // row 0 straight away, so two loads race for the same view.
        homeRows().getAdapter().bindViewHolder(holder, 14);
        homeRows().getAdapter().bindViewHolder(holder, 0);
        // This is read straight after the rebind, which is why row 0's image has to be cached
        // already.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Once the late image has arrived and a second of posted main-looper work has run, the
        // view must still hold row 0's bitmap. A late reply that replaced it would fail
        // assertSame.
        waitFor(() -> loader.isCached(late.getField_image()[0], 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void pickingACountryLoadsItsPromotions() throws Exception {
        start();
        waitFor(() -> homeRows().getAdapter().getItemCount() == 10);
        Spinner spinner = activity.findViewById(R.id.spinner1);
        assertEquals(3, spinner.getCount());
        // Index 2 is the third country. Its id, 52, is saved and the feed reloads with that
        // country's three promotions instead of the ten-row page.
        spinner.setSelection(2);
        waitFor(() -> homeRows().getAdapter().getItemCount() == 3);
        assertEquals("52", CountrySharedPreferences.GET(activity));
        assertEquals("Southland", ((CountryVO) spinner.getSelectedItem()).getName());
    }

    @Test
    public void noConnectionShowsTheMessage() throws Exception {
        start();
        waitFor(() -> homeRows().getAdapter().getItemCount() == 10);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        // Runs two seconds of main-looper time so the posted toast and the list update have
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The list is emptied rather than left showing the previous country's rows.
        assertEquals(0, homeRows().getAdapter().getItemCount());

        // Started again offline, the countries come from the cache and the feed says it has no connection.
        ShadowToast.reset();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner1)).getCount());
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryOpensItsPromotionsForTheSavedCountry() throws Exception {
        start();
        // Saved after start so the category screen asks for promotions of country 51. The service
        // filters by both tid and country_id.
        CountrySharedPreferences.SAVE("51", activity);
        drawer(1);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The grid gets its adapter only once the categories have come in.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Food", "Fashion", "Electronics", "Travel"), rows(grid, R.id.title));

        // Index 2 is Electronics in the order checked above.
        tapRow(grid, 2);
        // The category opens the home screen filtered to Electronics in country 51, where the
        // service has two promotions.
        waitFor(() -> screen() instanceof HomeFragment && homeRows().getAdapter().getItemCount() == 2);
        assertEquals("Electronics", activity.getTitle().toString());
        assertEquals(Arrays.asList("Trade in your old TV for money off a new one.", "Camera with a second lens included."),
                rows(homeRows(), R.id.desc));

        // Offline, the categories come from the cache.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        drawer(1);
        RecyclerView cached = activity.findViewById(R.id.recyclerView);
        // There is no wait here, unlike the online case, so the cached categories must already be
        // on screen when drawer returns.
        assertEquals(Arrays.asList("Food", "Fashion", "Electronics", "Travel"), rows(cached, R.id.title));
    }
}
