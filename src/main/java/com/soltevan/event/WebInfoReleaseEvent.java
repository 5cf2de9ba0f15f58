/*
 * A Spring application event that carries a released web record and its full content text to
 * listeners. There are three constructors. The first takes both values directly. The other two
 * look up the content in WebContent through the record's ContentID, either from a record passed in
 * or after loading the record by its ID.
 */
package com.soltevan.event;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;

import org.springframework.context.ApplicationEvent;

/**
 * 信息发布事件
 */
public class WebInfoReleaseEvent extends ApplicationEvent {

	private Web web;

	// 所有信息内容
	private String strContent;

	public Web getWeb() {
		return web;
	}

	public void setWeb(Web web) {
		this.web = web;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	private static final long serialVersionUID = -6039917137136358991L;

	public WebInfoReleaseEvent(Web web, String strContent) {
		super(web);
		this.web = web;
		this.strContent = strContent;
	}

	/**
	 * The event source here is the ID string rather than the record. If no Web matches the ID, web
	 * is null and the ContentID lookup throws a NullPointerException.
	 */
	public WebInfoReleaseEvent(String infoID) {
		super(infoID);
		Web web = Web.dao.findById(infoID);
		WebContent webContent = WebContent.dao.findById(web
				.getStr("ContentID"));
		this.web = web;
		this.strContent = webContent.getStr("WebContent");
	}

	public WebInfoReleaseEvent(Web web) {
		super(web);
		WebContent webContent = WebContent.dao.findById(web
				.getStr("ContentID"));
		this.web = web;
		this.strContent = webContent.getStr("WebContent");
	}
}
