/*
 * Manages articles stored in t_gov through the Gov model: adding, editing, deleting, withdrawing,
 * restoring to drafts, batch publishing and reordering them, plus JSON and HTML output for listing
 * them. Each write method returns a JSONObject with "status" set to "y" or "n" and a message, and
 * on success writes an operation log through Log.dao, with an extra release log when an article is
 * published. Deletes load the row first so its title can still be written to the log afterwards.
 * Ordering rests on a decimal SortID: add takes a fresh value from Gov.dao.getSortID, and sort
 * moves a row between its neighbours in the same site and column. getByPage returns a
 * rows/total/page/records map as JSON, and getPager renders front-end page links through
 * URLService.
 */
package com.soltevan.cms.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.Gov;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.User;
import com.soltevan.service.URLService;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**   
 * 政务公开service
 */
public class GovService {
	/**
	 * Context path, read once per service instance from MyUtil.getCTX().
	 */
	String CTX=MyUtil.getCTX();
	//初始化URLService
	URLService urlService = new URLService();
	
	/**
	 * 新增文章
	 * @param gov 对象
 	 * @param strContent 文章内容
	 * @param user 用户信息
	 * @param bReleaseState 是否发布
	 * @return JSONObject对象
	 */
	public JSONObject add(Gov gov, String strContent, User user, boolean bReleaseState) {
		String nowDateTime = MyUtil.getDateTime();/* 获取时间*/
		boolean isWebResult = false;/*信息存储的返回标识符*/
		boolean isWebContentResult = false;/*信息内容存储的返回标识符*/
		// The sort number is computed from the unsaved record, before save, so the new article
		// gets its place in the ordering when it is inserted.
		int iSortID = Gov.dao.getSortID(gov);/*信息内容的排序号*/
		/*记录时间，如果没有的话，则使用插入时间*/
		if(StrKit.isBlank(gov.getStr("RecordTime")))
			gov.set("RecordTime", nowDateTime);
		
		// The article body is stored on the same t_gov row, in WebContent, rather than in a
		// separate content table.
		gov.set("WebContent", strContent);
		// The author's IP, ID and name come from the "Ip", "UserID" and "UserName" attributes of
		// the user.
		gov.set("SortID", iSortID).set("UserIP", user.get("Ip")).set("UserID", user.get("UserID")).set("UserName", user.get("UserName"));
		// save() returns false when the insert fails, and that selects the "n" response below.
		isWebResult = gov.save();
		
		JSONObject json = new JSONObject();
		if(isWebResult){
			
			
			// Publishing writes a release log here and then also falls through to the add log
			// below, so a published article gets two log entries.
			if(bReleaseState){
				json.put("status", "y");
				json.put("message", "信息发布成功！");
				/*记录文章发布日志*/
				String strRTID = gov.getStr("KeyID");
				String strROPTMode = "政务公开";
				String strROPTType = "发布";
				String strROPTInfo = "发布一条文章，文章标题为："+gov.getStr("Title");
				Log.dao.releaseLog(strRTID, strROPTMode,strROPTType,strROPTInfo, user);
			}else{
				json.put("status", "y");
				json.put("message", "信息新建成功！");
			}
			/*记录文章新增日志*/
			String strTID = gov.getStr("KeyID");
			String strOPTMode = "政务公开";
			String strOPTType = "增加";
			String strOPTInfo = "增加一条文章，文章标题为："+gov.getStr("Title");
			// Runs for every successful save, whether or not it was published.
			Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
		}else{
			json.put("status", "n");
			json.put("message", "信息新建失败，信息没能存入数据库！");
		}
		
		return json;
		
	}
	
