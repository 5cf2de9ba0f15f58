/*
 * Builds an ApiConfig from myconfig.properties, then uses the WeChat media and message APIs to
 * publish one news article to all followers. main registers the config with ApiConfigKit before
 * calling sendMsg, because the static API calls rely on the registered config. sendMsg chains
 * three calls, and each one feeds the media_id from the previous result into the next.
 */
package com.soltevan.cms.weixin;

import com.jfinal.kit.PropKit;
import com.jfinal.weixin.sdk.api.ApiConfig;
import com.jfinal.weixin.sdk.api.ApiConfigKit;
import com.jfinal.weixin.sdk.api.ApiResult;
import com.jfinal.weixin.sdk.api.MediaApi;
import com.jfinal.weixin.sdk.api.MediaArticles;
import com.jfinal.weixin.sdk.api.MessageApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MsgService {

	public ApiConfig getApiConfig(){
		ApiConfig ac=new ApiConfig();
		// PropKit.use selects this file, so the get calls below read from it.
		PropKit.use("myconfig.properties");

		// 配置微信 API 相关常量
		ac.setToken(PropKit.get("token"));
		ac.setAppId(PropKit.get("appId"));
		ac.setAppSecret(PropKit.get("appSecret"));

		/**
		 *  是否对消息进行加密，对应于微信平台的消息加解密方式：
		 *  1：true进行加密且必须配置 encodingAesKey
		 *  2：false采用明文模式，同时也支持混合模式
		 */
		ac.setEncryptMessage(PropKit.getBoolean("encryptMessage", false));
		// Falls back to a placeholder when the property is absent; the key only matters when
		// encryptMessage is true.
		ac.setEncodingAesKey(PropKit.get("encodingAesKey", "setting it in config file"));

		return ac;
		
	}
	
	public void sendMsg(){
		List<MediaArticles> news=new ArrayList<MediaArticles>();
		File file=new File("f:/testfile/1.jpg");
		
		ApiResult apiResult=MediaApi.addMaterial(file, MediaApi.MediaType.IMAGE);
		System.out.println(apiResult);
		// The uploaded image's media_id becomes the article's cover thumbnail.
		String thumbMediaId=apiResult.getStr("media_id");
		
		MediaArticles ma=new MediaArticles();
		ma.setThumb_media_id(thumbMediaId);
		ma.setTitle("标题");
		ma.setAuthor("作者");
		ma.setContent("文本内容");
		ma.setShow_cover_pic(true);
		ma.setContent_source_url("http://www.baidu.com");
		news.add(ma);
		
		apiResult=MediaApi.addNews(news);
		
		System.out.println(apiResult);
		//群发需要用这个id
		String media_id=apiResult.getStr("media_id");
		// Setting is_to_all to true sends the message to every follower instead of a filtered
		// group.
		JSONObject filter=new JSONObject().put("is_to_all", true);
		
		JSONObject json=new JSONObject().put("filter", filter)
				.put("mpnews", new JSONObject().put("media_id", media_id))
				.put("msgtype", "mpnews");
		
		String jsonStr=json.toString();
		System.out.println(jsonStr);
		// sendAll posts the mass-send JSON built above and returns the raw response text.
		String strResult=MessageApi.sendAll(jsonStr).getJson();
		System.out.println(strResult);
		
	}
	
	public static void main(String[] args) {
		MsgService msgService=new MsgService();
		ApiConfig apiConfig=msgService.getApiConfig();
		
		ApiConfigKit.putApiConfig(apiConfig);
		
		msgService.sendMsg();
	}
}
