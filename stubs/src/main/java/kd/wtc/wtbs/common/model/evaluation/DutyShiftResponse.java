// Stand-in for the platform's roster query result: per attendance file and roster day, the roster day and its shift.
package kd.wtc.wtbs.common.model.evaluation;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DutyShiftResponse {

    private final Map<Long, Map<LocalDate, DutyShift>> dutyShifts = new HashMap<>();
    private final Map<Long, Map<LocalDate, Shift>> shifts = new HashMap<>();

    /** Records one roster day of a file, keyed by the day of dutyShift's roster date; shift may be null. */
    public void put(long attFileBoId, DutyShift dutyShift, Shift shift) {
        LocalDate day = toDay(dutyShift.getRosterDate());
        dutyShifts.computeIfAbsent(attFileBoId, key -> new HashMap<>()).put(day, dutyShift);
        shifts.computeIfAbsent(attFileBoId, key -> new HashMap<>()).put(day, shift);
    }

    public Optional<DutyShift> getDutyShift(long attFileBoId, Date day) {
        return Optional.ofNullable(find(dutyShifts, attFileBoId, day));
    }

    public Optional<Shift> getCurrShiftHis(long attFileBoId, Date day) {
        return Optional.ofNullable(find(shifts, attFileBoId, day));
    }

    private static <T> T find(Map<Long, Map<LocalDate, T>> byFile, long attFileBoId, Date day) {
        Map<LocalDate, T> byDay = byFile.get(attFileBoId);
        return byDay == null || day == null ? null : byDay.get(toDay(day));
    }

    private static LocalDate toDay(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
