/*
 * Builds small HTML select fragments for a search configuration form and returns them as plain
 * text. Values and labels read from the database are HTML-escaped before they go into the markup.
 */
package com.soltevan.controller;

import com.soltevan.core.routebind.ControllerBind;
import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

@ControllerBind(controllerKey = "/searchConfig", viewPath = "/WEB-INF/view")
public class SearchConfigController extends Controller
{
	public void index()
	{
		HttpServletRequest request = getRequest();
		request.getParameter("func");
		String appid = request.getParameter("appid");
		String webid = request.getParameter("webid");
		String sql = "";
		StringBuffer sb = new StringBuffer();
		// webid wins over appid. With a webid the fragment lists that site's columns; with only an
		// appid it lists every site, and changing the selection calls chgWebid in the page.
		if(webid!=null){
			sql = "select * from t_column where siteid=?";
			sb.append("<select id='col' name='col'>");
			sb.append("<option value=''></option>");
			List<Record> columns = Db.find(sql, webid);
			for(int i = 0 ; i < columns.size() ; i++){
				sb.append("<option value='"+escapeHtml(columns.get(i).getStr("ColumnID"))+"'>"+escapeHtml(columns.get(i).getStr("ColumnName"))+"</option>");
			}
			sb.append("</select>");
		}else if(appid!=null){
			sql = "select * from t_site";
			sb.append("<select id='webid' name='webid' onchange='chgWebid(this);'>");
			sb.append("<option value=''></option>");
			List<Record> sites = Db.find(sql);
			for(int i = 0 ; i < sites.size() ; i++){
				sb.append("<option value='"+escapeHtml(sites.get(i).getStr("siteid"))+"'>"+escapeHtml(sites.get(i).getStr("sitename"))+"</option>");
			}
			sb.append("</select>");
		}else{
			// With neither parameter set, the output is just two bare options and has no select
			// element around them.
			sb.append("<option value=''></option><option value='1'>当前站群</option>");
		}
		renderText(sb.toString());
	}

	/**
	 * Escapes the five HTML-special characters, so A&B'<x> becomes A&amp;B&#39;&lt;x&gt;. It
	 * returns null for null, and string concatenation then writes that as the text null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
