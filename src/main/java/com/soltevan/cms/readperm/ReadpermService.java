/*
 * Works out which columns and info items the current user may read, then answers per-item checks
 * and supplies SQL fragments with matching parameter arrays. The constructor reads the readPerm
 * flag from myconfig.properties. Only when that flag is "true" does it pick the session user, or
 * the guest user, and load that user's grants. Otherwise every check passes and every where
 * fragment is empty. Each getXxxWhere fragment must be bound with the array from its paired
 * getXxxParas call.
 */
package com.soltevan.cms.readperm;

import com.soltevan.platform.model.User;
import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadpermService {
	private static final Logger logger = LoggerFactory.getLogger(ReadpermService.class);
	/**
	 * Resource IDs granted with type 'column' and 'info'. They are filled only by initReadperm and
	 * stay empty while the feature is off.
	 */
	private Set<String> sColumn = new HashSet();// 栏目权限
	private Set<String> sInfo = new HashSet(); // 信息权限
	private String userKeyID="";
	private boolean isOpen = false;
	
	/**
	 * Unions grants held directly by the user, by the user's org and by each of the user's roles,
	 * so a resource granted several ways is stored once. Rows with other resource types are
	 * ignored, and the sets are added to without being cleared first.
	 */
	public void initReadperm(String userKeyID){
		this.userKeyID =userKeyID;
		
		String strSQL = "SELECT t_readperm.* FROM t_readperm WHERE PermID = ? AND PermType = 'user'"
				+ " UNION SELECT t_readperm.* FROM t_readperm"
				+ " INNER JOIN t_user ON t_user.orgid = t_readperm.PermID WHERE t_user.keyid = ?"
				+ " AND PermType = 'org' UNION SELECT t_readperm.* FROM t_readperm"
				+ " INNER JOIN t_user_role ON t_user_role.roleid= t_readperm.PermID"
				+ " WHERE t_user_role.userkeyid = ? AND PermType = 'role'";
		
		List<Record> records = Db.find(strSQL,userKeyID,userKeyID,userKeyID);
		for(int i=0;i<records.size();i++){
			Record record = records.get(i);
			if(record.getStr("resourcetype").equals("column")){
				sColumn.add(record.getStr("resourceid"));
			}
			else if(record.getStr("resourcetype").equals("info")){
				sInfo.add(record.getStr("resourceid"));
			}	
		}
		
		logger.info("初始化阅读权限：userKeyID="+userKeyID+",sColumn="+sColumn+",sInfo="+sInfo);
	}
	
	
	public ReadpermService(HttpSession session){
		Prop prop = PropKit.use("myconfig.properties");
		String readPerm = prop.get("readPerm");
		isOpen = readPerm.equals("true");
    	if(isOpen){
    		User user = session == null ? null : (User) session.getAttribute("User");
    		if(user == null){
    			user = User.dao.findByUserID("guest");
    		}
    		userKeyID = user.getStr("keyid");
    		initReadperm(userKeyID);
    	}
    }
	
	/**
	 * Returns true for every column when the feature is off; otherwise it returns true only for
	 * IDs in sColumn.
	 */
	public boolean readColumn(String columnKeyID){
		boolean bRead = true;
		if(isOpen){
			if(!sColumn.contains(columnKeyID)){
				bRead = false;
			}
		}
		return bRead;
	}
	
	/**
	 * Joins the IDs with quote-comma-quote between them and leaves the outer quotes to the caller.
	 * For example, {a, b} gives a','b, and an empty set gives an empty string.
	 */
	public String getColumns(){
		StringBuffer sb =new StringBuffer();
		Iterator<String> iter = sColumn.iterator();
		int i=0;
		while(iter.hasNext()){
			if(i>0)	sb.append("','");
			i++;
			sb.append(iter.next());
		}
		return sb.toString();
	}
	
	public String getInfos(){
		StringBuffer sb =new StringBuffer();
		Iterator<String> iter = sInfo.iterator();
		int i=0;
		while(iter.hasNext()){
			if(i>0)	sb.append("','");
			i++;
			sb.append(iter.next());
		}
		return sb.toString();
	}
	
	public String getColumnWhere(){
		String strWhere = "";
		if(isOpen&&userKeyID.length()>0){	
			// The leading '' keeps the list valid when sColumn is empty. For example, zero IDs
			// give in ('' ) and two IDs give in ('',?,? ).
			strWhere +=" and columnid in (''"+StringUtils.repeat(",?", sColumn.size())+" )";
		}
		return strWhere;
	}
	
	/** getColumnWhere 中各 ? 的值 */
	public Object[] getColumnParas(){
		return isOpen&&userKeyID.length()>0 ? sColumn.toArray() : new Object[0];
	}
	
	public String getInfoWhere(){
		String strWhere = "";
		if(isOpen&&userKeyID.length()>0){	
			// Column placeholders come before info placeholders, matching the order in which
			// getInfoParas concatenates the two arrays.
			strWhere +=" and (columnid in ( SELECT ColumnID FROM t_column WHERE KeyID IN (''"+StringUtils.repeat(",?", sColumn.size())+")) "
					+ "or keyid in(''"+StringUtils.repeat(",?", sInfo.size())+"))";
		}
		return strWhere;
	}
	
	/** getInfoWhere 中各 ? 的值 */
	public Object[] getInfoParas(){
		return isOpen&&userKeyID.length()>0 ? ArrayUtils.addAll(sColumn.toArray(), sInfo.toArray()) : new Object[0];
	}
	
	public boolean readInfo(String strInfoID){
		boolean bRead = true;
		if(isOpen){
			if(!sInfo.contains(strInfoID)){
				bRead = false;
			}
		}
		return bRead;
	}
}
