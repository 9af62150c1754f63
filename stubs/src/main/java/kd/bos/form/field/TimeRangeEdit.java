// Stand-in for the platform's time range editor: the two model fields that hold its start and end.
package kd.bos.form.field;

public class TimeRangeEdit extends FieldEdit {

    private final String startDateFieldKey;
    private final String endDateFieldKey;

    public TimeRangeEdit(String startDateFieldKey, String endDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
        this.endDateFieldKey = endDateFieldKey;
    }

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }
}
