/*
 * Holds one report's position, text, author, time and likes, built in one constructor call from a
 * recent-reports row. There are no setters, so each field keeps its constructor value. The
 * liked-ids list is stored and returned as the same object, so a change made through
 * getLikedUserIDs also changes this report's list.
 */
package co.evrirex.android.models;

import java.util.ArrayList;

/**
 * One user's weather report as stored in the recent reports table. The time string is the
 * report's UTC time, "yyyy-MM-dd'T'HH:mm" and anything after.
 */
public class UserReport {

    private String id;
    /**
     * These are compared with the dashboard location, in the same units as REPORT_RADIUS, to place
     * the report's face on the map.
     */
    private double latitude, longitude;
    private String type;
    private String content;
    private String displayName;
    private String pictureURL;
    /**
     * The constructor does not check that this count matches the size of likedUserIDs.
     */
    private int likesCount;
    private String timeString;
    private String tags;
    private String userId;
    private String status;
    private ArrayList<String> likedUserIDs;

    /**
     * The argument order follows the cursor columns MainSunshineActivityFragment reads: id,
     * latitude, longitude, type, content, name, picture URL, likes, time, tags, user id, status,
     * then the liked ids.
     */
    public UserReport(String id, double latitude, double longitude, String type, String content,
                      String displayName, String pictureURL, int likesCount, String timeString,
                      String tags, String userId, String status, ArrayList<String> likedUserIDs)
    {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.content = content;
        this.displayName = displayName;
        this.pictureURL = pictureURL;
        this.likesCount = likesCount;
        this.timeString = timeString;
        this.tags = tags;
        this.userId = userId;
        this.status = status;
        this.likedUserIDs = likedUserIDs;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getTimeString() {
        return timeString;
    }

    public String getTags() {
        return tags;
    }

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getLikedUserIDs() {
        return likedUserIDs;
    }
}
