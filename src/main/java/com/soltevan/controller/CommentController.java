/*
 * Serves public article comments; the class-level @Clear drops inherited interceptors for every
 * action. index and list render pages filled with the newest comments, and reply renders the reply
 * form. articleComment inserts a top-level comment, while commentReply reads the parent row from
 * t_comment to work out the child's article, tree level and tree path. The setComment helpers
 * fetch HTML, CSS and script fragments from CommentService, and setComment joins them into one
 * string.
 */
package com.soltevan.controller;

import com.jfinal.aop.Clear;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.util.KeyGeneratorUtil;
import com.soltevan.service.CommentService;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

@Clear
@ControllerBind(controllerKey = "/myconsole/comment", viewPath = "/WEB-INF/view/comment")
public class CommentController extends BaseController {
	CommentService doService = new CommentService();
	public void index() {
		// Without an articleid, the page falls back to "123456789", the same default the
		// no-argument getByPageNew uses.
		String articleID = getPara("articleid","123456789");
		setAttr("ArticleID", articleID);
		String userID = getPara("userid","");
		setAttr("UserID", userID);
		// This helper also calls renderText, but the later render("commentinput.html") decides the
		// response.
		String listComment = getByPageNew(articleID);
		setAttr("ListComment", listComment);
		setAttr("UserAndCommentNum", getUserAndCommentNum(articleID));
		render("commentinput.html");
	}

	public void list() {
		String articleID = getPara("articleid","");
		setAttr("ArticleID", articleID);
		String listComment = getByPageNew(articleID);
		setAttr("ListComment", listComment);
		render("frontcommentlist.html");
	}
	public void reply() {
		String parentID = getPara("parentid","");
		setAttr("ParentID", parentID);
		render("frontreplyinput.html");
	}

	/**
	 * This overload takes the article id from its caller, while the no-argument version reads it
	 * from the request. Both use page 1 and size 10 by default.
	 */
	public String getByPageNew(String articleID) {
		String page = getPara("page","1");
		String pageSize = getPara("pagesize","10");
		// Non-numeric page or pagesize throws NumberFormatException here, before the try block.
		int iPage = Integer.parseInt(page);
		int iPageSize = Integer.parseInt(pageSize);
		String returnValue = "";
		try {
			returnValue = 
					doService.getByPageNew(articleID, iPage, iPageSize);
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	public String getByPageNew() {
		String articleID = getPara("articleid","123456789");
		String page = getPara("page","1");
		String pageSize = getPara("pagesize","10");
		int iPage = Integer.parseInt(page);
		int iPageSize = Integer.parseInt(pageSize);
		String returnValue = "";
		try {
			returnValue = 
					doService.getByPageNew(articleID, iPage, iPageSize);
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	public String getByPageHot() {
		String articleID = getPara("articleid","");
		String returnValue = "";
		try {
			returnValue = doService.getByPageHot(articleID);
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	public String articleComment() throws Exception{
		String keyID = KeyGeneratorUtil.getUUID();
		String content = getPara("commentcontent");
		String userID = getPara("userid");
		String articleID = getPara("articleid");
		// A top-level comment has parent "0", level "1" and path "/0/<newKey>/".
		String parentID = "0";
		String treeLevel = "1";
		String treePath = "/0/" + keyID + "/";
		String strReturnValue="";
		JSONObject objReturnValue = new JSONObject();
		
		int returnValue = doService.insertComment(keyID, content, userID, articleID, parentID, treeLevel, treePath);
		if(returnValue > 0)
		{

			objReturnValue.put("flag", true);
			objReturnValue.put("message", "评论发布成功！");
			strReturnValue=objReturnValue.toJSONString();
		}
		else
		{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "评论发布失败！");
			strReturnValue= objReturnValue.toJSONString();
		}
		
		
		
		renderText(strReturnValue);	
		return strReturnValue;
	}
	
	public String commentReply() throws Exception{
		String keyID = KeyGeneratorUtil.getUUID();
		String content = getPara("replycontent");
		String userID = getPara("userid");
		String articleID = "";
		String parentID = getPara("parentid");
		String treeLevel = "";
		String treePath = "";
		Record record = Db.findById("t_comment", "KeyID", parentID);
		// When no parent row is found, articleID, treeLevel and treePath stay empty strings and
		// the insert is still attempted.
		if(record != null)
		{
			// TreeLevel is read as a BigDecimal and converted through its string form. A parent
			// with level 1 and path "/0/A/" gives a new key B level 2 and path "/0/A/B/".
			treeLevel = record.getBigDecimal("TreeLevel").toString();
			treePath = record.getStr("TreePath");
			articleID = record.getStr("ArticleID");
			int iTreeLevel = Integer.parseInt(treeLevel);
			iTreeLevel += 1;
			treeLevel = String.valueOf(iTreeLevel);
			treePath = treePath + keyID + "/"; 
		}
		String strReturnValue="";
		JSONObject objReturnValue = new JSONObject();
		
		// insertComment returns a count, and any value above zero is reported as success.
		int returnValue = doService.insertComment(keyID, content, userID, articleID, parentID, treeLevel, treePath);
		if(returnValue > 0)
		{

			objReturnValue.put("flag", true);
			objReturnValue.put("message", "评论发布成功！");
			strReturnValue=objReturnValue.toJSONString();
		}
		else
		{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "评论发布失败！");
			strReturnValue= objReturnValue.toJSONString();
		}
		
		
		
		renderText(strReturnValue);	
		return strReturnValue;
	}
	
	/**
	 * The fragments are joined in the order JS, CSS, script, input form, newest list; the hot list
	 * is left out. Each helper also calls renderText with its own fragment.
	 */
	public String setComment(String articleID) {
		String returnValue="";
		String returnJS = setCommentJS();
		String returnCSS = setCommentCSS();
		String returnJavaScript = setCommentJavaScript();
		String returnInput = setCommentInput(articleID);
		String returnNewList = setCommentNewList();
		returnValue=returnJS+returnCSS+returnJavaScript+returnInput+returnNewList;
		return returnValue;
	}
	
	public String setCommentJS() {
		String returnValue="";
		try {
			returnValue = doService.setCommentJS();
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}

	public String setCommentCSS() {
		String returnValue="";
		try {
			returnValue = doService.setCommentCSS();
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}

	public String setCommentJavaScript() {
		String returnValue="";
		try {
			returnValue = doService.setCommentJavaScript();
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}

	public String setCommentInput(String articleID) {
		String returnValue="";
		try {
			returnValue = doService.setCommentInput(articleID);
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	public String setCommentNewList() {
		String returnValue="";
		try {
			returnValue = doService.setCommentNewList();
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}

	public String setCommentHotList() {
		String returnValue="";
		try {
			returnValue = doService.setCommentHotList();
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	/**
	 * Unlike the other helpers this one does not render, and it returns an empty JSONObject when
	 * the service throws.
	 */
	public JSONObject getUserAndCommentNum(String articleID) {
		JSONObject objReturnValue=new JSONObject();
		try {
			objReturnValue = doService.getUserAndCommentNum(articleID);
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		return objReturnValue;
	}
}
