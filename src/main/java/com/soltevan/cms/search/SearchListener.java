/*
 * Reindexes a released article when the "search" config's "open" value is "true", and prints a
 * notice whatever that setting is.
 */
package com.soltevan.cms.search;

import com.soltevan.event.WebInfoReleaseEvent;
import com.soltevan.platform.config.Config;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 文章更新监听器，建索引
 */
public class SearchListener implements ApplicationListener<WebInfoReleaseEvent> {

	@Override
	@EventListener
	@Async
	public void onApplicationEvent(WebInfoReleaseEvent event) {
		// 建索引
		if (Config.dao.getConfigVal("search", "open").equals("true")) {
			// updateIndex returns at once; indexing continues on its own thread.
			new CMSSearchService().updateIndex(event.getWeb(), event.getStrContent());
		}
		
		System.out.println("文章发布完成，开始全文检索分词啦^_^");
	}

}
