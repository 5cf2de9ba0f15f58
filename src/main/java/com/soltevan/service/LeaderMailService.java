/*
 * Serves the leader mailbox table t_leadermail: jqGrid paging split by reply state, inserting
 * letters, counting senders and letters, rendering a public HTML list, reading a letter or its
 * reply, recording replies and deleting rows. The two grid methods turn request parameters into a
 * filter and an ordering. These are appended to a fixed TState condition, and the result comes
 * back in the map shape jqGrid reads: rows, total, page and records. saveData creates a letter as
 * 未回复, and only replyData moves it to 已回复, which shifts it between the two grids and lets
 * getByPageNew show its reply. replyData and saveOrUpdate write an operation log only when the
 * database reports an affected row.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.LeaderMail;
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

/**
 * Holds no fields; all state lives in the database, reached through the static Db calls.
 */
public class LeaderMailService {

	/**
	 * 待回复
	 * 
	 * @param request
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getByPageForWait(HttpServletRequest request, HttpSession session) throws Exception {
	    /*从session取当前用户*/
		User user = (User) session.getAttribute("User");
		/*jqgrid工具栏搜索参数*/
		String _search = request.getParameter("_search");
		String strFilters = request.getParameter("filters");
		/*jqgrid获取当前排序字段，升序或是降序*/
	    String strSidx = request.getParameter("sidx");
	    String strSord = request.getParameter("sord");
	    /*jgrid每页显示的记录数,当前的页数,将字符串转化为int*/
	    int iRows = Integer.parseInt(request.getParameter("rows"));
	    int iPage = Integer.parseInt(request.getParameter("page"));
		
		Map<String, Object> map = new HashMap<String, Object>();
	    String strWhere = "";
	    String strOrderby = "";
	    /*如果用户输入了搜索字符串*/
	    if (StrKit.notBlank(_search) && _search.equals("true")) {
	        // The fragment built from the filters JSON is concatenated straight after the fixed
	        // TState condition in the query below.
	        strWhere = JQGridUtil.json2sql(strFilters);
	    }
	    /*只允许合法的排序字段和排序方向*/
	    if (StrKit.notBlank(strSidx) && strSidx.matches("\\w+")) {
	        // sidx may hold only letters, digits and underscores before it is spliced in as a
	        // column name; any sord other than desc, in any case and including null, becomes asc,
	        // so sidx InsertTime with sord DESC gives " order by InsertTime desc".
	        strOrderby = " order by " + strSidx + " " + ("desc".equalsIgnoreCase(strSord) ? "desc" : "asc");
	    } else {
	    	/*给默认的排序字段和升序降序*/
	        strOrderby = " order by InsertTime desc ";
	    }
	    
	    // The select and from parts are passed separately so paginate can also count the total
	    // rows; only letters still awaiting a reply are listed.
	    Page<Record> list = Db.paginate(iPage, iRows, "select *", " from t_leadermail where TState='未回复' "+ strWhere + strOrderby);
	    // Ceiling division for the page count: 23 rows at 10 per page give 2 + 1 = 3 pages, while
	    // 20 rows give exactly 2.
	    int total = list.getTotalRow() / iRows + (list.getTotalRow() % iRows == 0 ? 0 : 1);
	    
	    map.put("rows", list.getList());
	    map.put("total", total);
	    map.put("page", iPage);
	    map.put("records", list.getTotalRow());
	   
