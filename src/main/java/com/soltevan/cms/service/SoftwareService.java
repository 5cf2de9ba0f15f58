/*
 * Backs a list screen and an edit form for the t_software table. getByPage pages through rows
 * selected with a caller-supplied filter and ordering, and serialises them with page counts into
 * JSON. saveOrUpdate dispatches on an operation code to insert, update or delete a Software model,
 * and answers with a JSON object holding a boolean flag and a message. No state is kept between
 * calls.
 */
package com.soltevan.cms.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.Software;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.model.User;
import com.jfinal.kit.JsonKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftwareService {

    /**
     * 描述：获取分页列表
     */
    public String getByPage(String strWhere, String strOrderby, int iPage, int iRows, Object... paras) {
        // Both fragments are concatenated raw after where 1 = 1. A filter therefore starts with "
        // and ..." or is empty, an ordering starts with an order by clause or is empty, and paras
        // fill the filter's ? placeholders left to right.
        Page<Record> list = Db.paginate(iPage, iRows, "select * ", "from  t_software  where  1 = 1 " + strWhere + strOrderby, paras);
        List<Record> webList = list.getList();
        Map<String, Object> map = new HashMap();
        // Rounds the page count up: 21 rows at 10 per page gives 2 full pages plus 1 for the
        // single leftover row, so total is 3.
        int total = list.getTotalRow() / iRows + ((list.getTotalRow() % iRows == 0) ? 0 : 1);
        map.put("rows", webList);
        map.put("total", total);
        map.put("page", iPage);
        map.put("records", list.getTotalRow());
        String strResult = JsonKit.toJson(map);
        return strResult;
    }

    /**
     * @param strOper 操作：add、edit、del
     * @param strSiteID 站点ID
     * @param user 操作用户
     * @param strDelKeyID 要删除的信息ID
     */
    public String saveOrUpdate(String strOper, Software softwareModel, String strSiteID, User user, String strDelKeyID) {
        String strNewKeyID = MyUtil.getUUID();
        JSONObject jsonReturnValue = new JSONObject();
        String strReturnValue = "";
        switch(strOper){
            case "add":
                // On add the service itself sets the key, site, entry time and the acting user's
                // IP, ID and name, so user must not be null for this operation.
                softwareModel.set("keyID", strNewKeyID);//信息ID
                softwareModel.set("SiteID", strSiteID);//站点ID
                softwareModel.set("RecordTime", MyUtil.getDateTime());//录入时间
                softwareModel.set("UserIP", user.getStr("UserIP"));//用户IP
                softwareModel.set("UserID", user.getStr("UserID"));//用户ID
                softwareModel.set("UserName", user.getStr("UserName"));//用户名
                if(softwareModel.save()){
                    jsonReturnValue.put("flag", true);
                    jsonReturnValue.put("message", "增加成功！");
                }
                else {
                    jsonReturnValue.put("flag", false);
                    jsonReturnValue.put("message", "增加失败！");
                }
                strReturnValue = jsonReturnValue.toJSONString();
                break;
            case "edit":
                // Only update()'s boolean decides the reply, so the model must already hold its
                // key and changed values.
                if(softwareModel.update()){
                    jsonReturnValue.put("flag", true);
                    jsonReturnValue.put("message", "修改成功！");
                }
                else {
                    jsonReturnValue.put("flag", false);
                    jsonReturnValue.put("message", "修改失败！");
                }
                strReturnValue = jsonReturnValue.toJSONString();
                break;
            case "del":
                //删除实体
                int iDelRecNum = softwareModel.deleteData(strDelKeyID);
                if(iDelRecNum > 0){
                    jsonReturnValue.put("flag", true);
                    jsonReturnValue.put("message", "删除成功！");
                }
                else {
                    jsonReturnValue.put("flag", false);
                    jsonReturnValue.put("message", "删除失败！");
                }
                strReturnValue = jsonReturnValue.toJSONString();
                break;
        }
        return strReturnValue;
    }
}
