/*
 * Carries out the tree operations on the dic_taboo table. getByTree wraps one level of children in
 * a map under "rows". saveOrUpdate adds, edits or deletes a node and reports the outcome as a JSON
 * string with flag and message. Each node keeps a TreePath of ancestor ids between slashes,
 * starting with "/0/", and a TreeLevel derived from it. generateTreePath rebuilds that path by
 * following ParentID links up to the root.
 */
package com.soltevan.cms.sensitive;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.model.User;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 敏感词管理Service. <br/>
 */
public class DIC_tabooService {

    /**
     * 获取树形结构
     * @param strParentID 父节点ID
     * @return Map 结果
     */
    public Map getByTree(String strParentID) {
        Map map = new HashMap();
        DIC_taboo dic_taboo = new DIC_taboo();
        // Each record also carries an isleaf column, 'true' when no row names it as parent, which
        // the tree view uses to decide whether a node can expand.
        List<Record> list = dic_taboo.getByTree(strParentID);
        map.put("rows", list);
        return map;
    }

    /**
     * 获取所有数据
     * @return List<DIC_taboo> 数据列表
     */
    public List<DIC_taboo> getAllData(){
        return DIC_taboo.dao.getAllData();
    }


    /**
     * 保存或更新
     * @param strOper 操作类型
     * @param doModel dic_taboo Model
     * @param strDelKeyID 删除的id
     * @param user 用户
     * @return String 结果
     * @throws Exception 异常
     */
    public  String saveOrUpdate(String strOper, DIC_taboo doModel, String strDelKeyID,User user)throws Exception {
        // A new UUID is made on every call but serves only as the key of an added node.
        String strNewKeyID = MyUtil.getUUID();
        JSONObject objReturnValue = new JSONObject();

        String strReturnValue = "";
        if (StrKit.notBlank(strOper)) {
            switch (strOper) {
                case "add":
                    String strParentID  = doModel.getStr("parentid");
                    //如果新增的节点是一级节点，那么设置它的父节点为0
                    if(strParentID == null || strParentID.compareTo("") ==0 || strParentID.compareTo("null") ==0){
                        doModel.set("parentid","0");
                    }

                    // Key, timestamp and owner fields are filled before the duplicate check; a
                    // rejected add returns without saving any of them.
                    doModel.set("KeyID", strNewKeyID);
                    doModel.set("RecordTime", MyUtil.getDateTime());
                    doModel.set("UserID", user.get("UserID"));
                    doModel.set("UserName", user.get("UserName"));
                    // Name uniqueness is checked against the whole table, not just among siblings.
                    boolean isTNameRepeat=DIC_taboo.dao.checkTName(doModel.getStr("tname"));


                    if(isTNameRepeat){
                        objReturnValue.put("flag", false);
                        objReturnValue.put("message", "名称重复，请重新输入！");
                        strReturnValue = objReturnValue.toJSONString();
                    }else {

                    	
                        if(doModel.save()){
                            objReturnValue.put("flag",true);
                            objReturnValue.put("message","添加成功！");
                            strReturnValue = objReturnValue.toJSONString();
                        }else {
                            objReturnValue.put("flag",false);
                            objReturnValue.put("message","添加失败！");
                            strReturnValue = objReturnValue.toJSONString();
                        }


                    }
                    break;
                case "edit":
                    // As in add, a blank or literal "null" parent makes the node top level.
                    if (StrKit.isBlank(doModel.getStr("parentid")) || doModel.getStr("parentid").compareTo("null") == 0) {
                        doModel.set("parentid", "0");
                    }
                    // The check excludes the row being edited, so keeping its own name is allowed.
                    boolean isTNameRepeat2 = DIC_taboo.dao.checkTNameForEdit(doModel.getStr("TName"),doModel.getStr("KeyID"));
                    // 上级不能是本节点或其下级节点（其TreePath中含 /KeyID/）
                    String strParentPath = Db.queryStr("select TreePath from dic_taboo where KeyID=?", doModel.getStr("parentid"));
                    // Example: with B under A, B's path is /0/A/B/; choosing B as A's parent is
                    // rejected because that path contains /A/. This check runs before the name
                    // check, so its message wins when both fail.
                    if(doModel.getStr("parentid").equals(doModel.getStr("KeyID")) || (strParentPath != null && strParentPath.contains("/" + doModel.getStr("KeyID") + "/"))){
                        objReturnValue.put("flag", false);
                        objReturnValue.put("message", "上级不合法，不能是本节点或者本节点的下级节点！");
                        strReturnValue = objReturnValue.toJSONString();
                    }else if(isTNameRepeat2){
                        objReturnValue.put("flag", false);
                        objReturnValue.put("message", "名称重复，请重新输入！");
                        strReturnValue = objReturnValue.toJSONString();
                    }else {

                        if(doModel.update()){
                            objReturnValue.put("flag", true);
                            objReturnValue.put("message", "修改成功！");
                            strReturnValue = objReturnValue.toJSONString();
                            // 下级节点（其TreePath中含 /KeyID/）的路径和层级随之重新设置
                            for (Record child : Db.find("select KeyID from dic_taboo where TreePath like ? and KeyID<>?", "%/" + doModel.getStr("KeyID") + "/%", doModel.getStr("KeyID"))) {
                                // Each child's path is rebuilt by walking ParentID links in the
                                // database, so it already reflects the new parent saved by
                                // update() above.
                                String strChildPath = generateTreePath("dic_taboo", child.getStr("KeyID"));
                                // Level is the segment count minus two: "/0/A/B/" splits into "",
                                // "0", "A", "B", giving 4 - 2 = 2, and a top-level "/0/A/" gives
                                // 1.
                                Db.update("update dic_taboo set TreePath=?, TreeLevel=? where KeyID=?", strChildPath, strChildPath.split("/").length - 2, child.getStr("KeyID"));
                            }
                        }else {
                            objReturnValue.put("flag",false);
                            objReturnValue.put("message","修改失败！");
                            strReturnValue = objReturnValue.toJSONString();
                        }

                    }
                    break;
                case "del":
                    // Delete removes every row whose TreePath contains the id, so the node and its
                    // descendants go together; the message reports how many rows went.
                    int iDelRecNum = DIC_taboo.dao.delete(strDelKeyID);
                    if (iDelRecNum > 0) {
                        objReturnValue.put("flag", true);
                        String strMessage = "删除成功，共删除数据：" + iDelRecNum + "条！";
                        objReturnValue.put("message", strMessage);
                        strReturnValue = objReturnValue.toJSONString();
                    } else {
                        objReturnValue.put("flag", false);
                        objReturnValue.put("message", "删除失败！");
                        strReturnValue = objReturnValue.toJSONString();
                    }
                    break;
                // Any other operation leaves the result string empty but still reaches the path
                // rewrite below.
                default:
                    break;
            }

            // For add and edit, the node's own TreePath and TreeLevel are recomputed from the
            // stored row, and keep() limits the update to the key and these two columns.
            if (!strOper.equals("del")) {
                doModel.set("TreePath", generateTreePath("dic_taboo", doModel.getStr("KeyID")));
                doModel.set("TreeLevel", doModel.getStr("TreePath").split("/").length - 2);
                doModel.keep("KeyID", "TreePath", "TreeLevel").update();
            }
        }
        return strReturnValue;
    }



    /**
     * 生成树形结构
     * @param strTableName 表名
     * @param strKeyIDValue 生成树形结构的id
     * @return String 返回树形结构
     */
    public static String generateTreePath(String strTableName,String strKeyIDValue){
        // Returns an empty string when the id has no row.
        String strTreePath = "";
        String strParentID = "";
        Record record = Db.findById(strTableName,"KeyID",strKeyIDValue);
        if(record !=null){
            strParentID = record.getStr("ParentID");
            // Recursion stops at a row whose parent is "0". Example: C under B under top-level A
            // gives "/0/A/" + "B/" + "C/" = "/0/A/B/C/". The ending depends on the parent links
            // having no cycle, which the edit check against descendants keeps.
            if (strParentID.equals("0")){
                strTreePath = "/" + strParentID + "/" + strKeyIDValue + "/";
            }else {
                strTreePath = generateTreePath(strTableName, strParentID) + strKeyIDValue + "/";
            }
        }
        return strTreePath;
    }



}
