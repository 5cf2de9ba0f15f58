/*
 * Scans a site's template files on disk with jsoup and registers what it finds in the database.
 * Elements with a th:fragment attribute become t_fragment rows, and elements whose th:each calls
 * fsmtag.getBindFragment become t_fragmentarea rows. Each row is inserted only when no row with
 * the same site, template file and ID exists. Both scans read each template listed for the site
 * from WEB-INF/templates/<templateGroupKeyID>/<filename>, while wrapFragmentParam turns a
 * fragment's t_fragmentparam rows into a comma-prefixed list of JSON grid column definitions.
 */
package com.soltevan.cms.fragment;

import com.soltevan.cms.template.Template;
import com.soltevan.cms.template.TemplateService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Site;
import com.soltevan.service.ColumnService;
import com.jfinal.kit.JsonKit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentService {
	/**
	 * 初始化某网站对应的模板中的块
	 * <p>Title: initFragmentBySite</p>
	 */
	public void initFragmentBySite(Site site) {
		// The directory comes from the site's template group, while the file names come from the
		// site's template rows, so a file is found only when both agree.
		String fileDir = MyUtil.getWebinfPath()+"templates/"+site.getStr("templateGroupKeyID")+"/";
		TemplateService templateService = new TemplateService();
		String siteID = site.getStr("siteid");
		List<Template> templates = templateService.getTemplateListBySiteID(siteID);
		for (int k=0;k<templates.size();k++) {
			String fileName = templates.get(k).getStr("filename");
			File templateFile = new File(fileDir+fileName);
			Document doc;
			try {
				// An IOException, such as a listed file that is absent from the directory, is
				// caught below, so only that template is skipped and the loop goes on to the next
				// one.
				doc = Jsoup.parse(templateFile,"utf-8"); 
				Elements eles = doc.select("[th:fragment]"); 
				for (int i = 0; i < eles.size(); i++){
					Element ele = eles.get(i);
					String fragmentID = ele.attr("th:fragment");  
					// Counting existing rows before inserting makes the scan repeatable: running
					// it again after template edits adds only new fragment IDs and never removes
					// rows whose fragments were deleted.
					int fragmentNum = Fragment.dao.find("select * from t_fragment where siteid=? and templateFile=? and fragmentID=?", siteID, fileName, fragmentID).size();
					if(fragmentNum==0){
						Fragment fragment = new Fragment();
						fragment.set("keyid", MyUtil.getUUID()).set("templatefile", fileName).set("siteid", siteID).set("fragmentID", fragmentID).save();
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 初始化某网站对应的模板中的列表
	 * <p>Title: initAreaBySite</p>
	 */
	public void initAreaBySite(Site site) {
		String fileDir = MyUtil.getWebinfPath()+"templates/"+site.getStr("templateGroupKeyID")+"/";
		TemplateService templateService = new TemplateService();
		String siteID = site.getStr("siteid");
		List<Template> templates = templateService.getTemplateListBySiteID(siteID);
		for (int k=0;k<templates.size();k++) {
			String fileName = templates.get(k).getStr("filename");
			File templateFile = new File(fileDir+fileName);
			Document doc;
			try {
				doc = Jsoup.parse(templateFile,"utf-8"); 
				// The *= selector matches any th:each value that contains this text anywhere, not
				// just at its start.
				Elements eles = doc.select("[th:each*=fsmtag.getBindFragment]"); 
				for (int i = 0; i < eles.size(); i++){
					Element ele = eles.get(i);
					String areaID = ele.attr("th:each");
					// Example: th:each="f : ${fsmtag.getBindFragment('news')}" contains quotes, so
					// the ID is the text between the first and last quote, news; without quotes
					// everything from two characters past the first colon is kept, so "a : b"
					// yields b.
					if(areaID.indexOf("'")==-1){
						areaID = areaID.substring(areaID.indexOf(":")+2);								
					}else {
						areaID = areaID.substring(areaID.indexOf("'")+1, areaID.lastIndexOf("'"));
					}
					// Same existence check as for fragments, keyed on site, template file and area
					// ID.
					int instanceNum = FragmentArea.dao.find("select * from t_fragmentarea where siteid=? and templateFile=? and areaID=?", siteID, fileName, areaID).size();
					if(instanceNum==0){
						FragmentArea fragmentArea = new FragmentArea();
						fragmentArea.set("keyid", MyUtil.getUUID()).set("templatefile", fileName).set("siteid", siteID).set("areaID", areaID).save();
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 生产绑定块的模型字段
	 * <p>Title: wrapFragmentParam</p>
	 */
	public String wrapFragmentParam(String fragmentKeyID) {
		// The fragment row is loaded only for its siteID, which is needed when a parameter has
		// type columnID.
		List<FragmentParam> params=FragmentParam.dao.find("select * from t_fragmentparam where fragmentkeyid=?",fragmentKeyID);
		Fragment fragment = Fragment.dao.findById(fragmentKeyID);
		List list = new ArrayList();
		for (int i = 0; i < params.size(); i++) {
			Map<String, Object> map=new HashMap<String, Object>();
			FragmentParam param =params.get(i);
			map.put("label", param.getStr("paramdesc"));
			// The name is lowercased, so parameter names that differ only in case produce the same
			// column name.
			map.put("name", param.getStr("paramname").toLowerCase());
			// These options are stored as the string "true" and become bare JSON true through the
			// replaceAll step at the end.
			map.put("editable", "true");
			map.put("edittype", param.getStr("FormType"));
			String paramType = param.getStr("paramType");
			Map editrules = new HashMap();
			editrules.put("required", "true");
			map.put("editrules", editrules);
			Map formoptions = new HashMap();
			formoptions.put("elmsuffix", "*");
			map.put("formoptions", formoptions);
			Map editoptions = new HashMap();
			// columnID parameters become dropdowns filled with the fragment site's column options,
			// which are also used for searching. Textarea parameters get a 5 by 40 box capped at
			// 4000 characters. Any other type keeps FormType as its edit type.
			switch (paramType) {
			case "columnID":
				map.put("edittype", "select");
				ColumnService columnService = new ColumnService();				
				String columnTree = columnService.getColumnOption(fragment.getStr("siteID"));
				editoptions.put("value", columnTree);
				map.put("editoptions", editoptions);
				map.put("formatter", "select");
				map.put("stype", "select");
				map.put("searchoptions", editoptions);
				break;
			case "textarea":
				map.put("edittype", "textarea");
				editoptions.put("maxlength", "4000");
				editoptions.put("rows", "5");
				editoptions.put("cols", "40");
				map.put("editoptions", editoptions);
				break;
			default:
				break;
			}
			list.add(JsonKit.toJson(map));			
		}
		// A leading comma is added only when there are columns, so the result can be appended
		// right after an existing column list; with no parameters the method returns an empty
		// string.
		String colModel = StringUtils.join(list, ",");
		if(list.size()>0){
			colModel =","+ colModel;
		}
		// 修正函数以及true格式问题
		colModel = colModel.replaceAll("\"true\"", "true").replaceAll("\"function", "function").replaceAll("}\"", "}");
		return colModel;
		
	}
	
}
