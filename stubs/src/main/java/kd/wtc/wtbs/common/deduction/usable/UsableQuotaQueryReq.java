// Stand-in for the platform's usable-quota query: a file, the asking bill and its source, rule versions, a period.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.Date;
import java.util.List;

public class UsableQuotaQueryReq {

    private String billType;
    private long attFileBoId;
    private long attFileVId;
    private long id;
    private long parentId;
    private long personId;
    private List<Long> deductionRuleIds;
    private Date startDate;
    private Date endDate;

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public List<Long> getDeductionRuleIds() {
        return deductionRuleIds;
    }

    public void setDeductionRuleIds(List<Long> deductionRuleIds) {
        this.deductionRuleIds = deductionRuleIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public UsableQuotaQueryReq setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public UsableQuotaQueryReq setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }
}
