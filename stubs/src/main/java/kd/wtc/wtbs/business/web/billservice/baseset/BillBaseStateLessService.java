// Stand-in for the platform's advance/after limits of a base setting. Each limit is read from three base-setting
// fields (unit code, offset, control flag) and checked against today for every day the bill applies for:
// MAX_ADVANCE - no day later than today + offset; ADVANCE - every day from today to today + offset;
// AFTER - every day from today - offset to today. With the control flag off that side is unlimited.
// Units: natural days, months, working days (Monday to Friday) and attendance periods (calendar months here).
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillBaseStateLessService {

    /** One answer list per requested limit, in the order of the requests. */
    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(List<BillServiceBaseNewSetInfo> infos,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> limitFields) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new HashMap<>(limitFields.size());
        LocalDate today = LocalDate.now();
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> limit : limitFields.entrySet()) {
            List<BillServiceAdvAfterResp> resps = new ArrayList<>(infos.size());
            for (BillServiceBaseNewSetInfo info : infos) {
                resps.add(check(limit.getKey(), limit.getValue(), info, today));
            }
            result.put(limit.getKey(), resps);
        }
        return result;
    }

    private static BillServiceAdvAfterResp check(BillAdvanceAfterEnum kind, Map<BillAdvanceAfterFieldEnum, String> fields,
                                                 BillServiceBaseNewSetInfo info, LocalDate today) {
        DynamicObject baseSet = info.getBaseSetDy();
        String unitKey = fields.get(BillAdvanceAfterFieldEnum.UNIT);
        String offsetKey = fields.get(BillAdvanceAfterFieldEnum.OFFSET);
        String ctrlKey = fields.get(BillAdvanceAfterFieldEnum.CTRL);
        String unit = unitKey == null ? null : baseSet.getString(unitKey);
        Integer offset = offsetKey == null ? null : baseSet.getBigDecimal(offsetKey).intValue();
        boolean ctrl = ctrlKey != null && baseSet.getBoolean(ctrlKey);
        int limitNum = offset == null ? 0 : offset;
        LocalDate from;
        LocalDate to;
        if (kind == BillAdvanceAfterEnum.AFTER) {
            from = ctrl ? move(today, unit, -limitNum) : null;
            to = today;
        } else {
            from = kind == BillAdvanceAfterEnum.ADVANCE ? today : null;
            to = ctrl ? move(today, unit, limitNum) : null;
        }
        boolean pass = true;
        if (info.getCheckDates() != null) {
            for (LocalDate date : info.getCheckDates()) {
                if (from != null && date.isBefore(from) || to != null && date.isAfter(to)) {
                    pass = false;
                }
            }
        }
        BillPeriodInfoResp periodInfo = null;
        if (!pass && BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            periodInfo = new BillPeriodInfoResp(ResManager.loadKDString("申请日期超出考勤期间范围（{0}~{1}）。",
                    "BillBaseStateLessService_0", "wtc-wtbs-business", new Object[]{text(from), text(to)}));
        }
        return new BillServiceAdvAfterResp(pass, unit, offset, periodInfo);
    }

    /** The day the limit reaches from today; a period ends (or starts, going back) with its calendar month. */
    private static LocalDate move(LocalDate today, String unit, int amount) {
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unit)) {
            return today.plusMonths(amount);
        }
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            LocalDate month = today.plusMonths(amount);
            return amount < 0 ? month.withDayOfMonth(1) : month.withDayOfMonth(month.lengthOfMonth());
        }
        if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unit)) {
            LocalDate day = today;
            int step = amount < 0 ? -1 : 1;
            for (int left = Math.abs(amount); left > 0; ) {
                day = day.plusDays(step);
                if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    left--;
                }
            }
            return day;
        }
        return today.plusDays(amount);
    }

    private static String text(LocalDate date) {
        return date == null ? "" : WTCDateUtils.format(date);
    }
}
