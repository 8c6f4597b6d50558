/*
 * Groups forecast periods into one day; the copy constructor shares the other day's list instead
 * of copying it.
 */
package com.zalsavo.link.model.weather;

import java.util.List;

public class Day {

    public List<Period> periods;

    public Day() {
        super();
    }

    public Day(List<Period> periods) {
        this.periods = periods;
    }

    public Day(Day other) {
        this.periods = other.periods;
    }

    public List<Period> getPeriods() {
        return periods;
    }

}
