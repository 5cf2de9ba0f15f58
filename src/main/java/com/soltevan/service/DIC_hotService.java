/*
 * Keeps per-site hot search words in DIC_hot: saveOrUpdateHotWord inserts an unseen word with a
 * count of 0 and a fresh sort position, or raises an existing word's SearchNum by one; setSortID
 * stores a site's TopID on a given model.
 */
package com.soltevan.service;

import com.soltevan.cms.hot.DIC_hot;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Site;
import com.jfinal.plugin.activerecord.Model;

public class DIC_hotService {

	public void saveOrUpdateHotWord(String hotWord, Site site) {
		DIC_hot dicHot = DIC_hot.getAllDataByName(hotWord, site.getStr("siteid"));
		int iSearchNum = 0;
		int iTopID = 99999;
		String isShow = "YES";
		if (dicHot == null) {
			DIC_hot dic_hot = new DIC_hot();
			int iSortID = dic_hot.getSortID(site.get("siteid").toString());
			dic_hot.set("keyid", MyUtil.getUUID())
				   .set("tname",hotWord)
				   .set("SearchNum", iSearchNum)
				   .set("SortID", iSortID)
				   .set("TState",isShow)
				   .set("TopID", iTopID)
				   .set("SiteID", site.get("siteid"))
				   .set("RecordTime", MyUtil.getDateTime());
			dic_hot.save();
		} else {
			// A repeat search raises the count, so a stored 4 becomes 5.
			iSearchNum = dicHot.getInt("SearchNum") + 1;
			dicHot.set("SearchNum", iSearchNum);
			dicHot.update();
		}
	}

	public void setSortID(String strSiteid,Model model) {
		DIC_hot dic_hot = new DIC_hot();
		int iTopID = dic_hot.getTopID(strSiteid);
		model.set("TopID", iTopID);
		model.update();
	}

}
