/*
 * Holds the data for one entry in a notification feed as plain mutable fields, each with a getter
 * and a setter. An entry carries a type code, date, time and delivery values, a read flag, sender
 * details with images, weather summary data, image and system-message text and URLs, and
 * coordinates. No method computes or checks anything. Each getter returns what its setter last
 * stored. Fields that were never set keep Java's defaults of null, zero or false.
 */
package co.evrirex.android.models;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ActivityNotification
{
    private String userId;
    /**
     * The sender's Bitmap and the Drawable in userIconDrawable are independent fields, and either
     * may be null.
     */
    private Bitmap userProfileBitmap;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Bitmap getUserProfileBitmap() {
        return userProfileBitmap;
    }

    public void setUserProfileBitmap(Bitmap userProfileBitmap) {
        this.userProfileBitmap = userProfileBitmap;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    private String userStatus;


    public String getSystemMessageURL() {
        return systemMessageURL;
    }

    public void setSystemMessageURL(String systemMessageURL) {
        this.systemMessageURL = systemMessageURL;
    }

    public String getSystemMessageText() {
        return systemMessageText;
    }

    public void setSystemMessageText(String systemMessageText) {
        this.systemMessageText = systemMessageText;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private String systemMessageURL, systemMessageText;
    /**
     * These default to 0.0, so an entry with no coordinates set reports latitude 0, longitude 0
     * rather than an absent value.
     */
    private double latitude, longitude;
    /**
     * Type codes for notificationType. setNotificationType accepts any int, so nothing ties a
     * stored value to one of these three.
     */
    public static final int NOTIFICATION_TYPE_DAILY_SUMMARY = 1, NOTIFICATION_TYPE_LIKE_REPORT = 2, NOTIFICATION_TYPE_SYSTEM_MESSAGE = 3;

    public String getNotificationImageURL() {
        return notificationImageURL;
    }

    public void setNotificationImageURL(String notificationImageURL) {
        this.notificationImageURL = notificationImageURL;
    }

    public String getNotificationImageType() {
        return notificationImageType;
    }

    public void setNotificationImageType(String notificationImageType) {
        this.notificationImageType = notificationImageType;
    }

    private String notificationImageURL, notificationImageType;

    /**
     * The raw string and the Unix value are stored separately. Setting one never updates the
     * other, so callers must keep them in step.
     */
    private String rawDateTime;
    private long unixDateTime;
    /**
     * Defaults to false, so getRead returns false until setRead(true) is called.
     */
    private boolean read;
    private int notificationType;
    /**
     * The weather code is a bare int with no check against any list of codes.
     */
    private int weatherType;
    private String dailySummaryText;
    /**
     * Drawables are held as live objects, so an instance keeps them in memory for as long as it is
     * referenced.
     */
    private Drawable weatherIconDrawable;
    private String userName;

    public String getRawDateTime() {
        return rawDateTime;
    }

    public void setRawDateTime(String rawDateTime) {
        this.rawDateTime = rawDateTime;
    }

    public long getUnixDateTime() {
        return unixDateTime;
    }

    public void setUnixDateTime(long unixDateTime) {
        this.unixDateTime = unixDateTime;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    public String getDailySummaryText() {
        return dailySummaryText;
    }

    public void setDailySummaryText(String dailySummaryText) {
        this.dailySummaryText = dailySummaryText;
    }

    public Drawable getWeatherIconDrawable() {
        return weatherIconDrawable;
    }

    public void setWeatherIconDrawable(Drawable weatherIconDrawable) {
        this.weatherIconDrawable = weatherIconDrawable;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Drawable getUserIconDrawable() {
        return userIconDrawable;
    }

    public void setUserIconDrawable(Drawable userIconDrawable) {
        this.userIconDrawable = userIconDrawable;
    }

    private Drawable userIconDrawable;

    public long getTimeDelivered() {
        return timeDelivered;
    }

    public void setTimeDelivered(long timeDelivered) {
        this.timeDelivered = timeDelivered;
    }

    /**
     * This is a plain long with no unit enforced here, and it stays 0 until setTimeDelivered is
     * called.
     */
    private long timeDelivered;
}
