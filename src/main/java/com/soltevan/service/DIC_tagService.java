/*
 * Handles add, edit and delete of dic_tag tree nodes and returns a JSON string of the form
 * {"flag":…,"message":…}. For add and edit, the row is written first. Then generateTreePath walks
 * the stored ParentID links up to a root whose parent is "0" and rebuilds TreePath and TreeLevel.
 * When an edit moves a node, every descendant's path and level are rebuilt the same way. Tree
 * reads are passed through to the DIC_tag model.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.DIC_tag;
import com.soltevan.platform.model.User;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DIC_tagService {
	/**
	 * 返回树形结构父节点
	 * 
	 * @return
	 */
	public Map getByTree(String strParentID) {
		// Wraps the model's node list under the key "rows".
		Map map = new HashMap();
		DIC_tag dic_tag = new DIC_tag();
		List<Record> list = dic_tag.getByTree(strParentID);
		map.put("rows", list);
		return map;
	}

	/**
	 * 查询所有的记录
	 * 
	 * @return
	 */
	public List<DIC_tag> getAllData() {
		return DIC_tag.dao.getAllData();
	}

	/**
	 * 数据新增、修改、删除方法封装
	 * 
	 * @param strOper
	 *            操作标识
	 * @param doModel
	 *            数据实体
	 * @param strDelKeyID
	 *            被删除的记录keyid(此参数仅在删除时作用，其他操作时，作用相当于null)
	 * @param user
	 *            操作用户信息
	 * @return strReturnValue 操作结果
	 * @throws Exception
	 */
	public String saveOrUpdate(String strOper, DIC_tag doModel, String strDelKeyID, User user) throws Exception {
		// 定义字符串类型的结果作为返回值
		String strReturnValue = "";
		// 生成新记录的KeyID
		String strNewKeyID = MyUtil.getUUID();

		// Every branch of the switch fills flag and message, then serialises them. A blank strOper
		// returns "", and so does an operation not listed below.
		JSONObject objReturnValue = new JSONObject();
		// 根据操作方式，进行数据更新/删除/添加
		if (StrKit.notBlank(strOper)) {
			// The cases match exactly and are case-sensitive: "add", "edit" and "del".
			switch (strOper) {
			// 添加操作
			case "add":
				String strParentID = doModel.getStr("parentid");
				// A null or empty parentid, or the literal text "null", becomes "0". "0" is the
				// root marker where generateTreePath stops.
				if (strParentID == null || strParentID.compareTo("") == 0 || strParentID.compareTo("null") == 0) {
					doModel.set("parentid", "0");
				}
				// The UUID is made on every call but is only used here, as the new row's key.
				doModel.set("KeyID", strNewKeyID);
				doModel.set("RecordTime", MyUtil.getDateTime());
				doModel.set("UserID", user.get("UserID"));
				doModel.set("UserName", user.get("UserName"));
				// If the name already exists, nothing is saved and flag is false.
				boolean isTNameRepeat = DIC_tag.dao.checkTName(doModel.getStr("tname"));
				if (isTNameRepeat) {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "名称重复，请重新输入！");
					strReturnValue = objReturnValue.toJSONString();
				} else {
					if (doModel.save()) {
						objReturnValue.put("flag", true);
						objReturnValue.put("message", "添加成功！");
						strReturnValue = objReturnValue.toJSONString();
					} else {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "添加失败！");
						strReturnValue = objReturnValue.toJSONString();
					}
				}
				break;

			// 修改操作
			case "edit":
				// Edit treats a blank parentid or the text "null" as root, as add does.
				if (StrKit.isBlank(doModel.getStr("parentid")) || doModel.getStr("parentid").compareTo("null") == 0) {
					doModel.set("parentid", "0");
				}
				// The check is given the node's own KeyID, so keeping an unchanged name is not
				// reported as a duplicate.
				isTNameRepeat = DIC_tag.dao.checkTNameForEdit(doModel.getStr("TName"), doModel.getStr("KeyID"));
				// The parent must not be the node itself or one of its descendants, whose TreePath holds /KeyID/.
				String strParentPath = Db.queryStr("select TreePath from dic_tag where KeyID=?", doModel.getStr("parentid"));
				// Example: moving A under B, where B's TreePath is "/0/A/B/", is rejected because
				// that path contains "/A/". When no row has the given parent KeyID, strParentPath
				// is null and only the self check applies.
				if (doModel.getStr("parentid").equals(doModel.getStr("KeyID")) || (strParentPath != null && strParentPath.contains("/" + doModel.getStr("KeyID") + "/"))) {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "上级不合法，不能是本节点或者本节点的下级节点！");
					strReturnValue = objReturnValue.toJSONString();
				} else if (isTNameRepeat) {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "名称重复，请重新输入！");
					strReturnValue = objReturnValue.toJSONString();
				} else {
					if (doModel.update()) {
						objReturnValue.put("flag", true);
						objReturnValue.put("message", "修改成功！");
						strReturnValue = objReturnValue.toJSONString();
						// Descendants (their TreePath holds /KeyID/) get their path and level again.
						for (Record child : Db.find("select KeyID from dic_tag where TreePath like ? and KeyID<>?", "%/" + doModel.getStr("KeyID") + "/%", doModel.getStr("KeyID"))) {
							// The node's new parentid is already stored by update(), and
							// generateTreePath follows ParentID rather than stored paths. So each
							// child gets its correct new path no matter what order the loop visits
							// them in.
							String strChildPath = generateTreePath("dic_tag", child.getStr("KeyID"));
							Db.update("update dic_tag set TreePath=?, TreeLevel=? where KeyID=?", strChildPath, strChildPath.split("/").length - 2, child.getStr("KeyID"));
						}
					} else {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "修改失败！");
						strReturnValue = objReturnValue.toJSONString();
					}
				}

				break;

			// 删除操作
			case "del":
				// The dao returns the number of rows removed, and that count is put into the
				// success message.
				int iDelRecNum = DIC_tag.dao.delete(strDelKeyID);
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
			// 默认操作
			default:
				break;
			}
			// This runs after the switch because generateTreePath reads the saved row from the
			// database, so the path must be built after save or update.
			if(!strOper.equals("del")) {
				// 为treepath、treelevel赋值
				doModel.set("TreePath", generateTreePath("dic_tag", doModel.getStr("KeyID")));
				// Example: "/0/A/B/" splits into ["", "0", "A", "B"] because Java drops the
				// trailing empty string. That gives length 4, minus 2, so TreeLevel is 2. A direct
				// child of the root gets level 1.
				doModel.set("TreeLevel", doModel.getStr("TreePath").split("/").length - 2);
				// keep() removes every other attribute from doModel, so this update writes only
				// TreePath and TreeLevel for the row with that KeyID.
				doModel.keep("KeyID", "TreePath", "TreeLevel").update();
			}
		}
		
		return strReturnValue;
	}

	/**
	 * 生成树路径
	 * 
	 * @param strTableName
	 *            表名
	 * @param strKeyIDValue
	 *            keyid值
	 * @return 树路径
	 */
	public static String generateTreePath(String strTableName, String strKeyIDValue) {

		// A missing record returns "".
		String strTreePath = "";
		String strParentID = "";

		Record record = Db.findById(strTableName, "KeyID", strKeyIDValue);
		if (record != null) {
			strParentID = record.getStr("ParentID");
			// Example: C under B under A, with A's parent "0", gives "/0/A/B/C/".
			if (strParentID.equals("0")) {
				strTreePath = "/" + strParentID + "/" + strKeyIDValue + "/";
			} else {
				// The recursion ends only at a ParentID of "0" or at a missing record. A missing
				// ancestor leaves the path without the "/0/" prefix, for example "B/C/".
				strTreePath = generateTreePath(strTableName, strParentID) + strKeyIDValue + "/";
			}
		}
		return strTreePath;
	}

}
