/*
 * Admin controller for the dic_hot keyword dictionary, mounted at /myconsole/dic_hot behind the
 * web.lexical.list permission. The grid endpoint pages rows with optional filter and sort
 * parameters. Two save endpoints handle add, edit and delete, chosen by the oper parameter: one
 * answers with plain text and one with JSON. Two @Clear endpoints let other pages record a
 * searched keyword and fetch a site's active keywords, and set pins a keyword through
 * DIC_hotService.
 */
package com.soltevan.cms.hot;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.aop.Clear;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.json.JSONObject;

/**
 * 热门关键字(dic_hot) 字典Controller
 * 
 *
 */
@RequiresPermissions("web.lexical.list")
@ControllerBind(controllerKey = "/myconsole/dic_hot",viewPath="/WEB-INF/view")
public class DIC_hotController extends BaseController<DIC_hot> {
	/**
	 * The service holds no fields, so one instance per controller is enough.
	 */
	DIC_hotService dic_hotService = new DIC_hotService();
	/**
	 * 显示热门关键字管理页面
	 */
	@RequiresPermissions("web.lexical.list")
	public void index() {
		render("dic/dic_hot.html");
	}
	
	/**
     * 分页查询字典
     * 
     */
    public void getByPage(){
        String _search = getPara("_search");
        String strWhere ="";
        String strOrderby="";
        // Filters are turned into SQL only when the grid sends _search=true; the fragment produced
        // by JQGridUtil is appended directly after where 1=1.
        if(StrKit.notBlank(_search)&&_search.equals("true")){
        	String strSqlWhere = JQGridUtil.json2sql(getPara("filters"));  
        	strWhere=strWhere+strSqlWhere;
        }
        String sidx = getPara("sidx");
        //排序字段只允许字母、数字和下划线，防止SQL注入
        if(StrKit.notBlank( sidx ) && sidx.matches("\\w+")){
        	// Any sord other than desc (ignoring case) falls back to asc, so only these two
        	// keywords reach the SQL.
        	String sord = "desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc";
        	strOrderby =" order by "+sidx+" "+sord;
        }else{
        	// The default order puts pinned keywords (smaller TopID) first, then the most-searched
        	// ones.
        	strOrderby =" order by  TopID asc ,SearchNum desc";
        }
        Page<Record> list=Db.paginate(getParaToInt("page"), getParaToInt("rows"), "select *", "from " +getTableName()+ " where 1=1 "+strWhere+ strOrderby);
        Map map=new HashMap();
        // Ceiling division for the page count: 45 records at 20 rows per page gives 2 full pages
        // plus 1 for the remainder, so 3.
        int total=(list.getTotalRow()/getParaToInt("rows")+((list.getTotalRow()%getParaToInt("rows")==0)?0:1));
        map.put("rows", list.getList());
        map.put("total", total);
        map.put("page", getParaToInt("page"));
        map.put("records", list.getTotalRow());
        renderJson(map);
     }
 
    /**
     * 增加、修改、删除热门关键字
     * 
     */
	@Override
    public String saveOrUpdate() throws Exception{
        // Renders the save or update result as the text true or false and returns the keyid it
        // touched. That is a fresh UUID on add, the submitted keyid on edit (or a fresh one when
        // it is blank, which inserts instead), and the raw comma-separated keyid parameter on
        // delete. With a blank oper nothing is rendered and the unused UUID is returned.
        String oper =getPara("oper");
        String keyid=MyUtil.getUUID();
        int iTopID=99999;//默认不置顶，TopID越小越靠前
        Site site = getSessionAttr("currentSite");
        if(StrKit.notBlank(oper)){
      	  User user=getSessionAttr("User");
            Model model=getModel(getClazz(), true);
            switch (oper) {
            case "add":
            		model.set("keyid", keyid);
                    model.set("UpdateTime", MyUtil.getDateTime());
                    model.set("UpdateUserid",user.getStr("keyid"));
                    model.set("RecordTime", MyUtil.getDateTime());
                    model.set("TopID", iTopID);
                    model.set("SiteID", site.get("siteid"));
                    renderText(model.save()+"");
                    break;
            case "edit":
	            model.set("UpdateTime", MyUtil.getDateTime()); //更新时间
	            model.set("UpdateUserid",user.getStr("keyid")); //更新人
        		if(StrKit.notBlank(model.getStr("keyid"))){
        			keyid=model.getStr("keyid");
        			renderText(model.update()+"");
        		}else{
        			model.set("keyid", keyid);
        			renderText(model.save()+"");
        		}
        		break;
            case "del":
            	// Each comma-separated id is deleted in its own statement; an empty keyid
            	// parameter still runs one delete, with an empty id.
            	String[] keyids=getPara("keyid","").split(",");
            	for (int i = 0; i < keyids.length; i++) {
            		Db.update("delete from "+getTableName()+" where keyid=?",keyids[i]);
				}
            	renderText("");
            	keyid=getPara("keyid");
                break;
            default:
				break;
            }
        }
        return keyid;
    }
    
