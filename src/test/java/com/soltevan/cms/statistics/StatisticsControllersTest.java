/*
 * Checks visit counting and its roll-up. Each hit on /tongji bumps the article's dot count and
 * adds an access-log row. SaveLog.execLog then aggregates the access log into hourly, per-info and
 * per-date tables, and the console chart endpoints read those tables. The second test covers
 * liking and unliking through the app endpoints.
 */
package com.soltevan.cms.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.core.MyUtil;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class StatisticsControllersTest {

	@Test
	public void visitsAreCountedAndRolledUpIntoTheCharts() throws Exception {
		WebClient.base();
		// Released now, with infoserial 901, so the counter can find the article by site, column
		// and serial.
		Db.update("insert into t_web(keyid, siteid, columnid, title, infoserial, tstate, releasetime) values('tj1', 'gszz', 'tz', '统计的文章', 901, 'finished', ?)",
				MyUtil.getDateTime());
		for (int i = 0; i < 3; i++) {
			// A fresh client per loop is a separate visitor. The reply script carries the running
			// count 1, 2, 3.
			WebClient visitor = new WebClient();
			assertEquals("var dotNum = " + (i + 1) + ";", visitor.get("/tongji?siteID=gszz&columnID=tz&infoSerial=901").trim());
		}
		// A hit with only the site is logged but counts toward no article, giving 3 dots and 4
		// access-log rows.
		new WebClient().get("/tongji?siteID=gszz");
		assertEquals(3, Db.queryInt("select dotnum from t_web where keyid='tj1'").intValue());
		assertEquals(4, Db.queryLong("select count(*) from t_accesslog where logdate=?", MyUtil.getDate()).intValue());

		new SaveLog().execLog();
		String site = Db.queryStr("select keyid from t_site where siteid='gszz'");
		assertEquals(4, Db.queryInt("select pv from t_hourlog where siteid=? and logdate=?", site, MyUtil.getDate()).intValue());
		assertEquals(3, Db.queryNumber("select pv from t_infolog where infoid='tj1'").intValue());
		// pv/uv is "4/4" because each of the four hits came from a different client.
		assertEquals("4/4", Db.queryStr("select concat(pv, '/', uv) from t_dateslog where siteid=? and logdate=?", site, MyUtil.getDate()));
		// Moves the hourly and daily rows to the previous day, using the first ten characters of
		// that date-time as logdate. The chart requests below read the rows after this move.
		Db.update("update t_hourlog set logdate=? where siteid=?", MyUtil.getDateTime(java.util.Calendar.DATE, -1).substring(0, 10), site);
		Db.update("update t_datelog set logdate=? where siteid=?", MyUtil.getDateTime(java.util.Calendar.DATE, -1).substring(0, 10), site);
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey("SaveLog")));

		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		assertTrue(admin.get("/myconsole/statistics").contains("访问统计"));
		JSONObject chart = admin.json("/myconsole/statistics/getChartData?selectType=pv&btnid=1");
		// The first data point has 4 page views, and the column list's first entry has the
		// article's 3.
		assertEquals(4, chart.getJSONArray("data").getJSONObject(0).getIntValue("pv"));
		assertEquals(3, chart.getJSONObject("dataColumn").getJSONArray("list").getJSONObject(0).getIntValue("pv"));
		assertEquals(4, admin.json("/myconsole/statistics/getChartData?selectType=pv&btnid=7").getJSONArray("data").getJSONObject(0).getIntValue("uv"));
	}

	@Test
	public void articlesAreLikedAndUnliked() throws Exception {
		WebClient app = new WebClient();
		// Each first call by a user likes and returns "true", and a repeat call by the same user
		// unlikes and returns "false". Two likes make pariseNum 2, and u1's unlike leaves one row.
		assertEquals("true", app.post("/app/praiseLog/setPraise", "webKeyID", "pl1", "userKeyID", "u1"));
		assertEquals("true", app.post("/app/praiseLog/setPraise", "webKeyID", "pl1", "userKeyID", "u2"));
		JSONObject praise = app.json("/app/praiseLog/getPraise", "webKeyID", "pl1", "userKeyID", "u1");
		assertEquals(2, praise.getIntValue("pariseNum"));
		assertTrue(praise.getBoolean("praised"));
		assertEquals("false", app.post("/app/praiseLog/setPraise", "webKeyID", "pl1", "userKeyID", "u1"));
		assertEquals(1, Db.queryLong("select count(*) from t_praiselog where webkeyid='pl1'").intValue());
	}
}
