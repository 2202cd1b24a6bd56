package app.ui;

/**
 * One day of the core calendar: the date, the core rise and set texts and the dark window.
 */
public class DayEntry {
    private final String date;
    private final String rise;
    private final String set;
    private final String darkWindow;

    public DayEntry(String date, String rise, String set, String darkWindow) {
        this.date = date;
        this.rise = rise;
        this.set = set;
        this.darkWindow = darkWindow;
    }

    public String getDate() {
        return date;
    }

    public String getRise() {
        return rise;
    }

    public String getSet() {
        return set;
    }

    public String getDarkWindow() {
        return darkWindow;
    }
}
