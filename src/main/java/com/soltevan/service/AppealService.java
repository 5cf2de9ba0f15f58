/*
 * Serves complaint records in t_appeal: grid paging split into unreplied and replied lists,
 * storing new complaints, counts, an HTML listing, and replying or deleting with a log entry. New
 * complaints start as 未回复 and replyData moves them to 已回复. That state decides which grid lists a
 * complaint and whether the HTML shows its reply. Grid methods read jqGrid-style request
 * parameters and return a map shaped for that grid. Reply and delete return JSON text carrying a
 * flag and message.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Appeal;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.KeyGeneratorUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AppealService {
	
	public  Map<String,Object> getByPageForWait(HttpServletRequest request,HttpSession session) throws Exception{
		User user = (User)session.getAttribute("User");
		String _search = request.getParameter("_search");
		String strFilters = request.getParameter("filters");
		String strSidx = request.getParameter("sidx");
		String strSord = request.getParameter("sord");
		// rows and page must be present and numeric, or parseInt throws NumberFormatException
		// before any query runs.
		int iRows = Integer.parseInt(request.getParameter("rows")); 
		int iPage = Integer.parseInt(request.getParameter("page"));
		
		Map<String,Object> map =  new HashMap<String, Object>();
		String strWhere = "";
		String strOrderby = "";
		// Search filters are turned into a SQL fragment by JQGridUtil and appended directly after
		// the TState condition.
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere = JQGridUtil.json2sql(strFilters);
		}
		// 排序字段只允许普通列名，排序方向只允许 asc/desc
		if (StrKit.notBlank(strSidx) && strSidx.matches("[\\w.]+")) {
			// Only names made of letters, digits, underscores and dots pass the pattern; anything
			// else falls back to newest first. Any direction other than desc becomes asc.
			strOrderby = " order by " + strSidx + " " + ("desc".equalsIgnoreCase(strSord) ? "desc" : "asc");
		} else {
			strOrderby = " order by " + "InsertTime"+ " desc ";
		} 
		Page<Record> list = Db.paginate(iPage, iRows, "select *", " from t_appeal where TState='未回复' "+strWhere+strOrderby);
		// Page count rounded up: 23 records at 10 rows per page gives 2 + 1 = 3.
		int total = list.getTotalRow() / iRows + (list.getTotalRow() % iRows == 0 ? 0 : 1);
		// These four keys are the names a jqGrid JSON reader expects by default.
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", iPage);
		map.put("records", list.getTotalRow());

		return map;
	}
	
	public  Map<String,Object> getByPageForAlready(HttpServletRequest request,HttpSession session) throws Exception{
		User user = (User)session.getAttribute("User");
		String _search = request.getParameter("_search");
		String strFilters = request.getParameter("filters");
		String strSidx = request.getParameter("sidx");
		String strSord = request.getParameter("sord");
		int iRows = Integer.parseInt(request.getParameter("rows")); 
		int iPage = Integer.parseInt(request.getParameter("page"));
		
		Map<String,Object> map =  new HashMap<String, Object>();
		String strWhere = "";
		String strOrderby = "";
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere = JQGridUtil.json2sql(strFilters);
		}
		// 排序字段只允许普通列名，排序方向只允许 asc/desc
		if (StrKit.notBlank(strSidx) && strSidx.matches("[\\w.]+")) {
			strOrderby = " order by " + strSidx + " " + ("desc".equalsIgnoreCase(strSord) ? "desc" : "asc");
		} else {
			strOrderby = " order by " + "InsertTime"+ " desc ";
		} 
		// Same steps as getByPageForWait, except only replied complaints (已回复) are listed.
		Page<Record> list = Db.paginate(iPage, iRows, "select *", " from t_appeal where TState='已回复' "+strWhere+strOrderby);
		int total = list.getTotalRow() / iRows + (list.getTotalRow() % iRows == 0 ? 0 : 1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", iPage);
		map.put("records", list.getTotalRow());

		return map;
	}
	
	
	public boolean  saveData(Appeal doModel) {		
		// Each complaint gets a fresh UUID key and starts as 未回复, so it shows in the waiting list
		// until replyData changes its state. The result mirrors what save reports.
		String keyID=KeyGeneratorUtil.getUUID();		
		String insertTime =MyUtil.getDateTime();
		boolean bReturnValue=false;		
		String tState="未回复";	
			
		doModel.set("keyid", keyID);
		doModel.set("tstate", tState);
		doModel.set("inserttime", insertTime);
			
		if(doModel.save()){
			bReturnValue=true;
		}
		return bReturnValue;			
	}
	
	/**
	 * 获取总的投诉用户人数和投诉数
	 * 
	 * @return
	 */
	public JSONObject getUserAndInfoNum() {
		JSONObject objReturnValue = new JSONObject();
		String userNum = "0";
		String infoNum = "0";
		// One aggregate row gives distinct userid values and the total number of complaints. Both
		// are returned as strings, defaulting to "0" when no row comes back.
		String sql = "select count(distinct userid ) as UserNum,count(*) as InfoNum from t_appeal ";
		Record record = Db.findFirst(sql);
		if (record != null) {
			userNum = record.getNumber("UserNum").toString();
			infoNum = record.getNumber("InfoNum").toString();
		}
		objReturnValue.put("UserNum", userNum);
		objReturnValue.put("InfoNum", infoNum);
		return objReturnValue;

	}
	
	
	/**
	 * 分页
	 * @param iPage
	 * @param iPageSize
	 * @return
	 * @throws Exception
	 */
	public String getByPageNew(int iPage,int iPageSize)throws Exception {
		Page<Record> pagelist =null;
		// Newest complaints first, and each row on the page triggers one more lookup in
		// t_commentuser.
		pagelist = Db.paginate(iPage, iPageSize, "SELECT * ", "FROM t_appeal    order by InsertTime desc");
		List<Record> list = pagelist.getList();
		String returnValue="";
        StringBuffer sbOutValue=new StringBuffer(); 
		
		for(int j=0;j<list.size();j++) {
			 String keyID=list.get(j).getStr("KeyID");
			 String content=list.get(j).getStr("Content");	 
			 String tState=list.get(j).getStr("TState");
			 String replyContent=list.get(j).getStr("ReplyContent");	
			 String replyTime=list.get(j).getStr("ReplyTime");	
			 String replyUserName=list.get(j).getStr("ReplyUserName");
			 String userID=list.get(j).getStr("UserID");
			 String insertTime=list.get(j).getStr("InsertTime");
			 
			 // When the commenter is not found, the raw UserID is shown as the name.
			 Record record = Db.findById("t_commentuser", "UserID",userID);
			 String headSculpture="";
			 String userName=userID;
			 String nickName="";
			 if(record!=null) {
				 headSculpture=record.getStr("HeadSculpture");
				 userName=record.getStr("UserName");
				 nickName=record.getStr("NickName");
			 }
			 
			 	sbOutValue.append("\n\t  <li>");
			 	sbOutValue.append("\n\t      <div class='comment_list_pl_pl'> ");
			 	sbOutValue.append("\n\t  \t\t<p class='touxiang'><img src='/fsm-webapp/assets/lib/comment/images/pic_tx1.png' width='50' height='50' /></p>");
			 	sbOutValue.append("\n\t  \t\t\t<div class='pinglun'>");
				// Text from the database passes through escapeHtml before going into the markup.
				sbOutValue.append("\n\t  \t\t\t\t<div class='comment_list_pl_name'><span>"+escapeHtml(userName)+"</span>投诉："+"</div>");
				sbOutValue.append("\n\t  \t\t\t\t<div class='comment_list_pl_con'>"+escapeHtml(content)+"</div>");
				sbOutValue.append("\n\t  \t\t\t</div>");
				sbOutValue.append("\n\t  \t\t\t<div class='huifu'>");
				sbOutValue.append("\n\t  \t\t\t\t<dl>");
				
				sbOutValue.append("\n\t  \t\t\t\t\t<dt>"+escapeHtml(insertTime)+"</dt>");
				
				sbOutValue.append("\n\t  \t\t\t\t\t\t<dd>");
				// Replied complaints get a button that calls openCloseReply with the KeyID, which
				// matches the id of the hidden reply block built below. Other complaints just read
				// 暂未回复.
				if(tState.compareTo("已回复")==0) {
					 sbOutValue.append("\n\t  \t\t\t\t\t\t\t<div class='comment_list_huifubtn' onclick=openCloseReply(this,'"+keyID+"')>查看回复</div>");
				 } else {
					 sbOutValue.append("\n\t  \t\t\t\t\t\t\t<div class='comment_list_huifubtn' >暂未回复</div>");
				 }
				sbOutValue.append("\n\t  \t\t\t\t\t\t</dd>");
				sbOutValue.append("\n\t  \t\t\t\t</dl>");
				sbOutValue.append("\n\t  \t\t\t</div>");
				sbOutValue.append("\n\t  \t\t<div class='clear'></div>");
				// The reply block starts hidden and gets content only for replied complaints, so
				// unreplied ones produce an empty hidden div.
				sbOutValue.append("\n\t  \t\t<div class='comment_input_pl_ly1' id='"+keyID+"' style='display:none;'>");
				
				 if(tState.compareTo("已回复")==0) {
					 sbOutValue.append("\n\t<div class='comment_list_pl_con'>");
					 sbOutValue.append(" \n\t "+escapeHtml(replyContent)+"  ");
					 sbOutValue.append("\n\t  </div>");
					 sbOutValue.append("\n\t   <div class='comment_list_pl_con'>");
					 sbOutValue.append("\n\t     <div >回复时间："+escapeHtml(replyTime)+"             回复人："+escapeHtml(replyUserName)+" </div>");
					 sbOutValue.append("\n\t  </div>");
				 } 
				sbOutValue.append("\n\t  \t\t</div>");
				sbOutValue.append("\n\t  \t\t<div class='clear'></div>");
				sbOutValue.append("\n\t  \t</div>");
				sbOutValue.append("\n\t  </li>");
		
		}
        returnValue=sbOutValue.toString();
        return returnValue;
	
	}
	
	/**
	 * Replaces &, <, >, the double quote and the single quote with entities, so a<b becomes
	 * a&lt;b. A null input comes back as null, which the callers' string concatenation prints as
	 * the text null.
	 */
	static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns Content from the first matching row, or an empty string when no row has this KeyID.
	 */
	public String getDataContent(String keyID) {
		String sql = "select Content from t_appeal where KeyID=?";
		List<Record> list = Db.find(sql, keyID);
		String dataContent = "";
		if (!list.isEmpty()) {
			dataContent = list.get(0).getStr("Content");
		}
		return dataContent;

	}
	
	/**
	 * Same lookup as getDataContent, but for ReplyContent. An unknown KeyID gives an empty string.
	 */
	public String getReplyContent(String keyID) {
		String sql = "select ReplyContent from t_appeal where KeyID=?";
		List<Record> list = Db.find(sql, keyID);
		String dataContent = "";
		if (!list.isEmpty()) {
			dataContent = list.get(0).getStr("ReplyContent");
		}
		return dataContent;

	}
	
	public String  replyData(String keyID,String replyContent,User user) {
		
		JSONObject json = new JSONObject();	
		json.put("flag", false);	
		// One update marks the complaint replied and stores the reply text, the current time, and
		// the replying user's Ip, UserID and UserName.
		int iReturnValue = Db.update("update t_appeal set TState='已回复',ReplyContent=?,ReplyTime=?,ReplyUserIP=?,ReplyUserID=?,ReplyUserName=?   where KeyID=?", replyContent,MyUtil.getDateTime(),user.get("Ip"),user.get("UserID"),user.get("UserName"),keyID);
		// The success message and log entry happen only when a row changed. An unknown KeyID
		// leaves flag false with no message.
		if(iReturnValue>0) {
			json.put("flag", true);	
			json.put("message", "投诉回复成功");	
			String strTID = keyID;
			String strOPTMode = "投诉管理";
			String strOPTType = "回复";
			String strOPTInfo = "投诉回复，投诉编号为：" + keyID;
			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
		}
		return json.toString();
	}
	
	public String saveOrUpdate(String oper,String strDelKeyID,User user){
		JSONObject json = new JSONObject();	
		json.put("flag", false);
		String strKeyID = "";
		// Only del is handled; any other oper returns flag false without a message. A null oper
		// throws NullPointerException from the string switch.
		switch (oper) {
		case "del": 
			strKeyID = strDelKeyID;
			json.put("flag", false);
			json.put("message", "删除失败，请联系管理员");
			// A blank key skips the delete and keeps the failure message. The log entry is written
			// only when a row was actually removed.
			if(StrKit.notBlank(strKeyID)){
				int flagN =Db.update("delete from  t_appeal where KeyID = ?", strDelKeyID);
				if(flagN>0) {
					json.put("flag", true);
					json.put("message", "删除成功");
					// 记录日志
					String strTID = strKeyID;
					String strOPTMode = "投诉管理";
					String strOPTType = "删除";
					String strOPTInfo = "删除投诉，投诉编号为：" + strKeyID;
					Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
				}
			} 
			break;
		default:
			break;
		}
		
		return json.toJSONString();
	}
}
