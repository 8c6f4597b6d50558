package com.zalsavo.link.enums;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Days are numbered Monday 0 to Sunday 6. This differs from java.util.Calendar, where SUNDAY is 1
 * and SATURDAY is 7.
 */
public enum CalendarDay {
	MONDAY (0),
	TUESDAY (1),
	WEDNESDAY (2),
	THURSDAY (3),
	FRIDAY (4),
	SATURDAY (5),
	SUNDAY (6);

	public static final HashMap<Integer, CalendarDay> lookup	= new HashMap<Integer, CalendarDay>();

	static {
		// Fills the number lookup once at class load. Numbers are unique, so no entry is
		// overwritten.
		for(CalendarDay day : CalendarDay.values())
			lookup.put(day.getNumber(), day);
	}

	public final int number;

	public int getNumber() {
		return number;
	}

	private CalendarDay(int number) {
		this.number = number;
	}

	/**
	 * Returns null for numbers outside 0..6.
	 */
	public static CalendarDay getByNumber(int number) {
		return lookup.get(number);
	}

	/**
	 * Returns the day from the Calendar magic constants, such as Calendar.SUNDAY etc
	 * @param calendarDayValue Calendar day value
	 * @return CalendarDay
	 * @throws IllegalArgumentException Thrown if no valid Calendar.* day value given. Check it!
	 */
	public static CalendarDay getByCalendarMagic(int calendarDayValue) throws IllegalArgumentException {
		switch (calendarDayValue) {
			case Calendar.MONDAY:
				return CalendarDay.MONDAY;
			case Calendar.TUESDAY:
				return CalendarDay.TUESDAY;
			case Calendar.WEDNESDAY:
				return CalendarDay.WEDNESDAY;
			case Calendar.THURSDAY:
				return CalendarDay.THURSDAY;
			case Calendar.FRIDAY:
				return CalendarDay.FRIDAY;
			case Calendar.SATURDAY:
				return CalendarDay.SATURDAY;
			case Calendar.SUNDAY:
				return CalendarDay.SUNDAY;
			default:
				throw new IllegalArgumentException("Not a valid day value.");
		}
	}

    /**
     * Returns a set of days where each member of the input set is shifted the given amount of days. Monday is always 0 (zero) and Sunday is always 6 (six).
     * @param days Set of days to shift
     * @param steps The size of the shift
     * @return Set of shifted days
     */
    public static EnumSet<CalendarDay> shiftSet(final EnumSet<CalendarDay> days, final int steps) {
        // The shift maps days one-to-one, so the result holds as many days as the input. An empty
        // input gives an empty set.
        final EnumSet<CalendarDay> newEnumSet = EnumSet.noneOf(CalendarDay.class);

        for (final CalendarDay day : days) {
            // Example: TUESDAY shifted by -3 gives (1 - 3) % 7 = -2, then -2 + 7 = 5, which is
            // SATURDAY.
            int dayNumber = (day.getNumber() + steps) % 7;
            if (dayNumber < 0) // For situation where we shift backward, the (N-k) % N results in a negative number (not alg. correct, but still...) -> fix this
                dayNumber += 7;

            newEnumSet.add(CalendarDay.getByNumber(dayNumber));
        }

        return newEnumSet;
    }
	
	/**
	 * Uses the ordinal, which matches number because the constants are declared Monday to Sunday.
	 * Wraps from SUNDAY to MONDAY.
	 */
	public CalendarDay next() {
		return CalendarDay.values()[(this.ordinal()+1) % CalendarDay.values().length];
	}
	
	/**
	 * Wraps from MONDAY back to SUNDAY.
	 */
	public CalendarDay previous() {
		return CalendarDay.values()[ (this.ordinal() == 0 ? CalendarDay.values().length-1 : this.ordinal()-1) ];
	}
}
