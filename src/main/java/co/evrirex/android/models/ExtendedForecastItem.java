/*
 * Describes one day of an extended forecast as display-ready strings for the weekday, temperature
 * range, description and icon type, tied to a region by two coordinates. The only constructor
 * takes all of these and stamps timeFetched with the current time. Setters can later overwrite any
 * field, timeFetched included.
 */
package co.evrirex.android.models;

public class ExtendedForecastItem {
    private String dayOfTheWeek;

    public long getTimeFetched() {
        return timeFetched;
    }

    public void setTimeFetched(long timeFetched) {
        this.timeFetched = timeFetched;
    }

    private long timeFetched;

    public double getLongitudeRegion() {
        return longitudeRegion;
    }

    public void setLongitudeRegion(double longitudeRegion) {
        this.longitudeRegion = longitudeRegion;
    }

    public double getLatitudeRegion() {
        return latitudeRegion;
    }

    public void setLatitudeRegion(double latitudeRegion) {
        this.latitudeRegion = latitudeRegion;
    }

    public String getDayOfTheWeek() {
        return dayOfTheWeek;
    }

    public void setDayOfTheWeek(String dayOfTheWeek) {
        this.dayOfTheWeek = dayOfTheWeek;
    }

    public String getForecastDescription() {
        return forecastDescription;
    }

    public void setForecastDescription(String forecastDescription) {
        this.forecastDescription = forecastDescription;
    }

    public String getWeatherIconType() {
        return weatherIconType;
    }

    public void setWeatherIconType(String weatherIconType) {
        this.weatherIconType = weatherIconType;
    }

    public String getTemperatureRange() {
        return temperatureRange;
    }

    private double latitudeRegion, longitudeRegion;

    public void setTemperatureRange(String temperatureRange) {
        this.temperatureRange = temperatureRange;
    }

    private String forecastDescription;
    private String weatherIconType;
    /**
     * The range is kept as preformatted text, so no numeric temperature can be read back from an
     * item.
     */
    private String temperatureRange;

    public ExtendedForecastItem(String day, String tempRange, String desc, String weatherType, double latReg, double lonReg)
    {
        this.dayOfTheWeek = day;
        this.temperatureRange = tempRange;
        this.forecastDescription = desc;
        this.weatherIconType = weatherType;
        this.latitudeRegion = latReg;
        this.longitudeRegion = lonReg;
        // Milliseconds since the Unix epoch from System.currentTimeMillis, taken when the item is
        // constructed.
        this.timeFetched = System.currentTimeMillis();
    }

}
