/*
 * Publishes an article through a SOAP call. It looks up the user by userKeyID and does nothing
 * more when no user is found, so the result is an empty string. Otherwise it creates a new key and
 * stores the title picture, title file and content files through WebFileService under that key. It
 * fills a Web record, swaps each content placeholder for a stored file URL, and hands the record,
 * content and user to WebInfoService.add. On success it returns the new key.
 */
package com.soltevan.cms.ws;

import javax.jws.WebService;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.cms.store.WebFileService;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.model.User;
import com.jfinal.kit.StrKit;

/**
 * The published WSDL contract comes from CmswsInterface rather than from this class's own public
 * methods.
 */
@WebService(endpointInterface = "com.soltevan.cms.ws.CmswsInterface")
public class CmswsImpl implements  CmswsInterface{

	@Override
	public String publishInfo(String siteID, String columnID, String title,
			String titlePicPath, String titleFilePath,
			String webContent , String releaseTime, String userKeyID,String...contentFiles) {
		User user =   User.dao.findById(userKeyID);
		String msg="";
		if(user!=null)
		{ 
			String ctx = MyUtil.getCTX();
			// The one key ties the Web record to every file stored by the addFile calls below.
			String  webKeyID = MyUtil.getUUID();
			Web web = new Web();
			WebFileService webFileService =new WebFileService();
			if(StrKit.notBlank(titlePicPath))
			{
				String fileUrl = webFileService.addFile(titlePicPath, siteID, columnID, webKeyID,"image");
				web.set("titlepicurl",ctx+ fileUrl);
			}
			if(StrKit.notBlank(titleFilePath))
			{
				String fileUrl = webFileService.addFile(titleFilePath, siteID, columnID, webKeyID,"file");
				// A title file path beginning with "http" in any letter case keeps the URL exactly
				// as addFile returned it. Any other path gets the context path prefixed.
				if(titleFilePath.toLowerCase().startsWith("http"))
				{
					web.set("titlefileurl",  fileUrl);
				}else{
					web.set("titlefileurl", ctx+ fileUrl);
				}
			}
			
			
			WebInfoService webInfoService = new WebInfoService();
			web.set("keyid", webKeyID);
			web.set("siteid", siteID);
			web.set("columnID", columnID);
			web.set("title", title);
			web.set("releaseTime", releaseTime);
			web.set("tstate", "finished");
		    if(contentFiles!=null)
		    {
		    	
		    	  
		    	//替换标识 因为传入参数时data 的  路径全部换成#contentFile# 
		    	for (int i=0;i<contentFiles.length;i++) {
		    		String fileUrl = webFileService.addFile(contentFiles[i],siteID, columnID, webKeyID,"file");
		 
		    	
		    		webContent = webContent.replaceFirst("#contentFile#", ctx+fileUrl);
					
				}
		    }
			webInfoService.add(web,webContent, user, true);
			// The key is returned only after add has completed without throwing.
			msg =webKeyID;
		}
		return msg;
	}

}
