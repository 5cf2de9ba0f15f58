/*
 * Deletes attachment records from t_webfile together with their stored files, selected by column
 * and site, by site, or by one article key.
 */
package com.soltevan.platform.util;

import com.soltevan.cms.store.StoreDisk;
import com.soltevan.cms.store.WebFile;

import java.io.File;
import java.util.List;

/**
 * 删除文章附件：t_webfile 记录及其在 storeDisk 中的文件
 */
public class FileUtil {

	/** 栏目下全部文章的附件，返回删除的个数 */
	public int deleteColumnInfoFile(String columnID, String siteID) {
		return delete(WebFile.dao.find("select * from t_webfile where columnid=? and siteid=?", columnID, siteID));
	}

	public int deleteSiteInfoFile(String siteID) {
		return delete(WebFile.dao.find("select * from t_webfile where siteid=?", siteID));
	}

	public int deleteWebInfoFile(String webKeyID) {
		return delete(WebFile.dao.findByWebKeyID(webKeyID));
	}

	private int delete(List<WebFile> files) {
		// The disk root comes from the Spring bean storeDisk, so SpringContextUtil must already
		// hold the context.
		StoreDisk storeDisk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
		for (WebFile f : files) {
			// The file is removed before its record; the count returned is the number of records
			// found, whatever each file delete returned.
			new File(storeDisk.getDiskPath() + f.getStr("RealPath")).delete();
			f.delete();
		}
		return files.size();
	}
}
