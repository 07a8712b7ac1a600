/*
 * Immutable duration stored as hours, minutes and seconds, normalised on construction so seconds
 * and minutes carry upward. Arithmetic goes through total seconds, and compareTo and hashCode use
 * the same total, so values are ordered by length.
 */
package com.selveria.adventure.variable.type;

public class TimeType implements Type<TimeType> {
    private final int seconds;
    private final int minutes;
    private final int hours;

    /**
     * Example: (1, 75, 130) gives 77 minutes and 10 seconds, then 2 hours and 17 minutes, so
     * 2h17m10s. Hours are never reduced further. Java's % keeps the sign, so a total of -30
     * seconds stays -30 seconds with zero minutes.
     */
    public TimeType(int hours, int minutes, long seconds) {
        int nMinutes = (int)(minutes + seconds / 60);
        seconds %= 60;
        int nHours = hours + nMinutes / 60;
        minutes = nMinutes % 60;
        this.seconds = (int)seconds;
        this.minutes = minutes;
        this.hours = nHours;
    }

    public TimeType(long seconds) {
        this(0, 0, seconds);
    }

    @Override
    public TimeType defaultValue() {
        return new TimeType(0, 0, 0);
    }

    @Override
    public TimeType add(TimeType v) {
        return new TimeType(hours + v.hours, minutes + v.minutes, seconds + v.seconds);
    }

    @Override
    public TimeType sub(TimeType v) {
        return new TimeType(toSeconds() - v.toSeconds());
    }

    @Override
    public TimeType multiply(IntegerType v) {
        return new TimeType(0, 0, toSeconds() * v.get());
    }

    public long toSeconds() {
        return seconds + minutes * 60L + hours * 3600L;
    }

    public int hours() {
        return hours;
    }

    public int minutes() {
        return minutes;
    }

    public int seconds() {
        return seconds;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TimeType)) {
            return false;
        }
        TimeType other = (TimeType)object;
        return this.hours == other.hours
                && this.minutes == other.minutes
                && this.seconds == other.seconds;
    }

    @Override
    public int hashCode() {
        return (int)toSeconds();
    }

    @Override
    public String toString() {
        // Hours are left out when zero, e.g. 5m3s.
        if (hours == 0) {
            return minutes + "m" + seconds + "s";
        } else {
            return  hours + "h" + minutes + "m" + seconds + "s";
        }
    }

    @Override
    public int compareTo(TimeType v) {
        return Integer.signum(Long.compare(this.toSeconds(), v.toSeconds()));
    }

    @Override
    public int getInt() {
        // Casts the long total to int; a total beyond int range wraps.
        return (int)toSeconds();
    }
}
