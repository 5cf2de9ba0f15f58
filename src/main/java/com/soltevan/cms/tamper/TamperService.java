/*
 * Sets up tamper protection for one directory tree. startup hands the tree to WatchDir's event
 * loop, and init writes a .md5 watermark beside every non-.md5 file. Both have Async variants that
 * run them on a new plain thread, so the caller is not blocked. The constructor creates the
 * directory first, so both paths have a root to use.
 */
package com.soltevan.cms.tamper;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 防篡改服务类
 */
public class TamperService
{
	private static final Logger logger = LoggerFactory.getLogger(TamperService.class);
	private String dir;

	/**
	 * 初始化
	 */
	public TamperService(String dir)
	{
		new File(dir).mkdirs();
		this.dir = dir;
	}

	/**
	 * 启动服务:监控并处理重要文件目录的更改.
	 */
	public void startup()
	{
		try
		{
			Path path = new File(this.dir).toPath();
			// The second argument is passed as true; the log line below runs only after
			// processEvents returns.
			new WatchDir(path, true).processEvents();
			logger.info("执行防篡改监听，监听目录"+this.dir);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过线程启动服务--目的非阻塞
	 */
	public void startupAsync()
	{
		new Thread(){
			@Override
			public void run()
			{
				startup();
			}
		}.start();
	}

	/**
	 * 为目录下的所有文件重新生成md5水印
	 */
	public void init()
	{
		long startTime = System.currentTimeMillis();
		logger.info("开始生成防篡改水印");

		List<File> files = Watermark.listDir(this.dir);
		for (int i = 0; i < files.size(); i++)
		{
			File file = files.get(i);
			String fileName = file.getName();
			String fileDir = file.getParent();
			// The file name serves as both the hashed value and the output base name, so each hash
			// depends only on the name.
			Watermark.makeWatermark(fileName, fileDir, fileName);
		}

		long endTime = System.currentTimeMillis();
		logger.info("结束" + "生成防篡改水印，程序运行时间： " + (endTime - startTime) + "ms");
	}
	
	/**
	 * 通过线程启动服务--目的非阻塞
	 */
	public void initAsync()
	{
		new Thread(){
			@Override
			public void run()
			{
				init();
			}
		}.start();
	}

	public static void main(String[] args)
	{
		TamperService tamperService = new TamperService("D:/workspace/fsm5/fsm-webapp/src/main/webapp/html");
		tamperService.startup();
	}
}
