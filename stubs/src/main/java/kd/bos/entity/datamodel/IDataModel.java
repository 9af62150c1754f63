// Stand-in for the platform's data model of a page: one data entity, its header fields and entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String field);

    void setValue(String field, Object value);

    void setValue(String field, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryCurrentRowIndex(String entry);

    int createNewEntryRow(String entry);

    void deleteEntryRow(String entry, int row);

    void deleteEntryData(String entry);

    void beginInit();

    void endInit();

    void updateCache();
}
