/*
 * Robolectric tests of the parts that need no account: the About Us fragment and its link intents,
 * the analytics values set when the app starts, and the crash handler installed by AppController.
 * They also cover the FileUtil, AppPreferences, read-state and country helpers. Results are
 * checked in views, started intents, FlurryAgent's public fields, files and preferences.
 */
package com.lansato.winkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lansato.winkme.app.AppController;
import com.lansato.winkme.fragment.AboutUsFragment;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.FileUtil;
import com.lansato.winkme.util.sharedpref.AppPreferences;
import com.lansato.winkme.util.sharedpref.CountrySharedPreferences;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

/** About Us, analytics, crash files and the helpers. */
public class AboutAndHelpersTest extends AppTest {

    @Test
    public void aboutUsShowsTheVersionAndOpensTheLinks() {
        start();
        // Drawer position 4 opens About Us.
        drawer(4);
        assertTrue(screen() instanceof AboutUsFragment);
        assertEquals("About Us", activity.getTitle().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        activity.findViewById(R.id.contact_web).performClick();
        // Each link button starts an activity, and getNextStartedActivity pops them in order, so
        // the website intent has to be checked before the next click.
        assertEquals(Uri.parse("http://www.promo-app.example/"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.contact_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/ExamplePromoApp/"), facebook.getData());
    }

    @Test
    public void analyticsReportTheLoggedInUserOnly() throws Exception {
        // userId is cleared first because FlurryAgent's fields are static and keep values from
        // earlier tests. pageViews is compared against its earlier value for the same reason.
        FlurryAgent.userId = null;
        int pageViews = FlurryAgent.pageViews;
        start();
        // A guest start reports no user id but still counts a page view.
        assertNull(FlurryAgent.userId);
        assertTrue(FlurryAgent.pageViews > pageViews);

        login("sara", "secret1");
        start();
        assertEquals("9", FlurryAgent.userId);
        // After login, the stored birth date 1990-05-17 gives an age of the current year minus
        // 1990.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, FlurryAgent.age);
        assertEquals(0, FlurryAgent.gender);

        UserVO userVO = UserSharedPreferences.GET(activity);
        userVO.setGender("1");
        userVO.setDateOfBirth("17/05/1990");
        UserSharedPreferences.SAVE(userVO, activity);
        start();
        // A birth date in day/month/year form is reported as age 0, and gender "1" is reported as
        // 1.
        assertEquals(0, FlurryAgent.age);
        assertEquals(1, FlurryAgent.gender);
    }

    @Test
    public void uncaughtExceptionWritesACrashFileThenRunsThePreviousHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        // The capturing handler is installed before AppController.onCreate, so the app's handler
        // takes it as the previous one and passes the throwable on after writing the file.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed[0] = throwable);
        ((AppController) RuntimeEnvironment.getApplication()).onCreate();
        Throwable crash = new IllegalStateException("crash for the file");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        // The original handler is restored at once so later tests see it again.
        Thread.setDefaultUncaughtExceptionHandler(before);

        assertSame(crash, handed[0]);
        File[] files = new File(Environment.getExternalStorageDirectory(), "com.lansato.winkme.crashes").listFiles();
        assertEquals(1, files.length);
        String text = FileUtil.readJsonFile(files[0].getParent(), files[0].getName());
        assertTrue(text.contains("\nAndroid Version = "));
        // The header ends with the version code line and a blank line, and the exception's own
        // text begins the trace.
        assertTrue(text.contains("\nVersion Code = 1\n\njava.lang.IllegalStateException: crash for the file"));
    }

    @Test
    public void fileHelpers() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/json";
        assertFalse(FileUtil.isDirectoryExist(dir));
        FileUtil.createDirectory(dir);
        assertTrue(FileUtil.isDirectoryExist(dir));
        // A missing file reads as an empty string, not an error.
        assertEquals("", FileUtil.readJsonFile(dir, "missing.json"));
        FileUtil.writeJsonFile(dir, "data.json", "[1,\n2]");
        assertTrue(FileUtil.isFileExist(dir, "data.json"));
        String sep = System.getProperty("line.separator");
        // Every line read gets a line separator appended, the last one included, so "[1,\n2]"
        // comes back as "[1," sep "2]" sep.
        assertEquals("[1," + sep + "2]" + sep, FileUtil.readJsonFile(dir, "data.json"));
        assertEquals("png", FileUtil.getFileExtention("http://host.example/a.b.png"));
        // The extension is whatever follows the last dot, so a.b.png gives png; with no dot, the
        // whole input is returned.
        assertEquals("noDot", FileUtil.getFileExtention("noDot"));
    }

    @Test
    public void preferencesAndReadState() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // The language is en until one is saved.
        assertEquals("en", AppPreferences.getLang(RuntimeEnvironment.getApplication()));
        AppPreferences.saveLang(RuntimeEnvironment.getApplication(), "ar");
        assertFalse(AdvertisementVO.isAdvertisementRead("7", preferences));
        AdvertisementVO.saveAdvertisementStatus(preferences, "7", "TRUE");
        assertTrue(AdvertisementVO.isAdvertisementRead("7", preferences));
        AdvertisementVO.saveAdvertisementStatus(preferences, "8", "yes");
        // The status TRUE reads as read, while yes does not.
        assertFalse(AdvertisementVO.isAdvertisementRead("8", preferences));
        preferences.clearData();
        assertFalse(AdvertisementVO.isAdvertisementRead("7", preferences));
        // clearData drops the read flags but keeps the saved language.
        assertEquals("ar", AppPreferences.getLang(RuntimeEnvironment.getApplication()));

        // The country is 50 until one is saved, the same value a new registration stores.
        assertEquals("50", CountrySharedPreferences.GET(RuntimeEnvironment.getApplication()));
        CountrySharedPreferences.SAVE("52", RuntimeEnvironment.getApplication());
        assertEquals("52", CountrySharedPreferences.GET(RuntimeEnvironment.getApplication()));
    }
}
