package com.soltevan.cms.store;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage backend for file content; StoreService routes saves and reads to an implementation of
 * this.
 */
public interface StoreInterface
{
	/**
	 * 文件存储
	 * 
	 * @param inputStream
	 * @param webFile
	 * @return
	 */
	public Boolean saveFile(InputStream inputStream, WebFile webFile);

	/**
	 * 文件读取
	 * 
	 * @param fileKeyID
	 * @param outputStream
	 */
	public void getFile(String fileKeyID, OutputStream outputStream);
}
