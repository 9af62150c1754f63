// Stand-in for the platform's form view: the model, controls, page cache and show parameter of one page,
// its parent page, and the forms, messages and visibility changes it is asked for.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IFormView getViewNoPlugin(String pageId);

    IFormView getParentView();

    String getEntityId();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void invokeOperation(String operationKey, OperateOption option);
}
