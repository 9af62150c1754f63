// Stand-in for the platform's extension request: the bill row (and view) the leave-entry form data is written back into.
package kd.sdk.wtc.wtabm.business.va;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class VaInfoCallBackParam {

    private final int rowIndex;
    private final IFormView view;

    public VaInfoCallBackParam(int rowIndex, DynamicObject vaInfoDyn, IFormView view) {
        this.rowIndex = rowIndex;
        this.view = view;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public IFormView getView() {
        return view;
    }
}
