/*
 * Robolectric tests for the saved-locations screen. They cover its home, work and favourite rows
 * with placeholders, swipe deletion, place search as you type, and the results it hands back.
 * Small helpers write locations to the app database and count them there. Search runs on
 * AsyncTasks, so the helpers wait on AsyncTask's serial executor and then idle the main looper;
 * other tests in the package reuse those helpers. Lists are measured and laid out by hand at
 * 480×2000 so that rows exist to inspect.
 */
package co.evrirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import co.evrirex.android.R;
import co.evrirex.android.utils.SunshineDatabase;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {

    /** Saves a location through the app's database; temperature in °F. */
    private static void save(String title, int specialCase, int weather, int temperature) {
        // As the tests use it, special case 2 is home, 3 is work and -1 is a normal favourite.
        SunshineDatabase db = new SunshineDatabase(RuntimeEnvironment.getApplication()).open();
        // The result of addLocation goes straight to updateLocationWithNewWeather, with the
        // weather code and the temperature in °F.
        db.updateLocationWithNewWeather(db.addLocation(title, title + " address", 43.6, -79.4, specialCase), weather, temperature);
        db.close();
    }

    private static int count(int specialCase) {
        SunshineDatabase db = new SunshineDatabase(RuntimeEnvironment.getApplication()).open();
        // Any special case other than 2 or 3 counts normal favourites.
        Cursor rows = specialCase == 2 ? db.fetchHomeLocation() : specialCase == 3 ? db.fetchWorkLocation() : db.fetchAllNormalLocations();
        int n = rows.getCount();
        rows.close();
        db.close();
        return n;
    }

    /** Waits for the AsyncTasks queued so far; what they posted to the main thread stays queued. */
    static void waitForBackgroundWork() throws Exception {
        // The serial executor runs tasks one after another, so this empty task completes only
        // after every task queued before it. get throws a TimeoutException after 10 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    static void finishBackgroundWork() throws Exception {
        waitForBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView laidOut(Activity activity, int id) {
        // Idling first runs queued main-thread work, such as adapter updates, before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        return laidOut(activity.findViewById(id));
    }

    /** Lays the list out again without running what is queued on the main thread. */
    static RecyclerView laidOut(RecyclerView list) {
        // Exact 480 by 2000 specs give the list room to bind every row these tests look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        // The position must already be bound by a layout, or findViewHolderForAdapterPosition
        // returns null and this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static View row(LocationsActivity activity, int position) {
        return laidOut(activity, R.id.my_recycler_view).findViewHolderForAdapterPosition(position).itemView;
    }

    private static LocationsActivity open() {
        return Robolectric.setupActivity(LocationsActivity.class);
    }

    @Test
    public void listsHomeWorkFavouritesAndAddRowWithTemperatureAndIcon() {
        // Celsius is chosen, so Chicago's stored 68 °F shows as (68 − 32) × 5 / 9 = 20°.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("temperatureUnit", "c").commit();
        save("Chicago", -1, 12, 68);
        save("Toronto", 2, 1, 50);
        save("Boston", 3, 8, 59);
        // The rows run Home (Toronto), School/Work (Boston), the favourite Chicago, then the add
        // row, four in all.
        RecyclerView list = laidOut(open(), R.id.my_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // Home and work rows show their label as the title and the saved address beneath it.
        assertEquals("Home", text(list, 0, R.id.textFavouriteLocationTitle));
        assertEquals("Toronto address", text(list, 0, R.id.textFavouriteLocationLocation));
        assertEquals("School/Work", text(list, 1, R.id.textFavouriteLocationTitle));
        assertEquals("Chicago", text(list, 2, R.id.textFavouriteLocationTitle));
        assertEquals("20°", text(list, 2, R.id.textFavouriteLocationTemperature));
        ImageView icon = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageLocationWeatherIcon);
        // Chicago's stored weather code 12 gives the thunder icon.
        assertEquals(R.drawable.search_thunder, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Add New Favourite", text(list, 3, R.id.textAddFavourite));
    }

    @Test
    public void temperatureIsFahrenheitUnlessTheUnitIsCelsius() {
        LocationsActivity activity = open();
        // 50 °F shows unchanged. With the celsius unit it becomes (50 − 32) × 5 / 9 = 10°.
        assertEquals("50°", LocationsActivity.getTemperatureDisplay(activity.prefs, 50));
        activity.prefs.edit().putString("temperatureUnit", "c").commit();
        assertEquals("10°", LocationsActivity.getTemperatureDisplay(activity.prefs, 50));
    }

    @Test
    public void emptySlotsShowPlaceholderRowsThatCannotBeSwiped() {
        LocationsActivity activity = open();
        RecyclerView list = laidOut(activity, R.id.my_recycler_view);
        assertEquals("Add Home", text(list, 0, R.id.textAddHome));
        assertEquals("Add School/Work", text(list, 1, R.id.textAddWork));
        assertEquals("Add New Favourite", text(list, 2, R.id.textAddFavourite));
        // No swipe directions means ItemTouchHelper cannot delete a placeholder.
        for (int position = 0; position < 3; position++) {
            assertEquals(0, activity.simpleItemTouchCallback.getSwipeDirs(list, list.findViewHolderForAdapterPosition(position)));
        }
    }

    @Test
    public void leftSwipeDeletesSavedLocationsAndBringsBackPlaceholders() {
        save("Toronto", 2, 1, 50);
        save("Boston", 3, 1, 50);
        save("Chicago", -1, 1, 50);
        LocationsActivity activity = open();
        // Positions 2, 1 and 0 are the favourite, work and home rows. The list is laid out again
        // each pass, so every holder reflects the deletions so far.
        for (int position : new int[]{2, 1, 0}) {
            RecyclerView list = laidOut(activity, R.id.my_recycler_view);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            assertEquals(ItemTouchHelper.LEFT, activity.simpleItemTouchCallback.getSwipeDirs(list, holder));
            activity.simpleItemTouchCallback.onSwiped(holder, ItemTouchHelper.LEFT);
        }
        // Each swipe deleted the database row, not just the list entry.
        assertEquals(0, count(2) + count(3) + count(-1));
        RecyclerView list = laidOut(activity, R.id.my_recycler_view);
        // The home and work placeholders return along with the add row, which makes three.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Add Home", text(list, 0, R.id.textAddHome));
        assertEquals("Add School/Work", text(list, 1, R.id.textAddWork));
    }

    @Test
    public void typingThreeCharactersShowsPlacesAndATapReturnsThePlaceId() throws Exception {
        LocationsActivity activity = open();
        ((EditText) activity.findViewById(R.id.editLocationSearch)).setText("toro");
        finishBackgroundWork();
        RecyclerView list = laidOut(activity, R.id.my_recycler_view);
        assertEquals("CN Tower, 290 Bremner Blvd, Toronto, ON, Canada", text(list, 1, R.id.textAddSearchResult));
        // A swipe on a search result deletes no saved location: it cannot be swiped.
        assertEquals(0, activity.simpleItemTouchCallback.getSwipeDirs(list, list.findViewHolderForAdapterPosition(1)));
        // Tapping a search result finishes with RESULT_OK and the place id in the placeId extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("place-cn-tower", shadow.getResultIntent().getStringExtra("placeId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerSearchChangesNothingShownUntilItsResultsArrive() throws Exception {
        LocationsActivity activity = open();
        EditText search = (EditText) activity.findViewById(R.id.editLocationSearch);
        search.setText("toro");
        finishBackgroundWork();
        RecyclerView list = laidOut(activity, R.id.my_recycler_view);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        search.setText("boston");
        // Right after the text changes, tapping the row bound earlier must not finish the screen.
        row.performClick();
        assertFalse(activity.isFinishing());
        // The boston search has run, but its posted results have not, so the list still holds the
        // two toro rows.
        waitForBackgroundWork();
        assertEquals(2, list.getAdapter().getItemCount());
        // A row rebound by a fresh layout still returns the toro result.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("place-cn-tower", shadowOf(activity).getResultIntent().getStringExtra("placeId"));
    }

    @Test
    public void shorterTextBringsTheFavouritesBack() throws Exception {
        LocationsActivity activity = open();
        EditText search = (EditText) activity.findViewById(R.id.editLocationSearch);
        search.setText("toro");
        finishBackgroundWork();
        // Dropping to two characters brings the placeholders back. Only the main-thread idle
        // inside laidOut is needed, with no background wait.
        search.setText("to");
        RecyclerView list = laidOut(activity, R.id.my_recycler_view);
        assertEquals("Add Home", text(list, 0, R.id.textAddHome));
    }

    @Test
    public void tappingASavedLocationReturnsItsNameAndCoordinates() {
        save("Chicago", -1, 1, 50);
        LocationsActivity activity = open();
        // Position 2 is the first favourite, after the home and work placeholders.
        row(activity, 2).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Chicago", result.getStringExtra("placeName"));
        assertEquals(43.6, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-79.4, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void addRowsStoreThePickedPlaceAsHomeWorkOrFavourite() {
        LocationsActivity activity = open();
        int[] specialCases = {2, 3, -1};
        String[] placeIds = {"place-toronto", "place-boston", "place-miami"};
        for (int i = 0; i < 3; i++) {
            row(activity, i).performClick();
            // Each add row opens SearchAddFavouriteLocation for a result. A result carrying a
            // place id is handed straight back.
            Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(SearchAddFavouriteLocation.class.getName(), search.getComponent().getClassName());
            shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("placeId", placeIds[i]));
            shadowOf(Looper.getMainLooper()).idle();
            // The picked place is stored under the special case of the row that asked for it.
            assertEquals(1, count(specialCases[i]));
        }
        RecyclerView list = laidOut(activity, R.id.my_recycler_view);
        assertEquals("Toronto, ON, Canada", text(list, 0, R.id.textFavouriteLocationLocation));
        assertEquals("Boston, MA, USA", text(list, 1, R.id.textFavouriteLocationLocation));
        // Favourites show their own name as the title, unlike home and work rows.
        assertEquals("Miami", text(list, 2, R.id.textFavouriteLocationTitle));
    }

    @Test
    public void backingOutOfTheHomeOrWorkSearchStoresNothing() {
        LocationsActivity activity = open();
        for (int position = 0; position < 2; position++) {
            row(activity, position).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The search screen is really started from the intent, so its back button decides what
            // comes back.
            SearchAddFavouriteLocation search = Robolectric.buildActivity(SearchAddFavouriteLocation.class, intent).setup().get();
            search.findViewById(R.id.imageLocationSearchGoBack).performClick();
            assertTrue(search.isFinishing());
            // The code and intent the back button left are delivered unchanged to the locations
            // screen.
            shadowOf(activity).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, count(2) + count(3));
        assertFalse(activity.isFinishing());
    }
}
