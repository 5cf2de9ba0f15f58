/*
 * Back-office endpoints for the skins and CSS files of a template group. Two jqGrid paging queries
 * list rows of type "skin" or "css", and saveOrUpdate handles the grid's add, edit and del
 * operations. set copies a chosen skin file over the site's published style.css, while edit and
 * save read and write a file's text for an in-page editor. The file actions build paths from the
 * template group id and use isInsideDir to check that the canonical path stays within the expected
 * directory. edit escapes HTML and save unescapes it, so the two work as a pair.
 */
package com.soltevan.cms.template;

import com.soltevan.cms.store.StoreDisk;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.SpringContextUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 皮肤
 */
@RequiresPermissions(value = {"web.skin.list" })
@ControllerBind(controllerKey = "/myconsole/skin", viewPath = "/WEB-INF/view")
public class SkinController extends BaseController<Skin> {
    private static Logger logger = LoggerFactory.getLogger(SkinController.class);
    
	public SkinController() {
	}

	public void index() {
		// 挑转到视图
		render("skin.html");
	}
	
	public void getByPage() {
		String templateGroupKeyID = this.getPara("templateGroupKeyID");
	   	Site site = this.getSessionAttr("currentSite");

	   	// The grid sends "1" to mean the current site's own template group, which is taken from
	   	// the session.
	   	if(templateGroupKeyID.equals("1"))
	   		templateGroupKeyID = site.getStr("templategroupkeyid");

		// 获取查询条件
		String _search = this.getPara("_search");
		String strWhere = "";
		String strOrderby = "";

		// 查询条件
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere= JQGridUtil.json2sql(this.getPara("filters"));
		}

		// 排序字段只允许字母数字，方向只允许asc/desc
		String sidx = this.getPara("sidx");
		// \w+ admits only letters, digits and underscore, so the sort column is a single
		// identifier-like token. Any sord other than "desc" sorts ascending.
		if (StrKit.notBlank(sidx) && sidx.matches("\\w+")) {
			strOrderby= " order by " + sidx + ("desc".equalsIgnoreCase(this.getPara("sord")) ? " desc" : " asc");
		}

		// 获取分页
		Page<Record> list = Db.paginate(this.getParaToInt("page"),
			this.getParaToInt("rows"), "select *", "from "
					+ this.getTableName() + " where 1=1 and type='skin' and templateGroupKeyID=? " + strWhere
					+ strOrderby, templateGroupKeyID);

		Map map = new HashMap();
		
		// The page count is the ceiling of records over page size: 25 records at 10 rows give 2 +
		// 1 = 3, and 20 records give 2 + 0 = 2. A rows value of zero throws ArithmeticException.
		int total = list.getTotalRow()/this.getParaToInt("rows") + (list.getTotalRow()%this.getParaToInt("rows")==0?0:1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", this.getParaToInt("page"));
		map.put("records", list.getTotalRow());
		this.renderJson(map);
	}
	
	// Same as getByPage but for rows of type "css", and templateGroupKeyID is used as given, with
	// no "1" substitution.
	public void getByPageCss() {
		String templateGroupKeyID = this.getPara("templateGroupKeyID");

		// 获取查询条件
		String _search = this.getPara("_search");
		String strWhere = "";
		String strOrderby = "";

		// 查询条件
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere= JQGridUtil.json2sql(this.getPara("filters"));
		}

		// 排序字段只允许字母数字，方向只允许asc/desc
		String sidx = this.getPara("sidx");
		if (StrKit.notBlank(sidx) && sidx.matches("\\w+")) {
			strOrderby= " order by " + sidx + ("desc".equalsIgnoreCase(this.getPara("sord")) ? " desc" : " asc");
		}

		// 获取分页
		Page<Record> list = Db.paginate(this.getParaToInt("page"),
			this.getParaToInt("rows"), "select *", "from "
					+ this.getTableName() + " where 1=1 and type='css' and templateGroupKeyID=? " + strWhere
					+ strOrderby, templateGroupKeyID);

		Map map = new HashMap();
		
		int total = list.getTotalRow()/this.getParaToInt("rows") + (list.getTotalRow()%this.getParaToInt("rows")==0?0:1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", this.getParaToInt("page"));
		map.put("records", list.getTotalRow());
		this.renderJson(map);
	}
	
	@Override
	public String saveOrUpdate() throws Exception {
		String oper = this.getPara("oper");
		String keyid = MyUtil.getUUID();
		if (StrKit.notBlank(oper)) {
			User user = this.getSessionAttr("User");
			Model model = this.getModel(this.getClazz(), true);
			// An edit arriving with a null keyid is treated as an add, which gives the row a fresh
			// UUID and the insert audit fields.
			if (model.getStr("keyid")==null && oper.compareTo("edit")==0)
				oper = "add";

			switch (oper) {
			case "add":
				model.set("keyid", keyid);
				model.set("InsertTime", MyUtil.getDateTime());
				model.set("InsertUserid", user.getStr("keyid"));
				model.set("UpdateTime", MyUtil.getDateTime());
				model.set("UpdateUserid", user.getStr("keyid"));
				renderText(model.save() + "");
				break;
			case "edit":
				model.set("UpdateTime", MyUtil.getDateTime());
				model.set("UpdateUserid", user.getStr("keyid"));
				if (StrKit.notBlank(model.getStr("keyid"))) {
					keyid = model.getStr("keyid");
					renderText(model.update() + "");
				} else {
					model.set("keyid", keyid);
					renderText(model.save() + "");
				}
				break;
			case "del":
				String[] keyids = this.getPara("keyid", "").split(",");
				for (int i = 0; i < keyids.length; i++) {
					Db.update("delete from " + this.getTableName()
							+ " where keyid=?", keyids[i]);
				}
				renderText("");
				keyid = this.getPara("keyid");
				break;
			}
		}
		// Returns the new UUID for add, the existing key for edit, the raw comma-separated list
		// for del, and an unused fresh UUID when oper is blank or unknown.
		return keyid;
	}

