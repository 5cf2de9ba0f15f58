/*
 * Reads, edits and renders the column tree stored in the t_column table, one site at a time. Read
 * methods query enabled rows and attach a "columnURL" (or "columnUrl") attribute computed through
 * a URLService, which is request-aware only when the request constructor was used. saveOrUpdate
 * and mergeColumn return a JSON string with a flag and a message and record a Log entry on
 * success; add, update and del are lighter writes that use UpperID and ChildCount instead.
 * saveOrUpdate and initTreePath keep TreePath and TreeLevel in step through the recursive
 * generateTreePath, which reads ParentID from the database, so a row must be stored before its
 * path is computed. The two static getPage overloads build pagination HTML for static pages named
 * index.ext, index_2.ext and so on.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.platform.config.MyConfig;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.DateUtils;
import com.soltevan.platform.util.FileUtil;
import com.soltevan.platform.util.StrUtil;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 栏目服务
 */
public class ColumnService {
	/**
	 * Default URLService built without a request; the request constructor replaces it. The methods
	 * that fill "columnURL" read this field, while getByTree builds its own instances instead.
	 */
	URLService url = new URLService();
	/**
	 * Written to only by add, which logs the incoming column before changing it.
	 */
	Logger logger = Logger.getLogger(ColumnService.class);
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	HttpServletRequest req;

	/**
	 * Leaves req null and url request-less; main builds the service this way before rebuilding
	 * tree paths.
	 */
	public ColumnService() {
	}

	/**
	 * Keeps the request and builds a URLService from it, replacing the instance made by the field
	 * initializer, so URLs computed afterwards come from the request-aware instance.
	 */
	public ColumnService(HttpServletRequest req) {
		this.req = req;
		url = new URLService(req);
	}

	/**
	 * 根据站点ID获取栏目
	 * 
	 * @param siteID
	 * @return
	 */
	public List<Column> getColumnListBySiteID(String siteID) {
		// Column.dao.getColumnBySiteID decides which rows come back; this method only adds a URL
		// to each of them.
		List<Column> columns = Column.dao.getColumnBySiteID(siteID);
		for (int i = 0; i < columns.size(); i++) {
			// put, not set, attaches the URL as an extra attribute without checking it against the
			// columns of t_column.
			columns.get(i).put("columnURL", url.getColumnURL(columns.get(i)));
		}
		return columns;
	}

	/**
	 * 根据站点ID获取树型栏目结构
	 * 
	 * @param siteID
	 * @return
	 */
	public List<Column> getColumnTreeBySiteID(String siteID) {
		// Only enabled rows ('启用') are returned; columnname is aliased to name, and ordering by
		// TreeLevel then SortID puts every level-1 row before any level-2 row, with siblings in
		// SortID order. The list is returned flat; nothing here nests it.
		List<Column> columns = Column.dao.find("select columnid,parentid,columnname name from t_column where tstate='启用' and siteid=?  ORDER BY TreeLevel,SortID", siteID);
		return columns;
	}

	public String getColumnOption(String siteID) {
		// Same enabled-row filter and order as the tree query; treepath is fetched with the id and
		// name, and MyUtil.getTreeOption is told which field to use as key and which as label.
		List<Column> columns = Column.dao.find("select columnid,columnname,treepath from t_column where tstate='启用' and siteid=? ORDER BY TreeLevel,SortID", siteID);
		return MyUtil.getTreeOption(columns, "columnid", "columnname");
	}

	/**
	 * 获取栏目HTML选项
	 * 
	 * @param siteID
	 * @return
	 */
	public String getColumnHtmlOption(String siteID) {
		// Same rows as getColumnOption, rendered through MyUtil.getHtmlTreeOption instead.
		List<Column> columns = Column.dao.find("select columnid,columnname,treepath from t_column where tstate='启用' and siteid=? ORDER BY TreeLevel,SortID", siteID);
		return MyUtil.getHtmlTreeOption(columns, "columnid", "columnname");
	}
	/**
	 * Example: columnID "12" gives the pattern "%/12/%", which drops "/0/3/12/" and "/0/3/12/40/"
	 * but keeps "/0/120/", because the slashes on both sides stop partial matches on longer ids.
	 */
	public String getParentColumnOption(String siteID, String columnID) {
		// Excludes every column whose treepath holds columnID as a segment (/columnID/). This
		// removes the column itself and its descendants from the parent choices.
		List<Column> columns = Column.dao.find("select columnid,columnname,treepath from t_column where tstate='启用' and siteid=? and treepath not like ? ORDER BY TreeLevel,SortID", siteID, "%/" + columnID + "/%");
		return MyUtil.getTreeOption(columns, "columnid", "columnname");
	}

	/**
	 * Returns a fragment of three name : boolean pairs, always in the order add, edit, del, each
	 * followed by a comma, for example "add : true,edit : false,del : false,". A flag turns true
	 * when any role of the user grants the t_menu function row whose MenuID is web.column.insert,
	 * web.column.update or web.column.delete respectively.
	 */
	public String getButtonFlag(User user) {
		// Roles come from t_user_role by UserKeyID, permissions from t_role_perm, and only menu
		// rows with SType='function' are kept.
		String strSQL = "select * from t_menu where SType='function' and keyid in (select permid from t_role_perm where roleid in(select roleid from t_user_role where UserKeyID=? ))";
		List<Record> list = Db.find(strSQL, user.getStr("KeyID"));
		String strButtonFlag = "";
		String strInsert = "add : false,";
		String strUpdate = "edit : false,";
		String strDelete = "del : false,";

		// A MenuID reached through several roles just sets the same flag again, so duplicates do
		// no harm; ids other than the three are ignored.
		for (Record re : list) {
			String strMenuID = re.getStr("MenuID");
			if (strMenuID.compareTo("web.column.insert") == 0) {
				strInsert = "add : true,";
			}
			if (strMenuID.compareTo("web.column.update") == 0) {
				strUpdate = "edit : true,";
			}
			if (strMenuID.compareTo("web.column.delete") == 0) {
				strDelete = "del : true,";
			}
		}
		strButtonFlag = strInsert + strUpdate + strDelete;

		return strButtonFlag;
	}

