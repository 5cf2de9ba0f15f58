/*
 * Extracts every entry of a zip archive under a destination folder.
 */
package com.soltevan.platform.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip 解压
 */
public class ZipUtil {

	/** 把 zipFile 解压到 destDir，保留其中的目录 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names keep their paths, so "img/a.png" lands in destDir/img/a.png.
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are made for each file because an archive need not contain
					// directory entries.
					file.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry)) {
						// Files already present at the target are overwritten.
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
