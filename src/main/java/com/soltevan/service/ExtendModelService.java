/*
 * Builds the HTML form controls for a column's extend model and converts the submitted values into
 * a JSON array of {extendFieldID, extendFieldValue} objects. generateExtendModel loads the
 * column's T_EXTENDFIELD rows and renders each one through generateField. generateField prefills
 * each control from a Web record's ExtendModelData via getExtendFieldValue. Every control is named
 * "extendModelData.<field name>", which is the prefix generateData(HttpServletRequest) strips when
 * it rebuilds the array from a request. generateData(Map) builds the same array from a map,
 * skipping a fixed set of keys.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soltevan.cms.model.Web;
import com.soltevan.model.Column;
import com.soltevan.model.ExtendField;
import com.soltevan.platform.unitedic.DataDic;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ExtendModelService {

    /**
     * 根据栏目生成扩展模型
     *
     * @param column
     * @param web
     * @return
     */
    public String generateExtendModel(Column column,Web web) {
        // The join goes from the column's EXTENDMODELID to the model and then to its fields,
        // filtered by the single column keyid parameter.
        String sql = "SELECT T_EXTENDFIELD.* FROM T_EXTENDFIELD INNER JOIN T_EXTENDMODEL ON T_EXTENDFIELD.EXTENDMODELID = T_EXTENDMODEL.KEYID INNER JOIN T_COLUMN ON T_EXTENDMODEL.KEYID = t_column.EXTENDMODELID WHERE t_column.keyid= ?";
        List<ExtendField> efs = ExtendField.dao.find(sql, new Object[]{column.get("keyid")});
        StringBuffer sb = new StringBuffer();
        if (efs != null) {
            for (int i = 0; i < efs.size(); i++) {
                // The SQL has no ORDER BY, so fields are rendered in whatever order the query
                // returns them.
                sb.append(generateField(efs.get(i),web));
            }
        }
        return sb.toString();
    }

    /**
     * 根据扩展字段生成表单元素
     *
     * @param ef
     */
    public String generateField(ExtendField ef,Web web) {
        // Each field is wrapped in a row div with a label column and a control column.
        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"row cl margintop\">\n");
        sb.append("<label class=\"form-label col-md-3\">" + ef.getStr("extendfielddesc") + "</label>\n");
        sb.append("<div class=\"formControls col-md-9\">\n");
        String extendFormType = ef.getStr("extendformtype");
        // The extendfieldname value serves as the element id, the name suffix and the key looked
        // up in the stored JSON.
        String extendFieldID = ef.getStr("extendfieldname");
        String extendFieldValue = getExtendFieldValue(web,extendFieldID);
        // For the select types this holds the t_datadic parentid whose child entries become the
        // options.
        String extendFormOption = ef.getStr("extendFormOption");
        // A form type other than the four listed produces only the label and an empty control
        // column.
        switch (extendFormType) {
            case "text":
                // The stored value is HTML-escaped so that quotes or angle brackets cannot break
                // out of the attribute.
                sb.append("<input type=\"text\" class=\"input-text\" value=\"" + escapeHtml(extendFieldValue) + "\" id=\"" + extendFieldID + "\" name=\"extendModelData." + extendFieldID + "\">\n");
                break;
            case "textarea":
                sb.append("<textarea name=\"extendModelData." + extendFieldID + "\" cols=\"\" rows=\"\" class=\"textarea\">" + escapeHtml(extendFieldValue) + "</textarea>\n");
                break;
            case "select":
                // The options are the t_datadic rows whose parentid equals extendFormOption. Each
                // option's value is its keyid and its text is its dicvalue.
                List<DataDic> options = DataDic.dao.find("select * from t_datadic where parentid=?", extendFormOption);
                if (options != null) {
                    sb.append("<select name=\"extendModelData." + extendFieldID + "\" id=\"urlpriority\" class=\"form-control\">");
                    // A leading empty option lets the user pick nothing.
                    sb.append("<option value=\"\">无</option>");
                    for (int i = 0; i < options.size(); i++) {
                        String selected = "";
                        // An option is marked selected when its keyid appears anywhere in the
                        // stored value. For example, a stored "k1,k2" selects both k1 and k2.
                        if (extendFieldValue.indexOf(options.get(i).getStr("keyid"))!=-1) {
                            selected = "selected";
                        }
                        sb.append("<option value=\"" + options.get(i).getStr("keyid") + "\" " + selected + ">" + options.get(i).getStr("dicvalue") + "</option>");
                    }
                    sb.append("</select>");
                }
                break;
            // This is a two-level multi-select. The groups are the children of extendFormOption,
            // and each group's options are that group's own children.
            case "selectgroup":
                List<DataDic> groups = DataDic.dao.find("select * from t_datadic where parentid=?", extendFormOption);
                if (groups != null) {
                    sb.append("<select multiple=\"multiple\" class=\"optgroup form-control\" name=\"extendModelData." + extendFieldID + "\"> ");
                    for (int i = 0; i < groups.size(); i++) {
                        sb.append("<optgroup label=\"" + groups.get(i).getStr("dicvalue") + "\">");
                        // One extra query is run for each group.
                        List<DataDic> option = DataDic.dao.find("select * from t_datadic where parentid=?", groups.get(i).getStr("keyid"));
                        if (option != null) {
                            for (int j = 0; j < option.size(); j++) {
                                String selected = "";
                                if (extendFieldValue.indexOf(option.get(j).getStr("keyid"))!=-1) {
                                    selected = "selected";
                                }
                                // Selection here uses the same rule as the single select: the
                                // stored value only has to contain the keyid.
                                sb.append("<option value=\"" + option.get(j).getStr("keyid") + "\"" + selected + ">" + option.get(j).getStr("dicvalue") + "</option>");
                            }
                        }
                        sb.append("</optgroup>");
                    }
                    sb.append("</select>");
                }
                break;
        }
        // These close the control column and the row div opened at the top.
        sb.append("</div>\n");
        sb.append("</div>\n");
        return sb.toString();
    }

    /**
     * 转义HTML特殊字符，防止域值破坏表单结构
     * @param value
     * @return
     */
    private String escapeHtml(String value) {
        // null is returned unchanged rather than turned into an empty string.
        if (value == null) {
            return null;
        }
        // "&" is replaced first so that entities made by the later steps are not escaped again.
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * 根据域ID获取域值
     * @param web
     * @param extendFieldID
     * @return
     */
    public String getExtendFieldValue(Web web,String extendFieldID){
        String extendFieldValue = "";
        // ExtendModelData is a JSON array of {extendFieldID, extendFieldValue} objects, as built
        // by generateData. The first match wins; blank data or no match gives "".
        String data = web.getStr("ExtendModelData");
        if(StrKit.notBlank(data)) {
            JSONArray json = JSON.parseArray(data);
            if(json!=null) {
                for (int i = 0; i < json.size(); i++) {
                    Map map = (Map) json.get(i);
                    if (map.get("extendFieldID").equals(extendFieldID)) {
                        extendFieldValue = (String) map.get("extendFieldValue");
                        break;
                    }
                }
            }
        }
        return extendFieldValue;
    }

    /**
     * 根据域ID从扩展模型数据中获取域值
     * @param extendModelData
     * @param extendFieldID
     * @return
     */
    public String getExtendFieldValue(String extendModelData, String extendFieldID){
        // This is the same first-match lookup as the Web overload, but it works on a raw JSON
        // string and has no blank check before parsing.
        JSONArray json = JSON.parseArray(extendModelData);
        String extendFieldValue = "";
        if(json!=null) {
            for (int i = 0; i < json.size(); i++) {
                Map map = (Map) json.get(i);
                if (map.get("extendFieldID").equals(extendFieldID)) {
                    extendFieldValue = (String) map.get("extendFieldValue");
                    break;
                }
            }
        }
        return extendFieldValue;
    }

    /**
     * 根据请求中的扩展字段生成JSON数据
     *
     * @param request
     */
    public String generateData(HttpServletRequest request) {
        // Only request parameters whose names start with "extendModelData." are collected, one
        // object per parameter, in the order the parameter names are listed.
        Enumeration paramNames = request.getParameterNames();
        List list = new ArrayList();
        for (Enumeration e = paramNames; e.hasMoreElements(); ) {
            String thisName = e.nextElement().toString();
            String thisValue = request.getParameter(thisName);
            if (thisName.startsWith("extendModelData.")) {
                Map map = new HashMap();
                // Example: "extendModelData.color=red" becomes
                // {"extendFieldID":"color","extendFieldValue":"red"}.
                map.put("extendFieldID", thisName.replaceAll("extendModelData.", ""));
                map.put("extendFieldValue", thisValue);
                list.add(map);
            }
        }
        // The resulting JSON array has the layout that getExtendFieldValue reads back.
        return JsonKit.toJson(list);
    }

    /**
     * 根据扩展字段生成JSON数据
     * @param map
     * @return
     */
    public String generateData(Map map) {
        List list = new ArrayList();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            // These six keys are excluded from the array. Every other key becomes a field entry.
            if(key.equals("title")||key.equals("content")||key.equals("releasetime")
                    ||key.equals("infosource")||key.equals("subhead")||key.equals("bgtitle")){
                continue;
            }
            // The value is stored with its original type, not converted to a string.
            Object val = entry.getValue();
            Map<String,Object> field = new HashMap<>();
            field.put("extendFieldID",key);
            field.put("extendFieldValue",val);
            list.add(field);
        }
        return JsonKit.toJson(list);
    }
}
