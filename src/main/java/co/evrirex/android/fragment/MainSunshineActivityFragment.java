/*
 * Drives the dashboard page. Four buttons open the other screens for a result, and only a
 * Locations result changes the location fields, either directly or after a Places lookup by id.
 * refreshCurrentDashboard then reads that location's cached display from SunshineDatabase and
 * rebuilds one overlay fragment for each nearby report on the map frame.
 * updateExtendedForecastsLocally sends the cached days to the forecast page given through
 * setExtendedForecastsFragment. A broadcast receiver, registered only between onResume and
 * onPause, turns a chosen feeling into a confirmation popup.
 */
package co.evrirex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.activity.ActivityActivity;
import co.evrirex.android.activity.LeaderboardActivity;
import co.evrirex.android.activity.LocationsActivity;
import co.evrirex.android.activity.NewSettingsActivity;
import co.evrirex.android.models.ExtendedForecastItem;
import co.evrirex.android.models.UserReport;
import co.evrirex.android.onboarding.OnboardingStepFiveFragment;
import co.evrirex.android.utils.ImageUtils;
import co.evrirex.android.utils.SunshineDatabase;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dashboard: the cached weather of the picked location, the reporters' faces around it on the
 * map, "how does it feel" reporting, and the buttons to the other screens. Page 1 of
 * MainSunshineActivity's pager.
 */
public class MainSunshineActivityFragment extends Fragment {

    /**
     * The request code tells onActivityResult which screen answered; only REQUEST_CODE_LOCATIONS
     * results are acted on, and the other three come back and are ignored.
     */
    private static final int REQUEST_CODE_LOCATIONS = 1;
    private static final int REQUEST_CODE_ACTIVITY = 2;
    private static final int REQUEST_CODE_LEADERBOARD = 3;
    private static final int REQUEST_CODE_SETTINGS = 4;

    /**
     * Half the side of the box around the location whose reports are shown; the map view spans it.
     */
    private static final double REPORT_RADIUS = 0.05;
    /**
     * Tag of the confirmation popup, so backPressed can find and remove it.
     */
    private static final String FEELS_LIKE_TAG = "FeelsLike";
    /**
     * Comfort levels 0 to 5 in the order of the "action" extras HowDoesItFeelFragment sends.
     */
    private static final List<String> FEELINGS = Arrays.asList("freezing", "cold", "cool", "pleasant", "warm", "hot");

    public interface OnFragmentIDsSetListener {
        void onIDsSet(Fragment fragment);
    }

    SharedPreferences prefs;
    private GoogleApiClient mGoogleApiClient;
    /**
     * While null, updateExtendedForecastsLocally does nothing. When set, it is cast to
     * ExtendedForecastsFragment there, so it must be of that type.
     */
    private Fragment extendedForecastsFragment;
    /**
     * The overlay fragments now on the map. showReportFaces removes each of them before adding the
     * new set, so repeated refreshes do not pile up faces.
     */
    private final List<Fragment> faces = new ArrayList<>();
    /**
     * A one-shot flag: setComingFromProfile raises it, and the next onResume clears it and
     * refreshes the dashboard once.
     */
    private boolean comingFromProfile = false;

    /**
     * The dashboard's location; null until one is picked on the Locations screen.
     */
    private String placeName;
    /**
     * These are meaningful only once placeName is non-null, and both readers check placeName
     * first.
     */
    private double latitude, longitude;

    private TextView textLocation, textTemperature, textTagline, textOverview;

