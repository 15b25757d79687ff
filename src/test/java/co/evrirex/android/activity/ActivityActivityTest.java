/*
 * Robolectric tests for the notifications screen. Each test runs against a test backend started
 * with two user rows and a real app database that is opened before the test and closed after it.
 * Notifications are written straight into the database. The tests then open the activity and check
 * the rows shown, their time-ago labels, read marking on the server, the profile popup a tap
 * opens, pictures on reused rows, the empty state and the time-ago arithmetic. Backend calls
 * finish on other threads, so checks that depend on them wait through TestBackend.waitFor.
 */
package co.evrirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import backend.BackendServer;
import co.evrirex.android.R;
import co.evrirex.android.models.ActivityNotification;
import co.evrirex.android.utils.SunshineDatabase;

@RunWith(RobolectricTestRunner.class)
public class ActivityActivityTest {

    /**
     * One minute in milliseconds, the unit the time helpers and stored offsets use.
     */
    private static final long MINUTE = 60 * 1000;
    private BackendServer backend;
    private SunshineDatabase database;

    @Before
    public void startBackend() throws Exception {
        // Rows are tab-separated, one per user. The tests read the second field as the name the
        // popup shows and the third as the status, which is empty for me. The final argument is
        // the signed-in user the backend answers for.
        backend = TestBackend.start("me\tMe\t\t3aa7e0\t5\t3\tnone\n"
                + "u-sam\tSam\tLIKING\tf2b134\t40\t900\tgold\n", "me");
        database = new SunshineDatabase(RuntimeEnvironment.getApplication());
        database.open();
    }

    @After
    public void stopBackend() {
        database.close();
        backend.stop();
    }

    /** Stored times keep whole minutes, so a label read as a minute turns would be one off. */
    private static long nowAwayFromAMinuteTurn() throws InterruptedException {
        long now = System.currentTimeMillis();
        // Past 50 seconds into a minute it sleeps until the next minute starts. For example, at
        // 12:00:55 it sleeps 5 seconds, which leaves at least 50 seconds before a label computed
        // from this time could change.
        if (now % MINUTE > 50 * 1000) {
            Thread.sleep(MINUTE - now % MINUTE);
        }
        return System.currentTimeMillis();
    }

    private static String utc(long time) {
        // Minute-precision UTC text. For example, a time 90 minutes back formats to a string that
        // getNotificationMinsAgo reads back as 90.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private void addNotification(int type, long time, String text, String pictureURL, String userId) {
        // The same text fills every text column, so whichever one a row displays matches the
        // assertions. The time goes in both as milliseconds and as the UTC string.
        database.addNotification(type, 3, text, text, time, false, utc(time), null, pictureURL,
                43.65, -79.38, text, "http://127.0.0.1/rules", userId);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A down and an up 50 ms apart at the row's centre, in list coordinates, which the list's
     * item-click listener reports as a tap on that row.
     */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheLast48HoursMarksThemReadAndATapOpensTheSendersProfile() throws Exception {
        long now = nowAwayFromAMinuteTurn();
        // The 45-minute, 25-hour and zero-minute notifications fall inside the 48 hours shown. The
        // 49-hour one must be left out, which leaves three rows.
        addNotification(ActivityNotification.NOTIFICATION_TYPE_DAILY_SUMMARY, now - 45 * MINUTE, "Rain by noon", null, "me");
        addNotification(ActivityNotification.NOTIFICATION_TYPE_LIKE_REPORT, now - 25 * 60 * MINUTE, "Sam liked your report",
                backend.url() + "/pictures/u-sam.png", "u-sam");
        addNotification(ActivityNotification.NOTIFICATION_TYPE_SYSTEM_MESSAGE, now, "Welcome", null, "me");
        addNotification(ActivityNotification.NOTIFICATION_TYPE_DAILY_SUMMARY, now - 49 * 60 * MINUTE, "Too old", null, "me");
        // The best-of-the-day header reads these four preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("bestOfTheDayText", "Sunny all day").putString("bestOfTheDayUser", "Lena")
                .putFloat("bestOfTheDayUserLatitude", 47.6f).putFloat("bestOfTheDayUserLongitude", -122.3f).commit();

        ActivityController<ActivityActivity> controller = Robolectric.buildActivity(ActivityActivity.class).setup();
        ActivityActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_recycler);
        // Marking the notifications read on the server happens off the main thread, so the test
        // waits for the backend to record it.
        TestBackend.waitFor(() -> backend.notificationsReadAt("me") != null);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Rain by noon 45 mins ago", text(list.getChildAt(0), R.id.textItemDailySummary)
                + " " + text(list.getChildAt(0), R.id.textItemDailySummaryTime));
        // 25 hours is 1500 minutes, inside the 1440–2879 band that reads as yesterday.
        assertEquals("Sam liked your report yesterday", text(list.getChildAt(1), R.id.textItemLikeReportMessage)
                + " " + text(list.getChildAt(1), R.id.textItemLikeReportTime));
        assertEquals("Welcome just now", text(list.getChildAt(2), R.id.textItemSystemMessageText)
                + " " + text(list.getChildAt(2), R.id.textItemSystemMessageTime));
        // The header sits outside the list, so it is found from the window's whole view tree.
        View header = activity.getWindow().getDecorView();
        assertEquals("Sunny all day", text(header, R.id.textBestOfTheDayText));
        // The place lookup answers on its own thread; the device here finds no place for it.
        TestBackend.waitFor(() -> activity.bestOfTheDayUserName.equals("Lena"));
        assertEquals("Lena", text(header, R.id.textBestOfTheDayUserAndLocation));
        // Opening the screen has marked all the stored notifications read locally as well.
        assertEquals(0, database.getUnreadNotificationsCount());

