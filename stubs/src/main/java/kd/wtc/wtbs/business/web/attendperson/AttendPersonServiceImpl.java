// Stand-in for the platform's attendance person service. Reads the persons (hrpi_person: id, number, name; bills
// reference them in personid), their non-time-sequence properties (hrpi_pernontspro: person, marriageregistdate,
// beginservicedate) and their fertility records (hrpi_fertilityinfo: person, birthday, childrennumber,
// procreatmode); a person's fertility data is the record with the latest birthday.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** One model per person found, with its properties and latest fertility record. */
    public AttendPersonCurrResult getCurrentAttPerson(List<Long> attPersonIds) {
        AttendPersonCurrResult result = new AttendPersonCurrResult();
        if (attPersonIds == null || attPersonIds.isEmpty()) {
            return result;
        }
        Set<Long> ids = new HashSet<>(attPersonIds);
        DynamicObject[] persons = new HRBaseServiceHelper("hrpi_person").query(new QFilter[]{new QFilter("id", "in", ids)});
        DynamicObject[] props = new HRBaseServiceHelper("hrpi_pernontspro").query(new QFilter[]{new QFilter("person", "in", ids)});
        DynamicObject[] fertilities = queryFertilities(ids, null);
        for (DynamicObject personDy : persons) {
            long personId = personDy.getLong("id");
            Person person = new Person();
            person.setBid(personId);
            PerNonTsProp perNonTsProp = new PerNonTsProp();
            Arrays.stream(props).filter(prop -> prop.getLong("person") == personId).findFirst().ifPresent(prop -> {
                perNonTsProp.setMarryDate(prop.getDate("marriageregistdate"));
                perNonTsProp.setBeginServiceDate(prop.getDate("beginservicedate"));
            });
            AttendPersonCurrModel model = new AttendPersonCurrModel();
            model.setPerson(person);
            model.setPerNonTsProp(perNonTsProp);
            latest(fertilities, personId).ifPresent(fertilityDy -> {
                FertilityInfo fertilityInfo = new FertilityInfo();
                fertilityInfo.setBirthday(fertilityDy.getDate("birthday"));
                fertilityInfo.setChildrenNumber(fertilityDy.get("childrennumber") == null ? null : fertilityDy.getInt("childrennumber"));
                fertilityInfo.setProcreatMode(fertilityDy.get("procreatmode") == null ? null : fertilityDy.getLong("procreatmode"));
                model.setFertilityInfo(fertilityInfo);
            });
            result.getAttendPersonCurrModels().add(model);
        }
        return result;
    }

    /**
     * Person id -> {"childrennumber": Integer, "birthday": Date, "procreatmode": Long} of the latest birth up to the
     * date (any date when null); persons without a record are left out.
     */
    public Map<Long, Map<String, Object>> queryFertilityInfoByPersonId(List<Long> personIds, Date date) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        DynamicObject[] fertilities = queryFertilities(new HashSet<>(personIds), date);
        for (Long personId : new HashSet<>(personIds)) {
            latest(fertilities, personId).ifPresent(fertilityDy -> {
                Map<String, Object> info = new HashMap<>(4);
                info.put("childrennumber", fertilityDy.getInt("childrennumber"));
                info.put("birthday", fertilityDy.getDate("birthday"));
                info.put("procreatmode", fertilityDy.getLong("procreatmode"));
                result.put(personId, info);
            });
        }
        return result;
    }

    private static DynamicObject[] queryFertilities(Set<Long> personIds, Date date) {
        QFilter byDate = date == null ? null : new QFilter("birthday", "<=", date);
        return new HRBaseServiceHelper("hrpi_fertilityinfo").query(new QFilter[]{new QFilter("person", "in", personIds), byDate});
    }

    private static Optional<DynamicObject> latest(DynamicObject[] fertilities, long personId) {
        return Arrays.stream(fertilities).filter(dy -> dy.getLong("person") == personId)
                .max(Comparator.comparing(dy -> dy.getDate("birthday"), Comparator.nullsFirst(Comparator.naturalOrder())));
    }
}