    private final BroadcastReceiver feelsLikeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is mapped to its position in FEELINGS, so "cool" gives 2; a
            // missing or unknown action gives -1, which is passed on as it is.
            int level = FEELINGS.indexOf(intent.getStringExtra("action"));
            // replace removes any popup already in the container, so at most one confirmation
            // shows even when feelings arrive quickly.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layoutFeelsLikeConfirmationContainer, FeelsLikeConfirmationPopup.newInstance(level), FEELS_LIKE_TAG)
                    .commit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only the Places geo data API is added. The client is connected in onStart and
        // disconnected in onStop, and the placeId lookup in onActivityResult is issued through it.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_sunshine, container, false);
        textLocation = (TextView) v.findViewById(R.id.textDashboardLocation);
        textTemperature = (TextView) v.findViewById(R.id.textDashboardTemperature);
        textTagline = (TextView) v.findViewById(R.id.textDashboardTagline);
        textOverview = (TextView) v.findViewById(R.id.textDashboardOverview);
        openForResult(v, R.id.buttonDashboardLocations, LocationsActivity.class, REQUEST_CODE_LOCATIONS);
        openForResult(v, R.id.buttonDashboardActivity, ActivityActivity.class, REQUEST_CODE_ACTIVITY);
        openForResult(v, R.id.buttonDashboardLeaderboard, LeaderboardActivity.class, REQUEST_CODE_LEADERBOARD);
        openForResult(v, R.id.buttonDashboardSettings, NewSettingsActivity.class, REQUEST_CODE_SETTINGS);
        return v;
    }

    private void openForResult(View v, int buttonId, final Class<? extends Activity> screen, final int requestCode) {
        v.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is started through the fragment, so its result comes back to this
                // fragment's onActivityResult with the same request code.
                startActivityForResult(new Intent(getContext(), screen), requestCode);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null state means a fresh start. After re-creation the child fragment manager restores
        // these children itself, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            // The feelings fragment finds its views through its container, so it is added into
            // the report fragment's layout once that is in place.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layoutSubmitReportContainer, new SubmitReportActivityFragment())
                    .commitNow();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layoutHowDoesItFeelContainer, new HowDoesItFeelFragment())
                    .commit();
            // Onboarding shows on every launch until its last step is finished.
            if (!prefs.getBoolean("onboardingDone", false)) {
                // The container is made visible before the step is added into it; hideOnboarding
                // reverses both.
                getView().findViewById(R.id.fragmentOnboardingLayout).setVisibility(View.VISIBLE);
                // The "Onboarding" tag is how hideOnboarding later finds this fragment to remove
                // it.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragmentOnboardingLayout, OnboardingStepFiveFragment.newInstance("Onboarding", ""), "Onboarding")
                        .commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the activity only while this page is resumed, and onPause
        // unregisters it. A feeling sent while the page is paused therefore shows no popup.
        IntentFilter filter = new IntentFilter("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
        // From Android 14 a receiver registered at run time must say whether other apps may reach
        // it; the broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(feelsLikeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(feelsLikeReceiver, filter);
        }
        // The flag is cleared before the refresh, so each setComingFromProfile call leads to
        // exactly one refresh.
        if (comingFromProfile) {
            comingFromProfile = false;
            refreshCurrentDashboard();
        }
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(feelsLikeReceiver);
        super.onPause();
    }

    /**
     * The Locations screen returns either a saved location (placeName, latitude, longitude) or
     * only the placeId of a search result, which is looked up here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the other three screens, cancelled results and results without data stop
        // here.
        if (requestCode != REQUEST_CODE_LOCATIONS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A saved location already carries its coordinates, so no lookup is needed, and a missing
        // coordinate reads as 0. Only the fields change here; the new place appears on the next
        // refreshCurrentDashboard call.
        if (data.hasExtra("placeName")) {
            setLocation(data.getStringExtra("placeName"), data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        } else if (data.hasExtra("placeId")) {
            Places.GeoDataApi.getPlaceById(mGoogleApiClient, data.getStringExtra("placeId"))
                    .setResultCallback(new ResultCallback<PlaceBuffer>() {
                        @Override
                        public void onResult(PlaceBuffer places) {
                            // When the lookup fails, the previous location stays. On success, the
                            // first place in the buffer is taken as the match.
                            if (places.getStatus().isSuccess()) {
                                Place place = places.get(0);
                                setLocation(place.getName().toString(), place.getLatLng().latitude, place.getLatLng().longitude);
                                refreshCurrentDashboard();
                            }
                            // The buffer is released on both paths, after the name and coordinates
                            // have been copied into the fields.
                            places.release();
                        }
                    });
        }
    }

    /**
     * All three are set together. A non-null placeName is what the refresh and forecast methods
     * treat as a usable location.
     */
    private void setLocation(String name, double lat, double lng) {
        placeName = name;
        latitude = lat;
        longitude = lng;
    }

    public void setComingFromProfile() {
        comingFromProfile = true;
    }

    public void setExtendedForecastsFragment(Fragment fragment) {
        extendedForecastsFragment = fragment;
    }

    public void hideOnboarding() {
        // The flag is stored first, so onActivityCreated does not add the onboarding step again on
        // later launches.
        prefs.edit().putBoolean("onboardingDone", true).commit();
        getView().findViewById(R.id.fragmentOnboardingLayout).setVisibility(View.GONE);
        // The result is null when the step was never added or is already removed, and then the
        // removal is skipped.
        Fragment onboarding = getChildFragmentManager().findFragmentByTag("Onboarding");
        if (onboarding != null) {
            getChildFragmentManager().beginTransaction().remove(onboarding).commit();
        }
    }

    /**
     * Closes the profile popup or the feels-like confirmation when one is open; otherwise leaves
     * the app.
     */
    public void backPressed() {
        FragmentManager activityFragments = getActivity().getSupportFragmentManager();
        Fragment feelsLike = getChildFragmentManager().findFragmentByTag(FEELS_LIKE_TAG);
        // The activity's back stack is checked before the popup. When both are present, one press
        // pops the back stack and a second press removes the popup.
        if (activityFragments.getBackStackEntryCount() > 0) {
            activityFragments.popBackStack();
        } else if (feelsLike != null) {
            getChildFragmentManager().beginTransaction().remove(feelsLike).commit();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Keeps the profile's name and picture where the other screens read them.
     */
    public void updateUserWithId(String name, String image) {
        // Both keys go in one commit. They are the same keys that ProfileFragment.updateUserInfo
        // reads back.
        prefs.edit().putString("displayName", name).putString("pictureURL", image).commit();
    }

    /**
     * Shows the location's cached dashboard display (the earliest forecast hour) and a face for
     * each cached recent report around it.
     */
    public void refreshCurrentDashboard() {
        // Without a picked location, nothing is shown or cleared, so before the first Locations
        // result the views keep their layout text.
        if (placeName == null) {
            return;
        }
        // A database helper is opened for this call and closed at the end. The display cursor is
        // closed before showReportFaces runs its reports query on the same connection.
        SunshineDatabase db = new SunshineDatabase(getContext());
        db.open();
        Cursor displays = db.fetchGeoDashboardDisplays(latitude, longitude);
        // moveToFirst is false for a location with no cached display; then the three texts are
        // emptied while the name still shows. Columns 1, 5 and 17 are read by position, so they
        // depend on the column order of the displays query.
        boolean cached = displays.moveToFirst();
        textLocation.setText(placeName);
        textTemperature.setText(cached ? LocationsActivity.getTemperatureDisplay(prefs, displays.getDouble(1)) : "");
        textTagline.setText(cached ? displays.getString(5) : "");
        textOverview.setText(cached ? displays.getString(17) : "");
        displays.close();
        // The faces are rebuilt even when no display is cached.
        showReportFaces(db);
        db.close();
    }

    /**
     * Each face gets a container of its own over the map view, since the overlay finds its views
     * through its container. A report's offset from the location places it on the map.
     */
    private void showReportFaces(SunshineDatabase db) {
        FragmentManager fm = getChildFragmentManager();
        // commitNow removes each old face right away, before map.removeAllViews drops its
        // container view.
        for (Fragment face : faces) {
            fm.beginTransaction().remove(face).commitNow();
        }
        faces.clear();
        FrameLayout map = (FrameLayout) getView().findViewById(R.id.mapview);
        map.removeAllViews();

        // The box extends REPORT_RADIUS on each side of the location, so at latitude 40.0 the
        // query covers 39.95 to 40.05.
        Cursor reports = db.fetchGeoRecentReports(latitude - REPORT_RADIUS, latitude + REPORT_RADIUS,
                longitude - REPORT_RADIUS, longitude + REPORT_RADIUS);
        while (reports.moveToNext()) {
            // Column 10 is not read, and column 12 is the picture blob read just below. Column 15
            // holds the liked user ids joined by commas; TextUtils.split turns it into a list, and
            // an empty string gives an empty list.
            UserReport report = new UserReport(reports.getString(1), reports.getDouble(2), reports.getDouble(3),
                    reports.getString(4), reports.getString(5), reports.getString(6), reports.getString(7),
                    reports.getInt(8), reports.getString(9), reports.getString(11), reports.getString(13),
                    reports.getString(14), new ArrayList<>(Arrays.asList(TextUtils.split(reports.getString(15), ","))));
            byte[] picture = reports.getBlob(12);
            // The offset is scaled so the box edges meet the frame edges, with north at the top.
            // For a 400 by 400 frame, a report 0.025 east and 0.025 north lands at x = 200*(1+0.5)
            // = 300 and y = 200*(1-0.5) = 100. Before layout the frame size is 0, and every face
            // lands at 0,0.
            int x = (int) (map.getWidth() / 2 * (1 + (report.getLongitude() - longitude) / REPORT_RADIUS));
            int y = (int) (map.getHeight() / 2 * (1 - (report.getLatitude() - latitude) / REPORT_RADIUS));

            FrameLayout container = new FrameLayout(getContext());
            // generateViewId gives each container an id that is unique in the view tree, which the
            // add transaction below needs in order to find it.
            container.setId(View.generateViewId());
            map.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A report without a stored picture passes null, and getCircleCroppedBitmap draws the
            // plain grey circle for it. The 8 and 3 are the border width and the margin in pixels.
            UserProfileOverlayFragment face = UserProfileOverlayFragment.newInstance(x, y,
                    ImageUtils.getCircleCroppedBitmap(picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length), 8, 3),
                    report);
            // commitNow attaches the face at once, so it is on screen and listed in faces before
            // the next row is read.
            fm.beginTransaction().add(container.getId(), face).commitNow();
            faces.add(face);
        }
        reports.close();
    }

    /**
     * Hands the location's cached extended forecasts to the extended forecasts page.
     */
    public void updateExtendedForecastsLocally() {
        // Both a location and the forecast page must be set; otherwise the call does nothing.
        if (placeName == null || extendedForecastsFragment == null) {
            return;
        }
        SunshineDatabase db = new SunshineDatabase(getContext());
        db.open();
        Cursor days = db.fetchGeoExtendedForecasts(latitude, longitude);
        ArrayList<ExtendedForecastItem> forecasts = new ArrayList<>();
        // Days are added in cursor order, and columns 1 to 6 are read by position.
        while (days.moveToNext()) {
            forecasts.add(new ExtendedForecastItem(days.getString(1), days.getString(2), days.getString(3),
                    days.getString(4), days.getDouble(5), days.getDouble(6)));
        }
        days.close();
        db.close();
        ((ExtendedForecastsFragment) extendedForecastsFragment).updateExtendedForecasts(forecasts, placeName);
    }
}
