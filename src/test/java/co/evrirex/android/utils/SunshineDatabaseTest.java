/*
 * Robolectric tests for the SunshineDatabase SQLite wrapper. They cover extended forecasts,
 * favourite locations, user reports, notifications and dashboard displays, plus opening a database
 * file left at version 16. Each test gets its own opened instance from @Before, and @After closes
 * it. The column helper turns a cursor into a string array indexed by cursor position, so
 * assertArrayEquals checks row order as well as content. The factory helpers set each timestamp an
 * offset back from now, which places rows on either side of the pruning cutoffs.
 */
package co.evrirex.android.utils;

import static co.evrirex.android.utils.SunshineDatabase.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import co.evrirex.android.models.DashboardDisplay;
import co.evrirex.android.models.ExtendedForecastItem;
import co.evrirex.android.models.UserReport;

@RunWith(RobolectricTestRunner.class)
public class SunshineDatabaseTest {

    /**
     * One hour in milliseconds, 3,600,000; 60*60*1000 fits in an int, and because the field is
     * long, products such as 49 * HOUR are computed in long.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * The application context, under which the database file named "SunshineDatabase" lives.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SunshineDatabase db;

    @Before
    public void open() {
        // open() returns the instance, which lets the constructor and open be chained.
        db = new SunshineDatabase(context).open();
    }

    @After
    public void close() {
        db.close();
    }

    /** Reads one column of every row, as strings, and closes the cursor. */
    private static String[] column(Cursor cursor, String name) {
        // A new cursor sits before its first row, so moveToNext visits every row, and getPosition
        // runs 0 to count-1, matching the array indices.
        String[] values = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            values[cursor.getPosition()] = cursor.getString(cursor.getColumnIndexOrThrow(name));
        }
        // The cursor is closed here, so callers must not read it afterwards.
        cursor.close();
        return values;
    }

    /**
     * Longitude is fixed at -0.1, so rows differ only by day, latitude and fetch time; age is
     * subtracted from the current time.
     */
    private static ExtendedForecastItem day(String day, double latitude, long age) {
        ExtendedForecastItem item = new ExtendedForecastItem(day, "10-20", "Sunny", "800", latitude, -0.1);
        item.setTimeFetched(System.currentTimeMillis() - age);
        return item;
    }

    @Test
    public void threeDaysOfOneRegionComeBackAsThreeRows() {
        // Three days lie at latitude 51.5 and one at 40.7, so the fetch at (51.5, -0.1) returns
        // only Mon, Tue, Wed, in insertion order.
        db.addExtendedForecastArrayList(new ArrayList<>(Arrays.asList(
                day("Mon", 51.5, 0), day("Tue", 51.5, 0), day("Wed", 51.5, 0), day("Mon", 40.7, 0))));
        assertArrayEquals(new String[]{"Mon", "Tue", "Wed"},
                column(db.fetchGeoExtendedForecasts(51.5, -0.1), KEY_EXTENDED_DAY_OF_THE_WEEK));
    }

    @Test
    public void sameDayReplacesItsRowAndOldExtendedForecastsArePruned() {
        // Mon and Tue are stored as fetched 3 hours ago; a fresh Tue then replaces its row, so two
        // rows remain, not three.
        db.addExtendedForecastArrayList(new ArrayList<>(Arrays.asList(day("Mon", 51.5, 3 * HOUR), day("Tue", 51.5, 3 * HOUR))));
        db.addExtendedForecastArrayList(new ArrayList<>(Arrays.asList(day("Tue", 51.5, 0))));
        assertArrayEquals(new String[]{"Mon", "Tue"}, column(db.fetchGeoExtendedForecasts(51.5, -0.1), KEY_EXTENDED_DAY_OF_THE_WEEK));
        // Mon, 3 hours old, is pruned, but Tue survives because its row now carries the fresh
        // fetch time.
        db.removeOldExtendedForecasts();
        assertArrayEquals(new String[]{"Tue"}, column(db.fetchGeoExtendedForecasts(51.5, -0.1), KEY_EXTENDED_DAY_OF_THE_WEEK));
    }

    @Test
    public void locationsByTitleAndSpecialCase() {
        // The last argument is the special case: -1 for a normal place, 2 for Home and 3 for Work,
        // as the fetches below show.
        db.addLocation("Park", "1 Park Lane", 51.5, -0.1, -1);
        db.addLocation("Home", "2 Home Road", 51.6, -0.2, 2);
        long work = db.addLocation("Work", "3 Work Street", 51.7, -0.3, 3);
        // A second "Park" title replaces the first row, so only "9 Park Lane" is listed among the
        // normal locations.
        db.addLocation("Park", "9 Park Lane", 51.5, -0.1, -1);
        assertArrayEquals(new String[]{"9 Park Lane"}, column(db.fetchAllNormalLocations(), KEY_FAV_LOCATION_ADDRESS));
        assertArrayEquals(new String[]{"Home"}, column(db.fetchHomeLocation(), KEY_FAV_LOCATION_TITLE));
        assertArrayEquals(new String[]{"Work"}, column(db.fetchWorkLocation(), KEY_FAV_LOCATION_TITLE));
        // Three rows remain: Park, Home and Work.
        assertEquals(3, db.fetchAllLocations().getCount());

        // The update returns the number of rows changed, 1 for an existing id.
        assertEquals(1, db.updateLocationWithNewWeather(work, 800, 21));
        Cursor location = db.fetchLocation(work);
        // The value is read without calling moveToFirst, so fetchLocation is expected to return a
        // cursor already on its row.
        assertEquals(21, location.getInt(location.getColumnIndexOrThrow(KEY_FAV_LOCATION_CURRENT_TEMP)));
        location.close();
        db.deleteLocation(work);
        // After the delete, the same id fetches no rows.
        assertEquals(0, db.fetchLocation(work).getCount());
    }

    /**
     * Builds a report at longitude -0.1 with the given id, latitude and time string; the poster's
     * id is "user" plus the report id.
     */
    private static UserReport report(String id, double latitude, String time) {
        return new UserReport(id, latitude, -0.1, "rain", "Wet", "Ann", "http://localhost/a.png", 2,
                time, "#rain", "user" + id, "happy", null);
    }

    @Test
    public void reportsKeepUtcTimeAsEpochMillisAndOldOnesArePruned() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is set to New York while inserting, so any parsing of the "Z" times in
        // the device zone would shift them by hours; finally restores the zone so later tests keep
        // the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            db.addRecentReportArrayList(new ArrayList<>(Arrays.asList(
                    report("old", 51.5, "2020-01-02T03:04:59Z"),
                    report("new", 51.5, utc.format(new Date())),
                    report("far", 52.5, utc.format(new Date())))));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
        Cursor old = db.fetchReportByReportId("old");
        old.moveToFirst();
        // 2020-01-01T00:00Z is 1577836800 s; adding one day, 3 h and 4 min gives 1577934240 s, so
        // the expected value leaves out the 59 seconds.
        assertEquals(1577934240000L, old.getLong(old.getColumnIndexOrThrow(KEY_REPORT_TIME_UNIX)));
        old.close();

        db.removeOldReports();
        // Only "new" remains: "old" was pruned and "far" at 52.5 falls outside the 51.4–51.6
        // latitude box.
        assertArrayEquals(new String[]{"new"}, column(db.fetchGeoRecentReports(51.4, 51.6, -0.2, 0), KEY_REPORT_ID));

        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The report passed here differs from the stored one in latitude and time, yet one row is
        // updated, so the match is made on the report id.
        assertEquals(1, db.updateUserReportWithProfileImage(photo, report("new", 0, "")));
        Cursor stored = db.fetchReportByReportId("new");
        stored.moveToFirst();
        assertTrue(stored.getBlob(stored.getColumnIndexOrThrow(KEY_REPORT_PICTURE_BLOB)).length > 0);
        stored.close();

        db.removeAllReports();
        // A box spanning the whole globe finds nothing once every report is removed.
        assertEquals(0, db.fetchGeoRecentReports(-90, 90, -180, 180).getCount());
    }

    /**
     * Inserts a notification whose timestamp is age milliseconds back from now, with the given
     * read flag, and returns its row id.
     */
    private long notification(long age, boolean read) {
        return db.addNotification(1, 800, "Sunny", "Ann", System.currentTimeMillis() - age, read,
                "", "", "", 51.5, -0.1, "", "", "user1");
    }

    @Test
    public void notificationsOfTheLast48HoursAndTheirReadFlags() {
        // The id of this one is kept so it can be marked read later.
        long fresh = notification(HOUR, false);
        notification(HOUR, false);
        notification(HOUR, true);
        // At 49 hours old this falls outside the recent fetch, so only three rows come back; the
        // unread count, however, also counts it: 2 fresh unread plus this one gives 3.
        notification(49 * HOUR, false);
        assertEquals(3, db.fetchRecentNotifications().getCount());
        assertEquals(3, db.getUnreadNotificationsCount());

        // Pruning removes the 49-hour row, so 2 unread remain, then 1 after marking fresh read,
        // and 0 after marking all read.
        db.removeOldNotifications();
        assertEquals(2, db.getUnreadNotificationsCount());
        db.setNotificationRead(fresh);
        assertEquals(1, db.getUnreadNotificationsCount());
        db.setAllNotificationsRead();
        assertEquals(0, db.getUnreadNotificationsCount());

        db.removeAllNotifications();
        assertEquals(0, db.fetchRecentNotifications().getCount());
    }

    /**
     * Builds a display at longitude -0.1 whose forecast id is "f" plus the hour, timestamped age
     * milliseconds back from now.
     */
    private static DashboardDisplay display(int hour, double latitude, long age) {
        DashboardDisplay display = new DashboardDisplay(20, 800);
        display.setForecastID("f" + hour);
        display.setForecastHour(hour);
        display.setLatitudeRegion(latitude);
        display.setLongitudeRegion(-0.1);
        display.setTimestamp(System.currentTimeMillis() - age);
        return display;
    }

    @Test
    public void dashboardDisplaysInsideTheBoxComeBackByHourAndOldOnesArePruned() {
        // Around (51.5, -0.1) rows at 51.46 and 51.54 are included and 51.56 is not. Results come
        // back by numeric hour, f3, f9, f15, where string order would put f15 first.
        db.addDashboardDisplayArrayList(new ArrayList<>(Arrays.asList(display(15, 51.5, 0),
                display(9, 51.54, 0), display(3, 51.46, 2 * HOUR), display(12, 51.56, 0))));
        assertArrayEquals(new String[]{"f3", "f9", "f15"}, column(db.fetchGeoDashboardDisplays(51.5, -0.1), KEY_DASHBOARD_FORECAST_ID));

        // Only f3, stored 2 hours ago, is pruned.
        db.removeOldDashboardDisplays();
        assertArrayEquals(new String[]{"f9", "f15"}, column(db.fetchGeoDashboardDisplays(51.5, -0.1), KEY_DASHBOARD_FORECAST_ID));
        db.removeAllDashboardDisplays();
        assertEquals(0, db.fetchGeoDashboardDisplays(51.5, -0.1).getCount());
    }

    @Test
    public void openingAVersion16DatabaseUpgradesItsExtendedForecasts() {
        // The open instance is closed before the file is deleted, so the old schema is written
        // into an empty file.
        db.close();
        context.deleteDatabase("SunshineDatabase");
        SQLiteDatabase old = context.openOrCreateDatabase("SunshineDatabase", 0, null);
        old.execSQL("create table favourite_locations (_id integer primary key autoincrement, location_title text not null,"
                + " location_address text not null, location_latitude real not null, location_longitude real not null,"
                + " location_current_weather real, location_current_temperature real, location_special_case real,"
                + " UNIQUE (location_title) ON CONFLICT REPLACE)");
        // In this older schema the unique key is latitude and longitude only, so every day of one
        // region would collapse into a single row.
        old.execSQL("create table extended_forecasts (_id integer primary key autoincrement, extended_dayoftheweek text,"
                + " extended_temperature_range text, extended_forecast_description text, extended_weather_icon_type text,"
                + " extended_latitude real, extended_longitude real, extended_time_fetched real,"
                + " UNIQUE (extended_latitude, extended_longitude) ON CONFLICT REPLACE)");
        old.execSQL("insert into favourite_locations (location_title, location_address, location_latitude,"
                + " location_longitude, location_special_case) values (?, ?, ?, ?, ?)", new Object[]{"Home", "2 Home Road", 51.6, -0.2, 2});
        // Setting the version to 16 makes the next open treat the file as a version 16 database.
        old.setVersion(16);
        old.close();

        // Reopening the same instance runs the upgrade on the old file.
        db.open();
        // The Home row written under the old schema must still be there after the upgrade.
        assertArrayEquals(new String[]{"Home"}, column(db.fetchHomeLocation(), KEY_FAV_LOCATION_TITLE));
        // Rerunning the three-day test passes only if the upgraded table keeps one row per day for
        // a single region.
        threeDaysOfOneRegionComeBackAsThreeRows();
    }
}
