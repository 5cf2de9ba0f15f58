package com.soltevan.cms.model;

import com.soltevan.core.MyUtil;
import com.soltevan.core.tablebind.TableBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.jfinal.plugin.activerecord.Model;

@TableBind(tableName = "t_webqueue", pkName = "keyid")
public class WebQueue extends Model<WebQueue> {

	public static final WebQueue dao = new WebQueue();

	public void addQueue(Web web) {
		new WebQueue().set("keyid", MyUtil.getUUID())
		 .set("QueueType", "static")
		 .set("QueueAttr", "info")
		 .set("AttrKeyID", web.getStr("keyid"))
		 .set("QueueState", "todo")
		 .set("updatedatetime",MyUtil.getDateTime())
		 .save();
		
		// Rows are saved one at a time, so if the column or site lookup returns null, the call
		// fails after the earlier rows are already saved.
		Column column=Column.dao.findByColumnID(web.getStr("siteID"), web.getStr("columnid"));
		new WebQueue().set("keyid", MyUtil.getUUID())
		 .set("QueueType", "static")
		 .set("QueueAttr", "column")
		 .set("AttrKeyID", column.getStr("keyid"))
		 .set("QueueState", "todo")
		 .set("updatedatetime",MyUtil.getDateTime())
		 .save();
		
		Site site=Site.dao.findBySiteID(web.getStr("siteID"));
		new WebQueue().set("keyid", MyUtil.getUUID())
		 .set("QueueType", "static")
		 .set("QueueAttr", "site")
		 .set("AttrKeyID", site.getStr("keyid"))
		 .set("QueueState", "todo")
		 .set("updatedatetime",MyUtil.getDateTime())
		 .save();
	}
}