	/**
	 * 文章编辑
	 * @param gov 对象
 	 * @param strContent 文章内容
	 * @param user 用户信息
	 * @param bReleaseState 是否发布
	 * @return JSONObject对象
	 */
	public JSONObject update(Gov gov, String strContent, User user, boolean bReleaseState) {
		JSONObject json = new JSONObject();
		String nowDateTime = MyUtil.getDateTime();/* 获取时间*/
		boolean isWebResult = false;/*信息存储的返回标识符*/
		/*修改前数据*/
		Gov oldGov = getGovByKeyID(gov.getStr("keyid"));
		// The key is reset from the row loaded just before, so the update targets that stored row,
		// and the new body replaces webcontent.
		isWebResult = gov.set("keyid", oldGov.getStr("keyid")).set("webcontent", strContent).update();
		
		/*记录日志*/
		if(isWebResult){
			
		
			// As in add, a publish writes both a release log and the modify log.
			if(bReleaseState){
				json.put("status", "y");
				json.put("message", "信息发布成功！");
				/*记录文章发布日志*/
				String strRTID = gov.getStr("KeyID");
				String strROPTMode = "政务公开";
				String strROPTType = "发布";
				String strROPTInfo = "发布一条文章，文章标题为："+gov.getStr("Title");
				Log.dao.releaseLog(strRTID, strROPTMode,strROPTType,strROPTInfo, user);
			}else{
				json.put("status", "y");
				json.put("message", "信息修改成功！");
			}
			/*记录文章修改日志*/
			String strTID = gov.getStr("KeyID");
			String strOPTMode = "政务公开";
			String strOPTType = "修改";
			String strOPTInfo = "修改文章，文章标题为："+gov.getStr("Title");
			Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
		}else{
			json.put("status", "n");
			json.put("message", "信息修改失败，没能存入数据库！");
		}
		
		return json;
		
	}
	
	/**
	 * 文章删除
	 * @param strKeyID 主键
	 * @param user 用户信息
	 * @return JSONObject对象
	 */
	public JSONObject deleteData(String strKeyID, User user) {
		JSONObject json = new JSONObject();
		// The row is read before it is deleted so its title is still available for the log
		// message.
		Gov gov = Gov.dao.getGovByKeyID(strKeyID);
		// finalDeleteData returns the number of deleted rows, and only a count above zero counts
		// as success.
		int iDelRecNum = Gov.dao.finalDeleteData(strKeyID);
		if(iDelRecNum>0){
			json.put("status", "y");
			json.put("message", "信息删除成功！");
			String strTID = strKeyID;
			String strOPTMode = "政务公开";
			String strOPTType = "删除";
			String strOPTInfo = "删除文章，文章标题为："+gov.getStr("Title");
			Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
		}else{
			json.put("status", "n");
			json.put("message", "信息删除失败！");
		}
		
		return json;	
	}
	/**
	 * 文章撤稿
	 * @param strKeyIDS 主键
	 * @param user 用户信息
	 * @return JSONObject对象
	 */
	public JSONObject setWithdraw(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		// A blank ID string is rejected before any database call.
		if(StrKit.isBlank(strKeyIDS)){
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		}else{
			// The whole ID string is handed to Gov.dao.setWithdraw in one call, and the returned
			// row count decides success.
			int iDelRecNum = Gov.dao.setWithdraw(strKeyIDS);
			if(iDelRecNum>0){
				json.put("status", "y");
				json.put("message", "文章撤稿成功！");
				// A batch has no single article, so the log TID stays empty and the ID list goes
				// into the log text.
				String strTID = "";
				String strOPTMode = "政务公开";
				String strOPTType = "撤稿";
				String strOPTInfo = "文章批量撤稿，被撤稿的文章编号有："+strKeyIDS;
				Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
			}else{
				json.put("status", "n");
				json.put("message", "文章撤稿失败！");
			}
		}
		return json;	
	}

	/**
	 * 文章还原到草稿箱
	 * @param strKeyIDS 主键
	 * @param user 用户信息
	 * @return JSONObject对象
	 */
	public JSONObject setDraft(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if(StrKit.isBlank(strKeyIDS)){
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		}else{
			// Same pattern as setWithdraw: one DAO call for the whole ID string, and an empty TID
			// in the log.
			int iDelRecNum = Gov.dao.setDraft(strKeyIDS);
			if(iDelRecNum>0){
				json.put("status", "y");
				json.put("message", "文章还原到草稿箱成功！");
				String strTID = "";
				String strOPTMode = "政务公开";
				String strOPTType = "还原到草稿箱";
				String strOPTInfo = "文章批量还原到草稿箱，被还原到草稿箱的文章编号有："+strKeyIDS;
				Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
			}else{
				json.put("status", "n");
				json.put("message", "文章还原到草稿箱失败！");
			}
		}
		return json;	
	}
	
