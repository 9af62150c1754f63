// Stand-in for the platform's attendance file state service: reads entity wtp_attstateinfo (attfile, storageto).
package kd.wtc.wtp.business.attstateinfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttStateInfoService {

    public static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoids) {
        QFilter filter = new QFilter("attfile", "in", fileBoids);
        return Arrays.stream(new HRBaseServiceHelper("wtp_attstateinfo").query(new QFilter[]{filter}))
                .map(info -> new AttStateInfoBO(info.getLong("attfile"), info.getDate("storageto")))
                .collect(Collectors.toList());
    }
}
