/*
 * Turns a PickupTime into display strings and converts day sets to and from a bit mask. Every
 * hour, minute and day read goes through one lazily cached default time zone and a DST flag taken
 * from the current moment, so all methods read the pickup in the same local frame. Display methods
 * take a Context because they format through string resources.
 */
package com.tellaza.defa.pb1.utility;

import android.content.Context;
import android.util.Log;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.R;
import com.tellaza.defa.utility.Converter;
import com.tellaza.defa.utility.TimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.TimeZone;

public final class PickupTimeUtility {


    /**
     * Set once on first use from the default zone; a later change of the device zone is not picked
     * up by this class afterwards.
     */
    private static TimeZone timeZone;

    private static TimeZone getTimeZone() {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        return timeZone;
    }


    /**
     * DST is judged for the present instant, not for the pickup's own date.
     */
    private static boolean isDST() {
        return getTimeZone().inDaylightTime(new Date());
    }

    /**
     * Get the time formatted for display, or "xx:xx" if it cannot be parsed.
     */
    public static String getTime(Context context, PickupTime pt) {
        int hour = pt.getHour(getTimeZone(), isDST());
        int minute = pt.getMinute(getTimeZone(), isDST());

        // Builds an HH:mm string and parses it back into a Date for TimeFormatter; hour 7 and
        // minute 5 parse to a time of 07:05.
        String timeString = Converter
                .zeroPad(hour) +
                ':' +
                Converter.zeroPad(minute);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date date = dateFormat.parse(timeString);
            return TimeFormatter.formatTime(context, date);
        } catch (ParseException e) {
            return "xx:xx";
        }
    }

    /**
     * Format the days of the pickup time into a short concatenation of day short names.
     * e.g. "Wed", "Mon Tue Fri"
     */
    public static String getRepeatDaysFormatted(Context context, PickupTime pt) {
        String[] days = context.getResources().getStringArray(R.array.week_days_short);
        EnumSet<CalendarDay> dayWeek = pt.getDays(getTimeZone(), isDST());

        // No repeat days means a one-off pickup: it is labelled today or tomorrow while enabled
        // and not cancelled, and shown as disabled otherwise.
        if (dayWeek.size() == 0) {
            if (pt.isEnabled() && !pt.isCancelled()) {
                String[] daysShort = context.getResources().getStringArray(R.array.week_days_short);

                int hour = pt.getHour(getTimeZone(), isDST());
                int minute = pt.getMinute(getTimeZone(), isDST());
                Log.d("DEFA Pickup Time", String.valueOf(hour));

                Calendar cal = Calendar.getInstance();
                int currDay = cal.get(Calendar.DAY_OF_WEEK); // indexing = Sunday is 1
                int currHour = cal.get(Calendar.HOUR_OF_DAY);
                int currMinute = cal.get(Calendar.MINUTE);

                CalendarDay[] days1 = pt.getDays(getTimeZone(), isDST()).toArray(new CalendarDay[]{});

                if (days1 != null && days1.length > 0) {

                    CalendarDay next = null;
                    for (CalendarDay day : days1) {
                        if (next != null) {
                            continue;
                        }

                        if (((day.getNumber() % 7) > ((currDay + 5) % 7))
                                || (((day.getNumber() % 7) == (currDay + 5) % 7) && (hour * 60 + minute > currHour * 60 + currMinute))) {
                            next = day;
                        }
                    }
                    if (next == null) {
                        next = (CalendarDay) days1[0];
                    }

                    return daysShort[next.getNumber()];
                } else {
                    // Compares minutes since midnight. A pickup at 07:30 is 450 and now at 06:00
                    // is 360, so it is today; at 08:00 (480), or at exactly 07:30, it is tomorrow.
                    if (hour * 60 + minute > currHour * 60 + currMinute) {
                        return context.getResources().getString(R.string.dashboard_today);
                    } else {
                        return context.getResources().getString(R.string.dashboard_tomorrow);
                    }
                }
            } else {
                return context.getString(R.string.pickup_time_list_item_disabled_status);
            }
        } else {
            // Repeat days are joined in EnumSet order, each cut to three characters and followed
            // by a space, so the result ends with a space. Each short name needs at least three
            // characters, and the array must cover every day number.
            StringBuilder collated = new StringBuilder();
            for (CalendarDay day : dayWeek) {
                final String shortName = days[day.getNumber()].substring(0, 3);
                collated.append(shortName).append(' ');
            }

            return collated.toString();
        }
    }

    /**
     * Returns the preheating time as a string if available, otherwise 'unknown'.
     */
    public static String getPreheatTime(Context context, PickupTime pt) {
        int preheatingTime = pt.getPreheating();

        String preheating = context.getString(R.string.unknown);
        // 0 means automatic; any other value not above 4 becomes that number, a space and the
        // hour_short string, lowercased; values above 4 stay unknown.
        if (preheatingTime == 0) {
            preheating = context.getString(R.string.preheat_auto);
        } else if (preheatingTime <= 4) {
            preheating = (preheatingTime + " " + context.getString(R.string.hour_short)).toLowerCase();
        }

        return preheating;
    }

    /**
     * Packs the days into a bit mask, one bit per day number.
     */
    public static Byte getByteFromDays(EnumSet<CalendarDay> daysEnumSet) {
        // Sets bit n for each day number n, so days 1 and 3 give 2 + 8 = 10, and an empty set
        // gives 0.
        byte result = 0;
        for (CalendarDay day : daysEnumSet) {
            result |= (int)Math.pow(2, day.getNumber());
        }
        return result;
    }

    /**
     * Reverses getByteFromDays for bits 0 to 6 and ignores bit 7, so 10 (bits 1 and 3) yields
     * those two days. Unboxing a null argument throws NullPointerException.
     */
    public static EnumSet<CalendarDay> getDaysFromByte(Byte daysByte) {
        final EnumSet<CalendarDay> result = EnumSet.noneOf(CalendarDay.class);
        for (int i = 0; i < 7; i++) {

            byte calcByte = (byte)Math.pow(2, i);
            if ((daysByte & calcByte) > 0) {
                result.add(CalendarDay.getByNumber(i));
            }
        }
        return result;
    }
}
