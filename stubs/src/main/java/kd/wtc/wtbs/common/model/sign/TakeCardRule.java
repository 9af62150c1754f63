// Stand-in for the platform's punch rule of a shift: its time sequences.
package kd.wtc.wtbs.common.model.sign;

import java.util.List;

public class TakeCardRule {

    private List<TimeSeq> timeSeqList;

    public List<TimeSeq> getTimeSeqList() {
        return timeSeqList;
    }
}
