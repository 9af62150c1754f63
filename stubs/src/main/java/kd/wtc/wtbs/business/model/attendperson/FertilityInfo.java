// Stand-in for the platform's fertility record of a person: child birthday, number of children, procreation mode (id).
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class FertilityInfo {

    private Date birthday;
    private Integer childrenNumber;
    private Long procreatMode;

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getChildrenNumber() {
        return childrenNumber;
    }

    public void setChildrenNumber(Integer childrenNumber) {
        this.childrenNumber = childrenNumber;
    }

    public Long getProcreatMode() {
        return procreatMode;
    }

    public void setProcreatMode(Long procreatMode) {
        this.procreatMode = procreatMode;
    }
}
