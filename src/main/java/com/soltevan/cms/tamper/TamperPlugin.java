/*
 * Starts tamper monitoring when the plugin starts, watching the storeDisk directory on a
 * background thread.
 */
package com.soltevan.cms.tamper;

import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;
import com.jfinal.plugin.IPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 防篡改插件
 */
public class TamperPlugin implements IPlugin
{
	private static final Logger logger = LoggerFactory.getLogger(TamperPlugin.class);

	@Override
	public boolean start()
	{
		logger.info("开始启动"+this.getClass().getName());
		StoreDisk storeDisk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
		TamperService tamperService = new TamperService(storeDisk.getDiskPath());
		// Runs on its own thread so start() returns true without waiting for the watch loop.
		tamperService.startupAsync();
		logger.info("启动结束"+this.getClass().getName());
		return true;
	}

	@Override
	public boolean stop()
	{
		// No watcher thread is stopped here; stop only reports success.
		return true;
	}
}
