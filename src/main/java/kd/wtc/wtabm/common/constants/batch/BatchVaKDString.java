/*
 * Supplies localized batch-leave messages through ResManager.loadKDString, each under its own
 * resource key in the wtc-wtabm-business project. Methods without parameters hand back the raw
 * pattern with its {n} placeholders still in it, so the caller must format it. Methods that take a
 * count pass it, already turned into a string, as the single argument.
 */
package kd.wtc.wtabm.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量休假的多语言提示文本。不带参数的方法返回原始文本，其中的占位符由调用方格式化。
 */
public class BatchVaKDString {

    /**
     * {0}：本次提交中与之重叠的请假信息行号。
     */
    public static String repeatCurrEntry() {return ResManager.loadKDString("与本次提交的第{0}行请假信息时段重叠，请修改。", "BatchVaKDString_1", "wtc-wtabm-business", new Object[0]);}
    /**
     * {0}：单据类型名称，{1}：批量单据编号。
     */
    public static String repeatHisBatch() {return ResManager.loadKDString("与批量{0}单{1}时段重叠，请修改。", "BatchVaKDString_2", "wtc-wtabm-business", new Object[0]);}
    /**
     * {0}：假期类型名称。
     */
    public static String notSupportVaType() {return ResManager.loadKDString("{0}为特殊假，暂不支持批量申请。", "BatchVaKDString_3", "wtc-wtabm-business", new Object[0]);}
    /**
     * {0}、{1}：考勤档案废弃信息中的人员名称与编号。
     */
    public static String attFileDiscard() {return ResManager.loadKDString("{0}（{1}）的考勤档案已废弃，请修改。", "BatchVaKDString_4", "wtc-wtabm-business", new Object[0]);}
    /**
     * Carries no placeholders, so it can be shown as returned where no name and number are at
     * hand.
     */
    public static String attFileDiscardNoName() {return ResManager.loadKDString("考勤档案已废弃，请修改。", "BatchVaKDString_5", "wtc-wtabm-business", new Object[0]);}
    /**
     * The count is turned into a string and fills {0}, so 12 yields the text for twelve people.
     */
    public static String totalPersonLbl(int count) {return ResManager.loadKDString("共{0}人", "BatchVaKDString_6", "wtc-wtabm-business", new Object[]{String.valueOf(count)});}
    /**
     * maxCount only fills {0}; this class neither chooses nor enforces the limit.
     */
    public static String outMaxCountEntry(int maxCount) {return ResManager.loadKDString("请假信息最多支持{0}行，请修改。", "BatchVaKDString_7", "wtc-wtabm-business", new Object[]{String.valueOf(maxCount)});}
    public static String pleaseInputVaInfo() {return ResManager.loadKDString("请至少填写一条请假信息。", "BatchVaKDString_8", "wtc-wtabm-business", new Object[0]);}
    public static String mustOneVaPerson() {return ResManager.loadKDString("请至少选择一名请假人员。", "BatchVaKDString_9", "wtc-wtabm-business", new Object[0]);}
    /**
     * maxDays fills {0}, so 31 produces a message naming a 31-day limit.
     */
    public static String outMaxDateRange(int maxDays) {return ResManager.loadKDString("请假日期范围不能超过{0}天，请修改。", "BatchVaKDString_10", "wtc-wtabm-business", new Object[]{String.valueOf(maxDays)});}
}
