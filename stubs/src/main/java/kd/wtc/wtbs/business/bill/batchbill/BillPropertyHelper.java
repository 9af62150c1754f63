// Stand-in for the platform's bill-to-form property copier: copies one entry row of a bill into a form model,
// model field -> bill field. A bill field the row lacks is read from the row's first sub-entry row. A model
// field goes to the header when the header holds it; to the first row of the model's entry (made if missing)
// when that entry's rows hold it or when it comes from the bill row itself; to the header otherwise.
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

public class BillPropertyHelper {

    private static final String ENTRY = "entryentity";
    private static final String SUB_ENTRY = "subentryentity";

    private final IDataModel model;
    private final DynamicObject bill;
    private final int row;
    private Map<String, String> propertyMap;

    public BillPropertyHelper(IDataModel model, DynamicObject bill, int row) {
        this.model = model;
        this.bill = bill;
        this.row = row;
    }

    public void setPropertyMap(Map<String, String> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public void setModelDataValue() {
        if (bill == null || propertyMap == null) {
            return;
        }
        DynamicObjectCollection billRows = bill.getDynamicObjectCollection(ENTRY);
        if (row < 0 || row >= billRows.size()) {
            return;
        }
        DynamicObject billRow = billRows.get(row);
        DynamicObjectCollection subRows = billRow.getDynamicObjectCollection(SUB_ENTRY);
        DynamicObject subRow = subRows.isEmpty() ? null : subRows.get(0);
        DynamicObject header = model.getDataEntity(true);
        DynamicObjectCollection modelRows = model.getEntryEntity(ENTRY);
        for (Map.Entry<String, String> pair : propertyMap.entrySet()) {
            String modelField = pair.getKey();
            String billField = pair.getValue();
            boolean onBillRow = billRow.containsProperty(billField);
            if (!onBillRow && (subRow == null || !subRow.containsProperty(billField))) {
                continue;
            }
            Object value = onBillRow ? billRow.get(billField) : subRow.get(billField);
            boolean onModelRows = modelRows.stream().anyMatch(modelRow -> modelRow.containsProperty(modelField));
            if (header.containsProperty(modelField) || !(onModelRows || onBillRow)) {
                model.setValue(modelField, value);
                continue;
            }
            if (modelRows.isEmpty()) {
                model.createNewEntryRow(ENTRY);
            }
            model.setValue(modelField, value, 0);
        }
    }
}
