/*
 * Serves the console's template screen: a jqGrid listing of the template rows in one group,
 * reading and writing a template file's text under WEB-INF/templates/<group>/, and taking a zip
 * upload that is unpacked into that folder and mirrored into the t_template and t_skin tables.
 * Each file action builds the path from a group key and a file name. It then uses isWithin to
 * confirm that the group folder lies under the templates root and the file lies under the group
 * folder before touching the disk. edit and save work as a pair: edit sends the file HTML-escaped,
 * and save unescapes the posted text before writing it back.
 */
package com.soltevan.cms.template;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.ZipUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/myconsole/template", viewPath = "/WEB-INF/view")
public class TemplateController extends BaseController<Template> {
	
	 private static Logger logger = LoggerFactory.getLogger(TemplateController.class);
	 
	TemplateService templateService = new TemplateService();
	
	public void index() {
		render("template.html");
	}
	
	/**
	 * Answers jqGrid's paging request for one group. The where clause always filters on
	 * templateGroupKeyID. When _search is "true", the filters JSON is turned into extra SQL by
	 * JQGridUtil.json2sql. Sorting is added only for a sidx made of letters, digits, underscores
	 * and dots, and sord becomes asc unless it is desc.
	 */
	public void getByPage() {
		String templateGroupKeyID = getPara("templateGroupKeyID");
		String _search = getPara("_search");
		String strWhere = "";
		String strOrderby = "";
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		String sidx = getPara("sidx");
		// only plain column names and asc/desc are allowed in the order clause
		if (StrKit.notBlank(sidx) && sidx.matches("[A-Za-z0-9_.]+")){
			String sord = "desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc";
			strOrderby = " order by "+sidx+" "+sord;
		}
		Page<Record> list = Db.paginate(getParaToInt("page"), getParaToInt("rows"), "select *", "from "+ getTableName() + " where 1=1 and templateGroupKeyID=? "+strWhere+strOrderby, templateGroupKeyID);
		Map<String,Object> map = new HashMap<String,Object>();
		// Total pages is a ceiling division. With 45 matching rows and rows=20, this is 45/20=2
		// plus 1 for the remainder of 5, giving 3. With 40 rows it is exactly 2.
		int total = (list.getTotalRow()/getParaToInt("rows")) + ((list.getTotalRow()%getParaToInt("rows")) == 0?0:1);
        // rows, total, page and records are the key names jqGrid's default JSON reader looks for.
        map.put("rows", list.getList());
        map.put("total", total);
        map.put("page", getParaToInt("page"));
        map.put("records", list.getTotalRow());
		renderJson(map);
	}
	
	/**
	 * The site comes from the ID parameter, or from the KeyID of the currentSite session attribute
	 * when the parameter is blank. The list is limited to the requested type, and KeyID and
	 * templateName are passed to MyUtil.getOption to build the text.
	 */
	public void getTemplateListBySiteID() {
		String strSiteID = getPara("ID");
		if(StrKit.isBlank(strSiteID)){
			Site site = getSessionAttr("currentSite");
			strSiteID = site.getStr("KeyID");
		}
		String strType = getPara("type");
		List<Template> templateList = templateService.getTemplateListBySiteID(strSiteID, strType);
		String strResult = MyUtil.getOption(templateList, "KeyID", "templateName");
		renderText(strResult);
	}
	
