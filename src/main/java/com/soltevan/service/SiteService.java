/*
 * Manages sites stored in t_site. The service reads sites through the Site DAO and validates add,
 * edit and delete requests against duplicate names and ids. It stores each outcome as a JSON
 * string with flag and message, and logs every successful change. It also keeps the treePath and
 * TREELEVEL columns in step with the ParentID chain. generateTreePath reads the stored rows, so
 * after add, edit and copy the row is saved first and then updated with its recomputed path. Edit
 * then rebuilds every site's path, because descendants inherit the changed ancestry.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.model.Watermark;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.FileUtil;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点相关Service
 */
public class SiteService {
	
	public List<Site> getAllSite(){		
		return Site.dao.getAllSite();
	}
	
	/**
	 * Wraps the tree query result under the "rows" key, so callers get a map instead of a bare
	 * list.
	 */
	public Map getByTree(String strParentID,String strUserKeyID,String strUserID){
		Map map = new HashMap();
		
		Site newSite = new Site();
		List<Record> list = newSite.getByTree(strParentID,strUserKeyID,strUserID);
		
		map.put("rows", list);   //返回参数
		
		return map;
	}
	
	/**
	 * Dispatches on strOper ("add", "edit" or "del") and returns the JSON text. Any other or blank
	 * operation returns an empty string. The site argument is used by add and edit; strDelSiteID
	 * is used only by del.
	 */
	public String saveOrUpdate(String strOper,Site site,String strDelSiteID,User user) throws Exception{
		String strNewKeyID = MyUtil.getUUID();
		JSONObject objReturnValue = new JSONObject(); //返回的信息
		String strReturnValue = "";
		if(StrKit.notBlank(strOper)){
			switch(strOper){
				case "add":
					String strParentID = site.getStr("parentid");
					// A missing parent, including the literal text "null", makes the new site a
					// root, whose ParentID "0" ends the treePath recursion.
					if(strParentID == null || strParentID.compareTo("") == 0 || strParentID.compareTo("null") == 0){
						site.set("parentid", "0");
					}
					site.set("KeyID", strNewKeyID);
					site.set("InsertTime", MyUtil.getDateTime());
					site.set("InsertUserid", user.get("UserID"));
					site.set("InsertUserName", user.get("UserName"));

					boolean isSiteNameRepeat = Site.dao.checkSiteName(site.getStr("sitename"));
					boolean isSiteIDRepeat = Site.dao.checkSiteID(site.getStr("siteid"));

					// The name check runs before the id check, so when both clash only the name
					// message is returned.
					if (isSiteNameRepeat) {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "站点名称重复，请重新输入！");
						strReturnValue = objReturnValue.toJSONString();
					} else {
						if (isSiteIDRepeat) {
							objReturnValue.put("flag", false);
							objReturnValue.put("message", "站点编号重复，请重新输入！");
							strReturnValue = objReturnValue.toJSONString();
						} else {
							if (site.save()) {
								objReturnValue.put("flag", true);
								objReturnValue.put("message", "站点添加成功！");
								strReturnValue = objReturnValue.toJSONString();

								// The path can only be computed after save, because
								// generateTreePath looks the row up by SiteID. Example: a root
								// site "A" gets "/0/A/", and split("/") drops the trailing empty
								// string to give ["", "0", "A"], so 3 - 2 = level 1.
								site.set("treePath", generateTreePath("t_site", site.getStr("siteID")));
								site.set("TREELEVEL",
										site.getStr("treePath").split("/").length - 2);
								site.update();

								String strTID = site.getStr("siteID");
								String strOPTMode = "站点管理";
								String strOPTType = "增加";
								String strOPTInfo = "增加站点，站点名称为：" + site.getStr("sitename");
								
								//记录日志
								Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
							} else {
								objReturnValue.put("flag", false);
								objReturnValue.put("message", "站点添加失败！");
								strReturnValue = objReturnValue.toJSONString();
							}
						}
					}
					break;
				case "edit":
					String strEditKeyID = ""; // 要更新记录的KeyID
					strParentID = site.getStr("parentid");
					if(StrKit.isBlank(strParentID) || strParentID.compareTo("null") == 0){
						strParentID = "0";
						site.set("parentid", "0");
					}
					// Edits are keyed by SiteID: the stored KeyID is looked up so the duplicate
					// checks can skip this record and update() targets the existing row.
					strEditKeyID = Site.dao.getKeyIDBySiteID(site.getStr("siteID"));
					isSiteNameRepeat = Site.dao.checkSiteNameForEdit(site.getStr("sitename"), strEditKeyID);
					isSiteIDRepeat = Site.dao.checkSiteIDForEdit(site.getStr("siteID"), strEditKeyID);

					if (isSiteNameRepeat) {
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "站点名称重复，请重新输入！");
						strReturnValue = objReturnValue.toJSONString();
					} else {
						if (isSiteIDRepeat) {
							objReturnValue.put("flag", false);
							objReturnValue.put("message", "站点名称编号，请重新输入！");
							strReturnValue = objReturnValue.toJSONString();
						} else {
							site.set("KeyID", strEditKeyID);
							// Moving a site under itself or under one of its descendants is
							// refused here. Such a move would give generateTreePath a ParentID
							// cycle that it would recurse through without end.
							if (Site.dao.checkParentID(site.getStr("siteid"), strParentID)) {
								if (site.update()) {
									objReturnValue.put("flag", true);
									objReturnValue.put("message", "站点修改成功！");
									strReturnValue = objReturnValue.toJSONString();
									site.set("treePath", generateTreePath("t_site", site.getStr("siteID")));
									site.set("TREELEVEL", site.getStr("treePath").split("/").length-2);
									site.update();
									// 下级站点的路径和层级随之重新设置
									initAllSiteTreePath();

									String strTID = site.getStr("siteID");
									String strOPTMode = "站点管理";
									String strOPTType = "修改";
									String strOPTInfo = "修改站点，站点名称为：" + site.getStr("sitename");
									
									//记录日志
									Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
								} else {
									objReturnValue.put("flag", false);
									objReturnValue.put("message", "站点修改失败！");
									strReturnValue = objReturnValue.toJSONString();
								}
							} else {
								objReturnValue.put("flag", false);
								objReturnValue.put("message", "上级站点不合法，不能是本站点或者本站点的下级站点！");
								strReturnValue = objReturnValue.toJSONString();
							}
						}
					}
					break;
				case "del":
					// A site that still has child sites cannot be deleted, so the subtree must be
					// removed bottom-up.
					if(Site.dao.checkSiteIDChild(strDelSiteID)){
						objReturnValue.put("flag", false);
						objReturnValue.put("message", "该站点下面有子站，请先删除完子站以后再删除该站点！");
						strReturnValue = objReturnValue.toJSONString();
					}else{
						int iDelRecNum = Site.dao.delete(strDelSiteID);
						// Columns, articles and attachment files are removed only when the site
						// row itself was deleted. Each non-zero count is then appended to the
						// success message.
						if(iDelRecNum>0){
							int iDelColumnNum = Site.dao.deleteColumn(strDelSiteID);
							int iDelWebNum = Site.dao.deleteWeb(strDelSiteID);
							FileUtil fileUtil = new FileUtil();
							int iDelFileNum = fileUtil.deleteSiteInfoFile(strDelSiteID);
							objReturnValue.put("flag", true);
							String strMessage = "删除成功，共删除站点："+iDelRecNum+"个！";
							if(iDelColumnNum>0){
								strMessage = strMessage + "删除栏目："+iDelColumnNum +"个！";
							}
							if(iDelWebNum>0){
								strMessage = strMessage + "删除文章："+iDelWebNum +"篇！";
							}
							if(iDelFileNum>0){
								strMessage = strMessage + "删除附件："+iDelFileNum +"个!";
							}
							objReturnValue.put("message",strMessage );
							strReturnValue = objReturnValue.toJSONString();

							String strTID=strDelSiteID;
							String strOPTMode="站点管理";
							String strOPTType="删除";
							String strOPTInfo="删除站点，站点编号为：" + strDelSiteID;
							
							//记录日志
							Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
						}else{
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
	 * Grants the add, edit and delete buttons from the user's roles through t_user_role,
	 * t_role_perm and t_menu function entries. The result is a text fragment such as "add :
	 * true,edit : false,del : false," that always has all three keys and ends with a comma.
	 */
	public String getButtonFlag(User user){
		String strSQL ="select * from t_menu where SType='function' and keyid in (select permid from t_role_perm where roleid in(select roleid from t_user_role where UserKeyID=? ))";
		List<Record> list = Db.find(strSQL,user.getStr("KeyID"));
		String strButtonFlag = "";
		String strInsert = "add : false,";
		String strUpdate = "edit : false,";
		String strDelete = "del : false,";
		for(Record re:list){
		  String strMenuID = re.getStr("MenuID");
		  if(strMenuID.compareTo("web.site.insert") == 0){
			  strInsert = "add : true,"; 
		  }
		  if(strMenuID.compareTo("web.site.update")==0){
			  strUpdate="edit : true,";
		  }
		  if(strMenuID.compareTo("web.site.delete")==0){
			  strDelete ="del : true,";
		  }		  
		}
		strButtonFlag = strInsert + strUpdate +strDelete;
		return strButtonFlag;
	}
	
	/**
	 * Uses the same role-permission query, but reports only whether the site copy function is
	 * granted, as a JSON object that defaults to false.
	 */
	public JSONObject getSelfButtonFlag(User user){
		String strSQL ="select * from t_menu where SType='function' and keyid in (select permid from t_role_perm where roleid in(select roleid from t_user_role where UserKeyID=? ))";
		List<Record> list = Db.find(strSQL,user.getStr("KeyID"));
		JSONObject objReturnValue = new JSONObject();
		objReturnValue.put("copy", false);
		for(Record re:list){
		  String strMenuID = re.getStr("MenuID");
		  if(strMenuID.compareTo("web.site.copy") == 0){
			  objReturnValue.put("copy", true);
		  }		  		  
		}		
		return objReturnValue;
	}
	
	/**
	 * Joins storage spaces in SortID order as "KeyID:TName" pairs separated by semicolons. Each
	 * pair is prefixed with ";" and the first character is then removed, so two rows give
	 * "k1:A;k2:B". An empty table returns "" early.
	 */
	public String getSaveSpace(){
		StringBuffer sb = new StringBuffer();
		String strSQL = "select * from t_savespace  order by SortID asc ";
		List<Record> list = Db.find(strSQL);
		if(list.size()==0)
			return "";
		for(Record re : list){
			sb.append(";"+re.getStr("KeyID")+":"+re.getStr("TName"));
		}
		return sb.delete(0, 1).toString();
	}
	
	public String getWaterMark(){
		List<Watermark> list = Watermark.dao.find("select * from t_watermark  order by SortID asc");
		return MyUtil.getOption(list, "KeyID", "WatermarkName");
	}

	/**
	 * Builds the path by climbing ParentID links until a row whose parent is "0". Example: C under
	 * B under root A yields "/0/A/" + "B/" + "C/" = "/0/A/B/C/". A missing row contributes an
	 * empty string. The recursion costs one query per ancestor.
	 */
	public static String generateTreePath(String tableName, String idValue) {
		String treePath = "";
		String parentID = "";
		Record record = Db.findById(tableName, "SiteID", idValue);
		if (record != null) {
			parentID = record.getStr("ParentID");

			if (parentID.equals("0")) {
				treePath = "/" + parentID + "/" + idValue + "/";
			} else {
				treePath = generateTreePath(tableName, parentID) + idValue + "/";
			}
		}

		return treePath;
	}

	public String getAllSiteToJSON() {
		List<Site> dataList = Site.dao.getAllSiteToJSON();
		return JsonKit.toJson(dataList);
	}

	public Site getSiteBySiteID(String strSiteID) {
		return Site.dao.getSiteBySiteID(strSiteID);
	}

	public List<Site> getSiteListByUpperID(String strUpperID) {
		return Site.dao.getSiteListByUpperID(strUpperID);
	}

	public String getSiteListByUpperIDToJSON(String strUpperID) {
		List<Site> dataList = Site.dao.getSiteListByUpperIDToJSON(strUpperID);
		String strJson = JsonKit.toJson(dataList);
		return strJson;
	}

	public Site getDefaultSite() {
		return Site.dao.getDefaultSite();
	}

	public Site setDefaultSite(String strSiteID) {
		return Site.dao.setDefaultSite(strSiteID);
	}

	/**
	 * Copies a site by reusing the loaded model: it swaps in a new KeyID, SiteID and name and
	 * saves it as a new row. The copy keeps the original's ParentID, so it lands beside the
	 * original in the tree. Results use status "y"/"n" rather than the flag used by saveOrUpdate.
	 */
	public JSONObject copy(String strOldSiteID, String strNewSiteID, String strNewSiteName) {
		boolean result = false;
		Site site = Site.dao.findBySiteID(strOldSiteID);
		String strNewKeyID = MyUtil.getUUID();
		
		boolean isSiteNameRepeat = Site.dao.checkSiteName(strNewSiteName);
		boolean isSiteIDRepeat = Site.dao.checkSiteID(strNewSiteID);

		JSONObject json = new JSONObject();
		if (isSiteNameRepeat) {
			json.put("status", "n");
			json.put("message", "站点名称重复，请重新输入！");
		} else {
			if (isSiteIDRepeat) {
				json.put("status", "n");
				json.put("message", "站点编号重复，请重新输入！");
			}else{
				// The save result is not checked; only the later path update decides success.
				site.set("keyid", strNewKeyID).set("siteid", strNewSiteID).set("sitename", strNewSiteName).save();
				result = site.set("treePath", generateTreePath("t_site", strNewSiteID)).set("TREELEVEL",
						site.getStr("treePath").split("/").length - 2).update();
				
				if (result) {
					// Each column of the old site is re-saved as a new row with a fresh KeyID and
					// the new SiteID, leaving the originals in place.
					List<Column> columns = Column.dao.getColumnBySiteID(strOldSiteID);
					for (int i = 0; i < columns.size(); i++) {
						Column objColumn = columns.get(i);
						String strNewColumnKeyID = MyUtil.getUUID();
						objColumn.set("keyid",strNewColumnKeyID).set("siteid", strNewSiteID).save();
					}
					json.put("status", "y");
					json.put("message", "站点复制成功！");

				} else {
					json.put("status", "n");
					json.put("message", "站点复制失败！");
				}
			}
			
		}
		return json;
	}
	
	public String getSiteOption(){
		// Sorts by tree level and then by SortID, and passes treepath along with the id and name
		// to the tree option builder.
		List<Site> sites = Site.dao.find("select Siteid,Sitename,treepath from t_Site ORDER BY TreeLevel,SortID");
		return MyUtil.getTreeOption(sites, "siteid", "sitename");
	}
	
	public String getSiteHtmlOption(){
		List<Site> sites = Site.dao.find("select siteid,sitename,treepath from t_site ORDER BY TreeLevel,SortID");
		return MyUtil.getHtmlTreeOption(sites, "siteid", "sitename");
	}

	/**
	 * Recomputes each site independently from the stored ParentID values rather than from stored
	 * treePath values, so stale paths cannot spread and the loop order does not matter.
	 */
	public void initAllSiteTreePath(){
		List<Site> sites =getAllSite();

		for (int i = 0; i < sites.size(); i++) {
			Site site = sites.get(i);
			String treePath = generateTreePath("t_site",site.getStr("siteid") ); 
			site.set("treePath", treePath);
			site.set("TREELEVEL", site.getStr("treePath").split("/").length - 2);
			site.update();
		}
	}
}