	/**
	 * 文章批量发布
	 * @param strKeyIDS 主键
	 * @param user 用户信息
	 * @return JSONObject对象
	 */
	public JSONObject batchRelease(String strKeyIDS, User user) {
		boolean isWebResult = false;
		JSONObject json = new JSONObject();
		if(StrKit.isBlank(strKeyIDS)){
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		}else{
			// IDs are comma-separated; for example "a,b,c" gives three rows, each loaded and
			// updated separately.
			String[] strKeyIDArray = strKeyIDS.split(",");
			int iReleaseValue = 0;
			for (String strKeyID : strKeyIDArray) {
	    		Gov gov = Gov.dao.getGovByKeyID(strKeyID);
				// Publishing sets TState to "finished" on the loaded row and saves it.
				isWebResult = gov.set("TState", "finished").update();
				if(isWebResult)
	        		iReleaseValue++;
				
			}
				
			// Success needs only one updated row: with 3 IDs and 1 success the call still reports
			// success, and the log lists all 3 input IDs.
			if(iReleaseValue>0){
				json.put("status", "y");
				json.put("message", "文章发布成功！");
				String strTID = "";
				String strOPTMode = "政务公开";
				String strOPTType = "发布";
				String strOPTInfo = "文章批量发布，被发布的文章编号有："+strKeyIDS;
				Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
			}else{
				json.put("status", "n");
				json.put("message", "文章发布失败！");
			}
		}
		return json;	
	}
	
	
	/**
	 * 文章批量删除
	 * @param strKeyIDS 主键
	 * @param user 用户信息
	 * @return JSONObject对象
	 */
	public JSONObject batchDelete(String strKeyIDS, User user) {
		JSONObject json = new JSONObject();
		if(StrKit.isBlank(strKeyIDS)){
			json.put("status", "n");
			json.put("message", "主键为空，没有数据可操作！");
		}else{
			String[] strKeyIDArray = strKeyIDS.split(",");
			int iReturnValue = 0;
			for (String strKeyID : strKeyIDArray) {
	    		// Loaded before deletion so the title survives for the per-row log entry.
	    		Gov gov = Gov.dao.getGovByKeyID(strKeyID);
	    		int iResult = Gov.dao.finalDeleteData(strKeyID);
	    		// Each row that is actually deleted gets its own log entry with its own key as the
	    		// TID.
	    		if(iResult > 0){
	    			iReturnValue++;
					String strTID = strKeyID;
					String strOPTMode = "政务公开";
					String strOPTType = "删除";
					String strOPTInfo = "删除文章，文章标题为："+gov.getStr("Title");
					Log.dao.recordLog(strTID, strOPTMode,strOPTType,strOPTInfo, user);
	    		}
				
			}
				
			// Reports success if at least one row was deleted.
			if(iReturnValue>0){
				json.put("status", "y");
				json.put("message", "文章删除成功！");
			}else{
				json.put("status", "n");
				json.put("message", "文章删除失败！");
			}
		}
		
		return json;	
	}
	
