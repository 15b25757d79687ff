/*
 * Collects one forecast snapshot as mutable fields: temperatures, a weather code, tagline and
 * overview text, a forecast id and hour, cloud cover, pop, wind, a timestamp, and both exact and
 * region coordinates. Every field has an explicit default, so a fresh instance holds no null
 * strings. Text fields start empty, and numeric fields start at zero except the temperatures and
 * weather type. Accessors store and return values unchanged, with no range checks.
 */
package co.evrirex.android.models;

//class to hold the data that the dashboard will actually display

public class DashboardDisplay
{
    /**
     * Main and low temperature default to -1000, and highTemperature further down defaults to
     * 1000. An instance whose temperatures were never set returns these fixed values, not zero.
     */
    private double mainTemperature = -1000, lowTemperature = -1000;
    /**
     * This stays -1 until the two-argument constructor or setWeatherType sets it.
     */
    private int weatherType = -1;
    private String tagline = "";

    public DashboardDisplay()
    {

    }
    /**
     * Sets only the main temperature and the weather type. For example, new DashboardDisplay(21.5,
     * 3) still returns -1000 from getLowTemperature and 1000 from getHighTemperature.
     */
    public DashboardDisplay(double temp, int type)
    {
        this.mainTemperature = temp;
        this.weatherType = type;
    }

    public String getWeatherOverview() {
        return weatherOverview;
    }

    public void setWeatherOverview(String weatherOverview) {
        this.weatherOverview = weatherOverview;
    }

    private String weatherOverview = "";

    public String getForecastID() {
        return forecastID;
    }

    public void setForecastID(String forecastID) {
        this.forecastID = forecastID;
    }

    private String forecastID = "";
    private double cloudCover = 0;

    public double getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(double cloudCover) {
        this.cloudCover = cloudCover;
    }

    public double getPop() {
        return pop;
    }

    public void setPop(double pop) {
        this.pop = pop;
    }

    private double pop = 0;

    public int getForecastHour() {
        return forecastHour;
    }

    public void setForecastHour(int forecastHour) {
        this.forecastHour = forecastHour;
    }

    /**
     * The default of 0 cannot be told apart from a forecast hour explicitly set to 0.
     */
    private int forecastHour = 0;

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

    /**
     * The exact coordinates and the region pair below are separate fields, and setting one pair
     * never changes the other.
     */
    private double latitude = 0, longitude = 0;

    public double getLatitudeRegion() {
        return latitudeRegion;
    }

    public void setLatitudeRegion(double latitudeRegion) {
        this.latitudeRegion = latitudeRegion;
    }

    public double getLongitudeRegion() {
        return longitudeRegion;
    }

    public void setLongitudeRegion(double longitudeRegion) {
        this.longitudeRegion = longitudeRegion;
    }

    public double getHighTemperature() {
        return highTemperature;
    }

    public void setHighTemperature(double highTemperature) {
        this.highTemperature = highTemperature;
    }

    private double latitudeRegion = 0, longitudeRegion = 0;
    private double highTemperature = 1000;

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    private double windSpeed = 0;

    public long getWindBearing() {
        return windBearing;
    }

    public void setWindBearing(long windBearing) {
        this.windBearing = windBearing;
    }

    /**
     * windBearing and timestamp are longs, unlike the other numeric fields, so a caller holding a
     * double bearing must cast it before calling setWindBearing.
     */
    private long windBearing = 0;
    private long timestamp = 0;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getMainTemperature()
    {
        return this.mainTemperature;
    }

    public void setMainTemperature(double temp)
    {
        this.mainTemperature = temp;
    }

    public double getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(double lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }
}
