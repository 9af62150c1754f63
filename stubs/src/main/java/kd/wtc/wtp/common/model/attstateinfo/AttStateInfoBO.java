// Stand-in for the platform's attendance file state: the file's boid and its storage-to date.
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class AttStateInfoBO {

    private final long fileBoid;
    private final Date storageTo;

    public AttStateInfoBO(long fileBoid, Date storageTo) {
        this.fileBoid = fileBoid;
        this.storageTo = storageTo;
    }

    public long getFileBoid() {
        return fileBoid;
    }

    public Date getStorageTo() {
        return storageTo;
    }
}
