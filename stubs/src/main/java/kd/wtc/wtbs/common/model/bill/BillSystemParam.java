// Stand-in for the platform's bill system parameters: page style ("1" standard) and attachment limits.
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParam {

    private String systemdes;
    private Integer maxcapacity;
    private Integer maxuploadnums;

    public String getSystemdes() {
        return systemdes;
    }

    public void setSystemdes(String systemdes) {
        this.systemdes = systemdes;
    }

    public Integer getMaxcapacity() {
        return maxcapacity;
    }

    public void setMaxcapacity(Integer maxcapacity) {
        this.maxcapacity = maxcapacity;
    }

    public Integer getMaxuploadnums() {
        return maxuploadnums;
    }

    public void setMaxuploadnums(Integer maxuploadnums) {
        this.maxuploadnums = maxuploadnums;
    }
}
