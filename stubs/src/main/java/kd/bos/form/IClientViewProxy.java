// Stand-in for the platform's client proxy of a view: sends values straight to the client.
package kd.bos.form;

import kd.bos.form.control.EntryGrid;

public interface IClientViewProxy {

    void setEntryFieldValue(EntryGrid grid, String field, int row, Object[] values);
}
