/*
 * Loads one temp_webcontent row by KeyID through the shared dao; findFirst gives null when no row
 * matches, so callers must handle that case.
 */
package com.soltevan.cms.model;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Model;

@TableBind(tableName = "temp_webcontent", pkName = "keyid")
public class TempWebContent extends Model<TempWebContent>
 {

	private static final long serialVersionUID = -6787690779456428891L;



	public static final TempWebContent dao = new TempWebContent();


    
    public  TempWebContent getTempWebContentByKeyID(String strKeyID){
    	return dao.findFirst("SELECT * from temp_webcontent WHERE KeyID = ? ", strKeyID);
    	
    }

}
