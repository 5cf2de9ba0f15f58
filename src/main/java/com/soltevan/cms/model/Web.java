/*
 * Reads and changes t_web entries: lookup by KeyID or by site serial, soft and hard delete, SortID
 * and serial assignment, pinning through TopID, and TState changes for comma-separated key lists.
 * It also edits RelatingInfoID, a comma-separated list of related keys, as a string. Every method
 * that changes rows, except finalDeleteData, publishes a WebInfoReleaseEvent through the Spring
 * application context after its update. Bulk methods split keys on commas and count only the keys
 * whose update touched a row.
 */
package com.soltevan.cms.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.soltevan.event.WebInfoReleaseEvent;
import com.soltevan.platform.util.SpringContextUtil;
import com.jfinal.plugin.activerecord.Db;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.regex.Pattern;

@TableBind(tableName = "t_web", pkName = "keyid")
public class Web extends BaseModel<Web>
 {

	private static final long serialVersionUID = 2670281173710696086L;


	public static final Web dao = new Web();


    
    public  Web getWebByKeyID(String strKeyID){
    	return dao.findFirst("SELECT * from t_web WHERE KeyID = ? ", strKeyID);
    	
    }
    
    /**
     * Merges the entry's stored RelatingInfoID with the new keys and returns the result without
     * saving it. Blank and literal "null" tokens are dropped, and duplicates collapse in a
     * HashSet, whose order is unspecified, so the output order can differ from the input. Example:
     * stored "a,b" plus "b, c" gives the set {a,b,c}, printed as "[a, b, c]" and stripped to
     * "a,b,c".
     */
    public String getRelating(String strKeyID,String strKeyIDS){
    	  String strRelatingInfoID="";
    	  String strOldRelatingInfoID="";
    	  Web web=dao.getWebByKeyID(strKeyID);
      	if (web!=null){
      		strOldRelatingInfoID=web.getStr("RelatingInfoID");
      		}
      	  HashSet hashset = new HashSet();
      	  String strNewRelatingInfoID="";
      	  if (strOldRelatingInfoID!=null && strOldRelatingInfoID.compareTo("")!=0 && strOldRelatingInfoID.compareTo("null")!=0){
      		strNewRelatingInfoID=strOldRelatingInfoID+","+strKeyIDS;
      		}else{
      		strNewRelatingInfoID=strKeyIDS;	
      		}
      	String [] strKeyIDArray=strNewRelatingInfoID.split(",");
      	for (int i=0;i<strKeyIDArray.length;i++){
      		String strInfoKeyID= strKeyIDArray[i];
      		strInfoKeyID=strInfoKeyID.trim();
  			if (strInfoKeyID!=null && strInfoKeyID.compareTo("")!=0 && strInfoKeyID.compareTo("null")!=0){
  				hashset.add(strInfoKeyID);	
  			}
		}
      	strRelatingInfoID=hashset.toString();
      	strRelatingInfoID=strRelatingInfoID.replace("[", "");
      	strRelatingInfoID=strRelatingInfoID.replace(" ", "");
      	strRelatingInfoID=strRelatingInfoID.replace("]", "");
      	return strRelatingInfoID;
    }
    
    /**
     * Removes each given key from a comma-separated RelatingInfoID and returns the result unsaved.
     * The lookarounds match only whole tokens between commas or string ends, and Pattern.quote
     * makes each key match literally, so removing "1" leaves "11" alone. Example: "a,b,c" minus
     * "b" becomes "a,,c", and the comma collapse then yields "a,c".
     */
    public String deleteRelating(String strKeyID,String strKeyIDS,String strRelatingInfoID){

    	String strOldRelatingInfoID=strRelatingInfoID;  	  
      	String [] strKeyIDArray=strKeyIDS.split(",");
      	for (int i=0;i<strKeyIDArray.length;i++){
      		String strInfoKeyID= strKeyIDArray[i];
      		strInfoKeyID=strInfoKeyID.trim();	
      		strOldRelatingInfoID=strOldRelatingInfoID.replaceAll("(?<=^|,)" + Pattern.quote(strInfoKeyID) + "(?=,|$)","");
		}
      	strOldRelatingInfoID=strOldRelatingInfoID.replace(",,", ",");
      	return strOldRelatingInfoID;
    }
    
    
    /**
     * Soft delete: moves the entry to the dustbin state and publishes the release event even when
     * no row matched.
     */
    public int deleteData(String strKeyID) {
        int iReturnValue= Db.update("update t_web set TState='dustbin'  where KeyID= ?", strKeyID);
	       SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(strKeyID));
	       return iReturnValue;
	}
    /**
     * Removes the row outright and publishes no event.
     */
    public int finalDeleteData(String strKeyID) {
        int iReturnValue= Db.update("delete from t_web where KeyID= ?", strKeyID);

	       return iReturnValue;
	}

    
    /**
     * Uses the same rule as Gov: one below the lowest SortID in the site and column. So min 5
     * gives 4, an empty column gives 99998, min 0 gives 99999, and min 1 gives -1.
     */
    public int getSortID(Web web){
    	int iSortID=99999;
    	 BigDecimal bSortID = Db.queryBigDecimal("select min(SortID) from t_web where siteid=? and ColumnID=?",web.getStr("siteid"),web.getStr("columnid"));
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
    /**
     * Next InfoSerial for a site is the current maximum plus one, or 1 when there is none or it is
     * not positive; for example, max 41 gives 42.
     */
    public int getSerial(String strSiteID){
    	Web web=dao.findFirst("select max(InfoSerial)maxinfoserial from t_web where SiteID=?",strSiteID);
    	int iSerial=0;
    	if (web!=null){
    		// max() yields null when the site has no entries yet
    		Integer maxSerial=web.getInt("maxinfoserial");
    		if (maxSerial!=null){
    			iSerial=maxSerial;
    		}
    	}
    	if (iSerial>0){
    		iSerial=iSerial+1;
    	}else{
    		iSerial=1;
    	}
    	return iSerial;
    	
    }
    /**
     * TopID 99999 means not pinned (see cancelTop). Each new pin takes one below the current
     * minimum, so a min of 99997 gives 99996 and the latest pin sorts first. With nothing pinned
     * it gives 99998.
     */
    public int setTop(String strKeyID,String strColumnID){
    	Web web=dao.findFirst("select min(TopID)mintopid from t_web where  ColumnID=?",strColumnID);
    	int iTopID=web.getInt("mintopid");
    	if (iTopID<99999){
    		iTopID=iTopID-1;
    	}else{
    		iTopID=99998;
    	}
           // Only the given key receives the new TopID, and the event is published even if no row
           // matched.
           int iReturnValue= Db.update("update t_web set TopID=?  where KeyID= ?",iTopID, strKeyID);
    	SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(strKeyID));

	       return iReturnValue;
    	
    }
    
    /**
     * Unpins each key by restoring TopID 99999, publishing the event only for keys whose update
     * touched a row.
     */
    public int cancelTop(String strKeyIDS){
    	String [] strKeyIDArray=strKeyIDS.split(",");

    	int iReturnValue = 0;
    	for (String strKeyID:strKeyIDArray){
    		  int iReturn=Db.update("update t_web set TopID=99999  where KeyID= ?", strKeyID);
    	       if (iReturn>0){
    	    	   SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(strKeyID));
           	       iReturnValue++;
    	       }
    	}
	       return iReturnValue;
    }

    /**
     * Marks each key waitrelease, publishing the event and counting only the keys that were
     * updated.
     */
    public int timeRelease(String strKeyIDS) {
    	String [] strKeyIDArray=strKeyIDS.split(",");
    	int iReturnValue = 0;
    	for (String strKeyID:strKeyIDArray){
    		  int iReturn=Db.update("update t_web set TState='waitrelease'  where KeyID= ?", strKeyID);
    	       if (iReturn>0){
    	    	   SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(strKeyID));
    	    	   iReturnValue++;
    	       }
    	}
	       return iReturnValue;
	}
    
    
    public int setWithdraw(String strKeyIDS) {
    	String [] strKeyIDArray=strKeyIDS.split(",");
    	int iReturnValue = 0;
    	for (String strKeyID:strKeyIDArray){
    		  int iReturn=Db.update("update t_web set TState='withdraw'  where KeyID= ?", strKeyID);
    	       if (iReturn>0){
    	    	   SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(strKeyID));
    	    	   iReturnValue++;
    	       }
    	}
	       return iReturnValue;
	}
    
    
    public int setDraft(String strKeyIDS) {
    	String [] strKeyIDArray=strKeyIDS.split(",");
    	int iReturnValue = 0;
    	for (String strKeyID:strKeyIDArray){
    		  int iReturn=Db.update("update t_web set TState='draft'  where KeyID= ?", strKeyID);
    	       if (iReturn>0){
    	    	   SpringContextUtil.getApplicationContext().publishEvent(new WebInfoReleaseEvent(strKeyID));
    	    	   iReturnValue++;
    	       }
    	}
	       return iReturnValue;
	}

	/**
	 * Looks up a site's entry by InfoSerial; findFirst gives null when none matches.
	 */
	public Web findBySerial(String siteID, int infoSerial) {
		return dao.findFirst("select * from t_web where siteID=? and infoSerial=?",siteID, infoSerial);
	}
    
}
