// Stand-in for the platform's code rule service: the next number of an entity's code rule in the store
// (entity "bos_coderule": entity, prefix, seqlength, currentseq), which moves the rule's sequence on.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {

    /** The next number, or null when the entity has no code rule. */
    public static synchronized String getNumber(String entity, DynamicObject dataObject, String orgId) {
        List<DynamicObject> rules = DataStore.query("bos_coderule", new QFilter[]{new QFilter("entity", "=", entity)});
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        long seq = rule.getLong("currentseq") + 1;
        rule.set("currentseq", seq);
        DataStore.save(rule);
        String prefix = rule.getString("prefix");
        StringBuilder number = new StringBuilder(String.valueOf(seq));
        while (number.length() < rule.getInt("seqlength")) {
            number.insert(0, '0');
        }
        return (prefix == null ? "" : prefix) + number;
    }
}
