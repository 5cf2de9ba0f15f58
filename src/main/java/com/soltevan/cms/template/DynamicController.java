/*
 * Lets a console user work on one template's HTML and pick labels for its elements. workbench
 * reads the template file from the templates directory and injects the editor's stylesheet and
 * scripts. It then numbers every element with an objid attribute and adds th: attributes that
 * point each relative stylesheet, image and script at /templateresource/<group>/. workbench stores
 * tempID, templateGroupKeyID and resourceDir in the session. selectLabel reads tempID and
 * currentSite back from the session, so it relies on workbench (and whatever sets currentSite)
 * having run in the same session.
 */
package com.soltevan.cms.template;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.soltevan.service.ColumnService;
import com.jfinal.core.Controller;
import com.jfinal.kit.JsonKit;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@ControllerBind(controllerKey = "/myconsole/dynamic",viewPath = "/WEB-INF/view")
public class DynamicController extends Controller {

	/**
	 * Only passes tempID through to dynamic.html; the template itself is loaded by workbench.
	 */
	public void index(){
		String tempID = getPara("tempID");
		setAttr("tempID",tempID);
		render("dynamic.html");
	}
	public void workbench(){
		String tempID = getPara("tempID");
		Template template = Template.dao.findById(tempID);
		String templateGroupKeyID = template.getStr("templateGroupKeyID");
		setSessionAttr("templateGroupKeyID",templateGroupKeyID);
		String filePath = MyUtil.getWebinfPath()+"templates/"+templateGroupKeyID+"/"+template.getStr("filename");
		File file = new File(filePath);
		String htmlText = "";
		// If the file is missing or any IOException occurs, htmlText stays empty and an empty page
		// is rendered, but the session attributes below are still set.
		if(file.exists()){
			try {
				// Both paths are made canonical, so ".." segments in the group ID or filename are
				// resolved before the check. Appending the separator stops a sibling directory
				// such as "templates2" from passing the prefix test.
				if (!file.getCanonicalPath().startsWith(new File(MyUtil.getWebinfPath()+"templates").getCanonicalPath()+File.separator)) {
					throw new IOException("Invalid file path");
				}
				Document doc = Jsoup.parse(file,"UTF-8");
				// Each injected href or src contains /assets/lib/dynamic, which is what lets the
				// rewriting loops below leave these tags alone.
				doc.head().append("<link class='dynamicembed' rel='stylesheet' type='text/css' href='"+MyUtil.getCTX()+"/assets/lib/dynamic/jquery.contextmenu.css' media='all'>");
				doc.head().append("<script class='dynamicembed' src='"+MyUtil.getCTX()+"/assets/lib/dynamic/jquery-1.4.2.min.js' type='text/javascript'></script>");
				doc.head().append("<script class='dynamicembed' language='JavaScript' src='"+MyUtil.getCTX()+"/assets/lib/dynamic/jquery.contextmenu.js'></script>");
				doc.head().append("<script class='dynamicembed' src='"+MyUtil.getCTX()+"/assets/lib/dynamic/custom_new.js' type='text/javascript'></script>");
				// Numbering runs after the injection, so the injected tags get objids too; the
				// numbers follow the order select returns and shift whenever the markup changes.
				Elements eles = doc.select("*");
				for (int i = 0; i < eles.size(); i++) {
					Element e = eles.get(i);
					e.attr("objid",i+"");
				}
				Elements links = doc.select("link");
				for (Element e : links) {
					// Only references without "://" are rewritten, and the original href is kept.
					// Example: href "css/a.css" in group g1 gains
					// th:href="@{/templateresource/g1/css/a.css}".
					if(e.attr("href").indexOf("/assets/lib/dynamic") ==-1 && e.attr("href").indexOf("://") ==-1){
						e.attr("th:href","@{/templateresource/"+template.getStr("templateGroupKeyID")+"/"+e.attr("href")+"}");
					}
				}
				Elements imgs = doc.select("img");
				for (Element e : imgs) {
					if(e.attr("src").indexOf("://") == -1){
						e.attr("th:src","@{/templateresource/"+template.getStr("templateGroupKeyID")+"/"+e.attr("src")+"}");
					}
				}
				Elements script = doc.select("script");
				for (Element e : script) {
					// hasAttr skips inline scripts, which have no file to point at.
					if(e.hasAttr("src") && e.attr("src").indexOf("/assets/lib/dynamic") ==-1 && e.attr("src").indexOf("://") ==-1){
						e.attr("th:src","@{/templateresource/"+template.getStr("templateGroupKeyID")+"/"+e.attr("src")+"}");
					}
				}
				htmlText = doc.html();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setAttr("tempID",tempID);

		setSessionAttr("tempID",tempID);
		String resourceDir =MyUtil.getWebinfPath() +"templates/"+template.getStr("templateGroupKeyID")+"/";
		setSessionAttr("resourceDir",resourceDir);

		renderHtml(htmlText);
	}
	public void selectLabel(){
		String objID = getPara("objID");
		String labelType = getPara("labelType");
		// tempID comes from the session set by workbench, not from the request.
		String tempID = getSessionAttr("tempID");
		String templatetype = Template.dao.findById(tempID).getStr("templatetype");

		setAttr("objid",objID);
		DynamicService ds = new DynamicService();
		// Labels are filtered by the template's type and the requested label type; see
		// DynamicService.getLabels.
		List<JSONObject> labels = ds.getLabels(templatetype,labelType);
		setAttr("labels",labels);
		setAttr("labelType",labelType);

		Site currentSite = getSessionAttr("currentSite");

		ColumnService cs = new ColumnService();
		// currentSite must already be in the session, since its siteid is read without a check.
		List<Column> columns = cs.getColumnTreeBySiteID(currentSite.getStr("siteid"));
		// The column tree is handed to the page as a JSON string, not as objects.
		setAttr("columns",JsonKit.toJson(columns));
		render("selectlabel.html");
	}

	public void edit(){
		String objID = getPara("objID");

		setAttr("objid",objID);
		render("editlabel.html");
	}
}
