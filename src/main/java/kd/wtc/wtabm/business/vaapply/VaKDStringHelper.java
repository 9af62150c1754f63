/*
 * Supplies the localized user-facing texts for vacation-bill checks and prompts. Each public
 * static method looks up one resource key in the "wtc-wtabm-business" project through
 * ResManager.loadKDString and fills any placeholders from its arguments. Most methods are one-line
 * lookups. lactationDesc also works out a month count from two date strings before it formats its
 * message. The class holds no state apart from the logger, so the methods can be called in any
 * order.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * Every message is loaded anew on each call by its resource key, and nothing is cached here. The
 * key, not the method name, decides which stored text comes back, so renaming a key changes or
 * loses the translation.
 */
public class VaKDStringHelper {

    /**
     * Only lactationDesc writes to this logger, when its date handling throws.
     */
    private static final Log LOG = LogFactory.getLog(VaKDStringHelper.class);

    public static String queryPersonFail() {return ResManager.loadKDString("未查询到人员，请联系管理员。", "VaKDStringHelper_1", "wtc-wtabm-business", new Object[0]);}
    public static String queryVaTypeFail() {return ResManager.loadKDString("获取休假类型异常，请联系管理员。", "VaKDStringHelper_2", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodDayCheck() {return ResManager.loadKDString("“休假方式（开始）”等于全天时，“休假方式（结束）”只可等于全天。", "VaKDStringHelper_3", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodHalfUpCheck() {return ResManager.loadKDString("“休假方式（开始）”等于上半天时，“休假方式（结束）”只可等于上半天/下半天。", "VaKDStringHelper_4", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodHalfDownNoCrossDayCheck() {return ResManager.loadKDString("“休假方式（开始）”等于下半天时，若休假不跨天，则“休假方式（结束）”只可等于下半天。", "VaKDStringHelper_5", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodHalfDownCheck() {return ResManager.loadKDString("“休假方式（开始）”等于下半天时，若休假跨天，则“休假方式（结束）”只可等于上半天/下半天。", "VaKDStringHelper_6", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodCustomCheck() {return ResManager.loadKDString("“休假方式（开始）”等于时分，“休假方式（结束）”只可等于时分。", "VaKDStringHelper_7", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodCustomDatePattern() {return ResManager.loadKDString("“休假方式（开始）”等于时分，“休假开始时间”格式仅能为长日期（如：2023-03-01 09:00）。", "VaKDStringHelper_8", "wtc-wtabm-business", new Object[0]);}
    public static String startMethodNoCustomDatePattern() {return ResManager.loadKDString("“休假方式（开始）”等于全天/上半天/下半天时，“休假开始时间”格式仅能为短日期（如：2023-03-01）。", "VaKDStringHelper_9", "wtc-wtabm-business", new Object[0]);}
    public static String endMethodCustomDatePattern() {return ResManager.loadKDString("“休假方式（结束）”等于时分，“休假结束时间”格式仅能为长日期（如：2023-03-01 09:00）。", "VaKDStringHelper_10", "wtc-wtabm-business", new Object[0]);}
    public static String endMethodNoCustomDatePattern() {return ResManager.loadKDString("“休假方式（结束）”等于全天/上半天/下半天时，“休假结束时间”格式仅能为短日期（如：2023-03-01）。", "VaKDStringHelper_11", "wtc-wtabm-business", new Object[0]);}
    public static String startTimeAfterEndTime() {return ResManager.loadKDString("结束时间不能早于开始时间，请核对。", "VaKDStringHelper_12", "wtc-wtabm-business", new Object[0]);}
    /**
     * The {0} placeholder takes the caller's bill name, so the caller decides which bill kind the
     * message names.
     */
    public static String changedOverTimePeriod(String billName) {return ResManager.loadKDString("{0}时间只能在原单范围内变更，请修改。", "VaKDStringHelper_13", "wtc-wtabm-business", new Object[]{billName});}
    public static String changedTimePeriod(String billName) {return ResManager.loadKDString("该{0}类型不允许变更时间，请修改。", "VaKDStringHelper_14", "wtc-wtabm-business", new Object[]{billName});}
    /**
     * billName fills {0} and newTypeName fills {1}, in that argument order.
     */
    public static String changedVaType(String billName, String newTypeName) {return ResManager.loadKDString("{0}类型不允许变更为{1}，请修改。", "VaKDStringHelper_15", "wtc-wtabm-business", new Object[]{billName, newTypeName});}
    public static String canNotChange(String billName) {return ResManager.loadKDString("该{0}单不允许变更。", "VaKDStringHelper_16", "wtc-wtabm-business", new Object[]{billName});}
    public static String checkCalcTypeFail(String vaTypeName) {return ResManager.loadKDString("{0}按日历天计算休假时长，不支持按时分申请，请修改。", "VaKDStringHelper_17", "wtc-wtabm-business", new Object[]{vaTypeName});}
    public static String dataNotExistFail() {return ResManager.loadKDString("数据已不存在，请刷新页面。", "VaKDStringHelper_18", "wtc-wtabm-business", new Object[0]);}
    public static String statusCheckForSubmit() {return ResManager.loadKDString("只有暂存或待重新提交的单据才允许提交。", "VaKDStringHelper_19", "wtc-wtabm-business", new Object[0]);}
    public static String statusCheckForModify() {return ResManager.loadKDString("只有暂存或待重新提交的单据才允许修改。", "VaKDStringHelper_20", "wtc-wtabm-business", new Object[0]);}
    public static String statusCheckForDelete() {return ResManager.loadKDString("只允许删除暂存的数据。", "VaKDStringHelper_21", "wtc-wtabm-business", new Object[0]);}
    /**
     * Both placeholders get the same vacation bill name, so the text names one bill kind twice,
     * once for the application and once for the change application.
     */
    public static String unSubmitTips() {return ResManager.loadKDString("不允许同时撤销{0}申请和{1}变更申请。", "VaKDStringHelper_22", "wtc-wtabm-business", new Object[]{BillTypeEnum.VACATIONBILL.getBillName(), BillTypeEnum.VACATIONBILL.getBillName()});}
    public static String submitTips() {return ResManager.loadKDString("不允许同时提交{0}申请和{1}变更申请。", "VaKDStringHelper_23", "wtc-wtabm-business", new Object[]{BillTypeEnum.VACATIONBILL.getBillName(),BillTypeEnum.VACATIONBILL.getBillName()});}
    public static String vaReasonMustInput() {return ResManager.loadKDString("请按要求填写“休假原因”。", "VaKDStringHelper_24", "wtc-wtabm-business", new Object[0]);}
    /**
     * The lookup key uses a VaInfoService prefix instead of this class's own numbering. Callers
     * get whatever text is stored under that key.
     */
    public static String vaTimePeriodMustInput() {return ResManager.loadKDString("请按要求填写“休假开始时间~结束时间”。", "VaInfoService_4", "wtc-wtabm-business", new Object[0]);}
    public static String repeatWithAddedEntry() {return ResManager.loadKDString("与已添加时段重叠，请重新输入。", "VaKDStringHelper_25", "wtc-wtabm-business", new Object[0]);}
    /**
     * The vacation bill name fills {0}. No caller input goes into this message.
     */
    public static String repeatWithAddedBill() {return ResManager.loadKDString("与本次批量创建的其他单据时段重叠，无法申请该时段{0}。","VaKDStringHelper_26",  "wtc-wtabm-business", new Object[]{BillTypeEnum.VACATIONBILL.getBillName()});}
    /**
     * The arguments fill the placeholders in order: the vacation bill name, then the caller's
     * billNo, then the vacation bill name again.
     */
    public static String repeatWithHisBill(String billNo) {return ResManager.loadKDString("与现有{0}单{1}时段重叠，无法申请该时段{2}。","VaKDStringHelper_27", "wtc-wtabm-business", new Object[]{BillTypeEnum.VACATIONBILL.getBillName(),billNo, BillTypeEnum.VACATIONBILL.getBillName()});}
    /**
     * The int index is boxed into the argument array and appears where {0} stands. Its keys come
     * from the BustripBillPeriodService numbering.
     */
    public static String entityNumber(int index){ return ResManager.loadKDString("分录{0}","BustripBillPeriodService_3",  "wtc-wtabm-business", new Object[]{index}); }
    public static String fialByOtherEntity(){ return ResManager.loadKDString("因其他分录导入失败。","BustripBillPeriodService_4",  "wtc-wtabm-business", new Object[]{}); }
    public static String singlePageClosedErr(){ return ResManager.loadKDString("子页面异常关闭，请联系管理员。","VaKDStringHelper_28",  "wtc-wtabm-business", new Object[]{}); }
    /**
     * Returns a localized separator string rather than a message. omit below likewise returns a
     * localized ellipsis.
     */
    public static String split(){ return ResManager.loadKDString("，","VaKDStringHelper_29",  "wtc-wtabm-business", new Object[]{}); }
    public static String changeSetDesc(){ return ResManager.loadKDString("单据头变动字段：","VaKDStringHelper_30",  "wtc-wtabm-business", new Object[]{}); }
    public static String omit(){ return ResManager.loadKDString("...","VaKDStringHelper_31",  "wtc-wtabm-business", new Object[]{}); }
    public static String checkedChange(){ return ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？","VaKDStringHelper_32",  "wtc-wtabm-business", new Object[]{}); }
    public static String lostChange(){ return ResManager.loadKDString("若不保存，将丢失这些更改。","VaKDStringHelper_33",  "wtc-wtabm-business", new Object[]{}); }
    public static String notSatisfyDateRange(String vaTypeName){ return ResManager.loadKDString("休假日期不在{0}的日期范围内，不可以申请休假。","VaKDStringHelper_34",  "wtc-wtabm-business", new Object[]{vaTypeName}); }
    public static String tryLockErr(){ return ResManager.loadKDString("定额冻结失败，请联系管理员。","VaKDStringHelper_35",  "wtc-wtabm-business", new Object[]{}); }
    // If the dates can't be parsed, the raw birth date and a month count of 0 are used.
    public static String lactationDesc(int childNum,String bornDate,String toDate, BigDecimal offTimePerDay){
        // The pattern needs four-digit years and two-digit months and days separated by hyphens.
        // Any other shape fails to parse and falls into the catch below.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Starts at 0 and keeps that value unless both parses and the Period step succeed.
        int monthNumber = 0;
        try {
            // A null bornDate or toDate also throws here and lands in the same catch.
            LocalDate bornDateVal = LocalDate.parse(bornDate, formatter);
            LocalDate lactationEndDate = LocalDate.parse(toDate, formatter);

            // Period keeps years, months and days apart. The days are dropped on the next line, so
            // a partial month is never counted.
            Period between = Period.between(bornDateVal, lactationEndDate);
            // For example, a gap of 1 year, 2 months and 20 days gives 1*12 + 2 = 14. If toDate is
            // earlier than bornDate, the Period parts are negative and the count comes out
            // negative.
            monthNumber = between.getYears() * 12 + between.getMonths();
            // bornDate is reformatted only after both dates have parsed, so after a failure it
            // stays in its raw form.
            bornDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(bornDateVal));
        }catch (Exception ex){
            // The exception is only logged. The method still returns a message, built from
            // whatever bornDate and monthNumber hold at that point.
            LOG.warn("lactationDesc 异常，异常信息：" ,ex);
        }
        // This template uses positional %n$s markers instead of the {0} style used elsewhere.
        // offTimePerDay is turned into a string by concatenation, so a null value shows as "null",
        // and BigDecimal.toString can produce exponent notation for some scales.
        return ResManager.loadKDString("本次胎胞数%1$s，从小孩出生日期%2$s起%3$s个月内，每日可休%4$s小时。","VaKDStringHelper_36",  "wtc-wtabm-business", new Object[]{childNum,bornDate,monthNumber,offTimePerDay+""});
    }
    public static String vacationTypeCheckErr(){ return ResManager.loadKDString("哺乳假和其他休假类型不能同时申请。","VaKDStringHelper_37",  "wtc-wtabm-business", new Object[]{}); }
    public static String chooseAdminOrg(){ return ResManager.loadKDString("请先选择行政组织。","VaKDStringHelper_39",  "wtc-wtabm-business", new Object[]{}); }
    /**
     * startTimeAfterEndTime also reports an end time earlier than the start, but under a different
     * key and with different wording.
     */
    public static String vaTimePeriodValid(){ return ResManager.loadKDString("结束时间不能小于开始时间。","VaKDStringHelper_40",  "wtc-wtabm-business", new Object[]{}); }
    /**
     * The key number here is lower than the one used just above, so key order does not follow
     * declaration order.
     */
    public static String vaTypeMustInput(){ return ResManager.loadKDString("请按要求填写“休假类型”。","VaKDStringHelper_38",  "wtc-wtabm-business", new Object[]{}); }
    /**
     * Like vaTimePeriodMustInput, this method reads a key from the VaInfoService numbering.
     */
    public static String parentPageViewErr(){ return ResManager.loadKDString("页面加载异常，请重新打开页面。","VaInfoService_3",  "wtc-wtabm-business", new Object[]{}); }
}
