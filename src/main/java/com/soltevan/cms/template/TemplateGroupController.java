/*
 * Backs the template group grid. saveOrUpdate2 handles jqGrid's add, edit and del operations on
 * t_templategroup. upload takes a template zip for the group assigned to the site in the
 * currentSite session attribute. That zip is unpacked into WEB-INF/templates/<group>/ after the
 * same canonical-path check used by TemplateController, and a t_template row is then created or
 * refreshed for each top-level .html file. Both actions stamp insert and update columns with the
 * keyid of the User session attribute.
 */
package com.soltevan.cms.template;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.ZipUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/myconsole/templategroup", viewPath = "/WEB-INF/view")
public class TemplateGroupController extends BaseController<TemplateGroup> {
  private static Logger logger = LoggerFactory.getLogger(TemplateGroupController.class);
  
  TemplateService templateService = new TemplateService();
	
  @Override
  public Map<String,Object> saveOrUpdate2(){
		String msg = "\u64cd\u4f5c\u6210\u529f";
		Boolean state = true;
		Map<String,Object> map = new HashMap<String,Object>();
		try{
  			String oper = getPara("oper");
  			String keyid = MyUtil.getUUID();
  			if(StrKit.notBlank(oper)){
  				User user = getSessionAttr("User");
  				Model model = getModel(this.getClazz(),true);
  				int max = 0;
  				switch(oper) {
	  				case "add":
	  					 model.set("keyid", keyid);
	  					 model.set("InsertTime", MyUtil.getDateTime());
	  					 model.set("InsertUserid", user.getStr("keyid"));
	  					 model.set("UpdateTime", MyUtil.getDateTime());
	  					 model.set("UpdateUserid",user.getStr("keyid"));
	  					 max = Db.findFirst("SELECT ifnull(max(TemplateGroupID),0)m FROM t_templategroup").getNumber("m").intValue();
	  					 model.set("TemplateGroupID",max+1);
	  					 state  = model.save();
	  		  			break;
	  				case "edit":
	  					 model.set("UpdateTime", MyUtil.getDateTime());
	  					 model.set("UpdateUserid",user.getStr("keyid"));
	  					 if(StrKit.notBlank(model.getStr("keyid"))){
	  						 keyid = model.getStr("keyid");
		  					 state = model.update();
	  					 }else {
	  						 model.set("keyid", keyid);
	  						 max = Db.findFirst("SELECT ifnull(max(TemplateGroupID),0)m FROM t_templategroup").getNumber("m").intValue();
		  					 model.set("TemplateGroupID",max+1);
	  						 state  = model.save();
	  					 }
	  		  			break;
	  				case "del":
	  					// A keyid such as "a,b,c" runs three deletes, and state is true if at
	  					// least one row went. The default "" yields one empty key that matches
	  					// nothing, so state is false. The raw comma-separated string is echoed
	  					// back as keyid.
	  					String[] keyids = getPara("keyid","").split(",");
		  				int n = 0;
		  				for(int i=0;i<keyids.length;i++){
		  					n = n + Db.update("delete from "+getTableName()+" where keyid=?",keyids[i]);
		  				}
		  				state = n>0;
		  				keyid = getPara("keyid");
	  					break;
  				}
  				map.put("keyid",keyid);
  				map.put("oper", oper);
  			}
		}catch (Exception e){
			// Any exception sets state false and appends the exception's message to a fixed
			// prefix.
			msg = "\u64cd\u4f5c\u5931\u8d25:"+e.getMessage();
			state = false;
		}
		map.put("state", state);
		map.put("msg", msg);
		renderJson(map);
		return map;
	}
  
  /**
   * Differs from TemplateController.upload in several ways: the group comes from the session's
   * site, form fields are ignored, only .html files are registered, and css folders are not
   * scanned.
   */
  public void upload(){
		Site site = getSessionAttr("currentSite");
		User user = getSessionAttr("User");
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload uploader = new ServletFileUpload(factory);
		String msg = "\u4e0a\u4f20\u6210\u529f";
		try {
			List<FileItem> list = uploader.parseRequest(getRequest());
			for(FileItem item : list){
				if (!item.isFormField()) {
					String templatesDir = MyUtil.getWebinfPath() + "templates/";
					String fileDir = templatesDir + site.getStr("templategroupkeyid") + "/";
					String fileName = FilenameUtils.getName(item.getName());
					String fileExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
					if (fileExt.toLowerCase().equals(".zip")) {
						String  filepath = fileDir + fileName;
						if (!isWithin(new File(templatesDir), new File(fileDir)) || !isWithin(new File(fileDir), new File(filepath))) {
							throw new IOException("Invalid file path");
						}
						new File(fileDir).mkdir();
						item.write(new File(filepath));
						ZipUtil.unzip(filepath, fileDir);
						new File(filepath).delete();
						//解压得到模板文件，检查是否存在，存在则更新，不存在则添加至数据库
						File[] files = new File(fileDir).listFiles();
						for (File file : files) {
							if(file.isFile() && file.getName().endsWith(".html")){
								String templateFileName = file.getName();
								String templateGroupKeyID = site.getStr("templategroupkeyid");
								Template t = Template.dao.findFirst("select * from t_template where filename=? and templateGroupKeyID=?", templateFileName, templateGroupKeyID);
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
					}
				}
			}
		} catch (Exception e) {
			msg = e.getMessage();
			logger.error(msg);
		}
		// The response is empty on success and on failure alike; msg only reaches the log.
		renderNull();
  }
  
  /**
   * Same canonical-path test as in TemplateController: true when the target equals the base or
   * lies below it.
   */
  private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
  }
  
}