	/**
	 * Returns a map with "rows" set to null when strNodeID is blank, or when a user other than
	 * admin has no granted column. URLs here come from a new
	 * request-less URLService, not from the url field, whichever constructor was used.
	 */
	public Map getByTree(String strNodeID, Site site, String strUserKeyID, String strUserID) {
		MyUtil.getCTX();
		List<Column> list = null;
		String strSiteID = site.getStr("SiteID");
		if (StrKit.notBlank(strNodeID)) {
			// Column.getByTree receives the node, the site and both the user's KeyID and UserID;
			// which rows it returns is decided there.
			list = Column.getByTree(strNodeID, strSiteID, strUserKeyID, strUserID);
			// The null check in the loop condition lets a null result pass straight into the map.
			for (int i = 0; list != null && i < list.size(); i++) {
				Column column = list.get(i);
				String columnUrl = new URLService().getColumnURL(column);
				String columnStaticUrl = new URLService().getColumnStaticURLFull(column);
				// These keys are "columnUrl" and "columnStaticUrl", spelled differently from the
				// "columnURL" key set by the other methods, so callers must read them by these
				// exact names.
				column.put("columnUrl", columnUrl);
				column.put("columnStaticUrl", columnStaticUrl);

			}
		}
		// The single "rows" entry is the whole result; the raw Map type carries no generic checks.
		Map map = new HashMap();
		map.put("rows", list);
		return map;

	}

