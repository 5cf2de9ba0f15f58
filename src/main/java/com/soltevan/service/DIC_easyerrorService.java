/*
 * Maintains the easy-error word dictionary as a tree in dic_easyerror, where each row holds a
 * ParentID plus a derived TreePath and TreeLevel. saveOrUpdate adds, edits or deletes a node. For
 * add and edit it then recomputes the node's TreePath and TreeLevel from the stored ParentID chain
 * through generateTreePath, and an edit also rewrites every descendant's path. getByTree and
 * getAllData pass straight through to the model's queries.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.DIC_easyerror;
import com.soltevan.platform.model.User;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
* 类名：DIC_easyerrorService
* 功能：易错词Server
*/
public class DIC_easyerrorService {
	
	public Map getByTree(String strParentID) {
		Map map = new HashMap();
		
		DIC_easyerror dic_easyerror = new DIC_easyerror();
		List<Record> list = dic_easyerror.getByTree(strParentID);
		
		// Wraps the model's rows under the 'rows' key for the caller.
		map.put("rows", list);
		
		return map;
	}
	
	public List<DIC_easyerror> getAllData(){
		return DIC_easyerror.dao.getAllData();
	}

	/**
	 * 新增/编辑/删除
	 */
	public String saveOrUpdate(String strOper,DIC_easyerror doModel,String strDelKeyID,User user) throws Exception {
		String strNewKeyID=MyUtil.getUUID();
		JSONObject objReturnValue=new JSONObject();
		 
		String strReturnValue = "";
		
		// A null or blank operation returns the empty string without touching the model.
		if(!StrKit.notBlank(strOper)){
			return strReturnValue;
		}

		switch (strOper) {
			case "add":	
				String strParentID=doModel.getStr("parentid");
				// Missing, empty or literal 'null' parents become '0', the root marker where
				// generateTreePath stops.
				if(strParentID==null||strParentID.compareTo("")==0||strParentID.compareTo("null")==0){
					doModel.set("parentid","0");
				}
							
				doModel.set("KeyID", strNewKeyID);
				doModel.set("RecordTime",MyUtil.getDateTime());
				doModel.set("UserID",user.get("UserID"));
				doModel.set("UserName",user.get("UserName"));
				
				boolean isTNameRepeat = DIC_easyerror.dao.checkTName(doModel.getStr("tname"));
				if(isTNameRepeat){
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "名称重复，请重新输入！");
					strReturnValue=objReturnValue.toJSONString();
					break;
				}
				
				if(doModel.save()){
					objReturnValue.put("flag", true);
					objReturnValue.put("message", "添加成功！");
					strReturnValue=objReturnValue.toJSONString();
				}else{
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "添加失败！");
					strReturnValue=objReturnValue.toJSONString();
				}
				break;
			case "edit":
				if(StrKit.isBlank(doModel.getStr("parentid"))||doModel.getStr("parentid").compareTo("null")==0){
					doModel.set("parentid","0");
				}
				
				// 上级不能是本节点或其下级节点（其TreePath中含 /KeyID/）
				String strParentPath = Db.queryStr("select TreePath from dic_easyerror where KeyID=?", doModel.getStr("parentid"));
				// Moving node B under its descendant D, whose path is /0/A/B/C/D/, is rejected
				// because that path contains /B/; a parent equal to the node's own key is rejected
				// too.
				if(doModel.getStr("parentid").equals(doModel.getStr("KeyID"))||(strParentPath!=null&&strParentPath.contains("/"+doModel.getStr("KeyID")+"/"))){
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "上级不合法，不能是本节点或者本节点的下级节点！");
					strReturnValue=objReturnValue.toJSONString();
					break;
				}
				
				boolean isTNameRepeat2 = DIC_easyerror.dao.checkTNameForEdit(doModel.getStr("TName"), doModel.getStr("KeyID"));
				if(isTNameRepeat2){
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "名称重复，请重新输入！");
					strReturnValue=objReturnValue.toJSONString();
					break;
				}
				
				if(doModel.update()){
					objReturnValue.put("flag", true);
					objReturnValue.put("message", "修改成功！");
					strReturnValue=objReturnValue.toJSONString();
					// 下级节点（其TreePath中含 /KeyID/）的路径和层级随之重新设置
					for(Record child : Db.find("select KeyID from dic_easyerror where TreePath like ? and KeyID<>?", "%/"+doModel.getStr("KeyID")+"/%", doModel.getStr("KeyID"))){
						String strChildPath=generateTreePath("dic_easyerror",child.getStr("KeyID"));
						// Level is segment count minus 2: /0/A/B/ splits into '', '0', 'A', 'B',
						// length 4, so level 2.
						Db.update("update dic_easyerror set TreePath=?, TreeLevel=? where KeyID=?", strChildPath, strChildPath.split("/").length-2, child.getStr("KeyID"));
					}
				}else{
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "修改失败！");
					strReturnValue=objReturnValue.toJSONString();
				}
				break;
			case "del":
				// The count of removed rows goes into the message; which rows are removed is up to
				// the model.
				int iDelRecNum= DIC_easyerror.dao.delete(strDelKeyID);

				if(iDelRecNum > 0){
					objReturnValue.put("flag", true);
					String strMessage="删除成功，共删除数据："+iDelRecNum+"条！";
					objReturnValue.put("message", strMessage);
					strReturnValue=objReturnValue.toJSONString();
				}else{
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "删除失败！");
					strReturnValue=objReturnValue.toJSONString();
				}
				
			default:
				break;
		}
		
		if(!strOper.equals("del")){
			// For add and edit the path is recomputed from the stored row, and keep then trims the
			// model to KeyID, TreePath and TreeLevel so the update writes only those columns.
			doModel.set("TreePath",generateTreePath("dic_easyerror",doModel.getStr("KeyID")));
			doModel.set("TreeLevel",doModel.getStr("TreePath").split("/").length-2);
			doModel.keep("KeyID", "TreePath", "TreeLevel").update();
		}
		
		return strReturnValue;
	}
	
	// 沿ParentID向上递归，生成形如 /0/父ID/.../KeyID/ 的树路径
	public static String generateTreePath(String strTableName,String strKeyIDValue){
		String strTreePath="";
		
		String strParentID="";
		
		Record record = Db.findById(strTableName,"KeyID",strKeyIDValue); 
		
		if(record!=null){
			strParentID=record.getStr("ParentID");
			
			if(strParentID.equals("0")){
				strTreePath="/"+strParentID+"/"+strKeyIDValue+"/";
			}else{
				strTreePath=generateTreePath(strTableName,strParentID)+strKeyIDValue+"/";
			}
		}
		
		return strTreePath;
	}
	
}
