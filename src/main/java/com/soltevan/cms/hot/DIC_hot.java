/*
 * Active-record model for the dic_hot table of hot search keywords, with queries for tree display,
 * duplicate-name checks, subtree deletion and lookup by keyword. Its two counter helpers compute a
 * site's next SortID or TopID by stepping one below the current minimum. The service uses them to
 * order new or pinned keywords.
 */
package com.soltevan.cms.hot;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.math.BigDecimal;
import java.util.List;

/**
 * 热门关键字(dic_hot) 字典模型
 * 
 */
@TableBind(tableName = "dic_hot", pkName = "keyid")
public class DIC_hot extends BaseModel<DIC_hot> {

	private static final long serialVersionUID = 2800766688949001892L;
	/**
	 * Shared query instance; the static finders and the duplicate checks run through it.
	 */
	public static final DIC_hot dao = new DIC_hot();
	
	/**
	 * 根据标识获取树型显示节点
	 * <p>Title: getByTree</p>
	 */
	public List<Record> getByTree(String strParentID) {
		// isleaf is the string 'true' when no row has this row's KeyID as its ParentID, 'false'
		// otherwise; the children come back ordered by sortID.
		List<Record> list = Db.find("select s.*, case (select  count(*)  from dic_hot where ParentID=s.KeyID ) when 0 then 'true' else 'false' END as isleaf "
				+ "from dic_hot s "
				+ "where s.parentid=?   "
				+ " order by s.sortID asc",strParentID);
		return list;
	}
	
	public List<DIC_hot> getAllData() {
		return this.find("select * from dic_hot  order by parentid,sortID asc");
	}
	
	/**
	 * 校验是否有重名的关键
	 * <p>Title: checkTName</p>
	 */
	public boolean checkTName(String strTName) {
		DIC_hot col = dao.findFirst("select KeyID from dic_hot where TName = ?",strTName);
		return col != null;
	}
	
	/**
	 * 校验是否有重名的关键词（修改时候使用）
	 * <p>Title: checkTName</p>
	 */
	public boolean checkTNameForEdit(String strTName,String strKeyID) {
		// The row being edited is excluded, so keeping its own name does not count as a duplicate.
		DIC_hot col = dao.findFirst("select KeyID from dic_hot where TName = ? and KeyID !=?",strTName,strKeyID);
		return col != null;
	}
	
	/**
	 * 根据TreePath删除 ID以及子ID的数据
	 * <p>Title: delete</p>
	 */
	public int delete(String strDelKeyID) {
		// The key is matched anywhere in TreePath, so the row and every row whose path contains it
		// are removed in one statement; the count of deleted rows is returned.
		int iReturnValue = Db.update("delete from  dic_hot where TreePath like ?","%"+strDelKeyID+"%");
		return iReturnValue;
	}
	/**
	 * 获取SortID 如果没有数据返回99998，否则根据站点内的最小值计算
	 * <p>Title: getSortID</p>
	 */
	public int getSortID(String strSiteid) {
		int iSortID=99999;
		// min() yields null when the site has no rows, leaving the starting 99999. Worked values:
		// no rows gives 99998, minimum 5 gives 4, minimum 1 gives -1 (0 is skipped), minimum 0
		// gives 99999.
		BigDecimal bSortID = Db.queryBigDecimal("select min(SortID) from dic_hot where siteid=? ",strSiteid);
		if(bSortID!=null){
			iSortID = bSortID.intValue();
		}
		//最小值为0时返回99999，为1时跳过0返回-1，否则返回最小值减一
		if(iSortID==0) {
			iSortID=99999;
		}else if (iSortID==1) {
			iSortID=-1;
		}else {
			iSortID=iSortID-1;
		}
		return iSortID;
	}
	
	/**
	 * Matches across all sites; the two-argument overload below limits the match to one site.
	 */
	public static DIC_hot getAllDataByName(String hotWord) {
		DIC_hot dicHot = dao.findFirst("select * from dic_hot where tname=?",hotWord);
		return dicHot;
	}

	/**
	 * 站点内按关键字查找热词
	 */
	public static DIC_hot getAllDataByName(String hotWord, String siteID) {
		return dao.findFirst("select * from dic_hot where tname=? and siteid=?", hotWord, siteID);
	}
	/**
	 * 获取TopID 如果没有数据返回99998，否则根据站点内的最小值计算
	 * <p>Title: getTopID</p>
	 */
	public int getTopID(String strSiteid) {
		int iTopID=99999;
		// Same stepping as getSortID, applied to TopID. Because a lower TopID sorts first, the
		// result ranks ahead of every row in the site, except when the minimum is 0, which maps
		// back to 99999.
		BigDecimal bTopID = Db.queryBigDecimal("select min(TopID) from dic_hot where siteid=? ",strSiteid);
		if(bTopID!=null){
			iTopID = bTopID.intValue();
		}
		//最小值为0时返回99999，为1时跳过0返回-1，否则返回最小值减一
		if(iTopID==0) {
			iTopID=99999;
		}else if (iTopID==1) {
			iTopID=-1;
		}else {
			iTopID=iTopID-1;
		}
		return iTopID;
	}
}
