// Stand-in for the platform's answer to a current attendance person query: one model per person found.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.ArrayList;
import java.util.List;

public class AttendPersonCurrResult {

    private List<AttendPersonCurrModel> attendPersonCurrModels = new ArrayList<>();

    public List<AttendPersonCurrModel> getAttendPersonCurrModels() {
        return attendPersonCurrModels;
    }
}
