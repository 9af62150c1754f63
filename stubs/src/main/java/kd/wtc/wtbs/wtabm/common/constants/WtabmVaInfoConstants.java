// Stand-in for the platform's leave-entry form constants: the five lactation slots in the header and in the day rows, in slot order.
package kd.wtc.wtbs.wtabm.common.constants;

import java.util.List;

import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

public interface WtabmVaInfoConstants {

    List<VaInfoTimeFieldEnum> FORM_VIEW_TIME_RANGE_FILED_LIST = List.of(VaInfoTimeFieldEnum.TIME_FIELD_1,
            VaInfoTimeFieldEnum.TIME_FIELD_2, VaInfoTimeFieldEnum.TIME_FIELD_3, VaInfoTimeFieldEnum.TIME_FIELD_4,
            VaInfoTimeFieldEnum.TIME_FIELD_5);

    List<VaInfoTimeFieldEnum> FORM_ENTRY_TIME_RANGE_FILED_LIST = List.of(VaInfoTimeFieldEnum.TIME_FIELD_6,
            VaInfoTimeFieldEnum.TIME_FIELD_7, VaInfoTimeFieldEnum.TIME_FIELD_8, VaInfoTimeFieldEnum.TIME_FIELD_9,
            VaInfoTimeFieldEnum.TIME_FIELD_10);
}
