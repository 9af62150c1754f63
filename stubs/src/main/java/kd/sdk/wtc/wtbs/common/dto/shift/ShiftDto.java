// Stand-in for the platform's SDK shift handed to extension plug-ins: segments, flexible segments, middle rule and punch rule.
package kd.sdk.wtc.wtbs.common.dto.shift;

import java.util.List;

public class ShiftDto {

    private Long id;
    private List<ShiftDetailDto> shiftDetailDtoList;
    private List<ShiftDetailDto> flexShiftDto;
    private ShiftMiddleRuleDto shiftMiddleRuleDto;
    private TakeCardRuleDto takeCardRuleDto;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<ShiftDetailDto> getShiftDetailDtoList() {
        return shiftDetailDtoList;
    }

    public void setShiftDetailDtoList(List<ShiftDetailDto> shiftDetailDtoList) {
        this.shiftDetailDtoList = shiftDetailDtoList;
    }

    public List<ShiftDetailDto> getFlexShiftDto() {
        return flexShiftDto;
    }

    public void setFlexShiftDto(List<ShiftDetailDto> flexShiftDto) {
        this.flexShiftDto = flexShiftDto;
    }

    public ShiftMiddleRuleDto getShiftMiddleRuleDto() {
        return shiftMiddleRuleDto;
    }

    public void setShiftMiddleRuleDto(ShiftMiddleRuleDto shiftMiddleRuleDto) {
        this.shiftMiddleRuleDto = shiftMiddleRuleDto;
    }

    public TakeCardRuleDto getTakeCardRuleDto() {
        return takeCardRuleDto;
    }

    public void setTakeCardRuleDto(TakeCardRuleDto takeCardRuleDto) {
        this.takeCardRuleDto = takeCardRuleDto;
    }
}
