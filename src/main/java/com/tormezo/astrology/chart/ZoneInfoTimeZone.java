/*
 * Parses a binary zone table from a stream into offset types, transition instants and correction
 * pairs, and answers java.util.TimeZone queries from them. BrokenDownTime turns epoch seconds plus
 * an offset into calendar fields counted from 1900 with a 0-based month, and compares times field
 * by field. typeAt picks the type in force at an instant, and offsetAt then applies the last
 * correction pair at or before that instant. getOffset finds the instant for given calendar fields
 * by a bit-by-bit search over 32-bit seconds. fallbackUsed is shared state that reflects the
 * latest typeAt call or getOffset failure.
 */
package com.tormezo.astrology.chart;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ZoneInfoTimeZone extends TimeZone {
    /**
     * Calendar fields of one instant: year counts from 1900, month is 0-based, day is 1-based and
     * dayOfWeek is 0 for Sunday. Ordering, equality and hashing use only year, month, day, hour,
     * minute and second, so two times that differ only in zone name or daylight flag are equal.
     */
    public static class BrokenDownTime implements Comparable {
        private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#0");
        private static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");

        public String zoneName;
        public int day;
        public boolean daylight;
        public int dayOfWeek;
        public int hour;
        public int month;
        public int dayOfYear;
        public int minute;
        public int second;
        public int year;

        public BrokenDownTime() {
        }

        public BrokenDownTime(int year, int month, int day, int secondsOfDay) {
            this.year = year;
            this.month = month;
            this.day = day;
            setSecondsOfDay(secondsOfDay);
        }

        public int compareFields(BrokenDownTime brokenDownTime) {
            return this.year != brokenDownTime.year ? this.year - brokenDownTime.year : this.month != brokenDownTime.month ? this.month - brokenDownTime.month : this.day != brokenDownTime.day ? this.day - brokenDownTime.day : this.hour != brokenDownTime.hour ? this.hour - brokenDownTime.hour : this.minute != brokenDownTime.minute ? this.minute - brokenDownTime.minute : this.second - brokenDownTime.second;
        }

        public void setSecondsOfDay(int secondsOfDay) {
            this.hour = secondsOfDay/3600;
            int rem = secondsOfDay % 3600;
            this.minute = rem/60;
            this.second = rem % 60;
        }

        /**
         * epochSeconds is seconds since 1970 UTC and offset is in seconds, added before splitting.
         */
        public void setFromEpoch(long epochSeconds, int offset) {
            int leapShift;
            // Integer division truncates toward zero, so a negative time leaves seconds negative,
            // and the loops below carry whole days until seconds lies in 0..86399. For
            // epochSeconds -1 and offset 0, days starts at 0 and seconds at -1, and they end as
            // day -1 and second 86399.
            int days = (int) (epochSeconds/86400);
            int seconds = ((int) (epochSeconds%86400))+offset;
            while (seconds < 0) {
                seconds += 86400;
                days--;
            }
            while (seconds >= 86400) {
                seconds -= 86400;
                days++;
            }
            setSecondsOfDay(seconds);
            // Shifts the day count so the formulas below count years from 1900. For 1970-01-01, day
            // is 25203, which gives year 70, dayOfYear 1 and dayOfWeek 25204 % 7 = 4, a Thursday,
            // so 0 is Sunday.
            int day = days+25203;
            this.dayOfWeek = (day+1)%7;
            // Taking off one day per 1461-day cycle lets a plain division by 365 give the year;
            // every fourth year is treated as leap, with no century rule.
            this.year = (((day-(day/1461))+364)/365);
            this.dayOfYear = (day-((((this.year-1)*1461)/4)));
            if ((this.year)%4 == 0) {
                leapShift = 1;
            } else {
                leapShift = 2;
            }
            // The month and day formulas assume a 30-day February, so days after February are
            // pushed on by 2 in a common year and by 1 in a leap year. For March 1 of a common
            // year, dayOfYear 60 becomes 62, month is (62*9+269)/275 = 3 and day is 62+30-91 = 1,
            // and the decrement below turns month into 2.
            if (this.dayOfYear > 59 && (this.dayOfYear > 60 || leapShift == 2)) {
                this.dayOfYear += leapShift;
            }
            this.month = ((((this.dayOfYear)*9)+269)/275);
            this.day = (((((this.dayOfYear+30)-(((this.month)*275)/9)))));
            this.month--;
        }

        @Override
        public int compareTo(Object obj) {
            return compareFields((BrokenDownTime) obj);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BrokenDownTime ? compareFields((BrokenDownTime) obj) == 0 : false;
        }

        @Override
        public int hashCode() {
            // Built only from the fields that compareFields uses, so times that are equal hash
            // alike.
            return (((((this.year<<24)+(this.month<<20))+(this.day<<15))+(this.hour<<10))+(this.minute<<5))+this.second;
        }

        @Override
        public String toString() {
            // Month is printed 1-based and unpadded, day with two digits, year in full, hour
            // unpadded; midnight of 1970-01-01 named UTC prints as 1/01/1970 0:00:00 UTC.
            StringBuilder sb = new StringBuilder();
            sb.append(NUMBER_FORMAT.format(this.month+1));
            sb.append('/');
            sb.append(TWO_DIGIT_FORMAT.format(this.day));
            sb.append('/');
            sb.append(TWO_DIGIT_FORMAT.format(this.year + 1900));
            sb.append(' ');
            sb.append(NUMBER_FORMAT.format(this.hour));
            sb.append(':');
            sb.append(TWO_DIGIT_FORMAT.format(this.minute));
            sb.append(':');
            sb.append(TWO_DIGIT_FORMAT.format(this.second));
            sb.append(' ');
            sb.append(this.zoneName == null ? "NUL" : this.zoneName);
            return sb.toString();
        }
    }

    /**
     * Milliseconds added on top of the table's standard offset; setRawOffset sets it, and
     * getRawOffset and getOffset add it.
     */
    private int rawOffsetAdjustment = 0;
    /**
     * True when the latest typeAt call found no transition at or before the instant and used the
     * standard type, or when getOffset could not find the instant.
     */
    public boolean fallbackUsed = false;
    private ZoneType standardType;
    private ZoneType[] transitions;
    private int[] transitionTimes;
    private byte[] typeIndices;
    /**
     * Flat pairs of instant and correction in seconds, read after the names; computeOffset
     * subtracts the correction of the last pair at or before a time.
     */
    private int[] transitionOffsets;

    public ZoneInfoTimeZone() {
    }

    /**
     * Reads big-endian values in a fixed order: four counts, the transition times, one type index
     * byte per transition, a 6-byte record per type (offset int, daylight byte, name index byte),
     * the name bytes, then the correction pairs. Reading out of this order would misplace every
     * later field.
     */
    public ZoneInfoTimeZone(InputStream stream) throws IOException {
        int standardIndex = 0;
        DataInputStream in = new DataInputStream(stream);
        // Skip the header fields that come before the counts
        in.skip(28L);
        int leapCount = in.readInt();
        int timeCount = in.readInt();
        int typeCount = in.readInt();
        int charCount = in.readInt();
        this.transitionTimes = new int[timeCount];
        for (int i = 0; i < timeCount; i++) {
            this.transitionTimes[i] = in.readInt();
        }
        this.typeIndices = new byte[timeCount];
        in.readFully(this.typeIndices);
        int[] offsets = new int[typeCount];
        byte[] daylightFlags = new byte[typeCount];
        byte[] nameIndices = new byte[typeCount];
        for (int i = 0; i < typeCount; i++) {
            offsets[i] = in.readInt();
            daylightFlags[i] = in.readByte();
            nameIndices[i] = in.readByte();
        }
        byte[] names = new byte[charCount];
        in.readFully(names);
        this.transitions = new ZoneType[typeCount];
        for (int i = 0; i < typeCount; i++) {
            byte start = nameIndices[i];
            int end;
            // Names are zero-terminated
            for (end = start; names[end] != 0; end++) {}
            this.transitions[i] = new ZoneType(new String(names, start, end - start), offsets[i], daylightFlags[i] != 0);
        }
        this.transitionOffsets = new int[leapCount * 2];
        int pos = 0;
        for (; leapCount > 0; leapCount--) {
            this.transitionOffsets[pos++] = in.readInt();
            this.transitionOffsets[pos++] = in.readInt();
        }
        // The first non-daylight type gives the standard offset and the ID
        for (; this.transitions[standardIndex].isDaylight && standardIndex < this.transitions.length; standardIndex++) {}
        this.standardType = this.transitions[standardIndex];
        setID(this.standardType.name);
    }

    /**
     * Walks the pairs from last to first and subtracts the correction of only the first pair at or
     * before time. If time lands exactly on a pair whose correction rises over the previous
     * pair's, the split time's second is raised by one, so it can read 60. With no zone type the
     * offset starts at 0 and the name is UTC.
     */
    private int computeOffset(long time, ZoneType zoneType, BrokenDownTime brokenDownTime) {
        int offset = zoneType == null ? 0 : zoneType.offset;
        boolean isSavings = false;
        for (int i = this.transitionOffsets.length - 2; i >= 0; i -= 2) {
            int transitionTime = this.transitionOffsets[i];
            int adjustment = this.transitionOffsets[i + 1];
            if (time >= transitionTime) {
                if (time == transitionTime) {
                    isSavings = (i == 0 && adjustment > 0) || adjustment > this.transitionOffsets[i - 1];
                }
                offset -= adjustment;
                break;
            }
        }
        brokenDownTime.setFromEpoch(time, offset);
        if (isSavings) {
            brokenDownTime.second++;
        }
        if (zoneType != null) {
            brokenDownTime.daylight = zoneType.isDaylight;
            brokenDownTime.zoneName = zoneType.name;
        } else {
            brokenDownTime.daylight = false;
            brokenDownTime.zoneName = "UTC";
        }
        return offset;
    }

    /**
     * Finds the second since 1970 whose broken-down time equals the target fields, starting at 0
     * and stepping toward the target by 2^30, then 2^29 and so on down to 1 after each miss. With
     * isEpoch the candidate is split at the raw offset, otherwise at the offset in force at that
     * instant. A match copies the derived fields into the target; when the steps run out, one more
     * step goes back a single second and the next miss throws IllegalArgumentException.
     */
    private long searchTransitionTime(BrokenDownTime time, boolean isEpoch) {
        int total = 0;
        int bitMask = 31;
        int rawOffset = (getRawOffset()/1000);

        BrokenDownTime brokenDownTime = new BrokenDownTime();
        while (true) {
            if (isEpoch) {
                brokenDownTime.setFromEpoch(total, rawOffset);
            } else {
                offsetAt(total, brokenDownTime);
            }
            int cmp = brokenDownTime.compareFields(time);
            if (cmp == 0) {
                time.dayOfWeek = brokenDownTime.dayOfWeek;
                time.dayOfYear = brokenDownTime.dayOfYear;
                time.daylight = brokenDownTime.daylight;
                time.zoneName = brokenDownTime.zoneName;
                return (long) total;
            }
            int nextBit = bitMask - 1;
            if (bitMask < 0) {
                throw new IllegalArgumentException("bad time: " + time);
            }
            if (nextBit < 0) {
                total--;
            } else if (cmp > 0) {
                total -= 1 << nextBit;
            } else {
                total += 1 << nextBit;
            }
            bitMask = nextBit;
        }
    }

    /**
     * Returns the type of the last transition at or before time. With transition times 100 and
     * 200, time 150 gives the first transition's type and 250 the second's; a time before 100, or
     * an empty table, gives the standard type.
     */
    private ZoneType typeAt(long time) {
        if (this.transitionTimes.length <= 0 || time < ((long) this.transitionTimes[0])) {
            this.fallbackUsed = true;
            return this.standardType;
        }
        int i = 1;
        while (i < this.transitionTimes.length) {
            if (time >= ((long) this.transitionTimes[i])) {
                i++;
            } else {
                this.fallbackUsed = false;
                return this.transitions[this.typeIndices[i - 1]];
            }
        }
        this.fallbackUsed = false;
        return this.transitions[this.typeIndices[i - 1]];
    }

    public int offsetAt(long time, BrokenDownTime brokenDownTime) {
        ZoneType t = typeAt(time);
        return computeOffset(time, t, brokenDownTime);
    }

    @Override
    public String getDisplayName(boolean daylight, int style, Locale locale) {
        // Style 0 is TimeZone.SHORT, and short names come from the table, the daylight one being
        // the first daylight type in table order; other styles, or a table without daylight types,
        // use the superclass.
        if (style != 0) {
            return super.getDisplayName(daylight, style, locale);
        }
        if (!daylight) {
            return this.standardType.name;
        }
        for (int i = 0; i < this.transitions.length; i++) {
            ZoneType zoneType = this.transitions[i];
            if (zoneType.isDaylight) {
                return zoneType.name;
            }
        }
        return super.getDisplayName(daylight, style, locale);
    }

    @Override
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
        // Era 1 is GregorianCalendar.AD; other eras get the raw offset. The given fields, read as
        // standard local time, are searched back to an instant, and that instant's type offset
        // less its correction gives the answer, with sub-second millis dropped. A type offset of
        // 3600 seconds with no correction or adjustment gives 3600000.
        if (era == 1) {
            int second = (millis / 1000);
            BrokenDownTime brokenDownTime = new BrokenDownTime(year - 1900, month, day, second);
            long transitionTime;
            try {
                transitionTime = searchTransitionTime(brokenDownTime, true);
            } catch (IllegalArgumentException e) {
                fallbackUsed = true;
                return getRawOffset();
            }
            int offset2 = typeAt(transitionTime).offset;
            for (int i = this.transitionOffsets.length - 2; i >= 0; i -= 2) {
                int t = this.transitionOffsets[i];
                int adjustment = this.transitionOffsets[i + 1];
                if (transitionTime >= ((long) t)) {
                    offset2 -= adjustment;
                    break;
                }
            }
            return (offset2 * 1000) + rawOffsetAdjustment;
        } else {
            return getRawOffset();
        }
    }

    @Override
    public int getRawOffset() {
        return (standardType.offset*1000)+rawOffsetAdjustment;
    }

    @Override
    public boolean inDaylightTime(Date time) {
        return typeAt((int) (time.getTime()/1000L)).isDaylight;
    }

    @Override
    public void setRawOffset(int offsetMillis) {
        // Stores only the difference from the table's standard offset, so getRawOffset then
        // returns offsetMillis: a 3600-second standard offset and 7200000 give an adjustment of
        // 3600000. The same adjustment shifts getOffset results.
        this.rawOffsetAdjustment = offsetMillis - (this.standardType.offset*1000);
    }

    @Override
    public boolean useDaylightTime() {
        // Counts types rather than daylight flags, so any table with two or more types reports
        // daylight time.
        return this.transitions.length > 1;
    }
}
