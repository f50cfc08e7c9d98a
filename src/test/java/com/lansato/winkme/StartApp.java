/*
 * Reads the screen title, the country object the spinner has selected, and each home row's title
 * and description views, and prints them to standard output.
 */
package com.lansato.winkme;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.lansato.winkme.model.CountryVO;

import org.junit.Test;

/**
 * The README's start command: MainActivity under Robolectric against the stand-in service,
 * printing what the home screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void showHome() throws Exception {
        start();
        RecyclerView rows = homeRows();
        // Waits for the adapter to report at least one row, since reading the rows earlier would
        // print no rows.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        System.out.println("Screen: " + activity.getTitle());
        System.out.println("Country: " + ((CountryVO) ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItem()).getName());
        java.util.List<String> descriptions = rows(rows, R.id.desc);
        java.util.List<String> titles = rows(rows, R.id.title);
        // Descriptions are read at the same positions as titles, so that list needs at least as
        // many entries or get(i) throws.
        for (int i = 0; i < titles.size(); i++) {
            System.out.println("  " + titles.get(i) + ": " + descriptions.get(i));
        }
    }
}
