/*
 * Pairs a day-of-year number with one name listed on that day; toString returns only the name, for
 * widgets that show items as text.
 */
package biz.renretec.vilagnap;

class DayResult {

    private final int day;
    private final String name;

    DayResult(int day, String name) {
        this.day = day;
        this.name = name;
    }

    int getDay() {
        return day;
    }

    String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
