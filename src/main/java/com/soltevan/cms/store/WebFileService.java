/*
 * Registers local files as WebFile rows and pushes their bytes to storage through the storeService
 * bean. It also copies stored files back out to a temp or static directory. addFile builds a save
 * path from the editor's path format and records it as RealPath. makeStaticFile later combines
 * that path with a URL rule and the site id to place the published copy. updateFile rewrites the
 * stored bytes under an existing row.
 */
package com.soltevan.cms.store;

import com.baidu.ueditor.PathFormat;
import com.soltevan.cms.urlrule.UrlRuleService;
import com.soltevan.cms.util.EditorUtil;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebFileService
{
	/**
	 * 将物理文件添加到数据库中
	 * 
	 * @param filePath
	 *            --本地物理目录
	 * @param fileKeyID
	 *            --文件在数据库中的主键ID
	 * @param contextPath
	 *            --内容发布路径
	 * @param siteID
	 *            --站点ID
	 * @param columnID
	 *            --栏目ID
	 * @param webKeyID
	 *            --文章ID
	 * @param releaseDate
	 * 
	 * @return
	 */
	public String addFile(String filePath, String fileKeyID, String contextPath, String siteID, String columnID, String webKeyID, String releaseDate, String originFileName, String fileType)
	{
		File file = new File(filePath);
		//本地物理目录中，文件的后缀名
		String ext = filePath.substring(filePath.lastIndexOf("."), filePath.length()).toLowerCase();
		//生成保存路径
		String url = PathFormat.parse(EditorUtil.getEditorConfig(fileType + "PathFormat"), originFileName) + ext;
		//将保存路径中的文件编号替换成fileKeyID，保证后续能够根据路径将修改的文件再次保存到存储媒介中
		url = url.replaceAll("\\d{15,}", fileKeyID);		
		// The path is kept as-is and returned even when no file exists at filePath.
		String savePath = url;
		if (file.exists())
		{
			//在磁盘中存储的路径
			String saveDir = savePath.substring(0, savePath.lastIndexOf("/"));
			new File(saveDir).mkdirs();
			//提取发布路径中的文件编号
			String parsedKeyID = savePath.substring(savePath.lastIndexOf("/") + 1, savePath.lastIndexOf(".")).split("_")[0];
			
			Long size = file.length();

			// Rows are written under a fixed UserID and the current time as RecordTime.
			WebFile webFile = new WebFile().set("KeyID", parsedKeyID).set("siteid", siteID).set("ColumnID", columnID).set("WebKeyID", webKeyID).set("FileExt", ext).set("RealPath", savePath).set("fileType", fileType)
					.set("FileName", originFileName).set("FileSize", size).set("UserID", "7275765e731549f0bfa24c83151d4134").set("RecordTime", MyUtil.getDateTime());
			// The row is saved before the bytes are stored, so a storage error leaves the row in
			// place.
			webFile.save();

			try
			{
				StoreService storeService = (StoreService) SpringContextUtil.getApplicationContext().getBean("storeService");

				InputStream in = new FileInputStream(filePath);
				storeService.saveFile(in, webFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Returned whether or not the file was found and stored.
		return url;
	}

	/***
	 * 修改文档中的图片
	 * 
	 * @param filePath
	 * @param fileKeyID
	 */
	public void updateFile(String filePath, String fileKeyID)
	{
		//根据主键ID查找到文章中的图片对象
		WebFile webFile = WebFile.dao.findById(fileKeyID);
		// Only the size and timestamp change; name, path and type stay as first recorded. A row
		// must exist for fileKeyID when the file exists.
		File file = new File(filePath);
		if (file.exists())
		{
			//新图片的大小
			Long size = file.length();
			//更新数据库中文章的图片大小信息
			webFile.set("FileSize", size).set("RecordTime", MyUtil.getDateTime()).update();

			try
			{
				//可参考此处，设计存储方案的具体代码
				StoreService storeService = (StoreService) SpringContextUtil.getApplicationContext().getBean("storeService");
				//将新图片的输入流传输到指定的存储介质中
				InputStream in = new FileInputStream(filePath);
				// New bytes are stored through the same row, so they go to the same backend and
				// key as before.
				System.out.println(storeService.saveFile(in, webFile));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取webFile
	 * @param webFile
	 * @return
	 */
	public String getRealFile(WebFile webFile)
	{
		return getRealFile(webFile.getStr("keyid"));
	}

	/**
	 * 将webFile对应的真实文件拷贝到tmp目录
	 * 
	 * @param webFileKeyID
	 *            网站文件表-主键
	 * @return 返回webFile对应的的真实文件路径
	 */
	public String getRealFile(String webFileKeyID)
	{
		StoreService storeService = (StoreService) SpringContextUtil.getApplicationContext().getBean("storeService");

		// Delegates to the tmp-dir copy; the returned path may point at an empty or missing file
		// on failure.
		return storeService.copyToTmpDir(webFileKeyID);
	}

	/**
	 * 将webFile对应的真实文件（在存储媒介中）拷贝到静态化目录
	 * @param webFile网站文件对象
	 */
	public void makeStaticFile(WebFile webFile)
	{
		StoreService storeService = (StoreService) SpringContextUtil.getApplicationContext().getBean("storeService");
		UrlRuleService urlRuleService = new UrlRuleService();
		
		// Publish path is the filetype-specific URL rule output plus RealPath, then prefixed with
		// the site id. For example, rule "/news", RealPath "/up/a.jpg" and site "s1" give
		// "/s1/news/up/a.jpg".
		String publishPath = urlRuleService.parseWeb(webFile, webFile.getStr("filetype")+"Rule")+webFile.getStr("realpath");
		publishPath = "/"+webFile.getStr("siteid")+publishPath;
		storeService.copyToStaticDir(publishPath, webFile.getStr("keyid"));
	}

	public String addFile(String filePath, String siteID, String columnID, String webKeyID, String fileType)
	{
		// Each call gets a fresh UUID key, and the original name is everything after the last "/".
		// So "/tmp/x/a.png" gives "a.png".
		String fileKeyID = MyUtil.getUUID();
		String contextPath = MyUtil.getCTX();
		String releaseDate = MyUtil.getDate();
		String originFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

		return addFile(filePath, fileKeyID, contextPath, siteID, columnID, webKeyID, releaseDate, originFileName, fileType);
	}
}
