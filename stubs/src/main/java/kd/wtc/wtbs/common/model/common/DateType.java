// Stand-in for the platform's date type of a roster day (a wtbd_datetype record, by id).
package kd.wtc.wtbs.common.model.common;

public class DateType {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
