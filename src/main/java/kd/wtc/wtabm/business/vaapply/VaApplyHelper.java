/*
 * Service helper for the wtabm_vaapply leave application entity, shared through one lazily created
 * instance.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织假期数据管理-假期申请（wtabm_vaapply）
 * 业务方法类
 */
public class VaApplyHelper extends HRBaseServiceHelper {

    public VaApplyHelper(String entityName) {
        super(entityName);
    }


    /**
     * The holder class loads on the first call, so the instance is created once at that point, and
     * JVM class initialization guards concurrent first calls.
     */
    public static VaApplyHelper getInstance(){
        return VaApplyHelper.Instance.VAAPPLY;
    }


    private static class Instance{
        private static final VaApplyHelper VAAPPLY = new VaApplyHelper("wtabm_vaapply");
    }


    public static void upAndDown(String key, IFormView view, final IDataModel model){
    }

    public static void setVaapplyInfo(DynamicObject dynamicObject,IFormView view, final IDataModel model){

    }

    public static void setSDEntryEntity(DynamicObjectCollection dynObjCollection,IFormView view){
    }
}
