// Stand-in for the platform's leave base setting service: the person data a base setting can require
// (its personinfo keys, "entity.field") with their display names.
package kd.wtc.wtp.business.vacation;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public class VaBaseSetService {

    public Map<String, LocaleString> parseVaSceneRule() {
        Map<String, LocaleString> items = new LinkedHashMap<>(8);
        items.put("hrpi_fertilityinfo.birthday", name("子女出生日期", "VaBaseSetService_0"));
        items.put("hrpi_fertilityinfo.childrennumber", name("胎胞数", "VaBaseSetService_1"));
        items.put("hrpi_fertilityinfo.procreatmode", name("生育方式", "VaBaseSetService_2"));
        items.put("hrpi_pernontspro.marriageregistdate", name("结婚登记日期", "VaBaseSetService_3"));
        items.put("hrpi_pernontspro.beginservicedate", name("参加工作日期", "VaBaseSetService_4"));
        return items;
    }

    private static LocaleString name(String text, String key) {
        return new LocaleString(ResManager.loadKDString(text, key, "wtc-wtp-business"));
    }
}
