/*
 * Robolectric tests for the screen that searches places to add as favourites. Each test types a
 * query into the search field and lets the background lookup deliver results into the
 * RecyclerView, using helpers shared with LocationsActivityTest. The tests check which rows are
 * listed and what tapping a row returns. They also check how a newer query treats rows already
 * shown, that a two-character query lists nothing, and that the back button returns OK with no
 * data.
 */
package co.evrirex.android.activity;

import static co.evrirex.android.activity.LocationsActivityTest.finishBackgroundWork;
import static co.evrirex.android.activity.LocationsActivityTest.laidOut;
import static co.evrirex.android.activity.LocationsActivityTest.text;
import static co.evrirex.android.activity.LocationsActivityTest.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.evrirex.android.R;

@RunWith(RobolectricTestRunner.class)
public class SearchAddFavouriteLocationTest {

    /**
     * Builds the activity, types the query, and lets background work finish so the list holds the
     * results for that query.
     */
    private static SearchAddFavouriteLocation search(String query) throws Exception {
        SearchAddFavouriteLocation activity = Robolectric.setupActivity(SearchAddFavouriteLocation.class);
        ((EditText) activity.findViewById(R.id.editLocationSearchForNewFav)).setText(query);
        finishBackgroundWork();
        return activity;
    }

    @Test
    public void threeCharactersListPlacesAndATapReturnsThePlaceId() throws Exception {
        // "york" yields two results, and position 1 is Central Park.
        SearchAddFavouriteLocation activity = search("york");
        RecyclerView list = laidOut(activity, R.id.recyclerForSearchResults);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Central Park, New York, NY, USA", text(list, 1, R.id.textAddSearchResult));
        // Tapping a result returns RESULT_OK with the place id under the "placeId" extra and
        // finishes the activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("place-central-park", shadowOf(activity).getResultIntent().getStringExtra("placeId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerQueryChangesNothingShownUntilItsResultsArrive() throws Exception {
        // After typing "boston" the test only waits rather than finishing background work, and the
        // list must still show the two york rows. Tapping row 1 must still return york's place id.
        SearchAddFavouriteLocation activity = search("york");
        RecyclerView list = laidOut(activity, R.id.recyclerForSearchResults);
        ((EditText) activity.findViewById(R.id.editLocationSearchForNewFav)).setText("boston");
        waitForBackgroundWork();
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("place-central-park", shadowOf(activity).getResultIntent().getStringExtra("placeId"));
    }

    @Test
    public void aRowTappedAsNewerResultsArriveIsIgnored() throws Exception {
        SearchAddFavouriteLocation activity = search("york");
        // The row view is captured before the newer query, so the later tap reaches a row from the
        // older result set.
        View row = laidOut(activity, R.id.recyclerForSearchResults).findViewHolderForAdapterPosition(1).itemView;
        ((EditText) activity.findViewById(R.id.editLocationSearchForNewFav)).setText("boston");
        finishBackgroundWork();
        row.performClick();
        // A tap on the stale row must not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoCharactersQueryNothing() throws Exception {
        // A two-character query leaves the list empty.
        assertEquals(0, laidOut(search("to"), R.id.recyclerForSearchResults).getAdapter().getItemCount());
    }

    @Test
    public void backButtonReturnsOkWithNoData() {
        SearchAddFavouriteLocation activity = Robolectric.setupActivity(SearchAddFavouriteLocation.class);
        activity.findViewById(R.id.imageLocationSearchGoBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