        // Row 1 is Sam's like, so the popup loads u-sam from the backend, and the stored status
        // LIKING shows as Liking.
        tap(list, list.getChildAt(1));
        View popup = activity.findViewById(R.id.layoutPopoutProfileContainer);
        TestBackend.waitFor(() -> popup.findViewById(R.id.textPopupUserName) != null
                && text(popup, R.id.textPopupUserName).equals("Sam"));
        assertEquals("Liking", text(popup, R.id.textPopupUserStatus));
        assertEquals(View.VISIBLE, popup.getVisibility());

        // Closed, another item opens its sender's profile, whose empty status the server returns.
        activity.onBackPressed();
        // Row 0 is a daily summary from me, whose backend row has an empty status.
        tap(list, list.getChildAt(0));
        TestBackend.waitFor(() -> popup.findViewById(R.id.textPopupUserName) != null
                && text(popup, R.id.textPopupUserName).equals("Me"));
        assertEquals("", text(popup, R.id.textPopupUserStatus));

        // Leaving the screen removes the popup; back on it, the close button leaves at once.
        controller.pause().resume();
        activity.findViewById(R.id.buttonCloseActivity).performClick();
        // The close button finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowReusedBeforeAnOlderPictureArrivesKeepsItsOwnSendersPicture() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Five rows from me, then fifteen from Sam, each pointing at its sender's picture on
            // the backend.
            String sender = i < 5 ? "me" : "u-sam";
            addNotification(ActivityNotification.NOTIFICATION_TYPE_LIKE_REPORT, System.currentTimeMillis(), sender,
                    backend.url() + "/pictures/" + sender + ".png", sender);
        }
        // The picture downloads are held while the list scrolls past Me's rows to Sam's, then end
        // newest first: the rows scrolled away get their pictures last.
        List<Runnable> downloads = new ArrayList<>();
        // Background tasks are collected instead of run, so the downloads can be finished later in
        // a chosen order.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        RecyclerView list = (RecyclerView) Robolectric.setupActivity(ActivityActivity.class).findViewById(R.id.activity_recycler);
        // Scrolling 2000 pixels moves me's rows off screen and reuses their views for Sam's rows,
        // which queues more downloads.
        list.scrollBy(0, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest download runs first, so downloads started for rows before they were reused
        // finish last.
        for (int i = downloads.size() - 1; i >= 0; i--) {
            downloads.get(i).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Each row still on screen must show Sam's picture. Its centre pixel must equal the f2b134
        // from Sam's backend row at full alpha.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView avatar = (ImageView) list.getChildAt(i).findViewById(R.id.imageItemUserAvatarIcon);
            Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            assertEquals(0xFFF2B134, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void withNoRecentNotificationsShowsTheEmptyState() throws Exception {
        // 49 hours is beyond the 48 shown, so nothing qualifies and the list is hidden.
        addNotification(ActivityNotification.NOTIFICATION_TYPE_LIKE_REPORT, System.currentTimeMillis() - 49 * 60 * MINUTE,
                "Too old", null, "u-sam");
        ActivityActivity activity = Robolectric.setupActivity(ActivityActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_recycler).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEmptyAcitivyActivity).getVisibility());
    }

    @Test
    public void timeAgoLabelsByMinutesAndFromTheStoredUtcTime() throws Exception {
        ActivityActivity activity = Robolectric.setupActivity(ActivityActivity.class);
        // The pairs fix the bands. Zero or less is just now. Under 60 counts minutes. Under 1440
        // counts whole hours, so 150 gives 2 and 1439 gives 23. 1440 to 2879 is yesterday. Under
        // 10080 counts days, so 3000 gives 2 and 10079 gives 6. Under 43200 counts weeks, so 43199
        // gives 4. At 43200 the label is empty.
        int[] minutes = {-5, 0, 1, 45, 60, 150, 1439, 1440, 2879, 3000, 10079, 10080, 20160, 43199, 43200};
        String[] labels = {"just now", "just now", "1 min ago", "45 mins ago", "1 hour ago", "2 hours ago",
                "23 hours ago", "yesterday", "yesterday", "2 days ago", "6 days ago", "1 weeks ago",
                "2 weeks ago", "4 weeks ago", ""};
        for (int i = 0; i < minutes.length; i++) {
            assertEquals(minutes[i] + " minutes", labels[i], activity.getEnglishTimeAgo(minutes[i]));
        }

        ActivityNotification notification = new ActivityNotification();
        // A UTC string 90 minutes back reads as 90. Text that is not a date reads as 0.
        notification.setRawDateTime(utc(nowAwayFromAMinuteTurn() - 90 * MINUTE));
        assertEquals(90, activity.getNotificationMinsAgo(notification));
        notification.setRawDateTime("yesterday-ish");
        assertEquals(0, activity.getNotificationMinsAgo(notification));
    }
}
