/*
 * Holds two fixed tables of field names used to copy values between the batch leave bill and the
 * leave-information control model. Both are filled once in static blocks, and the getters return
 * the map instances themselves rather than copies. BatchVaInfoService passes
 * getVaInfoFromModelPropertyMap's table to BillPropertyHelper when it fills the edit form from a
 * bill row.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.HashMap;
import java.util.Map;

/**
 * 属性名称获取类
 */
public class BatchVaPropertyHelper {

    /**
     * 单据模型向控件模型属性名称映射
     * key: 单据模型属性名称
     * value: 控件模型属性名称
     */
    private static final Map<String, String> BILLPROPERTYMAP;

    /**
     * 请假信息控件模型向单据模型属性名称映射
     * key: 请假信息控件模型属性名称
     * value: 单据模型属性名称
     */
    private static final Map<String, String> VAINFOPROPERTYMAP;

    static{
        // Header and entry keys can share a control name: startdate and entrystartdate both map to
        // startdate, and unit and entryunit both map to unit. Keys stay distinct, so no put
        // overwrites another.
        BILLPROPERTYMAP = new HashMap<>(16);
        //单据模型属性名称, 控件模型属性名称
        BILLPROPERTYMAP.put("attfilebasef7", "attfilebasef7");
        BILLPROPERTYMAP.put("attfilename","attfilename");
        BILLPROPERTYMAP.put("startdate", "startdate");
        BILLPROPERTYMAP.put("enddate","enddate");
        BILLPROPERTYMAP.put("unit","unit");
        //请假信息分录
        BILLPROPERTYMAP.put("entryvacationtype", "vacationtype");
        BILLPROPERTYMAP.put("entryunit","unit");
        BILLPROPERTYMAP.put("entrystartdate","startdate");
        BILLPROPERTYMAP.put("entryenddate","enddate");
        BILLPROPERTYMAP.put("owndate", "owndate");
        BILLPROPERTYMAP.put("entryvatimeday", "vatimeday");
        BILLPROPERTYMAP.put("entryvatimehour", "vatimehour");
        BILLPROPERTYMAP.put("entrystartmethod","startmethod");
        BILLPROPERTYMAP.put("entryendmethod","endmethod");
        BILLPROPERTYMAP.put("isdisposable", "isdisposable");
    }

    static{
        // This map is not an exact inverse of BILLPROPERTYMAP: it adds personid and attfile and
        // has no attfilename.
        VAINFOPROPERTYMAP = new HashMap<>(16);
        //控件模型属性名称, 单据模型属性名称
        VAINFOPROPERTYMAP.put("attfilebasef7", "attfilebasef7");
        VAINFOPROPERTYMAP.put("personid", "personid");
        VAINFOPROPERTYMAP.put("attfile", "attfile");
        VAINFOPROPERTYMAP.put("startdate", "entrystartdate");
        VAINFOPROPERTYMAP.put("enddate","entryenddate");
        VAINFOPROPERTYMAP.put("unit","entryunit");
        VAINFOPROPERTYMAP.put("vacationtype","entryvacationtype");
        VAINFOPROPERTYMAP.put("owndate", "owndate");
        VAINFOPROPERTYMAP.put("vatimeday", "entryvatimeday");
        VAINFOPROPERTYMAP.put("vatimehour", "entryvatimehour");
        VAINFOPROPERTYMAP.put("startmethod", "entrystartmethod");
        VAINFOPROPERTYMAP.put("endmethod","entryendmethod");
        VAINFOPROPERTYMAP.put("isdisposable", "isdisposable");
    }


    /**
     * Every caller gets the same mutable HashMap, so a change made through it affects all later
     * lookups.
     */
    public static Map<String, String> getBillModelPropertyMap() {
        return BILLPROPERTYMAP;
    }


    public static Map<String, String> getVaInfoFromModelPropertyMap() {
        return VAINFOPROPERTYMAP;
    }
}
