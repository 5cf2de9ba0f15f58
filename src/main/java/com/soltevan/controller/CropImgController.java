/*
 * Crops a stored image. index turns off caching, keeps imgSrc in the session and view, and renders
 * the crop page. save finds the stored file's key from the last part of imgSrc and crops the real
 * file to the given corners. It writes the result to a new path and records that path with
 * WebFileService.updateFile.
 */
package com.soltevan.controller;

import com.soltevan.cms.store.WebFile;
import com.soltevan.cms.store.WebFileService;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.util.Image;
import com.jfinal.core.Controller;

@ControllerBind(controllerKey = "/myconsole/cropimg",viewPath = "/WEB-INF/view")
public class CropImgController extends Controller {

	public void index()
	{

	    // The no-cache header and the long-past Expires date keep browsers from reusing an old
	    // crop page.
	    getResponse().addHeader("Cache-Control", "no-cache");
        getResponse().addHeader("Expires", "Thu, 01 Jan 1970 00:00:01 GMT");
        
        String imgSrc=getPara("imgSrc");
        
        setSessionAttr("imgSrc", imgSrc);
        
        
        setAttr("imgSrc", imgSrc);
		render("cropimg.html");
		
	}
	
	public void save()
	{
		String imgSrc=getPara("imgSrc");
		int x= getParaToInt("x");
		int y= getParaToInt("y");
		int x2= getParaToInt("x2");
		int y2= getParaToInt("y2");
		
		// The key is the text between the last "/" and the last "."; "/upload/abc123.jpg" gives
		// "abc123". This runs outside the try, so a string without those characters throws.
		String webFileKeyID = imgSrc.substring(imgSrc.lastIndexOf("/")+1,imgSrc.lastIndexOf("."));
		
		WebFileService webFileService = new WebFileService();
		String imgPath =  webFileService.getRealFile(webFileKeyID );
		
		try{
			
			WebFile webFile = WebFile.dao.findById(webFileKeyID);
			String ext =webFile.getStr("fileext");
			
			
			Image img = new Image(imgPath);
			img.crop(x, y, x2, y2);
			// The new path is the real file path with the stored extension appended.
			String newFile=imgPath+ext;
			img.saveAs(newFile);
			webFileService.updateFile(newFile, webFileKeyID);
			
			
			
		}catch(Exception e)
		{
			// Errors are only printed, and renderNull still sends an empty response, so the client
			// cannot tell success from failure.
			e.printStackTrace();
		}
		
	renderNull();	
	}
}
