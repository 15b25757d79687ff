/*
 * Hosts a three-page swipe view and routes lifecycle, back-button and page-change events to its
 * fragments by fixed list index: profile at 0, main dashboard at 1, extended forecasts at 2.
 * onCreate sets up Fabric and inflates the pager layout, then builds the pages before hiding the
 * action bar. initialisePaging links the dashboard to the forecasts fragment through onIDsSet.
 * Each page change records lastPagePosition, which onBackPressed reads to decide where back goes.
 * The shared-preference flag "newImage" carries a profile-image change from the profile page to
 * the dashboard, and onResume checks connectivity, hides the keyboard and clears notifications 1
 * and 2.
 */
package co.evrirex.android.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import co.evrirex.android.R;
import co.evrirex.android.archived.OnboardingFragment;
import co.evrirex.android.fragment.ExtendedForecastsFragment;
import co.evrirex.android.fragment.MainSunshineActivityFragment;
import co.evrirex.android.fragment.ProfileFragment;
import co.evrirex.android.fragment.UserProfileOverlayFragment;
import co.evrirex.android.models.ExtendedForecastItem;
import co.evrirex.android.onboarding.OnboardingStepSixFragment;
import co.evrirex.android.utils.SPagerAdapter;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;



public class MainSunshineActivity extends ActionBarActivity
        implements MainSunshineActivityFragment.OnFragmentIDsSetListener
        ,ExtendedForecastsFragment.OnExtendedForecastReadyListener
        ,OnboardingStepSixFragment.OnOnboardingDoneListener
        ,OnboardingFragment.OnNightModeUpdate
        ,UserProfileOverlayFragment.OnProfileLoadedListener
{

    private SPagerAdapter mPagerAdapter;

    /**
     * Page fragments in pager order. Every cast in this class relies on index 0 being
     * ProfileFragment, 1 MainSunshineActivityFragment and 2 ExtendedForecastsFragment, as added by
     * initialisePaging.
     */
    List<Fragment> fragments = new Vector<Fragment>();

    /**
     * Default shared preferences plus one editor, both set in initialisePaging. The page listener
     * uses them to read and reset the "newImage" flag.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public final static String RAINSNOW_ALERT = "co.evrirex.android.SEND_RAINSNOW";
    public final static String DAILY_SUMMARY_ALERT = "co.evrirex.android.SEND_SUMMARY";
    public final static String LIKES_ALERT = "co.evrirex.android.SEND_LIKE";

    /**
     * Index of the last selected page. It starts at 1 to match the dashboard that initialisePaging
     * opens on.
     */
    private int lastPagePosition = 1;
    /**
     * Set true whenever an activity result arrives; in the shown code it is only logged in
     * onResume.
     */
    private boolean comingFromApp = false;

    @Override
    public void onOnboardingDone(Uri data) {

        // Tells the dashboard fragment to hide its onboarding view; the data Uri is not used.
        MainSunshineActivityFragment mainFrag = (MainSunshineActivityFragment) this.fragments.get(1);
        if (mainFrag != null) {
            mainFrag.hideOnboarding();
        } else {
            log("Frag error in main activity");
        }

    }



    @Override
    public void onNightModeUpdate(int nightMode) {

    }

    @Override
    public void onProfileLoaded(Uri data) {

    }

    @Override
    protected void onPause() {
        super.onPause();


        // Pairs with activateApp in onResume so Facebook app-event logging sees the activity leave
        // the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        log("TRANSITIONTRACE main activity on resume, comingFromApp=" + comingFromApp);

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline, so the toast shows both when there is no
        // network and when one exists but is not connecting.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if(!isConnected)
        {
            Toast.makeText(getApplicationContext(), "No network connection; data won't load.", Toast.LENGTH_LONG).show();
        }

        hideKeyboard();

        AppEventsLogger.activateApp(this);

        // Runs on every return to the foreground, so notifications with ids 1 and 2 never outlive
        // the user reopening this screen.
        cancelNotifications();
    }

    private void cancelNotifications()
    {

        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Only these two ids are removed; notifications posted under any other id stay.
        nMgr.cancel(2);
        nMgr.cancel(1);
    }

    @Override
    public void onBackPressed() {
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);

        // From profile (0) or forecasts (2), back returns to the dashboard. On the dashboard the
        // press is passed to the fragment's backPressed, and this method never calls
        // super.onBackPressed.
        if (lastPagePosition == 0)
        {
            pager.setCurrentItem(1);
        }
        else if (lastPagePosition == 2)
        {
            pager.setCurrentItem(1);
        }
        else {
            // Any exception from the cast or from the fragment is printed and swallowed, so the
            // press then has no effect.
            try {
                MainSunshineActivityFragment mainFrag = (MainSunshineActivityFragment) this.fragments.get(1);
                mainFrag.backPressed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        log("TRANSITIONTRACE main activity onactivityresult " + requestCode);

        // Runs for every request and result code alike. The dashboard is told via
        // setComingFromProfile before comingFromApp is set.
        MainSunshineActivityFragment mainFrag = (MainSunshineActivityFragment) this.fragments.get(1);

        if (mainFrag == null) {
            log("Frag error in main activity");
        }

        log("TRANSITIONTRACE main activity calling setComingFromProfile in Main Frag");
        mainFrag.setComingFromProfile();

        comingFromApp = true;
        super.onActivityResult(requestCode, resultCode, intent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Answers and Crashlytics are registered with Fabric before any layout work.
        Fabric.with(this, new Answers());
        Fabric.with(this, new Crashlytics());

        super.setContentView(R.layout.view_pager_layout);

        // Must follow setContentView because paging looks up R.id.viewpager in the inflated
        // layout.
        this.initialisePaging();

        getSupportActionBar().hide();
        FacebookSdk.sdkInitialize(getApplicationContext());

    }

    /**
     * Only logs; the forecast list and name are ignored here.
     */
    public void onExtendedForecastReady(ArrayList<ExtendedForecastItem> extendedForecastItems, String pretty_name) {
        log("activity runs forecast created");
    }

    /**
     * Hands the forecasts fragment (index 2) to the dashboard. The fragment argument is ignored
     * and the list entry is used instead.
     */
    public void onIDsSet(Fragment fragment) {
        MainSunshineActivityFragment mainFrag = (MainSunshineActivityFragment) this.fragments.get(1);
        if (mainFrag != null) {
            mainFrag.setExtendedForecastsFragment(this.fragments.get(2));

        } else {
            log("Frag error in main activity");
        }

    }



    private void initialisePaging()
    {
        // Insertion order fixes both the page order and the indices used everywhere in this class.
        this.fragments.add(Fragment.instantiate(this, ProfileFragment.class.getName()));
        this.fragments.add(Fragment.instantiate(this, MainSunshineActivityFragment.class.getName()));
        this.fragments.add(Fragment.instantiate(this, ExtendedForecastsFragment.class.getName()));


        this.mPagerAdapter = new SPagerAdapter(super.getSupportFragmentManager(), this.fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);


        pager.setAdapter(this.mPagerAdapter);
        // Opens on the dashboard, matching the initial lastPagePosition of 1.
        pager.setCurrentItem(1);

        // Links the dashboard to the forecasts fragment right after the adapter is attached.
        onIDsSet(this.fragments.get(2));


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos)
            {
                hideKeyboard();

                // Profile page: refreshes the user info and clears the newImage flag on entry.
                if (pos == 0)
                {
                    log("main activity (actual) page selected, pos" + pos + ", previous was " + lastPagePosition);
                    ProfileFragment profileFragment = (ProfileFragment) MainSunshineActivity.this.fragments.get(0);
                    profileFragment.updateUserInfo();

                    editor.putBoolean("newImage", false);
                    editor.commit();

                    lastPagePosition = 0;
                }

                if (pos == 1)
                {
                    MainSunshineActivityFragment mainFrag = (MainSunshineActivityFragment) MainSunshineActivity.this.fragments.get(1);

                        // Runs only when arriving from the profile page. If newImage is true, the
                        // profile's name and image Uri are pushed to the dashboard, and the flag
                        // is then cleared. For example, 0 → 1 with newImage true calls
                        // updateUserWithId, while 2 → 1 skips this block.
                        if (lastPagePosition == 0)
                        {
                           log("updating user profile data");

                            ProfileFragment profileFragment = (ProfileFragment) MainSunshineActivity.this.fragments.get(0);
                            String newUserName = profileFragment.getUserName();
                            String newUserImage = profileFragment.getProfileImageUri();

                            if (prefs.getBoolean("newImage", false))
                            {
                                mainFrag.updateUserWithId(newUserName, newUserImage);
                            }

                            editor.putBoolean("newImage", false);
                            editor.commit();

                        }

                    // The dashboard refreshes on every arrival at page 1. A failure is printed and
                    // ignored, so lastPagePosition still becomes 1.
                    try
                    {
                        mainFrag.refreshCurrentDashboard();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                        log("main activity (actual) page selected, pos" + pos + ", prev was " + lastPagePosition);
                        lastPagePosition = 1;

                }

                if (pos == 2)
                {
                    log("main activity (actual) page selected, pos" + pos + ", prev was " + lastPagePosition);

                    MainSunshineActivityFragment mainFrag = (MainSunshineActivityFragment) MainSunshineActivity.this.fragments.get(1);
                    // On the forecasts page, the dashboard is asked to update the extended
                    // forecasts locally.
                    if (mainFrag != null) {

                        mainFrag.updateExtendedForecastsLocally();

                    } else {
                        log("Frag error in main activity");
                    }

                    lastPagePosition = 2;
                }

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            public void onPageScrollStateChanged(int state)
            {

            }
        });

    }

    /**
     * Called on resume and on every page change. Flag 0 asks the input method manager to hide the
     * soft keyboard for that window.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void log(String log)
    {
        // All logging goes to standard output.
        System.out.println(log);
    }

}
