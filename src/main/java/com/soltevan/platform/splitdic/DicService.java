/*
 * Builds option strings from a dictionary table whose name is passed in, reading its rows in
 * SortID order.
 */
package com.soltevan.platform.splitdic;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

/**
 * 分表字典：每个字典一张表(TID, TName, ParentID, SortID)
 */
public class DicService {

	/** "TID:TName;..." */
	public String getValues(String dicTable) {
		return option(dicTable, "TID");
	}

	/** "TName:TName;..." */
	public String getNames(String dicTable) {
		return option(dicTable, "TName");
	}

	private String option(String dicTable, String keyColumn) {
		StringBuilder sb = new StringBuilder();
		// Non-word characters are stripped from the table name before it goes into the SQL, so
		// "t_dic-1" becomes "t_dic1".
		for (Record r : Db.find("select * from " + dicTable.replaceAll("\\W", "") + " order by SortID")) {
			// Entries are joined by ";" with no trailing separator; an empty table gives "".
			sb.append(sb.length() == 0 ? "" : ";").append(r.getStr(keyColumn)).append(":").append(r.getStr("TName"));
		}
		return sb.toString();
	}
}
