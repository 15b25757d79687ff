/*
 * A plain bean: a no-argument constructor and a setter for every field, so it can be filled one
 * field at a time. The strings stay null and points stays 0 until they are set.
 */
package co.evrirex.android.models;

/**
 * A user as the backend describes one: a leaderboard row or a downloaded profile.
 */
public class UserModel {

    private String userId;
    private String displayName;
    private String status;
    private String pictureURL;
    private String currentBadge;
    /**
     * The total is held as an int, and no setter checks its value.
     */
    private int points;

    public UserModel()
    {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public void setCurrentBadge(String currentBadge) {
        this.currentBadge = currentBadge;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
