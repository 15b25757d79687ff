/*
 * Keeps the app's local SQLite cache of favourite locations, user reports, notifications, hourly
 * dashboard forecasts and multi-day forecasts, and gives callers cursors, batch inserts,
 * single-row updates and age-based deletes over them. A nested SQLiteOpenHelper builds all five
 * tables from the create strings on first use and, when the version rises, drops and recreates the
 * cache tables step by step. open() must run before any other method, because every query goes
 * through the database handle it stores, and close() releases that handle. Each batch insert runs
 * inside one transaction. The UNIQUE ... ON CONFLICT REPLACE clauses let a repeated key overwrite
 * the older row instead of failing.
 */
package co.evrirex.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.text.TextUtils;

import co.evrirex.android.models.DashboardDisplay;
import co.evrirex.android.models.ExtendedForecastItem;
import co.evrirex.android.models.UserReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunshineDatabase {

    /**
     * Primary key name shared by every table. Android's CursorAdapter expects a column with
     * exactly this name, so cursors that feed adapters must include it.
     */
    public static final String KEY_ROW_ID = "_id";

    // favourite locations table
    public static final String TABLE_FAVOURITE_LOCATIONS = "favourite_locations";
    public static final String KEY_FAV_LOCATION_TITLE = "location_title";
    public static final String KEY_FAV_LOCATION_ADDRESS = "location_address";
    public static final String KEY_FAV_LOCATION_LATITUDE = "location_latitude";
    public static final String KEY_FAV_LOCATION_LONGITUDE = "location_longitude";
    /**
     * Stays null after addLocation, because only updateLocationWithNewWeather writes this column
     * and the temperature column below.
     */
    public static final String KEY_FAV_LOCATION_CURRENT_WEATHER = "location_current_weather";
    public static final String KEY_FAV_LOCATION_CURRENT_TEMP = "location_current_temperature";
    public static final String KEY_FAV_LOCATION_SPECIAL_CASE = "location_special_case"; // -1 for normal locations, 2 for Home, 3 for Work

    /**
     * A second insert with an existing title deletes the old row and inserts a new one with a
     * fresh _id. Columns the new insert leaves out, such as current weather, come back null.
     */
    private static final String TABLE_FAVOURITE_LOCATIONS_CREATE = "create table " + TABLE_FAVOURITE_LOCATIONS +
            " (" + KEY_ROW_ID
            + " integer primary key autoincrement, "
            + KEY_FAV_LOCATION_TITLE + " text not null, "
            + KEY_FAV_LOCATION_ADDRESS + " text not null, "
            + KEY_FAV_LOCATION_LATITUDE + " real not null, "
            + KEY_FAV_LOCATION_LONGITUDE + " real not null, "
            + KEY_FAV_LOCATION_CURRENT_WEATHER + " real, "
            + KEY_FAV_LOCATION_CURRENT_TEMP + " real, "
            + KEY_FAV_LOCATION_SPECIAL_CASE + " real, "
            + " UNIQUE (" + KEY_FAV_LOCATION_TITLE + ") "
            + "ON CONFLICT REPLACE" + ")";


    // recent reports table

    public static final String TABLE_RECENT_REPORTS = "recent_reports";
    /**
     * Unique key of the reports table. Re-inserting a report with the same id replaces the whole
     * row, and fetchReportByReportId returns at most one row.
     */
    public static final String KEY_REPORT_ID = "report_id";
    public static final String KEY_REPORT_LATITUDE = "report_latitude";
    public static final String KEY_REPORT_LONGITUDE = "report_longitude";
    public static final String KEY_REPORT_TYPE = "report_type";
    public static final String KEY_REPORT_CONTENT = "report_content";
    public static final String KEY_REPORT_DISPLAY_NAME = "report_display_name";
    public static final String KEY_REPORT_PICTURE_URL = "report_picture_url";
    public static final String KEY_REPORT_LIKES_COUNT = "report_likes_count";
    public static final String KEY_REPORT_TIME_STRING = "report_time_string";
    /**
     * Milliseconds since the epoch, parsed from the time string in addRecentReportArrayList.
     * removeOldReports compares this value against System.currentTimeMillis().
     */
    public static final String KEY_REPORT_TIME_UNIX = "report_time_unix";
    public static final String KEY_REPORT_TAGS = "report_tags";
    /**
     * The batch insert never sets this column, so a newly inserted or replaced report has a null
     * blob until updateUserReportWithProfileImage writes it.
     */
    public static final String KEY_REPORT_PICTURE_BLOB = "report_picture_blob";
    public static final String KEY_REPORT_USER_ID = "report_user_id";
    public static final String KEY_REPORT_USER_STATUS = "report_user_status";
    /**
     * Comma-joined liked user ids. An empty string stands for both a null list and an empty list.
     */
    public static final String KEY_REPORT_LIKED_IDS_CSV = "report_liked_ids_csv";

    /**
     * The unique report id with REPLACE lets a refreshed batch overwrite stale copies of the same
     * reports rather than duplicating them.
     */
    private static final String TABLE_RECENT_REPORTS_CREATE = "create table " + TABLE_RECENT_REPORTS +
            " (" + KEY_ROW_ID
            + " integer primary key autoincrement, "
            + KEY_REPORT_ID + " text not null, "
            + KEY_REPORT_LATITUDE + " real not null, "
            + KEY_REPORT_LONGITUDE + " real not null, "
            + KEY_REPORT_TYPE + " text, "
            + KEY_REPORT_CONTENT + " text, "
            + KEY_REPORT_DISPLAY_NAME + " text not null, "
            + KEY_REPORT_PICTURE_URL + " text, "
            + KEY_REPORT_LIKES_COUNT + " real not null, "
            + KEY_REPORT_TIME_STRING + " text not null, "
            + KEY_REPORT_TIME_UNIX + " real not null, "
            + KEY_REPORT_TAGS + " text not null, "
            + KEY_REPORT_PICTURE_BLOB + " blob, "
            + KEY_REPORT_USER_ID + " text not null, "
            + KEY_REPORT_USER_STATUS + " text not null, "
            + KEY_REPORT_LIKED_IDS_CSV + " text, "
            + " UNIQUE (" + KEY_REPORT_ID + ") "
            + "ON CONFLICT REPLACE" + ")";

    // recent notifications table

    public static final String TABLE_RECENT_NOTIFICATIONS = "recent_notifications";
    public static final String KEY_NOTIFICATION_TYPE = "notification_type";
    public static final String KEY_NOTIFICATION_DAILY_WEATHER_TYPE = "notification_weather_type";
    public static final String KEY_NOTIFICATION_DAILY_SUMMARY_TEXT = "notification_daily_summary_text";
    public static final String KEY_NOTIFICATION_LIKE_USERNAME = "notification_like_username";
    public static final String KEY_NOTIFICATION_LIKE_DRAWABLE = "notification_like_drawable";
    /**
     * Milliseconds since the epoch. Both fetchRecentNotifications and removeOldNotifications
     * compare it with a cutoff taken from System.currentTimeMillis().
     */
    public static final String KEY_NOTIFICATION_TIME_DELIVERED = "notification_time_delivered";
    /**
     * Holds 1 or 0, because addNotification stores a boolean through ContentValues.
     * getUnreadNotificationsCount counts only rows equal to 0.
     */
    public static final String KEY_NOTIFICATION_READ = "notification_read";
    public static final String KEY_NOTIFICATION_TIME_STRING = "notification_time_string";
    /**
     * Despite its name, this column receives the imageUrl argument of addNotification.
     */
    public static final String KEY_NOTIFICATION_IMAGE_TYPE = "notification_image_type";
    public static final String KEY_NOTIFICATION_LATITUDE = "notification_latitude";
    public static final String KEY_NOTIFICATION_LONGITUDE = "notification_longitude";
    public static final String KEY_NOTIFICATION_SYSTEM_MESSAGE_CONTENT = "notification_system_message_content";
    public static final String KEY_NOTIFICATION_SYSTEM_MESSAGE_URL = "notification_system_message_url";
    public static final String KEY_NOTIFICATION_USER_ID = "notification_user_id";

    /**
     * Has no unique constraint, so every addNotification call adds a new row, even for a repeated
     * notification.
     */
    private static final String TABLE_RECENT_NOTIFICATIONS_CREATE = "create table " + TABLE_RECENT_NOTIFICATIONS +
            " (" + KEY_ROW_ID
            + " integer primary key autoincrement, "
            + KEY_NOTIFICATION_TYPE + " real not null, "
            + KEY_NOTIFICATION_DAILY_WEATHER_TYPE + " real, "
            + KEY_NOTIFICATION_DAILY_SUMMARY_TEXT + " text, "
            + KEY_NOTIFICATION_LIKE_USERNAME + " text, "
            + KEY_NOTIFICATION_LIKE_DRAWABLE + " text, "
            + KEY_NOTIFICATION_TIME_DELIVERED + " real, "
            + KEY_NOTIFICATION_READ + " real, "
            + KEY_NOTIFICATION_TIME_STRING + " text, "
            + KEY_NOTIFICATION_IMAGE_TYPE + " text, "
            + KEY_NOTIFICATION_LATITUDE + " real, "
            + KEY_NOTIFICATION_LONGITUDE + " real, "
            + KEY_NOTIFICATION_SYSTEM_MESSAGE_CONTENT + " text, "
            + KEY_NOTIFICATION_SYSTEM_MESSAGE_URL + " text, "
            + KEY_NOTIFICATION_USER_ID + " text" + ")";


    // recent dashboard displays table

    public static final String TABLE_DASHBOARD_DISPLAY = "dashboard_display";
    public static final String KEY_DASHBOARD_MAIN_TEMPERATURE = "dashboard_main_temperature";
    public static final String KEY_DASHBOARD_LOW_TEMPERATURE = "dashboard_low_temperature";
    public static final String KEY_DASHBOARD_HIGH_TEMPERATURE = "dashboard_high_temperature";
    public static final String KEY_DASHBOARD_WEATHER_TYPE = "dashboard_weather_type";
    public static final String KEY_DASHBOARD_TAGLINE = "dashboard_tagline";
    /**
     * Milliseconds since the epoch, compared with a cutoff one hour in the past by
     * removeOldDashboardDisplays.
     */
    public static final String KEY_DASHBOARD_TIMESTAMP = "dashboard_timestamp";
    public static final String KEY_DASHBOARD_WIND_BEARING = "dashboard_wind_bearing";
    public static final String KEY_DASHBOARD_WIND_SPEED = "dashboard_wind_speed";
    public static final String KEY_DASHBOARD_CLOUD_COVER = "dashboard_cloud_cover";
    public static final String KEY_DASHBOARD_POP = "dashboard_probability_of_precipitation";
    /**
     * Together with the forecast id, this forms the unique key, so one row exists per forecast id
     * and hour.
     */
    public static final String KEY_DASHBOARD_FORECAST_HOUR = "dashboard_forecast_hour";
    public static final String KEY_DASHBOARD_FORECAST_ID = "dashboard_forecast_id";
    public static final String KEY_DASHBOARD_LATITUDE = "dashboard_latitude";
    public static final String KEY_DASHBOARD_LONGITUDE = "dashboard_longitude";
    /**
     * These region coordinates, not the exact latitude and longitude, are what
     * fetchGeoDashboardDisplays matches against its ±0.05 box.
     */
    public static final String KEY_DASHBOARD_REGION_LATITUDE = "dashboard_region_latitude";
    public static final String KEY_DASHBOARD_REGION_LONGITUDE = "dashboard_region_longitude";
    public static final String KEY_DASHBOARD_WEATHER_OVERVIEW = "dashboard_weather_overview";

    /**
     * Re-inserting a forecast id and hour pair replaces the earlier row. A refreshed batch
     * therefore overwrites the hours it contains and leaves other hours in place.
     */
    private static final String TABLE_DASHBOARD_DISPLAY_CREATE = "create table " + TABLE_DASHBOARD_DISPLAY +
            " (" + KEY_ROW_ID
            + " integer primary key autoincrement, "
            + KEY_DASHBOARD_MAIN_TEMPERATURE + " real, "
            + KEY_DASHBOARD_LOW_TEMPERATURE + " real, "
            + KEY_DASHBOARD_HIGH_TEMPERATURE + " real, "
            + KEY_DASHBOARD_WEATHER_TYPE + " real, "
            + KEY_DASHBOARD_TAGLINE + " text, "
            + KEY_DASHBOARD_TIMESTAMP + " real, "
            + KEY_DASHBOARD_WIND_BEARING + " real, "
            + KEY_DASHBOARD_WIND_SPEED + " real, "
            + KEY_DASHBOARD_CLOUD_COVER + " real, "
            + KEY_DASHBOARD_POP + " real, "
            + KEY_DASHBOARD_FORECAST_HOUR + " real, "
            + KEY_DASHBOARD_FORECAST_ID + " text, "
            + KEY_DASHBOARD_LATITUDE + " real, "
            + KEY_DASHBOARD_LONGITUDE + " real, "
            + KEY_DASHBOARD_REGION_LATITUDE + " real, "
            + KEY_DASHBOARD_REGION_LONGITUDE + " real, "
            + KEY_DASHBOARD_WEATHER_OVERVIEW + " text, "
            + " UNIQUE (" + KEY_DASHBOARD_FORECAST_ID + "," + KEY_DASHBOARD_FORECAST_HOUR + ") "
            + "ON CONFLICT REPLACE" + ")";

    // recent extended forecasts table

    public static final String TABLE_EXTENDED_FORECASTS = "extended_forecasts";
    public static final String KEY_EXTENDED_DAY_OF_THE_WEEK = "extended_dayoftheweek";
    public static final String KEY_EXTENDED_TEMPERATURE_RANGE = "extended_temperature_range";
    public static final String KEY_EXTENDED_FORECAST_DESCRIPTION = "extended_forecast_description";
    public static final String KEY_EXTENDED_WEATHER_ICON_TYPE = "extended_weather_icon_type";
    public static final String KEY_EXTENDED_LATITUDE = "extended_latitude";
    public static final String KEY_EXTENDED_LONGITUDE = "extended_longitude";
    /**
     * Compared with System.currentTimeMillis() minus two hours in removeOldExtendedForecasts, so
     * it must be stored in epoch milliseconds.
     */
    public static final String KEY_EXTENDED_TIME_FETCHED = "extended_time_fetched";


    /**
     * A region keeps one row per day: an insert for the same latitude, longitude and day of the
     * week replaces the previous row.
     */
    private static final String TABLE_EXTENDED_FORECASTS_CREATE = "create table " + TABLE_EXTENDED_FORECASTS +
            " (" + KEY_ROW_ID
            + " integer primary key autoincrement, "
            + KEY_EXTENDED_DAY_OF_THE_WEEK + " text, "
            + KEY_EXTENDED_TEMPERATURE_RANGE + " text, "
            + KEY_EXTENDED_FORECAST_DESCRIPTION + " text, "
            + KEY_EXTENDED_WEATHER_ICON_TYPE + " text, "
            + KEY_EXTENDED_LATITUDE + " real, "
            + KEY_EXTENDED_LONGITUDE + " real, "
            + KEY_EXTENDED_TIME_FETCHED + " real, "
            + " UNIQUE (" + KEY_EXTENDED_LATITUDE + "," + KEY_EXTENDED_LONGITUDE + "," + KEY_EXTENDED_DAY_OF_THE_WEEK + ") "
            + "ON CONFLICT REPLACE" + ")";


    private static final String DATABASE_NAME = "SunshineDatabase";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Each schema
     * change needs its own step there whose bounds match the new number.
     */
    private static final int DATABASE_VERSION = 17;

    /**
     * Created in open(). close() goes through this helper, so close() needs open() to have run
     * first.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Shared handle used by every query and write below. It stays null until open() succeeds.
     */
    private SQLiteDatabase mDB;

    /**
     * Only read by open(), to build the helper.
     */
    private Context mContext = null;

    /**
     * Non-static inner class so its upgrade steps can call the outer log method.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The null factory makes the helper use the default cursor factory. The version passed
            // here is what gets compared with the version stored in the file.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when no database file exists yet. It creates every table at the current
         * schema, so none of the upgrade steps apply to a fresh install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_FAVOURITE_LOCATIONS_CREATE);
            db.execSQL(TABLE_RECENT_REPORTS_CREATE);
            db.execSQL(TABLE_RECENT_NOTIFICATIONS_CREATE);
            db.execSQL(TABLE_DASHBOARD_DISPLAY_CREATE);
            db.execSQL(TABLE_EXTENDED_FORECASTS_CREATE);
        }

        /**
         * Steps are tested in order, and every step whose range the upgrade crosses runs. For
         * example, going from 9 to 17 creates extended forecasts, then recreates reports, then
         * notifications, then extended forecasts again. Each step drops a whole table and so
         * discards its rows. The favourite locations table is never touched here, so saved
         * locations survive upgrades. Upgrades that only cross versions 5, 11, 13, 14 or 15 run no
         * step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // The notifications table did not exist before this version, so it is created without
            // a preceding drop.
            if (oldVersion <= 2
                    && newVersion >= 3) {
                log("upgrading database to have notifications");
                db.execSQL(TABLE_RECENT_NOTIFICATIONS_CREATE);
            }

            if (oldVersion <= 3
                    && newVersion >= 4) {
                log("upgrading database to have notifications read indicator");
                // Dropping and recreating takes the new column list from the current create
                // string, which also gains any columns added by later versions.
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_RECENT_NOTIFICATIONS);
                db.execSQL(TABLE_RECENT_NOTIFICATIONS_CREATE);
            }

            // Versions up to 5 trigger this step, so an upgrade from 4 or 5 also rebuilds both
            // tables.
            if (oldVersion <= 5
                    && newVersion >= 6) {
                log("upgrading database to have notifications image url, time string and latlon");
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_RECENT_NOTIFICATIONS);
                db.execSQL(TABLE_RECENT_NOTIFICATIONS_CREATE);

                log("upgrading database to have reports have id liked column");
                // Recreating reports here wipes all cached reports along with their picture blobs.
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_RECENT_REPORTS);
                db.execSQL(TABLE_RECENT_REPORTS_CREATE);
            }

            if (oldVersion <= 6
                    && newVersion >= 7) {
                log("upgrading database to have system messages for notifications");
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_RECENT_NOTIFICATIONS);
                db.execSQL(TABLE_RECENT_NOTIFICATIONS_CREATE);
            }

            if (oldVersion <= 7
                    && newVersion >= 8) {
                log("upgrading database to have dashboard displays");
                // Dropped first because DROP TABLE IF EXISTS lets the step run whether or not an
                // earlier version had left this table behind.
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_DASHBOARD_DISPLAY);
                db.execSQL(TABLE_DASHBOARD_DISPLAY_CREATE);
            }

            if (oldVersion <= 8
                    && newVersion >= 9) {
                log("upgrading database to have weather overview in dashboards");
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_DASHBOARD_DISPLAY);
                db.execSQL(TABLE_DASHBOARD_DISPLAY_CREATE);
            }

            if (oldVersion <= 9
                    && newVersion >= 10) {
                log("upgrading database to have  extended forecasts");
                // IF EXISTS keeps this step from failing when the table is absent, which is the
                // usual case for databases older than this version.
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_EXTENDED_FORECASTS);
                db.execSQL(TABLE_EXTENDED_FORECASTS_CREATE);
            }

            if (oldVersion <= 11
                    && newVersion >= 12) {
                log("upgrading database to have profile image blobs in recent reports");
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_RECENT_REPORTS);
                db.execSQL(TABLE_RECENT_REPORTS_CREATE);
            }

            // This step logs nothing, but it rebuilds notifications the same way as the earlier
            // steps.
            if (oldVersion <= 15
                    && newVersion >= 16) {
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_RECENT_NOTIFICATIONS);
                db.execSQL(TABLE_RECENT_NOTIFICATIONS_CREATE);
            }

            if (oldVersion <= 16
                    && newVersion >= 17) {
                // The rebuilt table carries the latitude, longitude and day-of-week unique key, so
                // older duplicate rows are discarded rather than migrated.
                log("upgrading database to keep one extended forecast per day");
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_EXTENDED_FORECASTS);
                db.execSQL(TABLE_EXTENDED_FORECASTS_CREATE);
            }

        }
    }

    /**
     * Only stores the context. No database work happens until open() is called.
     */
    public SunshineDatabase(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * getWritableDatabase creates or upgrades the file on first call, running onCreate or
     * onUpgrade, and may throw if the database cannot be opened for writing.
     */
    public SunshineDatabase open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDB = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and with it the handle in mDB. mDB still points at the closed database
     * afterwards, so open() must run again before further use.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Exposes the shared handle so callers can run queries this class does not provide. It returns
     * null before open().
     */
    public SQLiteDatabase getDB() {
        return mDB;
    }



    /**
     * Matches by exact equality on both coordinates, so callers must pass the same region values
     * that were stored. Because the columns have REAL affinity, SQLite converts the string
     * arguments to numbers before comparing. The row-id ordering and limit of 3 return at most the
     * three earliest-inserted rows for that region. Replaced rows receive new ids under
     * AUTOINCREMENT, so a re-inserted day moves behind those that were not replaced.
     */
    public Cursor fetchGeoExtendedForecasts(double latitudeRegion, double longitudeRegion) {

        return mDB.query(TABLE_EXTENDED_FORECASTS, new String[]{
                KEY_ROW_ID,
                KEY_EXTENDED_DAY_OF_THE_WEEK,
                KEY_EXTENDED_TEMPERATURE_RANGE,
                KEY_EXTENDED_FORECAST_DESCRIPTION,
                KEY_EXTENDED_WEATHER_ICON_TYPE,
                KEY_EXTENDED_LATITUDE,
                KEY_EXTENDED_LONGITUDE,
                KEY_EXTENDED_TIME_FETCHED
                }, KEY_EXTENDED_LATITUDE + "=? and " + KEY_EXTENDED_LONGITUDE + "=? ",
                new String[]{"" + latitudeRegion, "" + longitudeRegion}, null, null,  KEY_ROW_ID + " ASC",  "3");
    }

    /**
     * The cutoff is two hours, 2 × 60 × 60 × 1000 = 7,200,000 ms, before now. For example, with
     * the current time at 10,000,000 ms, rows fetched before 2,800,000 ms are deleted.
     */
    public void removeOldExtendedForecasts() {
        String deleteQuery = "delete from " + TABLE_EXTENDED_FORECASTS + " where " + KEY_EXTENDED_TIME_FETCHED + " < " + (System.currentTimeMillis() - (2 * 60 * 60 * 1000));
        mDB.execSQL(deleteQuery);
    }

    /**
     * The cutoff is one hour, 3,600,000 ms. The comparison is strict, so a row stamped exactly at
     * the cutoff survives.
     */
    public void removeOldDashboardDisplays() {
        String deleteQuery = "delete from " + TABLE_DASHBOARD_DISPLAY + " where " + KEY_DASHBOARD_TIMESTAMP + " < " + (System.currentTimeMillis() - (1 * 60 * 60 * 1000));
        mDB.execSQL(deleteQuery);
    }

    /**
     * Empties the dashboard table regardless of age or region.
     */
    public void removeAllDashboardDisplays() {
        String deleteQuery = "delete from " + TABLE_DASHBOARD_DISPLAY;
        mDB.execSQL(deleteQuery);
    }


    /**
     * Builds an exclusive box of ±0.05 degrees around the region. For region latitude 51.50, rows
     * need a stored region latitude strictly between about 51.45 and 51.55, with the same test
     * applied to longitude. Results are sorted by forecast hour ascending so callers read the
     * hours in order. Rows from several forecast ids that fall in the box come back interleaved by
     * hour.
     */
    public Cursor fetchGeoDashboardDisplays(double latitudeRegion, double longitudeRegion) {

        return mDB.query(TABLE_DASHBOARD_DISPLAY, new String[]{
                KEY_ROW_ID,
                KEY_DASHBOARD_MAIN_TEMPERATURE,
                KEY_DASHBOARD_LOW_TEMPERATURE,
                KEY_DASHBOARD_HIGH_TEMPERATURE,
                KEY_DASHBOARD_WEATHER_TYPE,
                KEY_DASHBOARD_TAGLINE,
                KEY_DASHBOARD_TIMESTAMP,
                KEY_DASHBOARD_WIND_BEARING,
                KEY_DASHBOARD_WIND_SPEED,
                KEY_DASHBOARD_CLOUD_COVER,
                KEY_DASHBOARD_POP,
                KEY_DASHBOARD_FORECAST_HOUR,
                KEY_DASHBOARD_FORECAST_ID,
                KEY_DASHBOARD_LATITUDE,
                KEY_DASHBOARD_LONGITUDE,
                KEY_DASHBOARD_REGION_LATITUDE,
                KEY_DASHBOARD_REGION_LONGITUDE,
                 KEY_DASHBOARD_WEATHER_OVERVIEW }, KEY_DASHBOARD_REGION_LATITUDE + "> ? and " + KEY_DASHBOARD_REGION_LATITUDE + "< ? and " +
                KEY_DASHBOARD_REGION_LONGITUDE + "> ? and " + KEY_DASHBOARD_REGION_LONGITUDE + "< ?",
                new String[]{"" + (latitudeRegion - 0.05), "" + (latitudeRegion + 0.05), "" + (longitudeRegion - 0.05), "" + (longitudeRegion + 0.05)}, null, null,  KEY_DASHBOARD_FORECAST_HOUR + " ASC");
    }

    /**
     * Inserts every item in one transaction and returns true only if all of them were written. It
     * returns false when the database is locked at the start or when any insert throws
     * SQLException, and in that case none of the batch is kept.
     */
    public boolean addExtendedForecastArrayList(ArrayList<ExtendedForecastItem> masterExtendedForecastArrayList) {

        log("adding extended arraylist to db");

        // A locked database makes the method give up at once, before a transaction exists, so
        // there is nothing to end.
        try {
            mDB.beginTransaction();
        } catch (SQLiteDatabaseLockedException sqlTLE) {
            return false;
        }

        String sql = "INSERT INTO " + TABLE_EXTENDED_FORECASTS + " ("
                + KEY_EXTENDED_DAY_OF_THE_WEEK + ", "
                + KEY_EXTENDED_TEMPERATURE_RANGE + ", "
                + KEY_EXTENDED_FORECAST_DESCRIPTION + ", "
                + KEY_EXTENDED_WEATHER_ICON_TYPE + ", "
                + KEY_EXTENDED_LATITUDE + ", "
                + KEY_EXTENDED_LONGITUDE + ", "
                + KEY_EXTENDED_TIME_FETCHED
                + ") values (?, ?, ?, ?, ?, ?, ?)";

        try {
            // One compiled statement is reused for every row. Each of the seven indices is rebound
            // on every pass, so no value carries over from the previous item.
            SQLiteStatement statement = mDB.compileStatement(sql);

            // The unique key turns a repeated region and day into a replacement, so re-adding a
            // week of days refreshes those rows instead of duplicating them.
            for (ExtendedForecastItem extendedForecastItem : masterExtendedForecastArrayList) {
                // bindString rejects null with IllegalArgumentException, which the catch below
                // does not handle. The finally block still ends the transaction without success,
                // so the batch rolls back and the exception reaches the caller.
                statement.bindString(1, extendedForecastItem.getDayOfTheWeek());
                statement.bindString(2, extendedForecastItem.getTemperatureRange());
                statement.bindString(3, extendedForecastItem.getForecastDescription());
                statement.bindString(4, extendedForecastItem.getWeatherIconType());
                statement.bindDouble(5, extendedForecastItem.getLatitudeRegion());
                statement.bindDouble(6, extendedForecastItem.getLongitudeRegion());
                statement.bindLong(7, extendedForecastItem.getTimeFetched());
                statement.executeInsert();
                log("added extended forecast day " + extendedForecastItem.getDayOfTheWeek());
            }
            // Marking success only after the loop keeps the batch all-or-nothing. endTransaction
            // commits only if this line was reached.
            mDB.setTransactionSuccessful();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            // The finally block still runs after this return and rolls back the rows inserted so
            // far.
            return false;
        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    /**
     * Follows the same all-or-nothing transaction pattern as the extended forecast batch. It
     * returns false on a lock at the start or on any SQLException, and otherwise true after every
     * item is inserted or replaced.
     */
    public boolean addDashboardDisplayArrayList(ArrayList<DashboardDisplay> masterDashboardDisplayArrayList) {

        log("adding dashboards arraylist to db");

        try {
            mDB.beginTransaction();
        } catch (SQLiteDatabaseLockedException sqlTLE) {
            return false;
        }

        String sql = "INSERT INTO " + TABLE_DASHBOARD_DISPLAY + " ("
                + KEY_DASHBOARD_MAIN_TEMPERATURE + ", "
                + KEY_DASHBOARD_LOW_TEMPERATURE + ", "
                + KEY_DASHBOARD_HIGH_TEMPERATURE + ", "
                + KEY_DASHBOARD_WEATHER_TYPE + ", "
                + KEY_DASHBOARD_TAGLINE + ", "
                + KEY_DASHBOARD_TIMESTAMP + ", "
                + KEY_DASHBOARD_WIND_BEARING + ", "
                + KEY_DASHBOARD_WIND_SPEED + ", "
                + KEY_DASHBOARD_CLOUD_COVER + ", "
                + KEY_DASHBOARD_POP + ", "
                + KEY_DASHBOARD_FORECAST_HOUR + ", "
                + KEY_DASHBOARD_FORECAST_ID + ", "
                + KEY_DASHBOARD_LATITUDE + ", "
                + KEY_DASHBOARD_LONGITUDE + ", "
                + KEY_DASHBOARD_REGION_LATITUDE + ", "
                + KEY_DASHBOARD_REGION_LONGITUDE + ", "
                + KEY_DASHBOARD_WEATHER_OVERVIEW
                + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try {
            SQLiteStatement statement = mDB.compileStatement(sql);
            for (DashboardDisplay dashboardItem : masterDashboardDisplayArrayList) {
                statement.bindDouble(1, dashboardItem.getMainTemperature());
                statement.bindDouble(2, dashboardItem.getLowTemperature());
                statement.bindDouble(3, dashboardItem.getHighTemperature());
                // The weather type and the timestamp at index 6 are bound as integers into
                // REAL-affinity columns, so SQLite stores them as floating-point values.
                statement.bindLong(4, dashboardItem.getWeatherType());
                statement.bindString(5, dashboardItem.getTagline());
                statement.bindLong(6, dashboardItem.getTimestamp());
                statement.bindDouble(7, dashboardItem.getWindBearing());
                statement.bindDouble(8, dashboardItem.getWindSpeed());
                statement.bindDouble(9, dashboardItem.getCloudCover());
                statement.bindDouble(10, dashboardItem.getPop());
                statement.bindDouble(11, dashboardItem.getForecastHour());
                // The forecast id with the forecast hour at index 11 forms the unique pair, so a
                // row with a matching pair replaces the stored one.
                statement.bindString(12, dashboardItem.getForecastID());
                statement.bindDouble(13, dashboardItem.getLatitude());
                statement.bindDouble(14, dashboardItem.getLongitude());
                statement.bindDouble(15, dashboardItem.getLatitudeRegion());
                statement.bindDouble(16, dashboardItem.getLongitudeRegion());
                // A null tagline, forecast id or overview makes bindString throw
                // IllegalArgumentException, which escapes the SQLException catch. The transaction
                // then ends unmarked and rolls back.
                statement.bindString(17, dashboardItem.getWeatherOverview());
                statement.executeInsert();
                log("added dash id " + dashboardItem.getForecastID());
            }
            mDB.setTransactionSuccessful();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    /**
     * Counts by loading the matching rows and asking the cursor for its size. The cursor is closed
     * before returning so it does not stay open.
     */
    public int getUnreadNotificationsCount() {
        // Only rows whose read flag equals 0 are counted, which is the value addNotification
        // stores for false.
        String countQuery = "SELECT  * FROM " + TABLE_RECENT_NOTIFICATIONS + " WHERE " + KEY_NOTIFICATION_READ + "=0";
        Cursor cursor = mDB.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Marks every stored notification as read, whatever its age or type.
     */
    public void setAllNotificationsRead() {
        log("setting all notifications read");
        String updateQuery = "UPDATE " + TABLE_RECENT_NOTIFICATIONS + " SET " + KEY_NOTIFICATION_READ + "=1";
        mDB.execSQL(updateQuery);
    }

    /**
     * Updating a row id that does not exist changes nothing and raises no error.
     */
    public void setNotificationRead(long notificationID) {
        log("setting notifications read for id " + notificationID);
        String updateQuery = "UPDATE " + TABLE_RECENT_NOTIFICATIONS + " SET " + KEY_NOTIFICATION_READ + "=1 WHERE " + KEY_ROW_ID + "=" + notificationID;
        mDB.execSQL(updateQuery);


    }

    /**
     * Adds one row per call with no de-duplication and returns the new row id, or -1 if
     * SQLiteDatabase.insert fails. Note the argument-to-column mapping: drawableUrl goes into the
     * like-drawable column and imageUrl into the image-type column.
     */
    public long addNotification(int type,
                                int dailyNotificationWeatherType,
                                String dailySummaryText,
                                String likeUsername,
                                long timeDelivered,
                                boolean read,
                                String timeString,
                                String imageUrl,
                                String drawableUrl,
                                double latitude,
                                double longitude,
                                String systemMessage,
                                String systemMessageUrl,
                                String userID) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTIFICATION_TYPE, type);
        initialValues.put(KEY_NOTIFICATION_DAILY_WEATHER_TYPE, dailyNotificationWeatherType);
        initialValues.put(KEY_NOTIFICATION_DAILY_SUMMARY_TEXT, dailySummaryText);
        initialValues.put(KEY_NOTIFICATION_LIKE_USERNAME, likeUsername);
        initialValues.put(KEY_NOTIFICATION_LIKE_DRAWABLE, drawableUrl);
        initialValues.put(KEY_NOTIFICATION_TIME_DELIVERED, timeDelivered);
        // ContentValues stores the boolean as 1 or 0, which is what the read-flag queries compare
        // against.
        initialValues.put(KEY_NOTIFICATION_READ, read);
        initialValues.put(KEY_NOTIFICATION_TIME_STRING, timeString);
        initialValues.put(KEY_NOTIFICATION_IMAGE_TYPE, imageUrl);
        initialValues.put(KEY_NOTIFICATION_LATITUDE, latitude);
        initialValues.put(KEY_NOTIFICATION_LONGITUDE, longitude);
        initialValues.put(KEY_NOTIFICATION_SYSTEM_MESSAGE_CONTENT, systemMessage);
        initialValues.put(KEY_NOTIFICATION_SYSTEM_MESSAGE_URL, systemMessageUrl);
        initialValues.put(KEY_NOTIFICATION_USER_ID, userID);


        return mDB.insert(TABLE_RECENT_NOTIFICATIONS, null, initialValues);
    }

    /**
     * Returns all notifications delivered in the last 48 hours with every column. No sort order is
     * given, so callers must not rely on the row order.
     */
    public Cursor fetchRecentNotifications() {

        // 2880 minutes × 60 × 1000 = 172,800,000 ms, which fits in an int before being subtracted
        // from the long current time.
        long daysPrevious = System.currentTimeMillis() - (2880 * 60 * 1000);  // 2 days ago

        return mDB.query(TABLE_RECENT_NOTIFICATIONS, new String[]{
                KEY_ROW_ID,
                KEY_NOTIFICATION_TYPE,
                KEY_NOTIFICATION_DAILY_WEATHER_TYPE,
                KEY_NOTIFICATION_DAILY_SUMMARY_TEXT,
                KEY_NOTIFICATION_LIKE_USERNAME,
                KEY_NOTIFICATION_LIKE_DRAWABLE,
                KEY_NOTIFICATION_TIME_DELIVERED,
                KEY_NOTIFICATION_READ,
                KEY_NOTIFICATION_TIME_STRING,
                KEY_NOTIFICATION_IMAGE_TYPE,
                KEY_NOTIFICATION_LATITUDE,
                KEY_NOTIFICATION_LONGITUDE,
                KEY_NOTIFICATION_SYSTEM_MESSAGE_CONTENT,
                KEY_NOTIFICATION_SYSTEM_MESSAGE_URL,
                KEY_NOTIFICATION_USER_ID
        }, KEY_NOTIFICATION_TIME_DELIVERED + "> ?", new String[]{"" + daysPrevious}, null, null, null);
    }

    /**
     * Bounds are exclusive on both axes, and each lower bound must be smaller than its upper
     * bound, otherwise the cursor is empty. Rows exactly on an edge are left out.
     */
    public Cursor fetchGeoRecentReports(double fromLatitude, double toLatitude, double fromLongitude, double toLongitude) {
        return mDB.query(TABLE_RECENT_REPORTS, new String[]{
                KEY_ROW_ID,
                KEY_REPORT_ID,
                KEY_REPORT_LATITUDE,
                KEY_REPORT_LONGITUDE,
                KEY_REPORT_TYPE,
                KEY_REPORT_CONTENT,
                KEY_REPORT_DISPLAY_NAME,
                KEY_REPORT_PICTURE_URL,
                KEY_REPORT_LIKES_COUNT,
                KEY_REPORT_TIME_STRING,
                KEY_REPORT_TIME_UNIX,
                KEY_REPORT_TAGS,
                KEY_REPORT_PICTURE_BLOB,
                KEY_REPORT_USER_ID,
                KEY_REPORT_USER_STATUS,
                KEY_REPORT_LIKED_IDS_CSV},
                KEY_REPORT_LATITUDE + "> ? and " + KEY_REPORT_LATITUDE + "< ? and " +
                        KEY_REPORT_LONGITUDE + "> ? and " + KEY_REPORT_LONGITUDE + "< ?",
                new String[]{"" + fromLatitude, "" + toLatitude, "" + fromLongitude, "" + toLongitude},
                null, null, null);
    }

    /**
     * Returns an empty cursor when no report has this id and at most one row otherwise, because
     * report ids are unique.
     */
    public Cursor fetchReportByReportId(String id) {
        return mDB.query(TABLE_RECENT_REPORTS, new String[]{
                KEY_ROW_ID,
                KEY_REPORT_ID,
                KEY_REPORT_LATITUDE,
                KEY_REPORT_LONGITUDE,
                KEY_REPORT_TYPE,
                KEY_REPORT_CONTENT,
                KEY_REPORT_DISPLAY_NAME,
                KEY_REPORT_PICTURE_URL,
                KEY_REPORT_LIKES_COUNT,
                KEY_REPORT_TIME_STRING,
                KEY_REPORT_TIME_UNIX,
                KEY_REPORT_TAGS,
                KEY_REPORT_PICTURE_BLOB,
                KEY_REPORT_USER_ID,
                KEY_REPORT_USER_STATUS,
                KEY_REPORT_LIKED_IDS_CSV},
                KEY_REPORT_ID + "=?",
                new String[]{id},
                null, null, null);
    }

    /**
     * Removes reports more than 30 minutes old, cutoff 1,800,000 ms. Reports whose time string
     * failed to parse were stamped with their insert time, so they expire 30 minutes after being
     * added.
     */
    public void removeOldReports() {
        String deleteQuery = "delete from " + TABLE_RECENT_REPORTS + " where " + KEY_REPORT_TIME_UNIX + " < " + (System.currentTimeMillis() - (30 * 60 * 1000));
        mDB.execSQL(deleteQuery);
    }

    /**
     * Clears every cached report, including any stored profile images.
     */
    public void removeAllReports() {
        String deleteQuery = "delete from " + TABLE_RECENT_REPORTS;
        mDB.execSQL(deleteQuery);
    }

    /**
     * Uses the same 48-hour window as fetchRecentNotifications, so every row this deletes had
     * already stopped being returned by that fetch.
     */
    public void removeOldNotifications() {
        String deleteQuery = "delete from " + TABLE_RECENT_NOTIFICATIONS + " where " + KEY_NOTIFICATION_TIME_DELIVERED + " < " + (System.currentTimeMillis() - (2880 * 60 * 1000)); //2days
        mDB.execSQL(deleteQuery);
    }

    /**
     * Deletes all notifications, read or unread.
     */
    public void removeAllNotifications() {
        String deleteQuery = "delete from " + TABLE_RECENT_NOTIFICATIONS;
        mDB.execSQL(deleteQuery);
    }


    /**
     * Returns the number of rows updated, which is 0 when the report has not been inserted yet.
     * Call it after addRecentReportArrayList, because re-inserting the same report replaces the
     * row and clears this blob.
     */
    public long updateUserReportWithProfileImage(Bitmap b, UserReport userReport) {
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_REPORT_PICTURE_BLOB, ImageUtils.DbBitmapUtility.getBytes(b));
        return mDB.update(TABLE_RECENT_REPORTS, newValues, KEY_REPORT_ID + "=?", new String[]{userReport.getId()});
    }

    /**
     * Inserts all reports in one transaction and returns false on a lock or any SQLException,
     * keeping none of the batch in that case. The row's time is taken from the report's time
     * string so that removeOldReports can age it out.
     */
    public boolean addRecentReportArrayList(ArrayList<UserReport> masterRecentReportArrayList) {

        log("adding reports arraylist to db");

        try {
            mDB.beginTransaction();
        } catch (SQLiteDatabaseLockedException sqlTLE) {
            return false;
        }

        String sql = "INSERT INTO " + TABLE_RECENT_REPORTS + " ("
                + KEY_REPORT_ID + ", "
                + KEY_REPORT_LATITUDE + ", "
                + KEY_REPORT_LONGITUDE + ", "
                + KEY_REPORT_TYPE + ", "
                + KEY_REPORT_CONTENT + ", "
                + KEY_REPORT_DISPLAY_NAME + ", "
                + KEY_REPORT_PICTURE_URL + ", "
                + KEY_REPORT_LIKES_COUNT + ", "
                + KEY_REPORT_TIME_STRING + ", "
                + KEY_REPORT_TIME_UNIX + ", "
                + KEY_REPORT_TAGS + ", "
                + KEY_REPORT_USER_ID + ", "
                + KEY_REPORT_USER_STATUS + ", "
                + KEY_REPORT_LIKED_IDS_CSV
                + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // The pattern reads year, month, day, a literal T, hour and minute in UTC. parse(String)
        // stops after the matched prefix, so trailing seconds or a zone suffix are ignored rather
        // than rejected.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Created once outside the loop and reset for each report by setTime, so no field carries
        // over from one report to the next.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            // The picture blob column is not in this insert, so every inserted or replaced report
            // starts with a null blob.
            SQLiteStatement statement = mDB.compileStatement(sql);


            for (UserReport userReport : masterRecentReportArrayList) {

                statement.bindString(1, userReport.getId());
                statement.bindDouble(2, userReport.getLatitude());
                statement.bindDouble(3, userReport.getLongitude());
                statement.bindString(4, userReport.getType());
                statement.bindString(5, userReport.getContent());
                statement.bindString(6, userReport.getDisplayName());
                statement.bindString(7, userReport.getPictureURL());
                statement.bindLong(8, userReport.getLikesCount());
                statement.bindString(9, userReport.getTimeString());

                try {

                    // Throws ParseException when the string does not start with the pattern. An
                    // empty string is one such case.
                    Date reportDate = df.parse(userReport.getTimeString());
                    cal.setTime(reportDate);
                    // The Calendar round trip returns the same instant that parse produced.
                    long reportTimeMillis = cal.getTimeInMillis();

                    statement.bindLong(10, reportTimeMillis);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    // Falls back to the insert time, so an unparsable report is still stored and
                    // expires on the same 30-minute window counted from now.
                    statement.bindLong(10, System.currentTimeMillis());
                }

                statement.bindString(11, userReport.getTags());
                statement.bindString(12, userReport.getUserId());
                statement.bindString(13, userReport.getStatus());

                // A null list is bound as an empty string because bindString rejects null. For
                // example, ["a", "b"] is stored as "a,b", while both null and an empty list become
                // "".
                ArrayList<String> reportLikedIDs = userReport.getLikedUserIDs();
                if (reportLikedIDs != null) {

                    String dbCSV = TextUtils.join(",", reportLikedIDs);
                    statement.bindString(14, dbCSV);
                } else {
                    statement.bindString(14, "");
                }


                // The unique report id makes this an insert-or-replace, so an updated likes count
                // or liked list overwrites the stored copy.
                statement.executeInsert();

                log("added id " + userReport.getId());
            }
            // Success is marked only after every report is inserted, keeping the batch
            // all-or-nothing. endTransaction in the finally block commits or rolls back.
            mDB.setTransactionSuccessful();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    /**
     * The only location query that includes the special-case column. Callers that need to tell
     * home and work from ordinary favourites can use it.
     */
    public Cursor fetchAllLocations() {
        return mDB.query(TABLE_FAVOURITE_LOCATIONS, new String[]{
                KEY_ROW_ID,
                KEY_FAV_LOCATION_TITLE,
                KEY_FAV_LOCATION_ADDRESS,
                KEY_FAV_LOCATION_LATITUDE,
                KEY_FAV_LOCATION_LONGITUDE,
                KEY_FAV_LOCATION_CURRENT_WEATHER,
                KEY_FAV_LOCATION_CURRENT_TEMP,
                KEY_FAV_LOCATION_SPECIAL_CASE},
                null, null, null, null, null);
    }

    /**
     * The "-1" argument is compared as a number because the column has REAL affinity, so it
     * matches rows stored with specialCase -1.
     */
    public Cursor fetchAllNormalLocations() {
        return mDB.query(TABLE_FAVOURITE_LOCATIONS, new String[]{
                KEY_ROW_ID,
                KEY_FAV_LOCATION_TITLE,
                KEY_FAV_LOCATION_ADDRESS,
                KEY_FAV_LOCATION_LATITUDE,
                KEY_FAV_LOCATION_LONGITUDE,
                KEY_FAV_LOCATION_CURRENT_WEATHER,
                KEY_FAV_LOCATION_CURRENT_TEMP},
                KEY_FAV_LOCATION_SPECIAL_CASE + "=?",
                new String[]{"-1"},
                null, null, null);
    }

    /**
     * Filters on the special-case value 2. Nothing here limits how many rows carry that value, so
     * callers should read only the first row.
     */
    public Cursor fetchHomeLocation() {
        return mDB.query(TABLE_FAVOURITE_LOCATIONS, new String[]{
                KEY_ROW_ID,
                KEY_FAV_LOCATION_TITLE,
                KEY_FAV_LOCATION_ADDRESS,
                KEY_FAV_LOCATION_LATITUDE,
                KEY_FAV_LOCATION_LONGITUDE,
                KEY_FAV_LOCATION_CURRENT_WEATHER,
                KEY_FAV_LOCATION_CURRENT_TEMP},
                KEY_FAV_LOCATION_SPECIAL_CASE + "=?",
                new String[]{"2"},
                null, null, null);
    }

    /**
     * Filters on the special-case value 3, with the same single-row expectation as
     * fetchHomeLocation.
     */
    public Cursor fetchWorkLocation() {
        return mDB.query(TABLE_FAVOURITE_LOCATIONS, new String[]{
                KEY_ROW_ID,
                KEY_FAV_LOCATION_TITLE,
                KEY_FAV_LOCATION_ADDRESS,
                KEY_FAV_LOCATION_LATITUDE,
                KEY_FAV_LOCATION_LONGITUDE,
                KEY_FAV_LOCATION_CURRENT_WEATHER,
                KEY_FAV_LOCATION_CURRENT_TEMP},
                KEY_FAV_LOCATION_SPECIAL_CASE + "=?",
                new String[]{"3"},
                null, null, null);
    }


    /**
     * Returns the number of rows changed, 0 for an unknown id. The quoted id still matches because
     * the INTEGER PRIMARY KEY column converts the text to an integer for the comparison.
     */
    public long updateLocationWithNewWeather(long rowId, int locationCurrentWeather, int locationCurrentTemperature) {
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FAV_LOCATION_CURRENT_WEATHER, locationCurrentWeather);
        newValues.put(KEY_FAV_LOCATION_CURRENT_TEMP, locationCurrentTemperature);
        return mDB.update(TABLE_FAVOURITE_LOCATIONS, newValues, KEY_ROW_ID + "='" + rowId + "'", null);
    }

    /**
     * Deleting an id that is not present has no effect.
     */
    public void deleteLocation(long rowId) {
        String deleteQuery = "delete from " + TABLE_FAVOURITE_LOCATIONS + " where " + KEY_ROW_ID + "=" + rowId;
        mDB.execSQL(deleteQuery);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. A title that already exists replaces that
     * row under a new id and clears its cached weather and temperature.
     */
    public long addLocation(String locationName, String locationAddress, double locationLatitude, double locationLongitude, int specialCase) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FAV_LOCATION_TITLE, locationName);
        initialValues.put(KEY_FAV_LOCATION_ADDRESS, locationAddress);
        initialValues.put(KEY_FAV_LOCATION_LATITUDE, locationLatitude);
        initialValues.put(KEY_FAV_LOCATION_LONGITUDE, locationLongitude);
        initialValues.put(KEY_FAV_LOCATION_SPECIAL_CASE, specialCase);
        return mDB.insert(TABLE_FAVOURITE_LOCATIONS, null, initialValues);
    }

    /**
     * Built as a DISTINCT query on the row id, so at most one row comes back. The special-case
     * column is not included.
     */
    public Cursor fetchLocation(long rowId) throws SQLException {
        Cursor mCursor =
                mDB.query(true, TABLE_FAVOURITE_LOCATIONS, new String[]{
                                KEY_ROW_ID,
                                KEY_FAV_LOCATION_TITLE,
                                KEY_FAV_LOCATION_ADDRESS,
                                KEY_FAV_LOCATION_LATITUDE,
                                KEY_FAV_LOCATION_LONGITUDE,
                                KEY_FAV_LOCATION_CURRENT_WEATHER,
                                KEY_FAV_LOCATION_CURRENT_TEMP},
                        KEY_ROW_ID + "=" + rowId,
                        null, null, null, null, null);

        // moveToFirst lets the caller read the row directly. It returns false on an empty cursor,
        // so callers should check the count before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Writes to standard output rather than the Android log, and is used by both the helper's
     * upgrade steps and the batch inserts.
     */
    private void log(String message) {
        System.out.println(message);
    }

}
