// Stand-in for the platform's limit-scope data of an attendance file: the file (boid) and its version (a
// wtp_attfilebase row) whose fields a rule's limit scope is matched against.
package kd.wtc.wtbs.common.bill;

import kd.bos.dataentity.entity.DynamicObject;

public class AttfileLimitScope {

    private long attFileBoId;
    private DynamicObject attFileVersion;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public DynamicObject getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(DynamicObject attFileVersion) {
        this.attFileVersion = attFileVersion;
    }
}
