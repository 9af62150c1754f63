/*
 * Holds the attendance file ids, person ids and date range whose shifts an overlap check looks up;
 * every field is final and set once by the constructor.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 重叠校验中需要查询班次的考勤档案、人员及其时间范围。
 */
public class VaRepeatParseVo {

    private final List<Long> attFileBoIds;

    private final Set<Long> attPersonIds;

    /**
     * Both dates are kept as given, with no check that startDate comes before endDate.
     */
    private final Date startDate;

    private final Date endDate;

    public VaRepeatParseVo(List<Long> attFileBoIds, Set<Long> attPersonIds, Date startDate, Date endDate) {
        this.attFileBoIds = attFileBoIds;
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
