package com.soltevan.cms.crawler;

import static org.junit.Assert.assertEquals;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

/** The feed is the one that stubs/webhosts serves (three items), read through the setting govInfoUrl. */
public class GovInfoJobTest {

	@Test
	public void theFeedIsImportedOnceAsLinkArticles() throws Exception {
		WebClient.base();
		new GovInfoJob().runJob(null);
		new GovInfoJob().runJob(null);
		assertEquals(3, Db.queryLong("select count(*) from t_web where siteid='sfb' and columnid='gwyxw' and ext1 is not null").intValue());
		assertEquals("http://127.0.0.1:8990/news/a2.html", Db.queryStr("select titlefileurl from t_web where title=? and urlpriority='linkurl'",
				"国务院常务会议部署冬季安全生产工作"));
	}
}
