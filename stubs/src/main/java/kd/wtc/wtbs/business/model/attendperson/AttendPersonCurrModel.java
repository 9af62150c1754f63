// Stand-in for the platform's current data of one attendance person: the person, its non-time-sequence properties
// (never null) and its latest fertility record (null when there is none).
package kd.wtc.wtbs.business.model.attendperson;

public class AttendPersonCurrModel {

    private Person person;
    private PerNonTsProp perNonTsProp;
    private FertilityInfo fertilityInfo;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public PerNonTsProp getPerNonTsProp() {
        return perNonTsProp;
    }

    public void setPerNonTsProp(PerNonTsProp perNonTsProp) {
        this.perNonTsProp = perNonTsProp;
    }

    public FertilityInfo getFertilityInfo() {
        return fertilityInfo;
    }

    public void setFertilityInfo(FertilityInfo fertilityInfo) {
        this.fertilityInfo = fertilityInfo;
    }
}
