/*
 * Maps the skin table and, on delete, removes the skin's file and its ".src" companion under
 * WEB-INF/templates/<siteid>/ before deleting the row.
 */
package com.soltevan.cms.template;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.kit.PathKit;

import java.io.File;

/**
 * 皮肤
 * Skin
 */
@TableBind(tableName="t_skin",pkName="keyid")
public class Skin extends BaseModel<Skin>{

	public static final Skin dao = new Skin();

	/**
	 * 删除皮肤文件
	 * @param id
	 * @return
	 */
	public boolean delAll(String id){
		Skin t = this.findById(id);
		String file = PathKit.getWebRootPath() + "/WEB-INF/templates/" + t.getStr("siteid") + "/" + t.getStr("filename");

		File fs = new File(file + ".src");
		if(fs.exists()){
			// Missing files are skipped, so the row is still deleted when its files are already
			// gone.
			fs.delete();
		}
		File f = new File(file);
		if(f.exists()){
			f.delete();
		}

		// 原数据
		return this.deleteById(id);
	}

}
