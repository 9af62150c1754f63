// Stand-in for the platform's lactation slot fields of the leave-entry form: 1-5 are the header slot controls, 6-10 the slot columns of the day rows.
package kd.wtc.wtbs.wtabm.common.entity;

public enum VaInfoTimeFieldEnum {
    TIME_FIELD_1("timerange1", "timestart1", "timeend1", null, null, 1),
    TIME_FIELD_2("timerange2", "timestart2", "timeend2", null, null, 2),
    TIME_FIELD_3("timerange3", "timestart3", "timeend3", null, null, 3),
    TIME_FIELD_4("timerange4", "timestart4", "timeend4", null, null, 4),
    TIME_FIELD_5("timerange5", "timestart5", "timeend5", null, null, 5),
    TIME_FIELD_6("entrytimerange1", "starttime1", "endtime1", "applytimehour1", "applytimeday1", 1),
    TIME_FIELD_7("entrytimerange2", "starttime2", "endtime2", "applytimehour2", "applytimeday2", 2),
    TIME_FIELD_8("entrytimerange3", "starttime3", "endtime3", "applytimehour3", "applytimeday3", 3),
    TIME_FIELD_9("entrytimerange4", "starttime4", "endtime4", "applytimehour4", "applytimeday4", 4),
    TIME_FIELD_10("entrytimerange5", "starttime5", "endtime5", "applytimehour5", "applytimeday5", 5);

    public final String controlKey;
    public final String startKey;
    public final String endKey;
    public final String applyTime;
    public final String applyDay;
    public final int index;

    VaInfoTimeFieldEnum(String controlKey, String startKey, String endKey, String applyTime, String applyDay, int index) {
        this.controlKey = controlKey;
        this.startKey = startKey;
        this.endKey = endKey;
        this.applyTime = applyTime;
        this.applyDay = applyDay;
        this.index = index;
    }
}
