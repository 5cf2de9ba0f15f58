/*
 * SOAP contract implemented by CmswsImpl: one publishInfo operation taking the article fields and
 * any number of content file paths.
 */
package com.soltevan.cms.ws;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public interface CmswsInterface {
    @WebMethod
	public String publishInfo(String siteID,String columnID,String title,String titlePicPath
	,String titleFilePath,String webContent,String releaseTime,String userKeyID ,String...contentFiles);


}
