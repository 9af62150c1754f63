// Stand-in for the platform's attributes of one bill application: app, attendance-file auth entity, source, orgs.
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {

    private String appId;
    private String attFileF7AuthEntity;
    private BillSourceTypeEnum sourceType;
    private long orgId;
    private long adminOrgId;
    private String attachmentCache;

    public UnifyBillApplyAttr() {
    }

    public UnifyBillApplyAttr(String appId, String attFileF7AuthEntity) {
        this.appId = appId;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    /** The attachment count the host already knows (a number as text), or null to count stored attachments. */
    public String getAttachmentCache() {
        return attachmentCache;
    }
}
