/*
 * Backs a list screen and an edit form for the t_outlink table. getByPage runs a paged select
 * filtered by caller-built SQL fragments and returns the rows with paging counts as a JSON string.
 * saveOrUpdate adds, edits or deletes one OutLink model according to an operation code and reports
 * the outcome as JSON with a boolean flag and a message. The class has no fields, so nothing is
 * shared between calls.
 */
package com.soltevan.cms.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.OutLink;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.model.User;
import com.jfinal.kit.JsonKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutLinkService {

    /**
     * 描述：获取分页列表
     */
    public String getByPage(String strWhere, String strOrderby, int iPage, int iRows, Object... paras) {
        // strWhere and strOrderby are appended verbatim after the always-true 1 = 1. So strWhere
        // must be empty or begin with a connective such as " and ", and strOrderby must be empty
        // or begin with an order by clause. Each ? in strWhere is bound from paras in order.
        Page<Record> list = Db.paginate(iPage, iRows, "select * ", "from  t_outlink  where  1 = 1 " + strWhere + strOrderby, paras);
        List<Record> webList = list.getList();
        Map<String, Object> map = new HashMap();
        // Ceiling division gives the page count: 45 rows at 10 per page gives 4, plus 1 for the
        // remainder, so 5. 40 rows gives exactly 4, and no rows gives 0.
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
    public String saveOrUpdate(String strOper, OutLink outLinkModel, String strSiteID, User user, String strDelKeyID) {
        String strNewKeyID = MyUtil.getUUID();
        JSONObject jsonReturnValue = new JSONObject();
        String strReturnValue = "";
        // A switch on a null String throws NullPointerException. An operation other than add, edit
        // or del matches no case, and the method returns the empty string.
        switch(strOper){
            case "add":
                outLinkModel.set("keyID", strNewKeyID);//信息ID
                outLinkModel.set("SiteID", strSiteID);//站点ID
                outLinkModel.set("RecordTime", MyUtil.getDateTime());//录入时间
                outLinkModel.set("UserIP", user.getStr("UserIP"));//用户IP
                outLinkModel.set("UserID", user.getStr("UserID"));//用户ID
                outLinkModel.set("UserName", user.getStr("UserName"));//用户名
                if(outLinkModel.save()){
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
                if(outLinkModel.update()){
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
                    int iDelRecNum = outLinkModel.deleteData(strDelKeyID);
                    // Success depends on the row count that deleteData returns for strDelKeyID, so
                    // a key that matches no row gives flag false.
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
