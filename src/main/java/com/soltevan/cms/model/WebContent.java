/*
 * Loads one t_webcontent row by KeyID through the shared dao, returning null from findFirst when
 * no row matches.
 */
package com.soltevan.cms.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_webcontent", pkName = "keyid")
public class WebContent extends BaseModel<WebContent>
 {

	private static final long serialVersionUID = -6787690779456428891L;



	public static final WebContent dao = new WebContent();





	public  WebContent getWebContentByKeyID(String strKeyID){
    	return dao.findFirst("SELECT * from t_webcontent WHERE KeyID = ? ", strKeyID);
    	
    }

}
