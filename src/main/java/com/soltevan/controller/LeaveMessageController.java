/*
 * Runs the message board in two ways: public pages where visitors leave messages and an
 * administrator replies, and console pages where staff page through pending and handled messages,
 * change them and export them. Render-only methods pick a template from the bound view path. Data
 * methods pass request values or the session user to one LeaveMessageService and write its answer
 * back as JSON or plain text. Methods marked @Clear drop the inherited interceptors, so the public
 * pages can be reached without the console's checks.
 */
package com.soltevan.controller;

import com.jfinal.aop.Clear;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.LeaveMessage;
import com.soltevan.platform.model.User;
import com.soltevan.service.LeaveMessageService;
import com.jfinal.kit.StrKit;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;

@ControllerBind(controllerKey = "/myconsole/leavemessage", viewPath = "/WEB-INF/view/leavemessage")
public class LeaveMessageController extends BaseController

{

	/**
	 * JFinal builds a new controller for each request, so each request also gets its own service
	 * instance.
	 */
	LeaveMessageService doService = new LeaveMessageService();

	/**
	 * index方法，跳转到默认页面
	 */
	public void index()
	{
		render("tree.html");
	}
	
	/**
	 * waitList方法，跳转到待处理页面
	 */
	public void waitList()
	{
		render("waitlist.html");
	}
	
	/**
	 * alreadyList方法，跳转到已处理页面
	 */
	public void alreadyList()
	{
		render("alreadylist.html");
	}
	
	
	/**
	 * 进入用户留言页面
	 */
	@Clear
	public void input()
	{

		// getUserAndInfoNum and getByPageNew each call renderJson or renderText themselves, but
		// JFinal uses only the last render set on the controller. The render call at the end of
		// this method must therefore stay last, or the page would come back as raw JSON or text.
		setAttr("UserAndInfoNum", getUserAndInfoNum());

		setAttr("NewListData", getByPageNew());
		
		render("input.html");
		
	}
	
	/**
	 * 进入管理员回复页面
	 */
	@Clear
	public void reply()
	{
		// A missing parentid becomes an empty string, and it is handed to the reply form
		// unchanged.
		String parentID = getPara("parentid", "");
		setAttr("ParentID", parentID);
		render("frontreplyinput.html");
	}
	
	/**
	 * 获得待处理数据
	 */
	public void getByPageForWait()
	{
		// The map starts out empty, so if the service throws, the exception is only printed and
		// the client still gets an empty JSON object.
		Map<?, ?> map = new HashMap<>();
		try
		{
			map = doService.getByPageForWait(getRequest(),getSession());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		renderJson(map);
	}
	
	/**
	 * 获得已处理数据
	 */
	public void getByPageForAlready()
	{
		Map<?, ?> map = new HashMap<>();
		try
		{
			map = doService.getByPageForAlready(getRequest(),getSession());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		renderJson(map);
	}
	
	/**
	 * 保存数据
	 * 
	 * @return
	 * @throws Exception
	 */
	@Clear
	public String saveData() throws Exception
	{
		String strReturnValue = "";
		JSONObject objReturnValue = new JSONObject();

		LeaveMessage doModel = (LeaveMessage) getModel(LeaveMessage.class, true);
		// The client reads the boolean flag and the message from the JSON object to learn whether
		// the save worked.
		if (doService.saveData(doModel))
		{
			objReturnValue.put("flag", true);
			objReturnValue.put("message", "留言提交成功！");
			strReturnValue = objReturnValue.toJSONString();
		}
		else
		{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "留言提交失败！");
			strReturnValue = objReturnValue.toJSONString();
		}

		// The same JSON string is sent as text and also returned to any caller of this method.
		renderText(strReturnValue);
		return strReturnValue;
	}
	
	/**
	 * 自动获取未处理的消息数量和短信数量
	 * 
	 * @return
	 */
	@Clear
	public JSONObject getUserAndInfoNum()
	{
		JSONObject objReturnValue = new JSONObject();
		try
		{
			objReturnValue = doService.getUserAndInfoNum();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		renderJson(objReturnValue);
		return objReturnValue;
	}
	
	/**
	 * 分页获取信息
	 * 
	 * @return
	 */
	@Clear
	public String getByPageNew()
	{
		// Paging defaults to page 1 with 10 rows. The values are parsed outside the try, so a
		// non-numeric parameter raises NumberFormatException instead of being caught below.
		String page = getPara("page", "1");
		String pageSize = getPara("pagesize", "10");
		int iPage = Integer.parseInt(page);
		int iPageSize = Integer.parseInt(pageSize);
		String returnValue = "";
		try
		{
			returnValue = doService.getByPageNew(iPage, iPageSize);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	/**
	 * 查询信息及回复
	 */
	public void selectInfo()
	{
		String keyID = getPara("keyid", "");
		// Both lookups use the same keyid, and a missing keyid is passed on as an empty string.
		String dataContent = doService.getDataContent(keyID);
		String replyContent = doService.getReplyContent(keyID);
		setAttr("keyid", keyID);
		setAttr("DataContent", dataContent);
		setAttr("ReplyContent", replyContent);
		render("replyinfo.html");
	}
	
	/**
	 * 回复信息
	 * 
	 * @return
	 */
	public String replyData()
	{
		String keyID = getPara("keyid", "");
		String replyContent = getPara("replycontent", "");
		// The logged-in user is read from the session under "User" and passed to the service along
		// with the reply.
		User user = getSessionAttr("User");
		String strReturnValue = doService.replyData(keyID, replyContent, user);
		renderText(strReturnValue);
		return strReturnValue;
	}
	
	@Override
	public String saveOrUpdate() throws Exception
	{
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user = getSessionAttr("User");
		JSONObject objReturnValue = new JSONObject();
		String strReturnValue = "";
		
		// A blank oper never reaches the service. It returns a flag of false with an "operation
		// type is empty" message.
		if (StrKit.notBlank(strOper))
		{
			strReturnValue = doService.saveOrUpdate(strOper,strDelKeyID,user);
		}
		else
		{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue = objReturnValue.toJSONString();
		}
		renderText(strReturnValue);
		return strReturnValue;
	}
	
	/**
	 * @功能：导出
	 */
	@SuppressWarnings("resource")
	public void export()
	{
		HttpServletResponse request = getResponse();
		OutputStream os = null;
		// A random part is added to the file name so that exports get distinct names, ending in
		// .xls.
		String fileName = "leavemessage" + MyUtil.getRandomFileName()+ ".xls";
		String type = getPara("type");
		Workbook wb = doService.getDataExcel(type,fileName);
		// An attachment disposition makes the browser download the workbook instead of showing it.
		request.setHeader("Content-Disposition", "attachment;filename="+ fileName);  
		try
		{
			os = request.getOutputStream();
			wb.write(os);
			os.flush();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed even when writing fails, and a failure to close is only
			// printed.
			if (os != null)
			{
				try
				{
					os.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		} 
		// The workbook has already been written straight to the response, so renderNull stops
		// JFinal from rendering anything else.
		renderNull();
	}

}
