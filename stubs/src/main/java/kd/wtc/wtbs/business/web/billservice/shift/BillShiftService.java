// Stand-in for the platform's roster service of bill queries: fills each query with the roster days (and shifts) of
// its attendance file in its date range, in date order.
package kd.wtc.wtbs.business.web.billservice.shift;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillShiftService {

    /** Days without a roster or without a shift are left out. */
    public void fillShiftInfo(List<BillShiftParam> shiftParams) {
        List<BillShiftParam> params = shiftParams.stream()
                .filter(param -> param.getQueryStartDate() != null && param.getQueryEndDate() != null)
                .collect(Collectors.toList());
        if (params.isEmpty()) {
            return;
        }
        Date min = null;
        Date max = null;
        for (BillShiftParam param : params) {
            min = WTCDateUtils.getMinDate(min, param.getQueryStartDate());
            max = WTCDateUtils.getMaxDate(max, param.getQueryEndDate());
        }
        List<Long> attFileBoIds = params.stream().map(BillShiftParam::getAttFileBoId).distinct().collect(Collectors.toList());
        DutyShiftResponse response = ApplyUtil.getShift(attFileBoIds, min, max);
        for (BillShiftParam param : params) {
            List<Tuple<DutyShift, Shift>> dutyShifts = new ArrayList<>();
            for (Date day : WTCDateUtils.getDateRange(param.getQueryStartDate(), param.getQueryEndDate())) {
                Optional<DutyShift> dutyShift = response.getDutyShift(param.getAttFileBoId(), day);
                Optional<Shift> shift = response.getCurrShiftHis(param.getAttFileBoId(), day);
                if (dutyShift.isPresent() && shift.isPresent()) {
                    dutyShifts.add(new Tuple<>(dutyShift.get(), shift.get()));
                }
            }
            param.setDutyShifts(dutyShifts);
        }
    }
}
