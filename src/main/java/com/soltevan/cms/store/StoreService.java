/*
 * Routes file reads and writes to a storage backend based on the record's filetype. A "video" goes
 * to the storeDisk Spring bean; every other type goes to the injected store. The copy helpers
 * stream a stored file into a temp file or into the publish directory through getFileByID. That
 * means the WebFile row must already exist before a copy.
 */
package com.soltevan.cms.store;

import com.soltevan.core.MyUtil;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreService
{
	/**
	 * Backend for non-video files; it must be set before saveFile or getFileByID handle a
	 * non-video record.
	 */
	private StoreInterface store;

	public StoreInterface getStore()
	{
		return store;
	}

	public void setStore(StoreInterface store)
	{
		this.store = store;
	}

	//如果filetype=video走storeDisk这个bean，否则走store这个bean
	public Boolean saveFile(InputStream is, WebFile webFile)
	{
		// A null filetype throws NullPointerException here, since equals is called on it.
		if (webFile.getStr("filetype").equals("video"))
		{
			StoreDisk storeDisk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
			return storeDisk.saveFile(is, webFile);
		}
		else
		{
			return store.saveFile(is, webFile);
		}
	}

	public void getFileByID(String fileKeyID, OutputStream outputStream)
	{
		// The row is loaded only to choose the backend; both backends then receive the key, not
		// the row.
		WebFile webFile = WebFile.dao.findById(fileKeyID);

		if (webFile.getStr("filetype").equals("video"))
		{
			StoreDisk storeDisk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
			storeDisk.getFile(fileKeyID, outputStream);
		}
		else
		{
			store.getFile(fileKeyID, outputStream);			
		}
	}
	
	/**
	 * 将存储中的文件保存到临时文件夹，返回临时文件路径
	 * 
	 * @return
	 */
	public String copyToTmpDir(String fileKeyID)
	{
		String folder = MyUtil.getTmpDir();
		// The key is appended to the temp dir with no separator added, so the dir string must
		// already end with one.
		String file = folder + fileKeyID;

		try
		{
			FileOutputStream out = new FileOutputStream(file);
			// getFileByID reads a video from storeDisk, anything else from the injected store.
			getFileByID(fileKeyID, out);
			out.close();
		}
		catch (Exception e)
		{
			// Failures are only printed, and the path is still returned, so callers can get a
			// missing or partial file.
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 将存储中的文件保存到静态化目录下
	 * 
	 * @return
	 */
	public String copyToStaticDir(String realPath, String fileKeyID)
	{
		try
		{
			StoreDisk publishStore = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore");
			String file = publishStore.getDiskPath() + realPath;
			// Parent dir is everything before the last "/", e.g. "/data/pub" + "/s1/a/b.jpg" gives
			// "/data/pub/s1/a"; a path with no "/" throws and lands in the catch.
			String dir = file.substring(0, file.lastIndexOf("/"));
			new File(dir).mkdirs();

			FileOutputStream out = new FileOutputStream(file);
			getFileByID(fileKeyID, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Returns the relative path it was given, not the absolute file written.
		return realPath;
	}
}
