/*
 * Builds the per-entry message text shown when importing a leave bill with several entries fails
 * at one of them.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 休假业务共用方法
 */
public class VaCommonService {

    /**
     * 生成各分录的导入提示
     *
     * @param count  分录总数
     * @param curSeq 当前分录的序号
     * @param curMsg 当前分录的提示
     * @return 返回提示信息
     */
    public String getMsg(int count, int curSeq, String curMsg) {
        // With one entry or none, the message is returned unchanged, without an entry prefix.
        if (count <= 1) {
            return curMsg;
        }
        StringBuilder sb = new StringBuilder();
        // For count 3 and curSeq 2 the text is entry 1 failing because of other entries, entry 2
        // with curMsg, then entry 3 failing because of others. Each part is prefixed with its
        // localized entry number, with seq passed as the argument. A curSeq outside 1..count gives
        // only the other-entry texts.
        for (int seq = 1; seq <= count; seq++) {
            sb.append(ResManager.loadKDString("分录{0}：", "VaCommonService_1", "wtc-wtabm-business", new Object[]{seq}));
            if (seq == curSeq) {
                sb.append(curMsg);
            } else {
                sb.append(ResManager.loadKDString("因其他分录导入失败。", "VaCommonService_2", "wtc-wtabm-business", new Object[0]));
            }
        }
        return sb.toString();
    }
}
