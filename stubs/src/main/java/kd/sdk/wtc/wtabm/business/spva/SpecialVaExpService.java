// Stand-in for the platform's extension point: the time slots of one day of a special (custom-method) leave.
package kd.sdk.wtc.wtabm.business.spva;

import java.util.List;

public interface SpecialVaExpService {

    List<SpecialVaTimeDto> createSubEntry(SpecialVaTimeParam param);
}
