// Stand-in for the platform's mobile page service: opens a saved bill's detail page or the success page
// after a submit, as forms shown by the view (the bill's id goes in custom parameter "pkid").
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class BillContainerService {

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    public void openDetailPageOfSave(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParams(customParams);
        parameter.setCustomParam("pkid", pkId);
        view.showForm(parameter);
    }

    public void openSuccessPage(IFormView view, String title, String formId, long pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(title);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam("pkid", pkId);
        view.showForm(parameter);
    }
}
