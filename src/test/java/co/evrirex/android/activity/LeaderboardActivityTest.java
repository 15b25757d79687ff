/*
 * Robolectric tests for the leaderboard screen against a test backend whose user rows each test
 * builds. They check the weekly board and the hall-of-fame tab, the highlight on the signed-in
 * user's rows, and the extra row with that user's own rank. They also check that both tabs come
 * back after the server stops, that a failed download leaves an empty list and a stopped spinner,
 * and that an unknown user sees only the leaders. Each test starts its backend, and the @After
 * stops it.
 */
package co.evrirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import co.evrirex.android.R;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /**
     * Background of the signed-in user's rows. The other rows are white.
     */
    private static final int HIGHLIGHT = Color.argb(255, 219, 237, 243);
    private BackendServer backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** "me" leads the week but is last all time, past rank 100, where User 101 leads. */
    private LeaderboardActivity open(String userId) throws Exception {
        // The assertions read the fifth field as weekly points and the sixth as all-time points.
        // Me has 5000 and 3, and User i has 1000 − i and 10·i. So User 1 is second weekly with
        // 999, and User 101 leads all time with 1010.
        StringBuilder users = new StringBuilder("me\tMe\tcalm\t3aa7e0\t5000\t3\tnone\n");
        for (int i = 1; i <= 101; i++) {
            users.append("u" + i + "\tUser " + i + "\tsunny\tf2b134\t" + (1000 - i) + "\t" + (10 * i) + "\tgold\n");
        }
        backend = TestBackend.start(users.toString(), userId);
        // The activity starts only after the backend is up, so its first download reaches it.
        return Robolectric.setupActivity(LeaderboardActivity.class);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.leaderboard_recycler);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first gets the position bound to a view; idling lets the list lay out before
        // the holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void weeklyBoardThenHallOfFameThenBothFromCache() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("status", "rAINY").commit();
        LeaderboardActivity activity = open("me");
        RecyclerView list = list(activity);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // Ten leaders plus the You row make 11.
        assertEquals(11, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("1 Me", text(first, R.id.textLeaderboardNumber) + " " + text(first, R.id.textLeaderboardUsername));
        assertEquals(HIGHLIGHT, background(first));
        View second = row(list, 1);
        assertEquals("2 User 1 999", text(second, R.id.textLeaderboardNumber) + " "
                + text(second, R.id.textLeaderboardUsername) + " " + text(second, R.id.textLeaderboardPoints));
        assertEquals(Color.WHITE, background(second));
        View you = row(list, 10);
        // The "You" row, eleventh, shows the rank the server gave.
        assertEquals("1 You 5000 Rainy", text(you, R.id.textLeaderboardNumber) + " "
                + text(you, R.id.textLeaderboardUsername) + " " + text(you, R.id.textLeaderboardPoints)
                + " " + text(you, R.id.textLeaderboardStatus));
        assertEquals(HIGHLIGHT, background(you));

        activity.findViewById(R.id.buttonHallOfFameLeaderboard).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("User 101", text(row(list, 0), R.id.textLeaderboardUsername));
        View youAllTime = row(list, 10);
        // On the all-time board me has 3 points, below all 101 users, so the rank shows as 100+.
        assertEquals("100+ You 3", text(youAllTime, R.id.textLeaderboardNumber) + " "
                + text(youAllTime, R.id.textLeaderboardUsername) + " " + text(youAllTime, R.id.textLeaderboardPoints));

        // With the server gone, both tabs still come back: neither is downloaded again.
        backend.stop();
        // Each tab switch must redraw from data kept from the earlier downloads, because a new
        // download would fail.
        activity.findViewById(R.id.buttonWeeklyLeaderboard).performClick();
        assertEquals("Me", text(row(list, 0), R.id.textLeaderboardUsername));
        activity.findViewById(R.id.buttonHallOfFameLeaderboard).performClick();
        assertEquals("User 101", text(row(list, 0), R.id.textLeaderboardUsername));
        assertEquals(11, list.getAdapter().getItemCount());

        activity.findViewById(R.id.textLeaderboardClose).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownLeavesTheListEmptyAndTheSpinnerStopped() throws Exception {
        // The backend is started and then stopped at once, so the download finds nothing
        // listening.
        backend = TestBackend.start("", "me");
        backend.stop();
        LeaderboardActivity activity = Robolectric.setupActivity(LeaderboardActivity.class);
        RecyclerView list = list(activity);
        TestBackend.waitFor(() -> list.getVisibility() == View.GONE);

        // After a further second of main-thread time the spinner must be hidden and carry no
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View spinner = activity.findViewById(R.id.imageLoadingSun);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(null, spinner.getAnimation());
        assertEquals(0, list.getAdapter().getItemCount());

        // A later download that returns rows shows the list again.
        backend = TestBackend.start("me\tMe\tcalm\t3aa7e0\t5\t3\tnone\n", "me");
        // The hall-of-fame tab triggers a fresh download from the restarted backend.
        activity.findViewById(R.id.buttonHallOfFameLeaderboard).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aUserTheServerDoesNotKnowGetsNoOwnRow() throws Exception {
        // stranger is in no backend row, so the ten are me and Users 1–9, and User 9 fills
        // position 9.
        RecyclerView list = list(open("stranger"));
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("User 9", text(row(list, 9), R.id.textLeaderboardUsername));
    }
}
