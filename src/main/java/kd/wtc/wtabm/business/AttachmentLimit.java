/*
 * Serializable holder for two upload limits, a maximum capacity and a maximum number of files. The
 * constructor sets both at once, and each setter changes one.
 */
package kd.wtc.wtabm.business;

import java.io.Serializable;

/**
 * 附件限制
 */
public class AttachmentLimit implements Serializable {

    private static final long serialVersionUID = 6970734748222910352L;
    /**
     * 最大容量
     */
    private Integer maxCapacity;

    /**
     * 最大文件个数
     */
    private Integer maxUploadNums;


    /**
     * Both limits are boxed Integers, so either one may be null, and nothing here checks their
     * ranges.
     */
    public AttachmentLimit(Integer maxCapacity, Integer maxUploadNums) {
        this.maxCapacity = maxCapacity;
        this.maxUploadNums = maxUploadNums;
    }


    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public Integer getMaxUploadNums() {
        return maxUploadNums;
    }

    public void setMaxUploadNums(Integer maxUploadNums) {
        this.maxUploadNums = maxUploadNums;
    }
}