	/**
	 * Dispatches on strOper ("add", "edit" or "del") and returns a JSON string with a boolean
	 * "flag" and a "message"; a blank or unknown strOper returns the empty string. For add and
	 * edit the column carries the form values, while del uses only strDelColumnID and the site.
	 */
	public String saveOrUpdate(String strOper, Site site, Column column, User user, String strDelColumnID) throws Exception {
		// A fresh id is generated on every call, but only the add branch uses it.
		String strNewKeyID = MyUtil.getUUID();
		JSONObject objReturnValue = new JSONObject();
		String strReturnValue = "";
		// Also keeps null out of the string switch, which would throw NullPointerException on a
		// null selector.
		if (StrKit.notBlank(strOper)) {
			switch (strOper) {
			case "add":
				String strParentID = column.getStr("parentid");
				// A missing parent, an empty string or the literal text "null" all become "0", the
				// root marker at which generateTreePath stops.
				if ((strParentID == null) || (strParentID.compareTo("") == 0) || (strParentID.compareTo("null") == 0)) {
					column.set("parentid", "0");
				}
				column.set("KeyID", strNewKeyID);
				column.set("SiteID", site.getStr("SiteID"));
				column.set("UserID", user.get("UserID"));
				column.set("UserName", user.get("UserName"));
				column.set("RecordTime", MyUtil.getDateTime());
				// The duplicate check runs before save, so a column id already present in the same
				// site stores nothing and only returns the error message.
				boolean isColumnIDRepeat = Column.dao.checkColumnID(site.getStr("siteid"), column.getStr("columnid"));
				if (isColumnIDRepeat) {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "栏目编号重复，请重新输入！");
					strReturnValue = objReturnValue.toJSONString();
				} else {
					// The row must be saved first: generateTreePath reads this column's ParentID
					// back from the database, so computing the path before the insert would find
					// no row and yield an empty path.
					if (column.save()) {
						objReturnValue.put("flag", true);
						objReturnValue.put("message", "栏目添加成功！");
						strReturnValue = objReturnValue.toJSONString();

						/**
						 * 重新设置路径相应的信息
						 */
						column.set("treePath", generateTreePath(column.getStr("siteid"), column.getStr("columnid")));
						// TreeLevel counts the path segments after the root marker. For "/0/5/"
						// split gives "", "0", "5" (trailing empty strings are dropped), length 3,
						// level 1; "/0/5/9/" gives level 2. An empty path splits to one element
						// and gives -1.
						column.set("TREELEVEL", column.getStr("treePath").split("/").length - 2);
						// A second write stores the path and level computed after the insert.
						column.update();

						/**
						 * 系统日志记录相应信息
						 */
						// columnid,要操作的对象的名称（栏目、文章、标签、模板、站点）
						// OPTMode,操作模块/同操作对象（栏目管理、文章管理、标签管理、模板管理、站点管理）
						// OPTType,操作类型（增加、删除、修改、合并、移动、生成）
						// OPTInfo,操作信息
						String strTID = column.getStr("columnid");
						String strOPTMode = "栏目管理";
						String strOPTType = "增加";
						String strOPTInfo = "增加栏目，栏目名称为：" + column.getStr("columnname");

						// Logged only on a successful save, with the column id as the target and
						// the column name in the info text.
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
					} else {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "栏目添加失败！");
						strReturnValue = objReturnValue.toJSONString();
					}
				}
				break;
			case "edit":
				strParentID = column.getStr("parentid");
				// A missing or blank parent and the literal text "null" mean top level, as in add.
				if (StrKit.isBlank(strParentID) || strParentID.compareTo("null") == 0) {
					strParentID = "0";
					column.set("parentid", "0");
				}
				// KeyID is looked up from the stored row by columnid and site, so update()
				// addresses that existing row rather than relying on a KeyID sent with the form.
				String strEditKeyID = Column.dao.getKeyIDByColumnIDSiteID(column.getStr("columnid"), site.getStr("siteid"));
				column.set("KeyID", strEditKeyID);
				// checkParentID decides whether strParentID is acceptable for this column; when it
				// is not, nothing is written and the message below states that the parent may not
				// be the column itself or one of its descendants.
				if (Column.dao.checkParentID(column.getStr("columnid"), strParentID)) {

					// The new ParentID is saved first because generateTreePath reads it back from
					// the database when the path is rebuilt just after.
					if (column.update()) {
						objReturnValue.put("flag", true);
						objReturnValue.put("message", "修改成功！");
						strReturnValue = objReturnValue.toJSONString();
						/**
						 * 重新设置路径相应的信息
						 */
						column.set("treePath", generateTreePath(site.getStr("siteid"), column.getStr("columnid")));
						// Level from the new path, e.g. "/0/7/5/" gives 2.
						column.set("TREELEVEL", column.getStr("treePath").split("/").length - 2);
						column.update();
						// 下级栏目（旧路径中含本栏目）的路径和层级随之重新设置
						for (Record child : Db.find("select ColumnID from t_column where SiteID=? and TreePath like ? and ColumnID<>?", site.getStr("siteid"), "%/" + column.getStr("columnid") + "/%", column.getStr("columnid"))) {
							String strChildPath = generateTreePath(site.getStr("siteid"), child.getStr("ColumnID"));
							// Written with Db.update directly, so only TreePath and TreeLevel
							// change for each descendant and no Column model is loaded for it.
							Db.update("update t_column set TreePath=?, TreeLevel=? where SiteID=? and ColumnID=?", strChildPath, strChildPath.split("/").length - 2, site.getStr("siteid"), child.getStr("ColumnID"));
						}

						/**
						 * 系统日志记录相应信息
						 */
						String strTID = column.getStr("columnid");
						String strOPTMode = "栏目管理";
						String strOPTType = "修改";
						String strOPTInfo = "修改栏目，栏目名称为：" + column.getStr("columnname");

						// Logged only after a successful update.
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
					} else {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "修改失败！");
						strReturnValue = objReturnValue.toJSONString();
					}

				} else {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "上级栏目不合法，不能是本栏目或者本栏目的下级栏目！");
					strReturnValue = objReturnValue.toJSONString();

				}

				break;
			case "del":
				// Deletion is refused while the column has children, so children have to be
				// deleted first and the tree is removed from the bottom up.
				if (Column.dao.checkColumnIDChild(strDelColumnID, site.getStr("siteid"))) {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "该栏目下面有子栏目，请先删除完子栏目以后再删除该栏目！");
					strReturnValue = objReturnValue.toJSONString();
				} else {
					// Articles and attachment files are removed only when the column row itself
					// was deleted; their counts only feed the message.
					int iDelRecNum = Column.delete(strDelColumnID, site.getStr("siteid"));
					if (iDelRecNum > 0) {
						int iDelWebNum = Column.deleteWeb(strDelColumnID, site.getStr("siteid"));
						FileUtil fileUtil = new FileUtil();
						int iDelFileNum = fileUtil.deleteColumnInfoFile(strDelColumnID, site.getStr("siteid"));

						// Example: 1 column, 3 articles and no files give
						// "删除成功，共删除栏目：1个！删除文章：3篇！", since zero counts add nothing.
						String strMessage = "删除成功，共删除栏目：" + iDelRecNum + "个！";

						if (iDelWebNum > 0) {
							strMessage = strMessage + "删除文章：" + iDelWebNum + "篇！";
						}
						if (iDelFileNum > 0) {
							strMessage = strMessage + "删除附件：" + iDelFileNum + "个!";
						}
						objReturnValue.put("flag", true);
						objReturnValue.put("message", strMessage);
						strReturnValue = objReturnValue.toJSONString();

						/**
						 * 系统日志记录相应信息
						 */
						String strTID = strDelColumnID;
						String strOPTMode = "栏目管理";
						String strOPTType = "删除";
						String strOPTInfo = "删除栏目，栏目编号为：" + strDelColumnID;
						// The log names the deleted column id; no column name is available in this
						// branch.
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
					} else {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "删除失败！");
						strReturnValue = objReturnValue.toJSONString();
					}
				}
				break;
			}
		}

		return strReturnValue;
	}

	/**
	 * Builds the path by walking ParentID up to "0", one query per level: for column 9 with parent
	 * 5 whose parent is "0", the inner call returns "/0/5/" and this call appends "9/", giving
	 * "/0/5/9/". A column that is not found gives "", so a chain broken at a missing ancestor
	 * yields a path without the leading "/0/", such as "9/". Chains must end at "0"; a cycle would
	 * recurse until the stack overflows.
	 */
	public static String generateTreePath(String siteID, String columnID) {
		String treePath = "";
		String parentID = "";
		Record record = Db.findFirst("select * from t_column where siteid=? and ColumnID=?", siteID, columnID);
		if (record != null) {
			parentID = record.getStr("ParentID");
			if (parentID.equals("0")) {
				treePath = "/" + parentID + "/" + columnID + "/";
			} else {
				treePath = generateTreePath(siteID, parentID) + columnID + "/";
			}
		}
		return treePath;
	}

	/**
	 * 获取栏目--JSON对象
	 * 
	 * @param siteID
	 * @return
	 */
	public String getColumnListBySiteIDToJSON(String siteID) {
		// Serializes whatever getColumnBySiteIDToJSON returns with JsonKit; no URLs are added,
		// unlike getColumnListBySiteID.
		List<Column> dataList = Column.dao.getColumnBySiteIDToJSON(siteID);
		return JsonKit.toJson(dataList);
	}

	/**
	 * 获取栏目--JSON对象
	 * 
	 * @param strSiteID
	 * @param strUserKeyID
	 * @param strUserID
	 * @return
	 */
	public String getColumnListByUser(String strSiteID, String strUserKeyID, String strUserID) {
		// Same serialization, applied to the rows Column.dao.getColumnByUser selects for this
		// user.
		List<Column> dataList = Column.dao.getColumnByUser(strSiteID, strUserKeyID, strUserID);
		return JsonKit.toJson(dataList);
	}

	/**
	 * 获取栏目--JSON对象
	 * 
	 * @param siteID
	 * @param columnType
	 * @return
	 */
	public String getColumnListBySiteIDToJSON(String siteID, String columnType) {
		// Overload that narrows the rows by columnType inside the DAO; the returned text is a JSON
		// array of the models.
		List<Column> dataList = Column.dao.getColumnByTypeToJSON(siteID, columnType);
		return JsonKit.toJson(dataList);
	}

	/**
	 * 获取栏目JSON树
	 * 
	 * @return
	 */
	public String getColumnByTypeToTreeJSON(String siteID, String columnType) {
		// The DAO list is serialized as it is; nothing in this method nests it.
		List<Column> dataList = Column.dao.getColumnByTypeToTreeJSON(siteID, columnType);
		return JsonKit.toJson(dataList);
	}

	/**
	 * 获取栏目--java对象
	 * 
	 * @param siteID
	 * @param upperID
	 * @return
	 */
	public List<Column> getColumnListByUpperID(String siteID, String upperID) {
		// Returns the DAO list directly, without the columnURL attribute the other list methods
		// add.
		return Column.dao.getColumnByUpperID(siteID, upperID);
	}

	/**
	 * 根据栏目ID和站点ID获取栏目实体
	 * 
	 * @param columnID
	 * @param siteID
	 * @return
	 */
	public Column getColumnByID(String columnID, String siteID) {
		// Returns null for a missing or disabled column, and the URL is attached only when a row
		// was found.
		Column column = Column.dao.findFirst("select * from t_column where tstate='启用' and columnid=? and siteid=?", columnID, siteID);
		if (column != null) {
			column.put("columnURL", url.getColumnURL(column));
		}
		return column;
	}

	/**
	 * 新增栏目
	 * 
	 * @param column
	 * @return
	 */
	public String add(Column column) {
		// Logs the column as received, before KeyID and the defaults below are set.
		logger.info(new StringBuffer("[").append(column.getStr("SiteID")).append("]站点新增栏目原始信息：").append(column.toJson()));

		// Read before the defaults are applied; this path links parents through UpperID and
		// ChildCount, not through the ParentID and TreePath used by saveOrUpdate.
		String strUpperID = column.getStr("UpperID"); // 父节点ID
		// The display name starts as a copy of ColumnName, and the new row has no children yet.
		column.set("KeyID", StrUtil.getUUID()).set("ColumnDisplayName", column.getStr("ColumnName")).set("ChildCount", 0).set("RecordTime", DateUtils.getDateTime());

		// A column sent without tstate is stored as "no", so it stays out of every query in this
		// class that filters on tstate='启用'.
		if (column.getStr("tstate") == null) {
			column.set("tstate", "no");
		}

		boolean isResult = column.save();
		// Any UpperID other than "0" names a parent whose ChildCount is raised by one, provided
		// findById finds it by primary key; the increment does not depend on isResult.
		if (!"0".equals(strUpperID)) {
			Column upperColumn = Column.dao.findById(strUpperID);
			if (upperColumn != null)
				upperColumn.set("ChildCount", upperColumn.getInt("ChildCount") + 1).update(); // 更新父节点的子节点数
		}
		JSONObject json = new JSONObject();
		// The result key is "type", not "flag" as in saveOrUpdate, and "msg" carries the text.
		json.put("type", isResult);
		if (isResult)
			json.put("msg", "新增栏目[" + column.getStr("ColumnName") + "]成功！");
		else
			json.put("msg", "操作失败，请再次尝试!");

		return json.toJSONString();
	}

	/**
	 * 更新栏目
	 * 
	 * @param column
	 */
	public void update(Column column) {
		// Same tstate default as add, so a form without a state writes "no". The boolean result of
		// update() is discarded, so callers get no failure signal.
		if (column.getStr("tstate") == null) {
			column.set("tstate", "no");
		}
		column.update();
	}

	/**
	 * 删除栏目
	 * 
	 * @param keyID
	 * @return
	 */
	public boolean del(String keyID) {
		// Removes the row with this KeyID and every row whose upperID equals it, that is, direct
		// children only. Example: keyID A with child B and grandchild C deletes A and B and leaves
		// C. Returns true when at least one row was deleted.
		int iResult = Db.update("delete from t_column where keyid=? or upperID = ?", keyID, keyID);
		if (iResult > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查是否重复
	 * 
	 * @param strSiteID
	 * @param strColumnID
	 * @param strName
	 * @param strValue
	 * @return
	 */
	public boolean checkRepeat(String strSiteID, String strColumnID, String strName, String strValue) {
		// Pass-through; what strName refers to and how strColumnID is used are decided in the DAO.
		return Column.dao.checkRepeat(strSiteID, strColumnID, strName, strValue);
	}

	/**
	 * 获取子栏目
	 * 
	 * @param parentid
	 * @param siteID
	 * @return
	 */
	public List<Column> getChildColumn(String parentid, String siteID) {
		// Direct children only: enabled rows whose parentid matches and that are flagged
		// IsNavigation='true', in SortID order.
		List<Column> childrenColumn = Column.dao.find("select * from t_column where tstate='启用' and parentid = ? and IsNavigation='true'  and siteID=? ORDER BY SortID", parentid, siteID);
		for (int i = 0; i < childrenColumn.size(); i++) {
			childrenColumn.get(i).put("columnURL", url.getColumnURL(childrenColumn.get(i)));
		}
		return childrenColumn;
	}

	/**
	 * 获取所有子栏目
	 * 
	 * @param parentid
	 * @param siteID
	 * @return
	 */
	public List<Column> getAllChildColumn(String parentid, String siteID) {
		// Every depth below parentid through the "/parentid/" segment in treepath, excluding the
		// column itself and with no navigation filter; sorting only by SortID mixes levels.
		List<Column> childrenColumn = Column.dao.find("select * from t_column where tstate='启用' and treepath like ? and columnid<>? and siteID=? ORDER BY SortID", "%/" + parentid + "/%", parentid, siteID);
		for (int i = 0; i < childrenColumn.size(); i++) {
			childrenColumn.get(i).put("columnURL", url.getColumnURL(childrenColumn.get(i)));
		}
		return childrenColumn;
	}

	/**
	 * 获取同级栏目
	 * 
	 * @param tid
	 * @param siteID
	 * @return
	 */
	public List<Column> getTJChildColumn(String tid, String siteID) {
		// Siblings including tid itself: first the parent of tid, then that parent's enabled
		// navigation children. If tid is missing or disabled, parentid is null and "parentid =
		// null" matches no row in SQL, so the list is empty.
		String parentid = Db.queryStr("SELECT parentid from t_column WHERE tstate='启用' and ColumnID = ? and SiteID=? ", tid, siteID);
		List<Column> childrenColumn = Column.dao.find("select * from t_column where tstate='启用' and parentid = ? and siteID=?  and IsNavigation='true' ORDER BY SortID", parentid, siteID);
		for (int i = 0; i < childrenColumn.size(); i++) {
			childrenColumn.get(i).put("columnURL", url.getColumnURL(childrenColumn.get(i)));
		}
		return childrenColumn;
	}

	/**
	 * 获取子栏目
	 * 
	 * @param column
	 * @return
	 */
	public List<Column> getChildColumn(Column column) {
		// Uses the column's own id as the parent, so this lists its enabled navigation children.
		return getChildColumn(column.getStr("columnid"), column.getStr("siteid"));
	}
	

	/**
	 * 获取栏目编辑信息（含栏目类型对应的URL）
	 * 
	 * @param strColumnID
	 * @return
	 */
	public Column getColumnEditView(String strColumnID) {
		// The left join keeps columns that have no dic_columntype row, with turl null. No site or
		// tstate filter is applied, so the first row with this columnid in any site is returned.
		return Column.dao.findFirst("SELECT t_column.*,dic_columntype.turl FROM t_column " +
				" left join dic_columntype on dic_columntype.tid=t_column.columntype  " +
				" WHERE  columnid=?", strColumnID);
	}
	
	/**
	 * 获取分页HTML
	 * 
	 * @param strSQL 要查询的sql语句
	 * @param iPage 第几页
	 * @param iPageSize 分页大小
	 * @param strURL 生成分页URL地址路径
	 * @param strOutStyle 输出显示形式
	 * @param iFontSize 字体大小
	 * @param strBGColor 页码显示框体背景色
	 * @return HTML分页代码
	 */
	public static String getPage(String strSQL, String siteID, String columnID, String strURL, int iPage, int iPageSize, int iButtonCount, String strOutStyle, int iFontSize, String strBGColor) {
		// The page-count cap is fixed at 20; a value of "0" would switch the cap off in the check
		// below.
		String strMaxCount = "20";
		if ((strMaxCount == null) || (strMaxCount.compareTo("") == 0)) {
			strMaxCount = "0";
		}
		int iMaxCount = Integer.parseInt(strMaxCount); // 最大页数

		String strOutValue = "";
		if (strBGColor == null || strBGColor.compareTo("") == 0) {
			strBGColor = "#BB2737";
		}

		// Link base and extension. Example: "/news/index_3.html" gives base "/news/index" and
		// ".html", so page 1 links to "/news/index.html" and page k to "/news/index_k.html".
		// strURL must contain a dot, otherwise substring throws.
		String strFileName = strURL.substring(0, strURL.lastIndexOf(".")).replaceAll("index_[0-9]*", "index");
		String strExts = strURL.substring(strURL.lastIndexOf("."));

		StringBuffer sbOutValue = new StringBuffer();
		String strStyle = "";

		int iPageCount = 0;

		// strSQL must take exactly siteID and columnID as its two parameters; every matching row
		// is loaded only to count them.
		int iCount = Db.find(strSQL, siteID, columnID).size();
		if (iCount == 0) {
			strStyle = "disabled";
		}

		// Ceiling division: 45 rows at 10 per page give 5 pages, 40 give 4. iPageSize must be
		// positive or the modulo throws ArithmeticException.
		if (iCount % iPageSize == 0) {
			iPageCount = iCount / iPageSize;
		} else {
			iPageCount = iCount / iPageSize + 1;
		}

		// Past the cap, both the page count and the total shown by CountInfo shrink: 350 rows at
		// 10 per page give 35 pages, cut to 20, and iCount becomes 200.
		if ((iPageCount > iMaxCount) && (iMaxCount != 0)) // if大于最大值
		{
			iPageCount = iMaxCount;
			iCount = iPageSize * iPageCount;
		}

		// The clamping order matters: with no rows iPageCount is 0, iPage drops to 0 and is then
		// raised to 1, so the iPage <= iPageCount test below fails and no page buttons are
		// written, only the optional footer parts.
		if (iPage > iPageCount) {
			iPage = iPageCount;
		}

		if (iPage < 1) {
			iPage = 1;
		}

		sbOutValue.append("\n" + "<div style='font-size:" + iFontSize + "px;" + "line-height:28px;" + "margin: 8px 0;" + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none;" + "'>");

		sbOutValue.append("\n" + "\t" + "<p>");

		// The hidden field "ipc" carries the final page count into the page.
		sbOutValue.append("<input type='hidden' name='ipc' id='ipc' value='" + iPageCount + "'/>");

		sbOutValue.append("\n" + "\t\t" + "<center>");

		// False only when there are no rows (iPage 1, iPageCount 0); in every other case iPage
		// lies in the page range after clamping.
		if (iPage <= iPageCount) {
			// Exactly one page: a single highlighted span and no links.
			if (iPageCount == 1) {
				sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
			}

			// All pages fit in iButtonCount buttons: each page is listed, the current one as a
			// highlighted span, and page 1 links to the base file without a "_1" suffix.
			if ((iPageCount > 1) && (iPageCount <= iButtonCount)) {
				for (int i = 1; i <= iPageCount; i++) {
					if (i == iPage) {
						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
					} else {
						if (i == 1) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "corsure:hand' " + ">" + i + "</a> ");
						} else {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + i + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "corsure:hand' " + ">" + i + "</a> ");
						}
					}
				}
			}

			// More pages than buttons: exactly one of the three windows below is written, because
			// the start, middle and end conditions split 1..iPageCount without overlap.
			if (iPageCount > iButtonCount) {
				// Start window: pages 1 to iButtonCount, then next and last. Example with 5
				// buttons, 20 pages and page 2: 2 <= 2, so pages 1 to 5 with 2 highlighted, next
				// links to "_3" and last to "_20".
				if (iPage <= (iButtonCount / 2)) {
					for (int i = 1; i <= iButtonCount; i++) {
						if (i == iPage) {
							sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
						} else {
							if (i == 1) {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + i + "</a> ");
							} else {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + i + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + i + "</a> ");
							}
						}
					}

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage + 1) + strExts + "'>下一页</a>");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + iPageCount + strExts + "'>尾页</a> ");
				}

				// Middle window: first, previous, pages on each side of iPage, next and last. With
				// 5 buttons, 20 pages and page 8 it shows 6 and 7, the highlighted 8, then 9 and
				// 10; with 6 buttons the left side shrinks to 6/2-1 = 2 pages and the right side
				// grows to 3 (9, 10, 11).
				if ((iPage > (iButtonCount / 2)) && (iPage < (iPageCount - iButtonCount / 2))) {
					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + strExts + "'>首页</a> ");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage - 1) + strExts + "'>上一页</a>");

					if ((iButtonCount % 2) == 0) {
						for (int i = (iButtonCount / 2 - 1); i >= 1; i--) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage - i) + "</a> ");
						}

						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");

						for (int i = 1; i <= (iButtonCount / 2); i++) {
							// Right-side pages are emitted only while below iPageCount, so the
							// last page never appears as a numbered button in this window.
							if ((iPage + i) < iPageCount) {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage + i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage + i) + "</a> ");
							}
						}
					} else {
						for (int i = iButtonCount / 2; i >= 1; i--) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage - i) + "</a> ");
						}

						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");

						for (int i = 1; i <= (iButtonCount / 2); i++) {
							if ((iPage + i) < iPageCount) {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage + i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage + i) + "</a> ");
							}
						}
					}

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage + 1) + strExts + "'>下一页</a>");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + iPageCount + strExts + "'>尾页</a> ");
				}

				// End window. With 5 buttons and 20 pages it starts at page 18 (20 - 5/2). Before
				// the last page it lists pages 16 to 19 with iPage highlighted and then a link to
				// 20; on page 20 it lists 16 to 19 as links and 20 as the highlighted span.
				if ((iPage >= (iPageCount - iButtonCount / 2)) && (iPage <= iPageCount)) {
					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + strExts + "'>首页</a> ");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage - 1) + strExts + "'>上一页</a>");

					if (iPage < iPageCount) {
						for (int i = iButtonCount - 1; i >= 1; i--) {
							if ((iPageCount - i) == iPage) {
								sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
							} else {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPageCount - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPageCount - i) + "</a> ");
							}
						}

						sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + iPageCount + strExts + "'>" + iPageCount + "</a> ");
					}

					if (iPage == iPageCount) {
						for (int i = iButtonCount - 1; i >= 1; i--) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage - i) + "</a> ");
						}

						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
					}
				}
			}
		}

		// strOutStyle is searched for literal flags such as "CountPage=true" and must not be null.
		// Flags combine, so "CountPage=true,GoToPage=true" adds both parts.
		if (strOutStyle.indexOf("CountPage=true") != -1) {
			sbOutValue.append("\n" + "\t\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' " + " >" + "共" + iPageCount + "页</span> ");
		}

		// Shows iCount, which is the reduced value when the page count was cut to the cap.
		if (strOutStyle.indexOf("CountInfo=true") != -1) {
			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " +
					"font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' "
					+ ">" + "共" + iCount + "条</span>");
		}

		// Jump box: a text input named GoToPage and a script function doGoToPage that parses the
		// input in base 10, turns NaN or values below 1 into 1, lowers values above the page count
		// to it, and navigates with the same file naming as the links.
		if (strOutStyle.indexOf("GoToPage=true") != -1) {
			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' " + ">" + "至第</span>");

			sbOutValue.append("\n" + "\t" + "<span>");

			sbOutValue.append("\n" + "\t" + "<input type='text'  name='GoToPage' " + "  style='" + "border: 1px solid #CCCCCC;" + " font-size: 12px;" + "vertical-align:middle; " + "width:24px;" + "height:21px;" + "line-height:17px; " + "text-align:center;" + "'" + " value='" + iPage + "'" + " />");

			sbOutValue.append("\n" + "\t" + "</span>");

			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " +
					"font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' " + ">" + "页</span>");

			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: 12px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + " padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";" + "'>" + "<a href='javascript:onclick=doGoToPage()' style='color:#FFFFFF;text-decoration:none;'>确定</a></span>");

			sbOutValue.append("\n" + "\t " + "<script>");
			sbOutValue.append("\n" + "\t function doGoToPage()");
			sbOutValue.append("\n" + "\t " + "{");
			sbOutValue.append("\n" + "\t " + "var iGoToPage=parseInt(document.all.GoToPage.value,10);");
			sbOutValue.append("\n" + "\t " + "var iTotalPage=" + iPageCount + ";");

			sbOutValue.append("\n" + "\t    " + "if(isNaN(iGoToPage)||iGoToPage<1){iGoToPage=1;}");

			// Page 1 goes to the unsuffixed base file, matching the links built above.
			sbOutValue.append("\n" + "\t    " + "if(iGoToPage==1){window.location='" + strFileName + strExts + "';}");

			sbOutValue.append("\n" + "\t    " + "else{" + "if(iGoToPage>iTotalPage){iGoToPage=iTotalPage;}" + "window.location='" + strFileName + "_'+iGoToPage+'" + strExts + "';}");

			sbOutValue.append("\n" + "\t }");

			sbOutValue.append("\n" + "\t </script>");
		}

		sbOutValue.append("\n" + "\t\t" + "</center>");

		sbOutValue.append("\n" + "\t" + "</p>");

		sbOutValue.append("\n" + "</div>");

		strOutValue = sbOutValue.toString();

		return strOutValue;
	}

 
	

	/**
	 * Same layout and rules as the query-based overload, but the total item count is passed in, so
	 * no database access happens here. The same preconditions apply: strURL contains a dot,
	 * iPageSize is positive and strOutStyle is not null.
	 */
	public static String getPage(int iTotalCount, String strURL, int iPage, int iPageSize, int iButtonCount, String strOutStyle, int iFontSize, String strBGColor) {
		String strMaxCount = "20";
		if ((strMaxCount == null) || (strMaxCount.compareTo("") == 0)) {
			strMaxCount = "0";
		}
		int iMaxCount = Integer.parseInt(strMaxCount); // 最大页数

		String strOutValue = "";
		if (strBGColor == null || strBGColor.compareTo("") == 0) {
			strBGColor = "#BB2737";
		}

		// Only names of the form index_N collapse to "index"; "list_2.html" would keep "list_2" as
		// its base.
		String strFileName = strURL.substring(0, strURL.lastIndexOf(".")).replaceAll("index_[0-9]*", "index");
		String strExts = strURL.substring(strURL.lastIndexOf("."));

		StringBuffer sbOutValue = new StringBuffer();
		String strStyle = "";

		int iPageCount = 0;
		// The caller's total drives everything; 0 leads to the same output without page buttons as
		// an empty query result.
		int iCount = iTotalCount;
		if (iCount == 0) {
			strStyle = "disabled";
		}

		if (iCount % iPageSize == 0) {
			iPageCount = iCount / iPageSize;
		} else {
			iPageCount = iCount / iPageSize + 1;
		}

		// Cap example as in the other overload: 350 items at 10 per page give 20 pages and a shown
		// total of 200.
		if ((iPageCount > iMaxCount) && (iMaxCount != 0)) // if大于最大值
		{
			iPageCount = iMaxCount;
			iCount = iPageSize * iPageCount;
		}

		if (iPage > iPageCount) {
			iPage = iPageCount;
		}

		if (iPage < 1) {
			iPage = 1;
		}

		sbOutValue.append("\n" + "<div style='font-size:" + iFontSize + "px;" + "line-height:28px;" + "margin: 8px 0;" + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none;" + "'>");

		sbOutValue.append("\n" + "\t" + "<p>");

		sbOutValue.append("<input type='hidden' name='ipc' id='ipc' value='" + iPageCount + "'/>");

		sbOutValue.append("\n" + "\t\t" + "<center>");

		if (iPage <= iPageCount) {
			if (iPageCount == 1) {
				sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
			}

			if ((iPageCount > 1) && (iPageCount <= iButtonCount)) {
				for (int i = 1; i <= iPageCount; i++) {
					if (i == iPage) {
						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
					} else {
						if (i == 1) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "corsure:hand' " + ">" + i + "</a> ");
						} else {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + i + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "corsure:hand' " + ">" + i + "</a> ");
						}
					}
				}
			}

			// The start, middle and end windows behave exactly as in the query-based overload.
			if (iPageCount > iButtonCount) {
				if (iPage <= (iButtonCount / 2)) {
					for (int i = 1; i <= iButtonCount; i++) {
						if (i == iPage) {
							sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
						} else {
							if (i == 1) {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + i + "</a> ");
							} else {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + i + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + i + "</a> ");
							}
						}
					}

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage + 1) + strExts + "'>下一页</a>");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + iPageCount + strExts + "'>尾页</a> ");
				}

				if ((iPage > (iButtonCount / 2)) && (iPage < (iPageCount - iButtonCount / 2))) {
					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + strExts + "'>首页</a> ");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage - 1) + strExts + "'>上一页</a>");

					if ((iButtonCount % 2) == 0) {
						for (int i = (iButtonCount / 2 - 1); i >= 1; i--) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage - i) + "</a> ");
						}

						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");

						for (int i = 1; i <= (iButtonCount / 2); i++) {
							if ((iPage + i) < iPageCount) {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage + i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage + i) + "</a> ");
							}
						}
					} else {
						for (int i = iButtonCount / 2; i >= 1; i--) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage - i) + "</a> ");
						}

						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");

						for (int i = 1; i <= (iButtonCount / 2); i++) {
							if ((iPage + i) < iPageCount) {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage + i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage + i) + "</a> ");
							}
						}
					}

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage + 1) + strExts + "'>下一页</a>");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + iPageCount + strExts + "'>尾页</a> ");
				}

				if ((iPage >= (iPageCount - iButtonCount / 2)) && (iPage <= iPageCount)) {
					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + strExts + "'>首页</a> ");

					sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + (iPage - 1) + strExts + "'>上一页</a>");

					if (iPage < iPageCount) {
						for (int i = iButtonCount - 1; i >= 1; i--) {
							if ((iPageCount - i) == iPage) {
								sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
							} else {
								sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPageCount - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPageCount - i) + "</a> ");
							}
						}

						sbOutValue.append("\n" + "\t" + "<a style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + "href='" + strFileName + "_" + iPageCount + strExts + "'>" + iPageCount + "</a> ");
					}

					if (iPage == iPageCount) {
						for (int i = iButtonCount - 1; i >= 1; i--) {
							sbOutValue.append("\n" + "\t" + "<a href='" + strFileName + "_" + (iPage - i) + strExts + "' style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden;" + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "cursor:hand' " + ">" + (iPage - i) + "</a> ");
						}

						sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px;" + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";'>" + iPage + "</span> ");
					}
				}
			}
		}

		if (strOutStyle.indexOf("CountPage=true") != -1) {
			sbOutValue.append("\n" + "\t\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' " + " >" + "共" + iPageCount + "页</span> ");
		}

		if (strOutStyle.indexOf("CountInfo=true") != -1) {
			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " +
					"font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' "
					+ ">" + "共" + iCount + "条</span>");
		}

		if (strOutStyle.indexOf("GoToPage=true") != -1) {
			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' " + ">" + "至第</span>");

			sbOutValue.append("\n" + "\t" + "<span>");

			sbOutValue.append("\n" + "\t" + "<input type='text'  name='GoToPage' " + "  style='" + "border: 1px solid #CCCCCC;" + " font-size: 12px;" + "vertical-align:middle; " + "width:24px;" + "height:21px;" + "line-height:17px; " + "text-align:center;" + "'" + " value='" + iPage + "'" + " />");

			sbOutValue.append("\n" + "\t" + "</span>");

			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " +
					"font-size: " + iFontSize + "px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + "padding: 3px 5px; " + "text-decoration:none; " + "color:#000;" + "' " + ">" + "页</span>");

			sbOutValue.append("\n" + "\t" + "<span style='" + "border: 1px solid #CCCCCC; " + "font-size: 12px; " + "line-height: 28px; " + "margin: 8px 0; " + "overflow: hidden; " + " padding: 3px 5px; " + "text-decoration:none; " + "color:#fff; " + "background:" + strBGColor + ";" + "'>" + "<a href='javascript:onclick=doGoToPage()' style='color:#FFFFFF;text-decoration:none;'>确定</a></span>");

			sbOutValue.append("\n" + "\t " + "<script>");
			sbOutValue.append("\n" + "\t function doGoToPage()");
			sbOutValue.append("\n" + "\t " + "{");
			sbOutValue.append("\n" + "\t " + "var iGoToPage=parseInt(document.all.GoToPage.value,10);");
			sbOutValue.append("\n" + "\t " + "var iTotalPage=" + iPageCount + ";");

			sbOutValue.append("\n" + "\t    " + "if(isNaN(iGoToPage)||iGoToPage<1){iGoToPage=1;}");

			sbOutValue.append("\n" + "\t    " + "if(iGoToPage==1){window.location='" + strFileName + strExts + "';}");

			sbOutValue.append("\n" + "\t    " + "else{" + "if(iGoToPage>iTotalPage){iGoToPage=iTotalPage;}" + "window.location='" + strFileName + "_'+iGoToPage+'" + strExts + "';}");

			sbOutValue.append("\n" + "\t }");

			sbOutValue.append("\n" + "\t </script>");
		}

		sbOutValue.append("\n" + "\t\t" + "</center>");

		sbOutValue.append("\n" + "\t" + "</p>");

		sbOutValue.append("\n" + "</div>");

		strOutValue = sbOutValue.toString();

		return strOutValue;
	}

	/**
	 * 栏目名称
	 * 
	 * @param columnID
	 * @param siteID
	 * @return
	 */
	public String getColumnDisplayName(String columnID, String siteID) {
		// queryStr returns the first column of the first matching row, or null when the column id
		// is unknown in that site; tstate is not checked.
		String strColumnName = Db.queryStr("select ColumnDisplayName  from t_column where columnid=? and siteID=?", columnID, siteID);
		return strColumnName;
	}

	/**
	 * 栏目名称
	 * 
	 * @param columnID
	 * @param siteID
	 * @return
	 */
	public String getColumnName(String columnID, String siteID) {
		// Same lookup as getColumnDisplayName but returns ColumnName, which add copies into
		// ColumnDisplayName only at creation.
		String strColumnName = Db.queryStr("select ColumnName  from t_column where columnid=? and siteID=?", columnID, siteID);
		return strColumnName;
	}

	/**
	 * 获取内容存入子栏目,为导航动态生成获取子栏目
	 * 
	 * @param parentid
	 * @param siteID
	 * @return
	 */
	public List<Column> getChildColumnIsNavigation(String parentid, String siteID) {
		// Same filters and order as getChildColumn(String, String), each child carrying columnURL.
		List<Column> childrenColumn = Column.dao.find("select * from t_column where tstate='启用' and parentid = ? and siteID=? and isnavigation='true' ORDER BY SortID", parentid, siteID);
		for (int i = 0; i < childrenColumn.size(); i++) {
			childrenColumn.get(i).put("columnURL", url.getColumnURL(childrenColumn.get(i)));
		}
		return childrenColumn;
	}

	/**
	 * 根据栏目数量获取一级导航栏目
	 * 
	 * @param ishowSize
	 * @param siteID
	 * @return
	 */
	public List<Column> getColumn(int ishowSize, String siteID) {
		// Page 1 of size ishowSize gives the first ishowSize enabled top-level navigation columns
		// in SortID order; treelevel is compared with the text '1', and the repeated isnavigation
		// condition does not change the result.
		List<Column> columns = Column.dao.paginate(1, ishowSize, "SELECT * ", "FROM t_column WHERE tstate='启用' and SiteID = ? and IsNavigation='true' and treelevel='1'  and isnavigation='true' ORDER BY TreeLevel,SortID  ", siteID).getList();
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			/**
			 * 设置每一个栏目的URL
			 */
			String columnUrl = url.getColumnURL(column);
			column.put("columnURL", columnUrl);
		}
		return columns;
	}

	/**
	 * 获取首页导航栏目
	 * 
	 * @param ishowSize
	 * @param siteID
	 * @return
	 */
	public List<Column> getColumnSy(int ishowSize, String siteID) {
		// Starts with a home entry that is never saved, then the same top-level columns as
		// getColumn, so the list holds at most ishowSize + 1 entries.
		List listColumn = new ArrayList<>();
		List<Column> columns = Column.dao.paginate(1, ishowSize, "SELECT * ", "FROM t_column WHERE tstate='启用' and SiteID = ? and IsNavigation='true' and treelevel='1' and isnavigation='true' ORDER BY TreeLevel,SortID  ", siteID).getList();
		Column c = new Column();
		c.set("COLUMNDISPLAYNAME", "首页");
		c.set("COLUMNNAME", "首页");
		// The home entry links to the site URL rather than to a column URL.
		c.put("columnURL", url.getSiteURL(siteID));
		listColumn.add(c);
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).put("columnURL", url.getColumnURL(columns.get(i)));
		}
		listColumn.addAll(columns);
		return listColumn;
	}

	/**
	 * 当前栏目所在位置的HTML代码
	 * 
	 * @param columnID
	 * @param siteID
	 * @param isShowThis
	 * @return
	 */
	public String getCurrentByID(String columnID, String siteID, String isShowThis) {
		// Builds a breadcrumb of anchor tags, root first, with each ancestor followed by " >".
		StringBuffer sbOutValue = new StringBuffer(); // 输出值变量
		String strParentID = ""; // 上级栏目ID
		/*
		 * 获取本级栏目信息
		 */
		Column column = Column.dao.findByColumnID(siteID, columnID);
		// 根据isShowThis参数判断是否显示本栏目
		if (column != null && !isShowThis.equals("parent")) {
			// Written only when the column exists and isShowThis is not "parent"; isShowThis must
			// be non-null whenever the column exists. This link has no trailing " >".
			column.put("columnURL", url.getColumnURL(column));
			sbOutValue.append("\n<a href='" + column.getStr("columnURL") + "'>" + column.getStr("columndisplayname") + "</a>");
		}

		// 获取所有父级链接
		int i = 0;
		// At most 10 ancestors are added (i passes the test for 0 to 9), stopping early at a
		// parentid of "0" or at a missing parent. Example: C under B under A, A at root, shown for
		// C gives "首页 > A > B > C" once the home link is added.
		while (i++ < 10 && column != null && !(column.getStr("parentid").equals("0"))) {
			// Each step replaces column with its parent, so the next loop test examines that
			// parent's parentid.
			column = Column.dao.findByColumnID(siteID, column.getStr("parentid"));
			if (column != null) {
				column.put("columnURL", url.getColumnURL(column));
				// 添加到第一个位置
				sbOutValue.insert(0, "\n" + "  <a href='" + column.getStr("columnURL") + "'>" + column.getStr("columndisplayname") + "</a> >");
			}
		}

		// 判断当前栏目父级中有没有首页，没有则添加首页>
		if ((sbOutValue.indexOf("首页")) == -1) {
			// The check above is a plain text search, so any column name containing 首页 in the
			// trail also suppresses this home link.
			sbOutValue.insert(0, "\n" + "<a href='" + url.getSiteURL(siteID) + "'>首页</a> >");
		}
		String strCurrent = sbOutValue.toString();
		return strCurrent;
	}

	/**
	 * Rebuilds TreePath and TreeLevel for every column of every site; since each path is derived
	 * from ParentID in the database, rows can be processed in any order. Each row costs one query
	 * per tree level in addition to its update.
	 */
	public void initTreePath() {
		List<Column> columns = Column.dao.findAll();
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			column.set("treePath", generateTreePath(column.getStr("siteid"), column.getStr("columnid")));
			// Same level formula as in saveOrUpdate: "/0/5/9/" gives 2.
			column.set("TREELEVEL", column.getStr("treePath").split("/").length - 2);
			column.update();
		}
	}

	/**
	 * Console entry point: runs MyConfig.initConsole and then rebuilds all tree paths with a
	 * request-less service.
	 */
	public static void main(String[] args) {
		MyConfig mc = new MyConfig();
		mc.initConsole();
		ColumnService cs = new ColumnService();
		cs.initTreePath();
	}

	/**
	 * Folds the childless column fromColumnID into toColumnID within one site and returns the same
	 * flag and message JSON as saveOrUpdate. fromColumnName is used only in the log text, while
	 * toColumnName goes to the DAO merge.
	 */
	public String mergeColumn(String fromColumnID, String fromColumnName, String toColumnID, String toColumnName, String siteID, User user) throws Exception {
		JSONObject objReturnValue = new JSONObject();
		String strReturnValue = "";

		boolean isChild = Column.dao.checkColumnIDChild(fromColumnID, siteID);
		if (isChild) {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "该栏目下面有子栏目，不能进行合并！");
			strReturnValue = objReturnValue.toJSONString();
		} else {
			// A negative count signals a failed move; zero moved items still counts as success, so
			// an empty column can be merged.
			int iMergeWebInfoNum = Column.dao.mergeColumn(fromColumnID, toColumnID, toColumnName, siteID);
			if (iMergeWebInfoNum < 0) {
				objReturnValue.put("flag", false);
				objReturnValue.put("message", "信息合并出错，栏目合并失败！");
				strReturnValue = objReturnValue.toJSONString();
			} else {
				// The source column is deleted only after the DAO merge reports no error; if the
				// delete removes nothing, the message reports failure even though the DAO merge
				// has already run.
				int iDelRecNum = Column.delete(fromColumnID, siteID);
				if (iDelRecNum > 0) {
					objReturnValue.put("flag", true);
					objReturnValue.put("message", "栏目合并成功！");
					strReturnValue = objReturnValue.toJSONString();

					/**
					 * 系统日志记录相应信息
					 */
					// columnid,要操作的对象的名称（栏目、文章、标签、模板、站点）
					// OPTMode,操作模块/同操作对象（栏目管理、文章管理、标签管理、模板管理、站点管理）
					// OPTType,操作类型（增加、删除、修改、合并、移动、生成）
					// OPTInfo,操作信息
					String strTID = toColumnID;
					String strOPTMode = "栏目管理";
					String strOPTType = "合并";
					String strOPTInfo = "增加合并，被合并栏目名称为：" + fromColumnName;

					// The log entry targets the destination column.
					Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
				} else {
					objReturnValue.put("flag", false);
					objReturnValue.put("message", "栏目合并失败！");
					strReturnValue = objReturnValue.toJSONString();
				}
			}
		}
		return strReturnValue;
	}

}
