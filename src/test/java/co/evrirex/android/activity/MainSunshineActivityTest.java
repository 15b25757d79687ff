/*
 * Robolectric tests for the three-page main screen: profile on page 0, dashboard on page 1 and
 * extended forecast on page 2. Before each test, onboarding is marked done and the database is
 * seeded with one cached dashboard, two forecast days and a nearby report, all at the Toronto
 * coordinates, so picking Toronto shows cached data. The helpers open a screen from a dashboard
 * button and deliver its result with the pause, stop, restart, result and resume sequence a device
 * goes through. The tests cover location picking, units, paging and back, the profile page,
 * onboarding, the feels-like popup, map faces and the archived onboarding fragment.
 */
package co.evrirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;
import co.evrirex.android.R;
import co.evrirex.android.archived.OnboardingFragment;
import co.evrirex.android.fragment.FeelsLikeConfirmationPopup;
import co.evrirex.android.models.DashboardDisplay;
import co.evrirex.android.models.ExtendedForecastItem;
import co.evrirex.android.models.UserReport;
import co.evrirex.android.utils.SunshineDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainSunshineActivityTest {

    /**
     * The cached data is keyed to these coordinates, and pickToronto hands them back, so the
     * picked place finds the cache.
     */
    private static final double LAT = 43.653226, LNG = -79.383184;

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainSunshineActivity> controller;
    private MainSunshineActivity activity;

    @Before
    public void cacheTorontoAndSkipOnboarding() {
        prefs.edit().putBoolean("onboardingDone", true).commit();
        SunshineDatabase db = new SunshineDatabase(RuntimeEnvironment.getApplication()).open();
        // The first argument, 50, is what the dashboard shows as 50° in Fahrenheit and as 10° in
        // Celsius.
        DashboardDisplay display = new DashboardDisplay(50, 0);
        display.setTagline("Bright and mild");
        display.setWeatherOverview("Clear all day");
        display.setLatitudeRegion(LAT);
        display.setLongitudeRegion(LNG);
        display.setTimestamp(System.currentTimeMillis());
        db.addDashboardDisplayArrayList(new ArrayList<>(Collections.singletonList(display)));
        db.addExtendedForecastArrayList(new ArrayList<>(Arrays.asList(
                new ExtendedForecastItem("Mon", "40-55", "Sunny", "0", LAT, LNG),
                new ExtendedForecastItem("Tue", "38-50", "Rain", "3", LAT, LNG))));
        // Robin's report from user-7 sits 0.01° north and 0.01° west of the cached point.
        db.addRecentReportArrayList(new ArrayList<>(Collections.singletonList(new UserReport("r1", LAT + 0.01, LNG - 0.01,
                "feels", "cold", "Robin", "", 2, "2026-12-17T10:00", "", "user-7", "chilly", new ArrayList<String>()))));
        db.close();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainSunshineActivity.class).setup();
        activity = controller.get();
        // Idling runs work posted during setup before any test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen behind a dashboard button and hands its result back, as the device does. */
    private Intent openAndReturn(int button, Class<? extends Activity> screen, Intent result) {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The caller is stopped while the other screen is in front and restarted before the result
        // arrives. The idle after resume lets the dashboard apply the result.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private void pickToronto() {
        openAndReturn(R.id.buttonDashboardLocations, LocationsActivity.class, new Intent()
                .putExtra("placeName", "Toronto").putExtra("latitude", LAT).putExtra("longitude", LNG));
    }

    @Test
    public void startsOnTheDashboardWithoutActionBarAndWarnsWhenOffline() {
        // With no active network, startup shows the offline toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        start();
        // The screen opens on page 1, the dashboard.
        assertEquals(1, pager().getCurrentItem());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("No network connection; data won't load.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedLocationShowsItsCachedDashboardInTheUnitChosenInSettings() {
        start();
        pickToronto();
        assertEquals("Toronto", text(R.id.textDashboardLocation));
        assertEquals("50°", text(R.id.textDashboardTemperature));
        assertEquals("Bright and mild", text(R.id.textDashboardTagline));
        assertEquals("Clear all day", text(R.id.textDashboardOverview));

        activity.findViewById(R.id.buttonDashboardSettings).performClick();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        NewSettingsActivity settings = Robolectric.buildActivity(NewSettingsActivity.class, settingsIntent).setup().get();
        // Tapping Celsius on a real settings screen changes the shared unit preference. The
        // dashboard rereads it when the settings result arrives and turns 50 °F into 10°.
        settings.findViewById(R.id.buttonTempC).performClick();
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals("10°", text(R.id.textDashboardTemperature));
    }

    @Test
    public void searchResultIsResolvedByItsPlaceId() {
        start();
        // Only a place id comes back, and the dashboard must resolve place-toronto to Toronto's
        // name and the cached temperature.
        openAndReturn(R.id.buttonDashboardLocations, LocationsActivity.class, new Intent().putExtra("placeId", "place-toronto"));
        assertEquals("Toronto", text(R.id.textDashboardLocation));
        assertEquals("50°", text(R.id.textDashboardTemperature));
    }

    @Test
    public void extendedPageListsTheLocationsCachedDaysAndItsBackButtonReturns() {
        start();
        pickToronto();
        pager().setCurrentItem(2);
        RecyclerView days = (RecyclerView) activity.findViewById(R.id.recyclerForExtendedForecasts);
        // The list is laid out by hand so both day rows are bound.
        days.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 480, 800);
        assertEquals(2, days.getAdapter().getItemCount());
        View tuesday = days.getChildAt(1);
        assertEquals("Tue", ((TextView) tuesday.findViewById(R.id.textExtendedItemWeekdayName)).getText().toString());
        // Tuesday's Rain condition sets the rainy drawable as the icon view's background.
        assertEquals(R.drawable.dashboard_rainy2, shadowOf(tuesday.findViewById(R.id.imageExtendedItemWeatherIcon).getBackground()).getCreatedFromResId());
        assertEquals("Toronto", text(R.id.textExtendedLocation));

        activity.findViewById(R.id.extendedButtonBack).performClick();
        // The back button on page 2 returns to the dashboard page.
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void profilePageHandsAPickedPictureAndEditedNameToTheDashboard() {
        prefs.edit().putString("displayName", "Sam").commit();
        start();
        pager().setCurrentItem(0);
        EditText name = (EditText) activity.findViewById(R.id.editProfileName);
        assertEquals("Sam", name.getText().toString());

        activity.findViewById(R.id.buttonProfileChangePicture).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = Uri.parse("content://pictures/7");
        // An empty stream is registered for the picked content URI, so opening it succeeds.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[0]));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        // Receiving a picture sets the newImage flag.
        assertTrue(prefs.getBoolean("newImage", false));
        name.setText("Samantha");

        pager().setCurrentItem(1);
        // Moving to the dashboard saves the edited name and the picture URI to preferences.
        assertEquals("Samantha", prefs.getString("displayName", ""));
        assertEquals("content://pictures/7", prefs.getString("pictureURL", ""));
    }

    @Test
    public void backReturnsToTheDashboardFromEitherSideAndLeavesFromIt() {
        start();
        pager().setCurrentItem(2);
        // Back from page 2 or page 0 returns to page 1. Only back on page 1 finishes.
        activity.onBackPressed();
        assertEquals(1, pager().getCurrentItem());
        pager().setCurrentItem(0);
        activity.onBackPressed();
        assertEquals(1, pager().getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchOnboardingRunsStepFiveToSixUntilDone() {
        // With the flag removed, this start counts as a first launch.
        prefs.edit().remove("onboardingDone").commit();
        start();
        View onboarding = activity.findViewById(R.id.fragmentOnboardingLayout);
        assertEquals(View.VISIBLE, onboarding.getVisibility());
        activity.findViewById(R.id.layoutOnboardingStepFive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping step five removes its layout and moves on to step six.
        assertNull(activity.findViewById(R.id.layoutOnboardingStepFive));
        activity.findViewById(R.id.buttonOnboardingGoodToGo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, onboarding.getVisibility());

        // A new activity after destroy reads the onboardingDone flag the finished flow saved, so
        // the overlay stays hidden and step five is never added.
        controller.pause().stop().destroy();
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentOnboardingLayout).getVisibility());
        assertNull(activity.findViewById(R.id.frameOnboardingLayoutStepFive));
    }

    @Test
    public void feelingColdHighlightsTheButtonAndConfirmsWithTheColdImageUntilBack() {
        start();
        View cold = activity.findViewById(R.id.buttonFeelsCold);
        cold.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selected background resource marks the chosen feeling on the button.
        assertEquals(R.drawable.submit_report_background_selected, shadowOf(cold.getBackground()).getCreatedFromResId());
        ImageView image = (ImageView) activity.findViewById(R.id.imagePopupFeelsLikeCondition);
        assertEquals(R.drawable.how_does_it_feel_cold, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Back closes the popup first instead of leaving the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.imagePopupFeelsLikeCondition));
        assertFalse(activity.isFinishing());
    }

    private static Rect onScreen(View view) {
        // Converts a view's on-screen position into a rectangle for the placement checks.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nearbyReportsShowFacesInsideTheMapThatEachOpenTheirOwnUsersProfile() throws Exception {
        // user-7 and user-8 match the two reports' user ids. Their server statuses, breezy and
        // snowy, differ from the reports' chilly and icy.
        BackendServer backend = TestBackend.start("user-7\tRobin\tbreezy\t3aa7e0\t5\t3\tnone\n"
                + "user-8\tOmar\tsnowy\tf2b134\t5\t3\tnone\n", "me");
        SunshineDatabase db = new SunshineDatabase(RuntimeEnvironment.getApplication()).open();
        // A second report, 0.03° south and 0.01° east of the cached point.
        db.addRecentReportArrayList(new ArrayList<>(Collections.singletonList(new UserReport("r2", LAT - 0.03, LNG + 0.01,
                "feels", "cold", "Omar", "", 2, "2026-12-17T10:00", "", "user-8", "icy", new ArrayList<String>()))));
        db.close();
        start();
        pickToronto();
        // Real text measuring: each button's word stays on one line.
        for (int id : new int[] {R.id.buttonDashboardLocations, R.id.buttonDashboardActivity,
                R.id.buttonDashboardLeaderboard, R.id.buttonDashboardSettings}) {
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
        }
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapview);
        Rect shown = onScreen(map);
        // The map must sit between the weather block above and the report controls below.
        assertTrue(shown.top >= onScreen(activity.findViewById(R.id.layoutDashboardWeather)).bottom);
        assertTrue(shown.bottom <= onScreen(activity.findViewById(R.id.layoutSubmitReportContainer)).top);
        // One map child per report, Robin's first and Omar's second.
        assertEquals(2, map.getChildCount());

        // The reports say "chilly" and "icy"; the popup ends on each user's status from the server.
        String[] shownByServer = {"Robin Breezy", "Omar Snowy"};
        for (int i = 0; i < 2; i++) {
            ImageView face = (ImageView) map.getChildAt(i).findViewById(R.id.imageProfileFaceOverlay);
            assertNotNull(face.getDrawable());
            Rect at = onScreen(face);
            assertTrue(shown.contains(at.centerX(), at.centerY()));
            face.performClick();
            String expected = shownByServer[i];
            TestBackend.waitFor(() -> activity.findViewById(R.id.textPopupUserStatus) != null
                    && expected.equals(text(R.id.textPopupUserName) + " " + text(R.id.textPopupUserStatus)));
            // Tapping the popup's inner container closes it and removes its views.
            activity.findViewById(R.id.layoutProfilePopupInternalContainer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.findViewById(R.id.textPopupUserName));
        }
        backend.stop();
    }

    @Test
    public void archivedOnboardingPaintsNightModeStoresATypedNameRefusesOneLetterAndOpensNotificationSettings() {
        // A colour saved under colorTo becomes step one's background.
        prefs.edit().putInt("colorTo", 0xFF102030).commit();
        start();
        // The fragment is committed at once, so its views can be found on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OnboardingFragment()).commitNow();
        assertEquals(0xFF102030, ((ColorDrawable) activity.findViewById(R.id.layoutOnboardingStepOne).getBackground()).getColor());
        EditText name = (EditText) activity.findViewById(R.id.editOnboardingName);
        View steps = activity.findViewById(R.id.fragmentOnboardingInternalLayout);
        // A one-letter name keeps step one showing and step two hidden.
        name.setText("J");
        steps.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutOnboardingStepOne).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutOnboardingStepTwo).getVisibility());

        // Two letters advance to step two, store the name as displayName and greet with it.
        name.setText("Jo");
        steps.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutOnboardingStepTwo).getVisibility());
        assertEquals("Jo", prefs.getString("displayName", ""));
        assertTrue(text(R.id.textOnboardingNiceToMeetYou).startsWith("Jo, nice to meet you"));

        // The activate button opens NotificationSettingsActivity.
        activity.findViewById(R.id.buttonOnboardingActivateNotifications).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
