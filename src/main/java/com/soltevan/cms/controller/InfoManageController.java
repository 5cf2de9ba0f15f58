/*
 * Backs the article management grid for the current site: index fills the infomanage view with the
 * site, a column option string and the state boxes, getByPage pages rows of the controller's table
 * limited to that site, and saveOrUpdate2 applies grid add, edit and del and answers with JSON.
 * All three read the "currentSite" session attribute, and saveOrUpdate2 also reads "User" whenever
 * an operation is given.
 */
package com.soltevan.cms.controller;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.service.ColumnService;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息管理维护
 *
 */

@ControllerBind(controllerKey = "/myconsole/infoManage", viewPath = "/WEB-INF/view/cms")

public class InfoManageController extends BaseController<Web> {
	/**
	 * 首页
	 */
	public void index() {
		Site site = getSessionAttr("currentSite");
		setAttr("currentSite", site);
		String siteID = site.getStr("siteID");
		
		ColumnService columnService = new ColumnService();
		String columnids= columnService.getColumnOption(siteID);
		setAttr("columnids",columnids);
		
		// Each box is written value:label with semicolons between pairs; delete writes the dustbin
		// value into the tstate column.
		String tState="finished:成品箱;draft:草稿箱;waitrelease:待发箱;withdraw:撤稿箱;"
				+ "flow:流转箱;rejection:退稿箱;dustbin:垃圾箱";
				
		setAttr("tState", tState);
		
		render("infomanage.html");
		
	}
	
	public void getByPage()
	{
		Site site = getSessionAttr("currentSite");
		String _search = getPara("_search");
		String strWhere = "";
		String strOrderby = "";

		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		String sidx = getPara("sidx");
		// sort column and direction come from the request, so only plain column lists are accepted
		if (StrKit.notBlank(sidx) && sidx.matches("[\\w\\s,.]+"))
			strOrderby = " order by " + sidx + " " + ("desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc");
		else
			strOrderby = " order by TopID asc, SortID asc, releasetime desc ";
		Page<Record> list = Db.paginate(getParaToInt("page"), getParaToInt("rows"), "select *",
				"from " + getTableName() + " where 1=1 and siteid=?" + strWhere + strOrderby, site.getStr("siteid"));
		Map map = new HashMap();
		// Pages are rounded up: 25 rows at 10 per page give 2 + 1 = 3, while 20 rows give exactly
		// 2.
		int total = list.getTotalRow() / getParaToInt("rows") + (list.getTotalRow() % getParaToInt("rows") == 0 ? 0 : 1);
		// These four keys follow the jqGrid JSON reader defaults.
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", this.getParaToInt("page"));
		map.put("records", list.getTotalRow());

		renderJson(map);
	}
	
	/**
	 * State stays true unless an exception escapes, which sets it false with the exception
	 * message; a blank oper does nothing and replies only with state and msg. The map is rendered
	 * and also returned.
	 */
	@Override
	public Map<String, Object> saveOrUpdate2()
	{
		Site site = getSessionAttr("currentSite");
		
		String msg = "操作成功";
		Boolean state=true;
		Map<String, Object> map = new HashMap<String, Object>();
		
		try {
			String oper = getPara("oper");
			String keyid = MyUtil.getUUID();
			if (StrKit.notBlank(oper)) {

				User user = getSessionAttr("User");
				
				Web model = getModel(Web.class, true);
				
				WebInfoService webInfoService=new WebInfoService();
				
				switch (oper) {
					case "add":
						// New rows get the generated key, the site and both audit stamps, and the
						// service receives an empty body string.
						model.set("keyid",keyid);
						model.set("siteid",site.getStr("siteid"));						 
						model.set("InsertTime", MyUtil.getDateTime());
						model.set("InsertUserid", user.getStr("keyid"));
						model.set("UpdateTime", MyUtil.getDateTime());
						model.set("UpdateUserid", user.getStr("keyid"));
	
						webInfoService.add(model, "", user,true);
	
						state=true;
						 
						break;
					case "edit":
						model.set("UpdateTime", MyUtil.getDateTime());
						model.set("UpdateUserid", user.getStr("keyid"));
						
						// With a key the row is updated and its body, found through contentid,
						// goes to the service; without one the posted fields are saved under the
						// generated key, with no site or insert stamps.
						if (StrKit.notBlank(model.getStr("keyid"))) {
	
							keyid = model.getStr("keyid");
							
							state=model.update();
							
							String strContent=WebContent.dao.findById(model.getStr("contentid")).getStr("webContent");
							
							webInfoService.update(model,strContent,user,true);
	
						}
						else
						{
							model.set("keyid",keyid);
	
							state= model.save();
						}
						break;
					case "del":
	
						// Keys come comma separated, and a missing parameter gives one empty key.
						// Each key is moved to the dustbin, reloaded and passed to the service,
						// and state is true when the summed update count is positive.
						String[] keyids = getPara("keyid","").split(",");
						
						int n=0;
						
						for (int i = 0; i < keyids.length; i++) 
						{
							n+=Db.update("update t_web set tstate='dustbin' where keyid=?",keyids[i]);
							// 放入垃圾箱的文章取自其 keyid，表单只传 keyid
							Web web = Web.dao.findById(keyids[i]);
							String strContent=WebContent.dao.findById(web.getStr("contentid")).getStr("webContent");
							
							webInfoService.update(web,strContent,user,true);
						}
						state=(n>0);
						keyid = getPara("keyid");						
						 
						break;
				}
				
				map.put("keyid", keyid);
				map.put("oper", oper);
			} 
		} catch (Exception e) {
			msg ="操作失败:"+e.getMessage() ;
			state=false;
		}
		map.put("state", state);
		map.put("msg", msg);
		
		renderJson(map);
	
		return map;
	}

}
