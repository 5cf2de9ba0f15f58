/*
 * Write-side helpers for hot keywords: recording a search either creates the keyword in its site
 * or raises its count, and pinning rewrites a row's TopID with the minimum-minus-one rule from
 * DIC_hot.
 */
package com.soltevan.cms.hot;

import com.soltevan.core.MyUtil;
import com.soltevan.model.Site;
import com.jfinal.plugin.activerecord.Model;

public class DIC_hotService{
	/**
	 * 热词，根据关键字查找，不存在则在该站点下创建，存在则搜索次数加一
	 * <p>Title: saveOrUpdateHotWord</p>
	 */
	public void  saveOrUpdateHotWord(String hotWord,String siteID){
		DIC_hot dicHot=DIC_hot.getAllDataByName(hotWord, siteID);
		int iSearchNum=0;
		int iTopID=99999;
		String isShow="true";
		// A new keyword starts with count 0, visible, unpinned at TopID 99999, and a SortID one
		// below the site's current minimum; an existing one only gets SearchNum plus one.
		if(dicHot==null){
			DIC_hot dic_hot=new DIC_hot();
			int iSortID=dic_hot.getSortID(siteID);
			dic_hot.set("keyid", MyUtil.getUUID())
					 .set("tname", hotWord)
					 .set("SearchNum", iSearchNum)
					 .set("SortID", iSortID)
					 .set("TState", isShow)
					 .set("TopID", iTopID)
					 .set("SiteID", siteID)
					 .set("RecordTime", MyUtil.getDateTime())
					 .save();
		}else{
			iSearchNum=dicHot.getInt("SearchNum")+1;
			dicHot.set("SearchNum", iSearchNum).update();
		}
		
	}
	public void  saveOrUpdateHotWord(String hotWord,Site site){
		this.saveOrUpdateHotWord(hotWord, site.getStr("siteID"));
	}/**
	 * 将热词置顶
	 * <p>Title: setSortID</p>
	 */
	public void setSortID(String strSiteid,Model model) {
		DIC_hot dic_hot = new DIC_hot();
		int iTopID=dic_hot.getTopID(strSiteid);
		// The TopID is computed from the site passed in, not from the row's own SiteID, so callers
		// must pass the row's site for the pin to rank it first.
		model.set("TopID", iTopID).update();
	}
}
