/*
 * Console endpoints for adverts, run behind AuthInterceptor. index fills the editor page with
 * position codes and a site option list. publish and publishAll rebuild a site's ad.js from advert
 * rows. AdvertService makes each advert's script and StaticService writes the file. Each action
 * answers "true" as plain text, or the exception message on failure.
 */
package com.soltevan.cms.advert;

import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.interceptor.AuthInterceptor;
import com.soltevan.model.Site;
import com.jfinal.aop.Before;

import java.util.List;

@ControllerBind(controllerKey = "/myconsole/advert",viewPath = "/WEB-INF/view")
@Before(AuthInterceptor.class)
public class AdvertController extends BaseController<Advert>{
	
	@SuppressWarnings("unchecked")
	public void index()
	{
		// Semicolon-separated code:label pairs handed to the view for the position choice.
		setAttr("AdvertPosition", "tl:左上;tm:中上;tr:右上;mm:中间;ml:中左;mr:中右;mlt:中左上;mlb:中左下;mrt:中右上;mrb:中右下;bl:左下;bm:中下;br:右下");

		List<Site> list = Site.dao.find("select * from t_site");
		String siteOption = MyUtil.getTreeOption(list, "siteid", "sitename");
		setAttr("siteOption",siteOption);
		render("advert.html");
	}
	
	public void publish()
	{
		String msg = "true";
		try {			
			String advertKeyID = getPara("advertKeyID");
			//获取广告信息
			Advert advert = Advert.dao.findById(advertKeyID);
			// The script is written for the advert's own site; an unknown id leaves advert null
			// and ends in the catch.
			StaticService staticService = new StaticService(advert.getStr("siteid"));			
			AdvertService advertService = new AdvertService();
			// ad.js holds every active advert of the site, and this one
			String jsContent = "";
			// ad.js is rewritten whole. So this query takes every active advert of the site plus
			// the chosen one, even if its tstate is not 'true'.
			for (Advert a : Advert.dao.find("select * from t_advert where (tstate='true' or keyid=?) and siteid=?", advertKeyID, advert.getStr("siteid"))) {
				jsContent += advertService.getJsContent(a);
			}
			staticService.makeJsFile(jsContent, "ad.js");
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
		}
		renderText(msg);
	}
	
	public void publishAll()
	{
		String msg = "true";
		try {
			//获取所有站点
			List<Site> sites = Site.dao.findAll();
			//遍历站点
			for(int i=0;i<sites.size();i++)
			{
				Site site = sites.get(i);
				// Only active adverts are used here; a site with none still gets an empty ad.js.
				List<Advert> adverts = Advert.dao.find("select * from t_advert where tstate='true' and siteid=?",site.getStr("siteid"));
				StringBuffer sbJS = new StringBuffer();
				for(int j=0;j<adverts.size();j++)
				{
					Advert advert = adverts.get(j);
					AdvertService advertService = new AdvertService();
					sbJS.append(advertService.getJsContent(advert));
					System.out.println("--sbJS--"+sbJS.toString());
				}
				StaticService staticService = new StaticService(site.getStr("siteid"));		
				staticService.makeJsFile(sbJS.toString(), "ad.js");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
		}
		renderText(msg);
	}
}