	/**
	 * 分页查询
	 * @param strWhere 查询字符串
	 * @param strOrderby 排序条件
	 * @param iPage 当前页
	 * @param iRows 每页记录数
	 * @return JSON字符串
	 */
	public String getByPage(String strWhere,String strOrderby,int iPage, int iRows, Object... paras) {   
   	
		// strWhere and strOrderby are appended straight after "WHERE 1 = 1", so a condition must
		// begin with AND, and paras fill its ? placeholders in order.
		Page<Record> list = Db.paginate(iPage, iRows,"SELECT * ","FROM t_gov  WHERE 1 = 1 "+strWhere+strOrderby, paras);
		List<Record> webList = list.getList();
	   	Map<String, Object> map = new HashMap<String, Object>();
	   	// Ceiling division for the page count: 23 records with 10 per page gives 2 + 1 = 3 pages.
	   	// iRows must be above zero.
	   	int total = list.getTotalRow()/iRows + (list.getTotalRow()%iRows==0?0:1);
	   	map.put("rows", webList);
	   	map.put("total", total);
	   	map.put("page", iPage);
	   	map.put("records", list.getTotalRow());
	   	String strResult =  JsonKit.toJson(map);
	    return strResult;  
	}
	
	
	/**
	 * 分页条
	 * @param page
	 * @param column
	 * @param urlPrefix
	 * @return
	 */
	public String getPager(Page<Gov> page, Column column, String urlPrefix) {
		StringBuffer sb = new StringBuffer();//最终输出
		// A URLService built with the caller's prefix, separate from the urlService field,
		// produces every link in this bar.
		URLService us = new URLService(urlPrefix);
		// A null page gives an empty string.
		if (page != null) {
 			int thisNum = page.getPageNumber();//当前页码
 			int lastNum = page.getTotalPage();//总页码
 			// The style block is written into the output on every call, so the bar needs no
 			// external stylesheet.
 			sb.append("<style>.pages *{font-size:12px;font-family:\"Microsoft YaHei\"} .pages a{font-size:12px;color:#000;} "
 					+ ".pages a:link {text-decoration:none;} .pages a:visited {text-decoration:none;} "
 					+ ".pages a:hover {text-decoration:underline;} .pages{padding:10px 15px 5px 0px;text-align:center; clear:both;} "
 					+ ".pages a{margin:0px 2px;padding:7px 10px;text-align:center;border:1px solid #c6c6c6;color:#484848;} "
 					+ ".pages .pagesNum,.pages .pagesOn{color:#fff;background:#49a6d0;} "
 					+ ".pages .pagesNum,.pages .pagesnone{text-decoration:none;} .pages .pagesInput,.pages .pagesnone,.pages .pagego{border:0px;padding:7px 10px;margin:0px 2px;color:#484848;} "
 					+ ".pages .pagesnone,.pages .pagesInput{padding:7px 0px;} .pages .pagesInput input{width:32px;margin:0px 2px;height:27px;text-align:center; outline:none;border:1px solid #c6c6c6;} .pages .pagego input{width:50px;height:30px;vertical-align:middle;text-align:center;cursor:pointer;background:#3cd6a5;border:none;color:#fff;font-weight:bold; outline:none;} "
 					+ "</style>");
 			sb.append("<div class=\"pages\">");

 			// First and previous links appear only when the current page is not the first.
 			if (!page.isFirstPage()){//如果不是首页
 				sb.append("<a href=\""+us.getColumnURL(column, 1)+"\" title=\"首页\">首页</a><a href=\""+us.getColumnURL(column, thisNum-1)+"\" title=\"上一页\">上一页</a>");
 			}

 			//页码
 			int numNum = 4;
 			// Window of page numbers around the current page. For thisNum 7 and lastNum 20 it runs
 			// from 5 to 9. For thisNum 2 it starts at 1 and ends at 4. For thisNum 19 it runs from
 			// 17 to 20, because the end is capped at lastNum.
 			int startNum = thisNum<numNum?1:thisNum - (numNum/2);
 			int endNum = (thisNum + (numNum/2)) < lastNum?(thisNum + (numNum/2)):lastNum;
 			for(int i=startNum;i<=endNum;i++){
 				// The current page is shown with the pagesOn style and no href.
 				if (page.getPageNumber() == i) {
 					sb.append("<a class=\"pagesOn\">"+i+"</a>");
 				}else {
 					sb.append("<a href=\""+us.getColumnURL(column, i)+"\">"+i+"</a>");
 				}
 			}
 			// Next and last links appear only when the current page is not the last.
 			if (!page.isLastPage()) {//如果不是尾页
 				sb.append("<a href=\""+us.getColumnURL(column, thisNum+1)+"\" title=\"下一页\">下一页</a><a href=\""+us.getColumnURL(column, lastNum)+"\" title=\"尾页\">尾页</a>");
 			}
 			// Counter in the form "current/total", for example " 3/12 ".
 			sb.append("<a class=\"pagesNum\" title=\"第" + thisNum + "页/共"+ lastNum + "页\"> " + thisNum + "/" + lastNum + " </a></div>");
 		}
 		return sb.toString();
 	}
	
