/*
 * Data access for the t_site hierarchy, where ParentID holds the parent's SiteID and each site
 * carries a TreePath, a default flag and an optional watermark. getByTree first gathers the sites
 * a user may see, then returns one tree level limited to that set. Other methods check SiteName
 * and SiteID for duplicates, with the edit variants excluding the row's own KeyID. The rest guard
 * against cyclic parents, switch the single default site, and delete a site. Columns and web rows
 * are removed only through deleteColumn and deleteWeb, which callers must call separately.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.List;

@TableBind(tableName = "t_site", pkName = "keyid")
public class Site extends BaseModel<Site> {
	private static final long serialVersionUID = -3379597957261358509L;
	public static final Site dao = new Site();

	/**
	 * 获取指定父节点下面的树
	 * 
	 * @param strParentID
	 * @param strUserKeyID
	 * @param strUserID
	 * @return
	 */
	public List<Record> getByTree(String strParentID,String strUserKeyID,String strUserID) {
		// 站点权限的授予：只取用户被授权或自己创建的站点
		List<Record> permSites = Db.find("select SiteID from t_site where SiteID in (select permid from t_role_perm where PermType='site' and  roleid in (select roleid from t_user_role where userkeyid = ? )) or  InsertUserid=?",strUserKeyID,strUserID);
		// Builds one ? per permitted SiteID, plus the matching parameter list. For three sites the
		// text becomes "?,?,?," and is trimmed to "?,?,?" below.
		String strSiteIDS = "";
		List<Object> paras = new ArrayList<Object>();
		for (int i = 0; i < permSites.size(); i++) {
			String strPermID = permSites.get(i).getStr("SiteID"); // 获取用户已经具有的权限站点
			strSiteIDS += "?,";
			paras.add(strPermID);
		}
		// With no permitted sites an empty list is returned at once, since an empty in () list
		// would not be valid SQL.
		if (strSiteIDS.length() > 1) {
			strSiteIDS = strSiteIDS.substring(0, strSiteIDS.length() - 1);
		} else {
			return new ArrayList<Record>(); // 没有权限站点
		}
		// Parameters must follow placeholder order in the query: first the site list for the
		// child-count subquery, then the parent id, then the list again. For sites a, b, c and
		// parent p that gives [a,b,c,p,a,b,c].
		List<Object> args = new ArrayList<Object>(paras);
		args.add(strParentID);
		args.addAll(paras);
		// isleaf is 'true' only when the site has no children among the permitted sites, so
		// children the user cannot see do not make a node expandable.
		List<Record> list=Db.find("SELECT s.*, case (SELECT  count(*)  FROM t_site WHERE PARENTID=s.SiteID and SiteID in ("+strSiteIDS+") ) when 0 then 'true' else 'false' END as isleaf FROM t_site s where s.parentid=?  and s.SiteID in ("+strSiteIDS+")   ORDER BY s.sortID asc", args.toArray());
		return list;
	}
	
	/**
	 * 判断站点名称是否重复
	 * @param strSiteName
	 * @return
	 */
	public boolean checkSiteName(String strSiteName)
	{
		boolean bReturnValue=false;
		Site col=dao.findFirst("SELECT KeyID from t_site WHERE SiteName = ?",strSiteName);
		if(col!=null)
		{
			bReturnValue=true;
		}
		return bReturnValue;
	}
	
		
	/**
	 * 更新站点名称是否重复，排除自身
	 * @param strSiteName
	 * @param strKeyID
	 * @return
	 */
	public boolean checkSiteNameForEdit(String strSiteName,String strKeyID)
	{
		boolean bReturnValue=false;
		// KeyID != excludes the site being edited, so saving a site under its unchanged name is
		// not treated as a duplicate.
		Site col=dao.findFirst("SELECT KeyID from t_site WHERE SiteName = ? and KeyID !=?",strSiteName,strKeyID);
		if(col!=null)
		{
			bReturnValue=true;
		}
		return bReturnValue;
	}
	
	/**
	 * 站点编号是否重复
	 * @param strSiteID
	 * @return
	 */
	public boolean checkSiteID(String strSiteID) {		
		Site col=dao.findFirst("SELECT KeyID from t_site WHERE SiteID = ?",strSiteID);		
		return col!=null;						
	}	
	
	/**
	 * 编辑站点编号重复
	 * @param strSiteID
	 * @param strKeyID
	 * @return
	 */
	public boolean checkSiteIDForEdit(String strSiteID,String strKeyID) {			
		Site col=dao.findFirst("SELECT KeyID from t_site WHERE SiteID = ? and KeyID !=?",strSiteID,strKeyID);		
		return col!=null;						
	}    

	/**
	 * 根据站点编号获取KeyID
	 * @param strSiteID
	 * @return
	 */
	public String getKeyIDBySiteID(String strSiteID) {		
		String strValue=Db.queryStr("SELECT KeyID from t_site WHERE SiteID = ? ",strSiteID);		
		return strValue;
	}
	
	/**
	 * 取得所有的站点
	 * @return
	 */
	public List<Site> getAllSite(){
		return find("select * from t_site where 1=1 order by parentid,sortID");
	}
	
	public Site findBySiteID(String siteID)
	{
		return findFirst("select * from t_site where siteid=?",siteID);
	}
	
	
	/**
	 * 取得所有的站点,json格式
	 * @return
	 */
	public List<Site> getAllSiteToJSON(){
		// siteName is aliased to name, and only KeyID, name and parentid are selected.
		return find("select KeyID ,siteName name,parentid from t_site order by parentid,sortID");
	}
	
	/**
	 * 根据父站点的主键ID获取站点
	 * @param upperID
	 * @return
	 */
	public List<Site> getSiteListByUpperID(String upperID){
		return find("select * from t_site where parentid=? order by sortID",upperID);
	}
	
	/**
	 * 根据父站点的主键ID获取子站点,用于显示在zTree控件
	 * @param upperID
	 * @return
	 */
	public List<Site> getSiteListByUpperIDToJSON(String upperID){
		// Every row is marked isParent 'true' whether or not it has children, and siteName is
		// aliased to name.
		return find("select KeyID,siteName as name,parentid,'true' as isParent from t_site where parentid=? order by parentid,sortID",upperID);
	}
	
	/**
	 * 根据站点编号取得该站点的所有信息
	 * 
	 * @param strSiteID
	 * @return
	 */
	public Site getSiteBySiteID(String strSiteID)
	{
		return findFirst("select * from t_site where SiteID =?",strSiteID);
	}
	
	/**
	 * 取得默认站点
	 * @return
	 */
	public Site getDefaultSite()
	{
		return findFirst("select * from t_site where defaultSite ='true'");
	}
	
	/**
	 * 设置默认站点
	 * @param strSiteID
	 * @return
	 */
	public Site setDefaultSite(String strSiteID)
	{
		// All defaults are cleared first so only the chosen site ends up flagged. findById looks
		// up by the keyid primary key, so the argument must be a KeyID value.
		Db.update("update t_site set defaultSite='false'  where defaultSite ='true'");
		Site site=findById(strSiteID).set("defaultSite", "true");
		site.update();
		return site;
	}
	
	/**
	 * 根据站点编号删除站点
	 * @param strDelSiteID
	 * @return
	 */
	public int delete(String strDelSiteID)
	{		
		// Removes only t_site rows with this SiteID. Child sites, t_column and t_web rows stay
		// unless the caller also runs deleteColumn and deleteWeb.
		int  iReturnValue=Db.update("delete from  t_site where SiteID=?",strDelSiteID);
		return iReturnValue;
	}
	
	/**
	 * 根据站点编号来删除栏目
	 * @param strDelSiteID
	 * @return
	 */
	public int deleteColumn(String strDelSiteID){
		int iReturnValue = Db.update("delete from  t_column where SiteID=?", strDelSiteID);
		return iReturnValue;
	}
	
	/**
	 * 根据站点编号来删除网站
	 * @param strDelSiteID
	 * @return
	 */
	public int deleteWeb(String strDelSiteID){
		int iReturnValue = Db.update("delete from  t_web where SiteID=?", strDelSiteID);
		return iReturnValue;
	}
	
	/**
	 * 根据站点编号判断下面是否有子站点
	 * @param strSiteID
	 * @return
	 */
	public boolean checkSiteIDChild(String strSiteID) {		
		// ParentID stores the parent's SiteID, so this is true when any site names strSiteID as
		// its parent.
		Site col=dao.findFirst("SELECT KeyID from t_site WHERE ParentID = ?",strSiteID);
		return col!=null;						
	}
	
	/**
	 * 排除循环父站点,只能输入不在自己下面的站点
	 * 
	 * @param strSiteID
	 * @param strParentID
	 * @return
	 */
	public boolean checkParentID(String strSiteID, String strParentID) {
		boolean bValue = true;

		// Returns false when the parent is the site itself, or when the parent's TreePath contains
		// the site's TreePath. For example, site path '01,02' and parent path '01,02,07' fail. A
		// parent with a null or empty TreePath passes.
		if ((strSiteID.compareTo(strParentID) == 0)) {
			bValue = false;
		} else {
			String strTreePath = Db.queryStr(
					"SELECT TreePath from t_site WHERE SiteID = ? ",
					strSiteID);
			String strParentTreePath = Db.queryStr(
					"SELECT TreePath from t_site WHERE SiteID = ? ",
					strParentID);
			
			if ((strParentTreePath != null)
					&& (strParentTreePath.compareTo("") != 0)) {
				if ((strParentTreePath.indexOf(strTreePath) != -1)) {
					bValue = false;
				}
			}
		}
		return bValue;
	}
	
	
	
	/**
	 * Joins the site's watermark through WATERMARKID. It returns WatermarkText for type "text" or
	 * WatermarkPic for "pic"; any other type, or no matching row, yields an empty string.
	 */
	public   String  getSiteWatermark(String siteID,String watermarkType) {
		String watermark = "";
		Watermark w =  Watermark.dao.findFirst("select * from t_watermark inner join t_site ON t_site.WATERMARKID=t_watermark.KEYID where siteid=? AND WATERMARKTYPE=?", siteID,watermarkType);
		if(w != null && watermarkType.equals("text")){
			watermark = w.getStr("WatermarkText");
		}else if(w != null && watermarkType.equals("pic")){
			watermark = w.getStr("WatermarkPic");
		}
		return watermark;
	}
	
}
