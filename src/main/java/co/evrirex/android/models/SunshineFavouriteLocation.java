/*
 * Holds a saved location's title, address and coordinates, which are fixed at construction. The
 * weather code, integer temperature and database row id are filled in afterwards through setters.
 * No field is checked, so the coordinates are kept exactly as passed.
 */
package co.evrirex.android.models;

/**
 * A saved location as the locations list shows it. A placeholder row has latitude 0.
 */
public class SunshineFavouriteLocation {

    private String locationTitle;
    private String locationAddress;
    private double latitude, longitude;
    /**
     * The constructor does not set this, nor the temperature or row id, so all three read 0 until
     * their setters are called.
     */
    private int currentWeather;
    private int currentTemperature;
    private long rowId;

    public SunshineFavouriteLocation(String title, String address, double latitude, double longitude)
    {
        this.locationTitle = title;
        this.locationAddress = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(int currentWeather) {
        this.currentWeather = currentWeather;
    }

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
