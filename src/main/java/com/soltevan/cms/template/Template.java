/*
 * Maps the template table. It deletes a template's file and ".src" companion before deleting its
 * row, and lists templates by template group.
 */
package com.soltevan.cms.template;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.kit.PathKit;

import java.io.File;
import java.util.List;

/**
 * 模板
 * Template
 */
@TableBind(tableName="t_template",pkName="keyid")
public class Template extends BaseModel<Template>{

	public static final Template dao = new Template();
	
	/**
	 * 删除模板文件
	 * @param id
	 * @return
	 */
	public boolean delAll(String id){
		Template t = this.findById(id);
		String file = PathKit.getWebRootPath() + "/WEB-INF/templates/" + t.getStr("TemplateGroupkeyID") + "/" + t.getStr("filename");
		// Both paths are normalized lexically, so a filename with ".." that climbs out of
		// WEB-INF/templates returns false and leaves the files and the row in place.
		if (!new File(file).toPath().normalize().startsWith(new File(PathKit.getWebRootPath() + "/WEB-INF/templates").toPath().normalize())) {
			return false;
		}

		File fs = new File(file + ".src");
		if(fs.exists()){
			fs.delete();
		}
		File f = new File(file);
		if(f.exists()){
			f.delete();
		}

		// 原数据
		return this.deleteById(id);
	}

	public List<Template> findByGroup(String templateGroupID) {
		return dao.find("select * from t_template where templategroupkeyid=?", templateGroupID);
	}
}
