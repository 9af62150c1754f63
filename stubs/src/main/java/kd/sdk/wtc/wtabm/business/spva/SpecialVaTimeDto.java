// Stand-in for the platform's extension DTO: one special-leave time slot.
package kd.sdk.wtc.wtabm.business.spva;

import java.time.LocalDateTime;

public class SpecialVaTimeDto {

    private final LocalDateTime startDateTime;
    private final LocalDateTime endDateTime;

    public SpecialVaTimeDto(LocalDateTime startDateTime, LocalDateTime endDateTime) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public LocalDateTime getStartDateTime() {
        return startDateTime;
    }

    public LocalDateTime getEndDateTime() {
        return endDateTime;
    }
}
