/*
 * Maps the t_webfile table, keyed by keyid, and can list the file rows attached to one article.
 */
package com.soltevan.cms.store;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

import java.util.List;

@TableBind(tableName = "t_webfile", pkName = "keyid")
public class WebFile extends BaseModel<WebFile>
{
	private static final long serialVersionUID = -8386046827630578880L;
	/**
	 * Shared query instance; finders are called on it rather than on new objects.
	 */
	public static final WebFile dao = new WebFile();

	/**
	 * 获取WebFile
	 * 
	 * @param webKeyID
	 * @return
	 */
	public List<WebFile> findByWebKeyID(String webKeyID)
	{
		return dao.find("select * from t_webfile where webKeyID=?", webKeyID);
	}
}
