// Stand-in for the platform's change-setting field names per bill kind (what a change bill may alter).
package kd.wtc.wtbs.common.enums;

public enum ApplyBillChangeSetEnum {
    VACATION("ischangetime", "iscloudchangetype", "bgtimetype", "entryentity", "votypenumber");

    private final String ischangetime;
    private final String istypechange;
    private final String bgtimetype;
    private final String entryentity;
    private final String type;

    ApplyBillChangeSetEnum(String ischangetime, String istypechange, String bgtimetype, String entryentity, String type) {
        this.ischangetime = ischangetime;
        this.istypechange = istypechange;
        this.bgtimetype = bgtimetype;
        this.entryentity = entryentity;
        this.type = type;
    }

    public String getIschangetime() {
        return ischangetime;
    }

    public String getIstypechange() {
        return istypechange;
    }

    public String getBgtimetype() {
        return bgtimetype;
    }

    public String getEntryentity() {
        return entryentity;
    }

    public String getType() {
        return type;
    }
}