    /**
     * Same add, edit and delete handling as saveOrUpdate, except that add also records UserID. The
     * outcome is rendered as JSON: state and msg always, plus keyid and oper when oper is not
     * blank. Any exception is caught and reported as state false with its message instead of being
     * thrown.
     */
    @Override
	public Map<String, Object> saveOrUpdate2() {
		 // 执行响应信息
	    String msg = "操作成功";
	    Boolean state = true;
	    Map<String, Object> map = new HashMap<>();
	    try {
	        String oper = getPara("oper");
	        String keyid=MyUtil.getUUID();
	        int iTopID=99999;//默认不置顶，TopID越小越靠前
	        Site site = getSessionAttr("currentSite");
	        if (StrKit.notBlank(oper)){
	      	User user=getSessionAttr("User");
	            Model model=getModel(getClazz(), true);
	            switch (oper) {
	            case "add":
		            	model.set("keyid", keyid);
		            	model.set("RecordTime", MyUtil.getDateTime());
		            	model.set("UserID", user.getStr("keyid"));
		                  model.set("UpdateTime", MyUtil.getDateTime());
		                  model.set("UpdateUserid",user.getStr("keyid"));
		                  model.set("SiteID", site.get("siteid"));
		                  model.set("TopID", iTopID);
		                  state = model.save();
		                  break;
	            case "edit":
		            model.set("UpdateTime", MyUtil.getDateTime()); //更新时间
		            model.set("UpdateUserid",user.getStr("keyid")); //更新人
	    			if(StrKit.notBlank(model.getStr("keyid"))){
	    				keyid=model.getStr("keyid");
	    				state = model.update();
	    			}else{
	    				model.set("keyid", keyid);
	    				state=model.save();
	    			}
	    			break;
	            case "del":
	            	int n = 0;
	            	for (String id : getPara("keyid","").split(",")) {
	            		n += Db.update("delete from "+getTableName()+" where keyid=?",id);
	            	}
	            	// Delete counts as successful when at least one row was removed across all the
	            	// ids.
	            	state = (n>0);
	            	keyid=getPara("keyid");
	                break;
	            default:
					break;
	            }
	            map.put("keyid", keyid);
	            map.put("oper", oper);
	        }
	    } catch (Exception e) {
	        msg = "操作失败:" + e.getMessage();
	        state = false;
	    }
	    map.put("state", state);
	    map.put("msg", msg);
	    this.renderJson(map);
	    return map;
	}
  /**
   * 插入关键字
   * <p>Title: saveOrUpdateHotWord</p>
   */
	@Clear
	public void saveOrUpdateHotWord(){
		// @Clear removes the inherited interceptors for this action. The hot word is URL-decoded
		// once more on top of the framework's parameter handling, so callers may send it encoded.
		String hotWord=getPara("hotWord");
		try {
			hotWord=URLDecoder.decode(hotWord, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String siteID=getPara("siteID");
		// Creates the keyword in the given site if it is absent, otherwise increments its search
		// count; the response is empty text.
		dic_hotService.saveOrUpdateHotWord(hotWord, siteID);
		renderText("");
	}
    
    /**
     * 根据网站id来获取关键词
     * <p>Title: getHotWord</p>
     */
	@Clear
	public String getHotWord(){
		// Also under @Clear. Builds an object holding the callback parameter and Tname, the site's
		// active (tstate='true') keyword names ordered pinned-first and then by search count, and
		// renders it as JSON text.
		String strSiteID=getPara("siteid");
		try {
			strSiteID = URLDecoder.decode(strSiteID, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String callback=getPara("callback");
		String json="{}";  
        JSONObject jsonObj = new JSONObject(json);
        jsonObj.put("callback", callback);
        List<?> list= Db.query("select tname from  dic_hot  where tstate='true' and siteid=? order by  TopID asc ,SearchNum desc",strSiteID);
        jsonObj.put("Tname", list);
        renderJson(jsonObj.toString());
     	return  jsonObj.toString();  
	}
	/**
    * 设置关键字置顶
    * <p>Title: set</p>
    */
	public void set()throws Exception{
		// Pins the named keyword in the session's current site by giving it a TopID below the
		// site's current minimum.
		String hotWord=getPara("hotWord");
		Site site =  getSessionAttr("currentSite");
		String strSiteid=site.get("siteid").toString();
		DIC_hot dicHot=DIC_hot.getAllDataByName(hotWord, strSiteid);
		
		dic_hotService.setSortID(strSiteid, dicHot);
		renderText("置顶成功");
	}
}
