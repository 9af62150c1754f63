/*
 * Reads the bill system parameter on each call through SystemParamQueryUtil, and exposes it two
 * ways: whether the style flag equals "1", and the attachment size and count limits.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.AttachmentLimit;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * <h1> 组织假期数据管理-假期批量申请-系统参数
 */
public class BillSystemParamService {

    /**
     * 是否‘标准’样式
     */
    public static boolean systemDesc() {
        // The comparison ignores case, so any value other than "1" yields false.
        return HRStringUtils.equalsIgnoreCase(SystemParamQueryUtil.getBillSystemParam().getSystemdes(), "1");
    }

    /**
     * 附件大小及数量限制
     */
    @Deprecated
    public static AttachmentLimit attachmentLimit() {
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        return new AttachmentLimit(billSystemParam.getMaxcapacity(), billSystemParam.getMaxuploadnums());
    }


}