	/**
	 * Returns the template file's text HTML-escaped for the editor. A missing file gives an empty
	 * body. A path that fails the containment check also gives an empty body, because the
	 * IOException is only printed.
	 */
	public void edit() {
		String tempID = getPara("tempID");
		Template template = Template.dao.findById(tempID);
		String filePath = MyUtil.getWebinfPath() + "templates/" + template.getStr("templategroupkeyid") + "/" + template.getStr("filename");
		File file = new File(filePath);
		File groupDir = new File(MyUtil.getWebinfPath() + "templates/" + template.getStr("templategroupkeyid"));
		String fileContent = "";
		if (file.exists()){
			try {
				// The group key and file name come from the database row and could hold ".." or
				// separators. Comparing canonical paths keeps the read inside the templates root.
				if (!isWithin(new File(MyUtil.getWebinfPath() + "templates/"), groupDir) || !isWithin(groupDir, file)) {
					throw new IOException("Invalid file path");
				}
				fileContent = FileUtils.readFileToString(file, "utf-8");
				// Escaping here is undone by unescapeHtml in save, so a round trip stores the
				// markup unchanged.
				fileContent = StringEscapeUtils.escapeHtml(fileContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		renderText(fileContent);
	}
	
	/**
	 * Writes tempContent over the template file, whether or not the file already exists. On any
	 * IOException, including a failed path check, the exception message replaces msg's initial
	 * value as the response text.
	 */
	public void save() {
		String tempID = getPara("tempID");
		String tempContent = getPara("tempContent");
		Template template = Template.dao.findById(tempID);
		String filePath = MyUtil.getWebinfPath() + "templates/" + template.getStr("templategroupkeyid") + "/" + template.getStr("filename");
		File file = new File(filePath);
		File groupDir = new File(MyUtil.getWebinfPath() + "templates/" + template.getStr("templategroupkeyid"));
		String msg =  "\u4fdd\u5b58\u6210\u529f";
			try {
				if (!isWithin(new File(MyUtil.getWebinfPath() + "templates/"), groupDir) || !isWithin(groupDir, file)) {
					throw new IOException("Invalid file path");
				}
				//将html转换成字符串
				Writer writer = new StringWriter();    
				// Turns entities such as &lt; back into <, so the file on disk holds raw markup
				// rather than the escaped form that edit sent.
				StringEscapeUtils.unescapeHtml(writer, tempContent);
                tempContent = writer.toString();    					
				FileUtils.write(file, tempContent, "utf-8");
			} catch (IOException e) {
				msg =  e.getMessage();
			}
		renderText(msg);
	}
	
	/**
	 * Reads form fields and file parts in request order. The templateGroupKeyID field must
	 * therefore come before the file part; otherwise the key is still empty and the zip goes into
	 * the templates root itself. Any user with a session can upload; the User attribute stamps the
	 * rows.
	 */
	public void upload(){
		String templateGroupKeyID = "";
		User user = getSessionAttr("User");
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload uploader = new ServletFileUpload(factory);
		String msg = "\u4e0a\u4f20\u6210\u529f";
		try {
			List<FileItem> list = uploader.parseRequest(getRequest());
			for(FileItem item : list){
				if (item.isFormField()) {
					String field = item.getFieldName();
					if (field.equals("templateGroupKeyID")) {
						templateGroupKeyID = item.getString("utf-8");
					}
				} else {
					String templatesDir = MyUtil.getWebinfPath() + "templates/";
					String fileDir = templatesDir + templateGroupKeyID + "/";
					// getName drops any directory part sent by the browser, so "C:\x\site.zip"
					// becomes "site.zip".
					String fileName = FilenameUtils.getName(item.getName());
					// The extension is taken from the last dot, so "Theme.ZIP" gives ".ZIP", which
					// matches after lowercasing. A name with no dot makes substring(-1) throw, and
					// the catch block returns that exception's message.
					String fileExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
					if (fileExt.toLowerCase().equals(".zip")) {
						String  filepath = fileDir + fileName;
						if (!isWithin(new File(templatesDir), new File(fileDir)) || !isWithin(new File(fileDir), new File(filepath))) {
							throw new IOException("Invalid file path");
						}
						// The zip is written into the group folder, unpacked in place, then
						// deleted, so only the extracted files remain.
						new File(fileDir).mkdirs();
						item.write(new File(filepath));
						ZipUtil.unzip(filepath, fileDir);
						new File(filepath).delete();
						//解压得到模板文件，检查是否存在，存在则更新，不存在则添加至数据库
						File[] files = new File(fileDir).listFiles();
						for (File file : files) {
							if(file.isFile() && file.getName().endsWith(".html")){
								String templateFileName = file.getName();
								Template t = Template.dao.findFirst("select * from t_template where filename=? and templateGroupKeyID=?", templateFileName, templateGroupKeyID);
								System.out.println("--t--"+t);
								if (t == null){
									Template template = new Template();
									template.set("keyid", MyUtil.getUUID())
										.set("filename", templateFileName)
										.set("templateGroupKeyID", templateGroupKeyID)
										.set("insertuserid", user.getStr("keyid"))
										.set("inserttime", MyUtil.getDateTime());
									template.set("updateuserid", user.getStr("keyid"))
										.set("updatetime", MyUtil.getDateTime());
									template.save();
								} else {
									t.set("updateuserid", user.getStr("keyid"))
										.set("updatetime", MyUtil.getDateTime());
									t.update();
								}	
							}						
						}
						//处理css文件夹
						File[] cssFiles = new File(fileDir + "css/").listFiles();
						if(cssFiles != null && cssFiles.length > 0){
							for (File file : cssFiles) {
								if(file.isFile() && file.getName().endsWith(".css")){
									String templateFileName = file.getName();
									Skin t = Skin.dao.findFirst("select * from t_skin where filename=? and templateGroupKeyID=? and type='css'", templateFileName, templateGroupKeyID);
									System.out.println("--t--"+t);
									if (t == null){
										Skin skin = new Skin();
										skin.set("keyid", MyUtil.getUUID())
											.set("filename", templateFileName)
											.set("templateGroupKeyID", templateGroupKeyID)
											.set("insertuserid", user.getStr("keyid"))
											.set("type", "css")
											.set("inserttime", MyUtil.getDateTime());
										skin.set("updateuserid", user.getStr("keyid"))
											.set("updatetime", MyUtil.getDateTime());
										skin.save();
									} else {
										t.set("updateuserid", user.getStr("keyid"))
											.set("updatetime", MyUtil.getDateTime());
										t.update();
									}
								}
							}
						}
						//处理skin文件夹
						File[] skinFiles = new File(fileDir + "css/skin/").listFiles();
						if(skinFiles != null && skinFiles.length > 0){
							for (File file : skinFiles) {
								if(file.isFile() && file.getName().endsWith(".css")){
									String templateFileName = file.getName();
									Skin t = Skin.dao.findFirst("select * from t_skin where filename=? and templateGroupKeyID=? and type='skin'", templateFileName, templateGroupKeyID);
									System.out.println("--t--"+t);
									if (t == null){
										Skin skin = new Skin();
										skin.set("keyid", MyUtil.getUUID())
											.set("filename", templateFileName)
											.set("templateGroupKeyID", templateGroupKeyID)
											.set("insertuserid", user.getStr("keyid"))
											.set("type", "skin")
											.set("inserttime", MyUtil.getDateTime());
										skin.set("updateuserid", user.getStr("keyid"))
											.set("updatetime", MyUtil.getDateTime());
										skin.save();
									} else {
										t.set("updateuserid", user.getStr("keyid"))
											.set("updatetime", MyUtil.getDateTime());
										t.update();
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure stops the remaining items. Files and rows already written stay, and the
			// message is logged and returned.
			e.printStackTrace();
			msg = e.getMessage();
			logger.error(msg);
		}
		renderText(msg);
	}
	
	/**
	 * Compares canonical paths so that "..", "." and symbolic links are resolved first. The added
	 * separator rejects a sibling with the same prefix: for the base /w/templates, /w/templates2/x
	 * fails while /w/templates/g/x passes. A target equal to the base also passes.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Answers OK when the template row's TemplateType is set and NO when it is null.
	 */
	public void query() {
		String strReturn = "OK";
		String tempID = getPara("tempID");
		Template template = Template.dao.findById(tempID);
		String strTemplateType = template.get("TemplateType");
		if(strTemplateType == null){
			strReturn = "NO";
		}
		renderText(strReturn);
	}
}
