package app.ui;

/**
 * One day of the sun calendar: the date and its sunrise, sunset and day length texts.
 */
public class DayRow {
    private final String date;
    private final String sunrise;
    private final String sunset;
    private final String dayLength;

    public DayRow(String date, String sunrise, String sunset, String dayLength) {
        this.date = date;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.dayLength = dayLength;
    }

    public String getDate() {
        return date;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getDayLength() {
        return dayLength;
    }
}
