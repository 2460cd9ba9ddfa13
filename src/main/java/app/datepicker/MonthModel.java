/*
 * Holds one month entry for the picker: a value string such as "01", a short name such as "Jan",
 * and a selected flag that drives highlighting. Only the flag can change after construction.
 * equals and hashCode compare all three fields, so toggling the flag changes both equality and the
 * hash code.
 */
package app.datepicker;

/**
 * Data model that represents monthValue and is it selected.
 *
 */
public final class MonthModel {
    private String monthValue;
    private String monthName;
    private boolean selected;

    public MonthModel() {
        this("", "", false);
    }

    public MonthModel(String monthValue, String monthName, boolean selected) {
        this.monthValue = monthValue;
        this.monthName = monthName;
        this.selected = selected;
    }


    public String getMonthName() {
        return monthName;
    }

    public String getMonthValue() {
        return monthValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MonthModel)) return false;

        MonthModel that = (MonthModel) o;

        // A null monthValue or monthName throws here and in hashCode, since neither checks for
        // null.
        if (!monthValue.equals(that.monthValue)) return false;
        if (!monthName.equals(that.monthName)) return false;
        return selected == that.selected;
    }

    @Override
    public int hashCode() {
        int result = monthValue.hashCode();
        result = 31 * result + monthName.hashCode();
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MonthModel(monthValue=" + monthValue + ", monthName=" + monthName + ", isSelectMonth=" + selected + ')';
    }
}
