/*
 * Reads and changes t_gov rows: it loads one by KeyID, deletes one outright, picks a SortID that
 * puts a new row first in its site and column, and sets TState to withdraw or draft for a
 * comma-separated key list. Each method runs its own statement, so no state is kept between calls.
 */
package com.soltevan.cms.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

import java.math.BigDecimal;

@TableBind(tableName = "t_gov", pkName = "keyid")
public class Gov extends BaseModel<Gov>
 {

	private static final long serialVersionUID = 2063042167391530073L;


	public static final Gov dao = new Gov();


    
    public  Gov getGovByKeyID(String strKeyID){
    	return dao.findFirst("SELECT * from t_gov WHERE KeyID = ? ", strKeyID);
    	
    }
    
    
    public int finalDeleteData(String strKeyID) {
        int iReturnValue= Db.update("delete from t_gov where KeyID= ?", strKeyID);

	       return iReturnValue;
	}

    /**
     * Returns one below the lowest SortID in the row's site and column, so an ascending sort lists
     * the new row first. For example, min 5 gives 4, an empty column gives 99999-1 = 99998, min 0
     * gives 99999, and min 1 gives -1, skipping 0.
     */
    public int getSortID(Gov gov){
    	int iSortID=99999;
    	 BigDecimal bSortID = Db.queryBigDecimal("select min(SortID) from t_gov where siteid=? and ColumnID=?",gov.getStr("siteid"),gov.getStr("columnid"));
    	 if (bSortID!=null){
    		 iSortID = bSortID.intValue();
    	 }
    	 if (iSortID==0){
    		 iSortID=99999;
    	 }else if (iSortID==1){
    		 iSortID=-1;
    	 }else{
    		 iSortID=(iSortID-1);
    	 }
    	 return iSortID;
    	
    }

    
    public int setWithdraw(String strKeyIDS) {
    	String [] strKeyIDArray=strKeyIDS.split(",");
    	int iReturnValue = 0;
    	for (String strKeyID:strKeyIDArray){
    		  int iReturn=Db.update("update t_gov set TState='withdraw'  where KeyID= ?", strKeyID);
    	       if (iReturn>0){
    	    	   iReturnValue++;
    	       }
    	}
	       return iReturnValue;
	}
    
    
    public int setDraft(String strKeyIDS) {
    	String [] strKeyIDArray=strKeyIDS.split(",");
    	int iReturnValue = 0;
    	for (String strKeyID:strKeyIDArray){
    		  int iReturn=Db.update("update t_gov set TState='draft'  where KeyID= ?", strKeyID);
    	       if (iReturn>0){
    	    	   iReturnValue++;
    	       }
    	}
	       return iReturnValue;
	}
    
}
