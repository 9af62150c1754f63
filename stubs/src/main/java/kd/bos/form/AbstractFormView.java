// Stand-in for the platform's form view: a page over a data model with its page cache, parent, keyed controls,
// and a record of the forms shown, messages, confirms and visibility.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

public class AbstractFormView implements IFormView {

    /** The kind of each control key the forms of the module use; other keys must be added by the host. */
    private static final Map<String, Supplier<Control>> CONTROL_KINDS = new LinkedHashMap<>();

    static {
        for (String key : new String[]{"lactationdesc", "billheader", "labelapperson", "labelapreason",
                "labelsumperson", "labelsumtime", "sumstr"}) {
            CONTROL_KINDS.put(key, Label::new);
        }
        for (String key : new String[]{"lactatreasontext", "reasontext", "valactattype"}) {
            CONTROL_KINDS.put(key, FieldEdit::new);
        }
        for (String key : new String[]{"entryentity", "entryentitychange"}) {
            CONTROL_KINDS.put(key, CardEntry::new);
        }
        for (String key : new String[]{"attpolicyflex", "vasumflex"}) {
            CONTROL_KINDS.put(key, Container::new);
        }
        CONTROL_KINDS.put("wtctimerange", CustomControl::new);
        CONTROL_KINDS.put("lactatdaterange", DateRangeEdit::new);
        CONTROL_KINDS.put("richtexteditorap", RichTextEditor::new);
        CONTROL_KINDS.put("attachmentpanel", AttachmentPanel::new);
        // The lactation slot controls write their times to the slot's start and end fields.
        for (VaInfoTimeFieldEnum slot : VaInfoTimeFieldEnum.values()) {
            CONTROL_KINDS.put(slot.controlKey, () -> new TimeRangeEdit(slot.startKey, slot.endKey));
        }
    }

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final IFormView parentView;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Consumer<OperateOption>> operationHandlers = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final Map<String, Boolean> visibility = new LinkedHashMap<>();

    /** A page showing the model with the given parameter; a child page names its parent view. */
    public AbstractFormView(FormShowParameter formShowParameter, IDataModel model, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.parentView = parentView;
        if (parentView != null && formShowParameter.getParentPageId() == null) {
            formShowParameter.setParentPageId(parentView.getFormShowParameter().getPageId());
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && CONTROL_KINDS.containsKey(key)) {
            control = addControl(key, CONTROL_KINDS.get(key).get());
        }
        return (T) control;
    }

    /** Puts a control on the page under the key (for keys the form's control kinds do not know). */
    public Control addControl(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
        return control;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** This page or one of its ancestors with the page id, or null. */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        for (IFormView view = this; view != null && pageId != null; view = view.getParentView()) {
            if (pageId.equals(view.getFormShowParameter().getPageId())) {
                return view;
            }
        }
        return null;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public String getEntityId() {
        return model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(formShowParameter.getPageId());
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirms.add(title + ": " + message + " [" + listener.getCallBackId() + "]");
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    /** The model is the page's data, so there is nothing to refresh. */
    @Override
    public void updateView(String key) {
    }

    /** Runs the host's handler for the operation, if there is one. */
    @Override
    public void invokeOperation(String operationKey, OperateOption option) {
        Consumer<OperateOption> handler = operationHandlers.get(operationKey);
        if (handler != null) {
            handler.accept(option);
        }
    }

    /** Lets the host play an operation of this page. */
    public void onOperation(String operationKey, Consumer<OperateOption> handler) {
        operationHandlers.put(operationKey, handler);
    }

    public IClientViewProxy getClientProxy() {
        return (grid, field, row, values) -> {};
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public Map<String, Boolean> getVisibility() {
        return visibility;
    }

    private static class PageCache implements IPageCache {

        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void put(Map<String, String> values) {
            this.values.putAll(values);
        }
    }
}
