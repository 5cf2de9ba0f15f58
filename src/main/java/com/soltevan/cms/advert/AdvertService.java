/*
 * Builds one line of jQuery script from an advert row. Type "fix" passes a JSON config to
 * $smartAD. Any other type appends a floating link box and starts it moving.
 */
package com.soltevan.cms.advert;

import com.jfinal.kit.JsonKit;

import java.util.HashMap;
import java.util.Map;

public class AdvertService {
	//动态广告
	public String getJsContent(Advert advert)
	{
		String jsContent = "";
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("position", advert.getStr("AdvertPosition"));
		// Boolean.valueOf is true only for "true" in any case; null or other text gives false.
		map.put("fixed", Boolean.valueOf(advert.getStr("IsFixed")));
		map.put("close", Boolean.valueOf(advert.getStr("ShowClose")));
		map.put("header", Boolean.valueOf(advert.getStr("Showheader")));
		map.put("delay", advert.getInt("DelayHide"));
		map.put("link", advert.getStr("AdvertLink"));
		map.put("content", advert.getStr("AdvertContent"));
		
		Map<String,Object> style = new HashMap<String, Object>();
		style.put("width", advert.getInt("Advertwidth"));
		style.put("height", advert.getInt("Advertheight"));
		style.put("top", advert.getInt("Adverttop"));
		style.put("left", advert.getInt("Advertleft"));
		map.put("style", style);
		if(advert.getStr("adverttype").equals("fix"))//固定式
		{
			// The whole map, including style, becomes the argument object.
			jsContent = "$(function(){$smartAD("+JsonKit.toJson(map)+");});\n";
		}else{//飘浮式
			String div =  "<div class=\"bay\" style=\"width:"+advert.getInt("Advertwidth")+"px;height:"+advert.getInt("Advertheight")+"px;\"><a href=\""+advert.getStr("AdvertLink")+"\" target=\"_blank\">"+advert.getStr("AdvertContent")+"</a></div>";
			// JsonKit.toJson turns the HTML into a quoted JavaScript string for append.
			jsContent = "$(function(){$('body').append("+JsonKit.toJson(div)+");$('.bay').autoMove({angle:-Math.PI/4, speed:300});});\n";
		}
		return jsContent;
	}
}
