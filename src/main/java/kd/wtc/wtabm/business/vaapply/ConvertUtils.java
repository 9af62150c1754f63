/*
 * Converts the internal shift model into the SDK shift DTO. Top-level properties are bean-copied,
 * while the shift detail lists, the middle rule and the take-card rule with its time sequences are
 * rebuilt by dedicated converters. Copy failures are logged as warnings and never thrown, so a DTO
 * may come back partly filled.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.common.dto.shift.BaseDataDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDetailDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftMiddleRuleDto;
import kd.sdk.wtc.wtbs.common.dto.shift.TakeCardRuleDto;
import kd.sdk.wtc.wtbs.common.dto.shift.TimeSeqDto;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.wtc.wtbs.common.model.evaluation.BaseDataVo;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.third.util.BeanUtils;

/**
 * 功能描述:
 * 对象转换工具类
 */
public class ConvertUtils {
    private static final Log LOG = LogFactory.getLog(ConvertUtils.class);

    /**
     * A null shift fails at the detail-list read after the copy.
     */
    public static ShiftDto convertShift(Shift shift) {
        ShiftDto shiftDto = new ShiftDto();
        try {
            // The argument order is destination first, then source.
            BeanUtils.copyProperties(shiftDto, shift);
        } catch (Exception ex) {
            LOG.warn("复制属性shiftmiddlerule异常。", ex);
        }
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        // The nested DTO fields are set after the bean copy, so these converted values are what
        // the result holds.
        shiftDto.setShiftDetailDtoList(convertShiftDetails(shiftDetailList));

        List<ShiftDetail> flexShift = shift.getFlexShift();
        shiftDto.setFlexShiftDto(convertShiftDetails(flexShift));

        shiftDto.setShiftMiddleRuleDto(convertShiftMiddleRule(shift.getShiftMiddleRule()));
        shiftDto.setTakeCardRuleDto(convertTakeCardRule(shift.getTakeCardRule()));
        return shiftDto;
    }

    /**
     * A null list maps to null and an empty one to an empty list. Each field is copied by hand,
     * and the period reference goes through copyBaseData.
     */
    private static List<ShiftDetailDto> convertShiftDetails(List<ShiftDetail> shiftDetails) {
        if (shiftDetails == null) {
            return null;
        }
        List<ShiftDetailDto> result = new ArrayList<>(shiftDetails.size());
        for (ShiftDetail shiftDetail : shiftDetails) {
            ShiftDetailDto shiftDetailDto = new ShiftDetailDto();
            shiftDetailDto.setShiftPeriod(copyBaseData(shiftDetail.getShiftPeriod()));
            shiftDetailDto.setCheckDate(shiftDetail.getCheckDate());
            shiftDetailDto.setShiftStartDate(shiftDetail.getShiftStartDate());
            shiftDetailDto.setShiftEndDate(shiftDetail.getShiftEndDate());
            shiftDetailDto.setShiftStartDateStr(shiftDetail.getShiftStartDateStr());
            shiftDetailDto.setShiftEndDateStr(shiftDetail.getShiftEndDateStr());
            shiftDetailDto.setRefStartDay(shiftDetail.getRefStartDay());
            shiftDetailDto.setRefEndDay(shiftDetail.getRefEndDay());
            shiftDetailDto.setOutWorkType(shiftDetail.getOutWorkType());
            shiftDetailDto.setEndPunchCardPointEntryId(shiftDetail.getEndPunchCardPointEntryId());
            shiftDetailDto.setStartPunchCardPointEntryId(shiftDetail.getStartPunchCardPointEntryId());
            shiftDetailDto.setWorkTimeStart(shiftDetail.isWorkTimeStart());
            shiftDetailDto.setWorkTimeEnd(shiftDetail.isWorkTimeEnd());
            shiftDetailDto.setWorkTime(shiftDetail.getWorkTime());
            result.add(shiftDetailDto);
        }
        return result;
    }

    /**
     * Null in gives null out. A failed copy still returns the new object, which may be partly
     * filled.
     */
    private static BaseDataDto copyBaseData(BaseDataVo baseDataVo) {
        if (baseDataVo == null) {
            return null;
        }
        BaseDataDto baseDataDto = new BaseDataDto();
        try {
            BeanUtils.copyProperties(baseDataDto, baseDataVo);
        } catch (Exception ex) {
            LOG.warn("复制属性basedatavo异常.", ex);
        }
        return baseDataDto;
    }

    /**
     * Unlike the other converters, a null rule gives an empty DTO rather than null.
     */
    private static ShiftMiddleRuleDto convertShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        ShiftMiddleRuleDto shiftMiddleRuleDto = new ShiftMiddleRuleDto();
        if (shiftMiddleRule != null) {
            try {
                BeanUtils.copyProperties(shiftMiddleRuleDto, shiftMiddleRule);
                // The ref date type is mapped by its code. A null middle ref date throws inside
                // the try, is logged, and leaves the already copied properties in place.
                shiftMiddleRuleDto.setRefDateType(RefDateType.of(shiftMiddleRule.getMiddleRefDate().code));
            } catch (Exception ex) {
                LOG.warn("复制属性shiftmiddlerule异常。", ex);
            }
        }
        return shiftMiddleRuleDto;
    }

    /**
     * Null gives null. If the property copy throws, the time sequences are not converted and stay
     * as the copy left them.
     */
    private static TakeCardRuleDto convertTakeCardRule(TakeCardRule takeCardRule) {
        if (takeCardRule == null) {
            return null;
        }
        TakeCardRuleDto takeCardRuleDto = new TakeCardRuleDto();
        try {
            BeanUtils.copyProperties(takeCardRuleDto, takeCardRule);
            takeCardRuleDto.setTimeSeqDtoList(convertTimeSeqs(takeCardRule.getTimeSeqList()));
        } catch (Exception ex) {
            LOG.warn("复制属性takecardrule异常。", ex);
        }
        return takeCardRuleDto;
    }

    /**
     * Each time sequence has its own try, so a failed copy is logged and still adds a DTO; the
     * result has as many items as the input.
     */
    private static List<TimeSeqDto> convertTimeSeqs(List<TimeSeq> timeSeqList) {
        if (timeSeqList == null) {
            return null;
        }
        List<TimeSeqDto> timeSeqDtos = new ArrayList<>(timeSeqList.size());
        for (TimeSeq timeSeq : timeSeqList) {
            TimeSeqDto timeSeqDto = new TimeSeqDto();
            try {
                BeanUtils.copyProperties(timeSeqDto, timeSeq);
            } catch (Exception ex) {
                LOG.warn("复制属性timeseq异常。", ex);
            }
            timeSeqDtos.add(timeSeqDto);
        }
        return timeSeqDtos;
    }
}
