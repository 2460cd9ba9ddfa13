package app.datepicker;

/**
 * Data model that represents a year and whether it is selected.
 */
public final class YearModel {
    private final String year;
    private boolean selected;

    public YearModel(String year, boolean selected) {
        this.year = year;
        this.selected = selected;
    }

    public String getYear() {
        return year;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
