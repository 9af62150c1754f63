// Stand-in for the platform's extension request: the leave-entry form data written back into a bill row.
package kd.sdk.wtc.wtabm.business.va;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class VaInfoCallBackParam {

    private final int rowIndex;
    private final DynamicObject vaInfoDyn;
    private final IFormView view;

    public VaInfoCallBackParam(int rowIndex, DynamicObject vaInfoDyn, IFormView view) {
        this.rowIndex = rowIndex;
        this.vaInfoDyn = vaInfoDyn;
        this.view = view;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getVaInfoDyn() {
        return vaInfoDyn;
    }

    public IFormView getView() {
        return view;
    }
}