	public void set() {
		 StoreDisk storeDisk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
        String strReturn = "使用成功";
        String skinID = this.getPara("skinID");
        
        Site site = this.getSessionAttr("currentSite");
        
        // 读取模板编组里的皮肤，复制到目标目录当中去
        String skinDir = MyUtil.getWorkPath() + "WEB-INF/templates/"+ site.getStr("templategroupkeyid")+"/css/skin/";
        String srcDir = skinDir + skinID;
        String destDir = storeDisk.getDiskPath() + "/"+ site.getStr("siteid") + "/templateresource/" + site.getStr("templategroupkeyid") + "/css/style.css";
        
        try{
        	// The canonical-path check rejects a skinID that resolves outside the skin directory,
        	// such as one containing "../". The exception message becomes the response text.
        	if (!isInsideDir(new File(skinDir), new File(srcDir))) {
        		throw new IOException("skin file not found: " + skinID);
        	}
        	// 建立读取文件
        	BufferedReader in=new BufferedReader(new FileReader(srcDir));
        	BufferedWriter out = new BufferedWriter(new FileWriter(destDir));
        	
        	String s = in.readLine();
        	// 逐行读取，写到目标文件里去
        	while(s !=null){
        		// A line that is exactly "replac" is written as "replace" with a CRLF ending.
        		// Other lines are copied with the platform line separator.
        		if(s.equals("replac"))
        			out.write("replace\r\n");
        		else{
        			out.write(s);
        			out.newLine();
        		}
        		
        		s = in.readLine();
        	}
        	
        	out.close(); // 关闭文件
        	in.close();
        	
         }catch(IOException e){
        	strReturn = e.getMessage();
       }
 
        this.renderText(strReturn);
	}

	private static boolean isInsideDir(File base, File file) throws IOException {
		// Appending the separator stops a sibling directory with a shared prefix from matching:
		// base /t/css gives "/t/css/", which "/t/css2/a" does not start with. The base directory
		// itself also fails the test.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 读取皮肤文件内容，用于编辑
	 */
   public void edit() {
	   String skinID = this.getPara("skinID");
	   String type = this.getPara("type"); 
	   
	   Skin skin = Skin.dao.findById(skinID);
	   
	   // 读取文件，并且显示
       String filePath = MyUtil.getWebinfPath() + "templates/"+ skin.getStr("templategroupkeyid") + "/css/" + skin.getStr("filename");
       // A type of "skin" reads from the css/skin subfolder; any other value reads directly from
       // css.
       if (type.equals("skin"))
           filePath = MyUtil.getWebinfPath() + "templates/"+ skin.getStr("templategroupkeyid") + "/css/skin/" + skin.getStr("filename");

       File file = new File(filePath);
       File cssDir = new File(MyUtil.getWebinfPath() + "templates/"+ skin.getStr("templategroupkeyid") + "/css/");
       String fileContent = "";
       if (file.exists()) {
           try {
           	// Both checks are needed, because the group id could move cssDir outside templates and
           	// the filename could move the file outside cssDir.
           	if (!isInsideDir(new File(MyUtil.getWebinfPath() + "templates/"), cssDir) || !isInsideDir(cssDir, file)) {
           		throw new IOException("skin file not found: " + skinID);
           	}
           	fileContent = FileUtils.readFileToString(file, "utf-8"); // 读取文件
               // The text is escaped so it shows literally in the editor; save reverses this with
               // unescapeHtml.
               fileContent = StringEscapeUtils.escapeHtml(fileContent); // 转义HTML
               
           } catch (IOException e) {
               e.printStackTrace();

           }
       }
       
       
       // An empty string is returned when the file is missing or a check fails, and the exception
       // is only printed to stderr.
       this.renderText(fileContent);
   }
   
   /**
    * 编辑框里编辑，保存
    */
   public void save() {
	   String skinID = this.getPara("skinID");
	   String type = this.getPara("type"); 
	   
	   Skin skin = Skin.dao.findById(skinID);
	   
	   // 获取编辑内容，写回文件
	   String tempContent= this.getPara("tempContent");
       String filePath = MyUtil.getWebinfPath() + "templates/"+ skin.getStr("templategroupkeyid") + "/css/" + skin.getStr("filename");
       if (type.equals("skin"))
           filePath = MyUtil.getWebinfPath() + "templates/"+ skin.getStr("templategroupkeyid") + "/css/skin/" + skin.getStr("filename");

       File file = new File(filePath);
       File cssDir = new File(MyUtil.getWebinfPath() + "templates/"+ skin.getStr("templategroupkeyid") + "/css/");
       String msg = "保存成功";
       try {
           if (!isInsideDir(new File(MyUtil.getWebinfPath() + "templates/"), cssDir) || !isInsideDir(cssDir, file)) {
               throw new IOException("skin file not found: " + skinID);
           }
           Writer writer = new StringWriter();
           // The text is unescaped because edit sent it HTML-escaped; writing it raw would store
           // entities such as &lt; in the CSS.
           StringEscapeUtils.unescapeHtml(writer, tempContent);
           tempContent = writer.toString();
           
           // Unlike edit, this runs even when the file does not exist; FileUtils.write creates it
           // along with any missing parent directories.
           FileUtils.write(file, tempContent, "utf-8");
       } catch (IOException e) {
           msg = e.getMessage();
       }
       
       this.renderText(msg);
   }
	
}