	    return map;
	}
	
	/**
	 * 已回复
	 * 
	 * @param request
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getByPageForAlready(HttpServletRequest request, HttpSession session) throws Exception {

		User user = (User)session.getAttribute("User");
		String _search = request.getParameter("_search");
		String strFilters = request.getParameter("filters");

	    String strSidx = request.getParameter("sidx");
	    String strSord = request.getParameter("sord");

	    int iRows = Integer.parseInt(request.getParameter("rows"));
	    int iPage = Integer.parseInt(request.getParameter("page"));
		
		Map<String, Object> map = new HashMap<String, Object>();
	    String strWhere = "";
	    String strOrderby = "";

	    if (StrKit.notBlank(_search) && _search.equals("true")) {
	        strWhere = JQGridUtil.json2sql(strFilters);
	    }
	    /*只允许合法的排序字段和排序方向*/
	    if (StrKit.notBlank(strSidx) && strSidx.matches("\\w+")) {
	        strOrderby = " order by " + strSidx + " " + ("desc".equalsIgnoreCase(strSord) ? "desc" : "asc");
	    } else {

	        strOrderby = " order by InsertTime desc ";
	    }
	    
	    // Same query as the waiting view but limited to letters already replied to.
	    Page<Record> list = Db.paginate(iPage, iRows, "select *", " from t_leadermail where TState='已回复' "+ strWhere + strOrderby);
	    int total = list.getTotalRow() / iRows + (list.getTotalRow() % iRows == 0 ? 0 : 1);
	    
	    map.put("rows", list.getList());
	    map.put("total", total);
	    map.put("page", iPage);
	    map.put("records", list.getTotalRow());

	    
	    return map;
	}
	
	
	/**
	 * 数据保存；
	 * 
	 * @param doModel
	 * @return
	 */
	public boolean saveData(LeaderMail doModel) {
		// Overwrites any key, state or insert time the caller set, so every new letter gets a
		// fresh UUID and starts in the waiting grid.
		String keyID = KeyGeneratorUtil.getUUID();
		String insertTime = MyUtil.getDateTime();
		/*默认设置值；*/
		boolean bReturnValue= false;
		String tState="未回复";
		doModel.set("keyid", keyID);
		doModel.set("tstate", tState);
		doModel.set("inserttime", insertTime);
		// Returns exactly what the model's save reports.
		if(doModel.save()){
			bReturnValue= true;
		}
		return bReturnValue;
	}

	/**
	 * 获取用户数和信息数；
	 * 
	 * @return
	 */
	public JSONObject getUserAndInfoNum() {
		JSONObject objReturnValue = new JSONObject();
		String userNum = "0";
		String infoNum = "0";
		/* 获取不重复的用户和信息数 */
		String sql = "select count(distinct userid ) as UserNum,count(*) as InfoNum from t_leadermail ";
		Record record = Db.findFirst(sql);
		// If no row comes back, both figures stay at the string "0"; either way the JSON carries
		// them as strings.
		if (record != null) {
			/* 数量转为字符串；*/
			userNum = record.getNumber("UserNum").toString();
			infoNum = record.getNumber("InfoNum").toString();
		}
		objReturnValue.put("UserNum", userNum);
		objReturnValue.put("InfoNum", infoNum);
		return objReturnValue;
	}

	/**
	 * 分页列表数据；
	 * 
	 * @param iPage
	 *            页码；
	 * @param iPageSize
	 *            单页数；
	 * @return
	 * @throws Exception
	 */
	public String getByPageNew(int iPage, int iPageSize) throws Exception {
		// No state filter here, so both waiting and replied letters appear, newest first.
		Page<Record> pagelist = Db.paginate(iPage, iPageSize, "SELECT * ",
				"FROM t_leadermail    order by InsertTime desc");
		List<Record> list = pagelist.getList();
		String returnValue = "";
		StringBuffer sbOutValue = new StringBuffer();
		for (int j = 0; j < list.size(); j++) {
			String keyID = list.get(j).getStr("KeyID");
			String content = list.get(j).getStr("Content");
			String tState = list.get(j).getStr("TState");
			String replyContent = list.get(j).getStr("ReplyContent");
			String replyTime = list.get(j).getStr("ReplyTime");
			String replyUserName = list.get(j).getStr("ReplyUserName");

			String userID = list.get(j).getStr("UserID");
			String insertTime = list.get(j).getStr("InsertTime");
			/* 根据用户ID拿到用户信息；*/
			Record record=Db.findById("t_commentuser", "UserID", userID);
			String headSculpture = "";
			String userName =userID;
			String nickName = "";
			if(record!=null) {
				headSculpture = record.getStr("HeadSculpture");
				userName = record.getStr("UserName");
				nickName = record.getStr("NickName");
			}
			sbOutValue.append("\n\t  <li>");
			sbOutValue.append("\n\t      <div class='comment_list_pl_pl'> ");
			sbOutValue
					.append("\n\t  \t\t<p class='touxiang'><img src='/fsm-webapp/assets/lib/comment/images/pic_tx1.png' width='50' height='50' /></p>");
			sbOutValue.append("\n\t  \t\t\t<div class='pinglun'>");
			// The user name and the letter content pass through AppealService.escapeHtml before
			// they are placed in the markup.
			sbOutValue.append("\n\t  \t\t\t\t<div class='comment_list_pl_name'><span>"+AppealService.escapeHtml(userName)+"</span>投诉：</div>");
			sbOutValue.append("\n\t  \t\t\t\t<div class='comment_list_pl_con'>" + AppealService.escapeHtml(content) + "</div>");
			sbOutValue.append("\n\t  \t\t\t</div>");
			sbOutValue.append("\n\t  \t\t\t<div class='huifu'>");
			sbOutValue.append("\n\t  \t\t\t\t<dl>");
			sbOutValue.append("\n\t  \t\t\t\t\t<dt>" + insertTime + "</dt>");
			sbOutValue.append("\n\t  \t\t\t\t\t\t<dd>");
			// Only a 已回复 letter gets a clickable button that passes its keyID to openCloseReply;
			// every other state shows a plain label.
			if (tState.compareTo("已回复") == 0) {
				sbOutValue.append("\n\t  \t\t\t\t\t\t\t<div class='comment_list_huifubtn' onclick=openCloseReply(this,'" + keyID + "')>查看回复</div>");
			} else {
				sbOutValue.append("\n\t  \t\t\t\t\t\t\t<div class='comment_list_huifubtn' >暂未回复</div>");
			}
			sbOutValue.append("\n\t  \t\t\t\t\t\t</dd>");
			sbOutValue.append("\n\t  \t\t\t\t</dl>");
			sbOutValue.append("\n\t  \t\t\t</div>");
			sbOutValue.append("\n\t  \t\t<div class='clear'></div>");
			// The hidden container takes the letter's keyID as its id, the same value handed to
			// openCloseReply.
			sbOutValue.append("\n\t  \t\t<div class='comment_input_pl_ly1' id='" + keyID + "' style='display:none;'>");
			// Reply text, time and replier are written only for replied letters, so the container
			// stays empty for the rest.
			if (tState.compareTo("已回复") == 0) {
				sbOutValue.append("\n\t<div class='comment_list_pl_con'>");
				sbOutValue.append(" \n\t " + AppealService.escapeHtml(replyContent) + "  ");
				sbOutValue.append("\n\t  </div>");

				sbOutValue.append("\n\t   <div class='comment_list_pl_con'>");
				sbOutValue.append("\n\t     <div >回复时间：" + replyTime+ "             回复人：" + replyUserName  + " </div>");
				sbOutValue.append("\n\t  </div>");
			}
			sbOutValue.append("\n\t  \t\t</div>");
			sbOutValue.append("\n\t  \t\t<div class='clear'></div>");
			sbOutValue.append("\n\t  \t</div>");
			sbOutValue.append("\n\t  </li>");
		}
		returnValue = sbOutValue.toString();
		return returnValue;
	}

	/**
	 * 查看投诉信息；
	 * 
	 * @param keyID
	 * @return
	 */
	public String getDataContent(String keyID) {
		String sql = "select Content from t_leadermail where KeyID=?";
		List<Record> list = Db.find(sql, keyID);
		String dataContent = "";
		// An unknown keyID yields an empty list, and get(0) then throws IndexOutOfBoundsException;
		// the caller must pass an existing KeyID.
		dataContent = list.get(0).getStr("Content");
		return dataContent;
	}
	
	/**
	 * 查看回复的信息内容；
	 * 
	 * @param keyID
	 * @return
	 */
	public String getReplyContent(String keyID) {
		String sql = "select ReplyContent from t_leadermail where KeyID=?";
		List<Record> list = Db.find(sql, keyID);
		String dataContent = "";
		// Same precondition as getDataContent: a KeyID with no row throws instead of returning an
		// empty string.
		dataContent = list.get(0).getStr("ReplyContent");
		return dataContent;
	}

	
	/**
	 * 回复数据；
	 * 
	 * @param keyID
	 * @param replyContent
	 * @param user
	 * @return
	 */
	public String replyData(String keyID,String replyContent,User user) {
		JSONObject json = new JSONObject();
		json.put("flag", false);
		
		// State change and reply fields go in one statement, so a letter is never marked replied
		// without its reply; a second reply overwrites the first, and the replier comes from the
		// user's Ip, UserID and UserName fields.
		int iReturnValue = Db.update("update t_leadermail set TState='已回复',ReplyContent=?,ReplyTime=?,ReplyUserIP=?,ReplyUserID=?,ReplyUserName=?   where KeyID=?",replyContent,MyUtil.getDateTime(),
				user.get("Ip"), user.get("UserID"), user.get("UserName"),keyID);
		// A keyID matching no row updates nothing, so flag stays false and no message is added.
		if (iReturnValue > 0) {
			json.put("flag", true);
			json.put("message", "来信回复成功");
			/*******************************************日志操作******************************************/
			String strTID = keyID;
			String strOPTMode = "领导信箱";
			String strOPTType = "回复";
			String strOPTInfo = "来信回复，来信编号为：" + keyID;
			// The log entry uses the letter's key as its target id and is written only after the
			// update succeeded.
			Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
			
		}
		return json.toString();
	}
	

	
	/**
	 * 数据删除；
	 * 
	 * @param oper
	 * @param strDelKeyID
	 * @param user
	 * @return
	 */
	public String saveOrUpdate(String oper, String strDelKeyID, User user) {
		JSONObject json = new JSONObject();
		json.put("flag", false);
		// Switching on a null oper throws NullPointerException; only "del" is handled, and any
		// other value returns flag false with no message.
		switch (oper)
		{
			case "del": //删除表格中的某行数据
				json.put("flag", false);
				json.put("message", "删除失败，请联系管理员");
				String strKeyID = strDelKeyID;
				// A blank key leaves the failure message in place and skips the database entirely.
				if(StrKit.isBlank(strKeyID)){
					break;
				}else{
					// Deletes by key only; a key matching no row leaves the failure result and
					// writes no log.
					int flagN = Db.update("delete from  t_leadermail where KeyID = ?", strDelKeyID);
					if (flagN > 0)
					{
						json.put("flag", true);
						json.put("message", "删除成功");
						/*******************************************日志操作******************************************/
						String strTID = strKeyID;
						String strOPTMode = "领导信箱";
						String strOPTType = "删除";
						String strOPTInfo = "删除来信，来信编号为：" + strKeyID;
						Log.dao.recordLog(strTID, strOPTMode, strOPTType, strOPTInfo, user);
					}
					break;
				}
				
			default:
				break;
		}
		return json.toJSONString();
	}

}