	/**
	 * 信息查看
	 * @param strKeyID 主键
	 * @return 政务对象
	 */
	public Gov getGovByKeyID(String strKeyID) {
		// Returns the first row with this key, or null when none matches.
		Gov gov = Gov.dao
				.findFirst("SELECT * FROM t_gov web WHERE  keyid = ? ",strKeyID);
		return gov;
	}
	
	/**
	 * 排序
	 * @param strKeyID 主键
	 * @param strReferKeyID 比较的原始数据主键
	 * @param strOptionType 'next':表示比 strReferKeyID编号的信息小，其他:表示比 strReferKeyID编号的信息大
	 * @return 是否更新成功
	 */
	public boolean sort(String strKeyID,String strReferKeyID,String strOptionType){
		boolean isResult = false;
		// The reference row supplies SiteID, ColumnID and the SortID that the new position is
		// computed from.
		Gov rInfo1 = Gov.dao.getGovByKeyID(strReferKeyID);
		
		String strSQL = "";
		// "next" looks for the nearest smaller SortID, taken by descending order. Any other value
		// looks for the nearest larger one, taken by ascending order.
		if ("next".equals(strOptionType)) {
			strSQL = "SELECT * FROM t_gov WHERE SiteID = ? AND ColumnID = ? AND SortID < ? ORDER BY SortID desc";
		} else {
			strSQL = "SELECT * FROM t_gov WHERE SiteID = ? AND ColumnID = ? AND SortID > ? ORDER BY SortID asc";
		}
		// 邻近的文件在同一栏目中找
		Gov rInfo2 = Gov.dao.findFirst(strSQL, rInfo1.get("SiteID"), rInfo1.get("ColumnID"), rInfo1.get("SortID"));
		
		BigDecimal bSortID = new BigDecimal(0);
		// With a neighbour, the new SortID is the midpoint. 4 and 6 give 5, and 4 and 5 give 4.5.
		// Dividing by 2 always terminates, so divide without a rounding mode does not throw here.
		if (rInfo2 != null) {
			/*两个值都不为空，则计算两个值的平均值*/
			bSortID = (rInfo1.getBigDecimal("SortID").add(rInfo2.getBigDecimal("SortID"))).divide(new BigDecimal(2));
		} else {
			
			// With no neighbour, the row goes 0.5 beyond the reference. new BigDecimal(0.5) is
			// exact because 0.5 is a binary fraction.
			if ("next".equals(strOptionType)) {
//				值减0.5
				bSortID = rInfo1.getBigDecimal("SortID").subtract(new BigDecimal(0.5));
			} else {
//				值加0.5
				bSortID = rInfo1.getBigDecimal("SortID").add(new BigDecimal(0.5));
				// In this branch a negative result is raised to zero.
				if (bSortID.compareTo(new BigDecimal(0)) < 0) {
					bSortID = new BigDecimal(0);
				}
			}
		}
		// Only the moved row is updated; the reference and neighbour rows keep their SortIDs.
		Gov info = Gov.dao.getGovByKeyID(strKeyID).set("SortID", bSortID);
		isResult = info.update();
		return isResult;
	}
	
	/**
	 * 获取文档类型分类字典
	 * @return json 文档类型字典
	 */
	public String getDocType() {
		// Columns are aliased to id, name and parentid so the rows can be built into a
		// parent/child tree, ordered by SortID.
		List dataList = Db.find("SELECT TID AS id,TName AS name,parentid "+
			  " from dic_doctype  "+
			  " ORDER BY SortID");
		return JsonKit.toJson(dataList);
	}
	
	/**
	 * 获取发文单位分类字典
	 * @return json 发文单位字典
	 */
	public String getGovOrgan() {
		// Same id/name/parentid shape as getDocType, read from the issuing-organisation
		// dictionary.
		List dataList = Db.find("SELECT TID AS id,TName AS name,parentid "+
			  " from dic_govorgan "+
			  " ORDER BY SortID");
		return JsonKit.toJson(dataList);
	}


}
