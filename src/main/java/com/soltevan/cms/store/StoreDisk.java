/*
 * Keeps file contents on the local disk under a configured root and finds each file by the
 * RealPath column of its WebFile record. saveFile writes a stream to that place, and getFile looks
 * the record up by key and streams the file back.
 */
package com.soltevan.cms.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 磁盘存储：文件保存在 diskPath + WebFile.RealPath，diskPath 由 Spring 注入
 */
public class StoreDisk implements StoreInterface {

	private String diskPath;

	public String getDiskPath() {
		return diskPath;
	}

	public void setDiskPath(String diskPath) {
		// The root is made absolute once, so later paths don't depend on the working directory.
		// RealPath is appended by plain concatenation, so RealPath must supply the separator.
		this.diskPath = new File(diskPath).getAbsolutePath();
	}

	@Override
	public Boolean saveFile(InputStream inputStream, WebFile webFile) {
		File file = new File(diskPath + webFile.getStr("RealPath"));
		// Missing parent folders are created first. The input stream is not closed here and stays
		// the caller's to close.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			IOUtils.copy(inputStream, out);
			return true;
		} catch (IOException e) {
			// A failed write is reported as false instead of being thrown.
			return false;
		}
	}

	@Override
	public void getFile(String fileKeyID, OutputStream outputStream) {
		WebFile webFile = WebFile.dao.findById(fileKeyID);
		try (InputStream in = new FileInputStream(diskPath + webFile.getStr("RealPath"))) {
			IOUtils.copy(in, outputStream);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
