/*
 * Queues the Web record carried by each release event for static generation, but only while the
 * "static" config value "open" equals "true". The handler is marked @Async, so when async is
 * enabled it runs off the publisher's thread.
 */
package com.soltevan.cms.statics;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebQueue;
import com.soltevan.event.WebInfoReleaseEvent;
import com.soltevan.platform.config.Config;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

public class StaticListener implements ApplicationListener<WebInfoReleaseEvent> {
	@EventListener
	@Async
	@Override
	public void onApplicationEvent(WebInfoReleaseEvent event) {
		if(Config.dao.getConfigVal("static", "open").equals("true")) {
			Web web = event.getWeb();	
			WebQueue.dao.addQueue(web);
		}
	}
}
