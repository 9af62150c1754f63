// Stand-in for the platform's SDK punch rule of a shift: its time sequences.
package kd.sdk.wtc.wtbs.common.dto.shift;

import java.util.List;

public class TakeCardRuleDto {

    private List<TimeSeqDto> timeSeqDtoList;

    public List<TimeSeqDto> getTimeSeqDtoList() {
        return timeSeqDtoList;
    }

    public void setTimeSeqDtoList(List<TimeSeqDto> timeSeqDtoList) {
        this.timeSeqDtoList = timeSeqDtoList;
    }
}
