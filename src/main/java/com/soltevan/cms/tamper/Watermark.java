/*
 * Writes .md5 watermark files for published files and lists the files that need them. Each
 * watermark holds the MD5 of "md5:" plus the given url, not of the file contents. It is written as
 * htmlFile plus ".md5" into the publish directory. Nothing is written unless the "tamper" config's
 * "open" value is "true". listDir walks a tree recursively and skips existing .md5 files, so the
 * watermarks themselves never get watermarked. The single-path overload splits a path into its
 * directory and name and hashes the name.
 */
package com.soltevan.cms.tamper;

import com.soltevan.platform.config.Config;
import com.jfinal.kit.HashKit;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 防篡改水印
 */
public class Watermark
{
	private static final Logger logger = LoggerFactory.getLogger(Watermark.class);
	/**
	 * 生成防篡改水印
	 * 
	 * @param url
	 *            网址
	 * @param publishDir
	 *            静态化目录--文章所在的完整目录
	 * @param htmlFile
	 * 			  原始文件名
	 */
	public static void makeWatermark(String url, String publishDir, String htmlFile)
	{
		if (Config.dao.getConfigVal("tamper", "open").equals("true"))
		{
			logger.debug("publishDir:"+publishDir);
			
			// Backslashes become "/" and a trailing "/" is added, e.g. "C:\html\a" becomes
			// "C:/html/a/", so appending the file name yields "C:/html/a/index.html.md5".
			publishDir = publishDir.replaceAll("\\\\", "/");
			if(!publishDir.endsWith("/")) publishDir = publishDir+"/";
			
			// Existing watermark names are skipped, so no ".md5.md5" files appear.
			if (!htmlFile.endsWith(".md5"))
			{
				//生成md5字符串，生成需要验证的水印
				String md5Content = HashKit.md5("md5:" + url);
				//生成需要水印的文件路径
				String md5File = publishDir + htmlFile + ".md5";

				logger.debug("url:" + url + " publishDir:" + publishDir + " watermark:" + md5Content);
				try
				{
					//创建多级目录
					new File(publishDir).mkdirs();
					
                   //将防篡改字符串保存到水印文件中
					FileUtils.writeStringToFile(new File(md5File), md5Content, "utf-8");					
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成防篡改水印
	 * 
	 * @param file
	 *            需要生成md5水印的文件路径
	 */
	public static void makeWatermark(String file)
	{
		File f = new File(file);
		// Directories and missing paths are ignored.
		if (f.isFile())
		{
			String dir = f.getParent();
			String fileName = f.getName();
			makeWatermark(fileName, dir, fileName);
		}
	}

	/**
	 * 列出文章所在目录的所有文件（包括子目录） 过滤边移除.md5文件
	 * 
	 * @param path
	 *            栏目静态化文件目录
	 * @return
	 */
	public static List<File> listDir(String path)
	{
		final List<File> files = new ArrayList<>();
		SimpleFileVisitor<Path> finder = new SimpleFileVisitor<Path>()
		{
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
			{
				if (!file.toString().endsWith(".md5"))
				{
					files.add(file.toFile());
				}
				// The default visitor result continues the walk.
				return super.visitFile(file, attrs);
			}
		};
		try
		{
			Files.walkFileTree(new File(path).toPath(), finder);			
		}
		catch (Exception e)
		{
			// A walk error is printed, and the files gathered so far are still returned.
			e.printStackTrace();
		}
		return files;
	}
}
