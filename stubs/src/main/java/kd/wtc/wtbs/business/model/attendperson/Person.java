// Stand-in for the platform's person of an attendance person model: the person's id (bid), as bills reference it in personid.
package kd.wtc.wtbs.business.model.attendperson;

public class Person {

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
