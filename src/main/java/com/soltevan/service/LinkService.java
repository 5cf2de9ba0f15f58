/*
 * Loads up to size links of one column, ordered by sortid, and adds display fields to each record.
 * linkdesc is cut to titleSize characters, and Ahref holds either the URL or #.
 */
package com.soltevan.service;

import com.soltevan.model.Link;
import com.jfinal.plugin.activerecord.Page;

import java.util.List;

public class LinkService {

	public Page<Link> getLinkByColumnId(String columnId, int size, int titleSize) {
		int pageSize = 1;
		int linkNumber = 20;
			if(size >0 ){
				linkNumber = size;
			}
			
			// pageSize is passed as the page number, so only the first page is fetched. A size of
			// 0 or less falls back to 20 links.
			Page<Link> page = Link.dao.paginate(pageSize, linkNumber, "SELECT * ", " FROM t_link WHERE columnId = ? order by sortid asc",
							columnId);
			List<Link> linkList = page.getList();
			if(titleSize > 0){
				for (int i = 0; i < linkList.size(); i++) {
					String linkdesc = linkList.get(i).getStr("linkdesc");
					int linkListSize = 0;
					if(linkdesc == null || linkdesc.equals("")){
						
					}else{
						linkListSize = linkdesc.length();
					}
					// With titleSize 10, a 25-character description keeps its first 10 characters.
					if(titleSize < linkListSize){
						String linkdescs = linkList.get(i).getStr("linkdesc").substring(0, titleSize);
						linkList.get(i).put("linkdesc", linkdescs);
					}	
				}
			}
			for (int i = 0; i < linkList.size(); i++) {
				String linkurl = linkList.get(i).getStr("linkurl");
				String Ahref = "#";
				// A URL is kept only if it ends in .rar or starts with http:. So https URLs
				// without .rar, and URLs with no dot, get #.
				if(linkurl != null && linkurl.indexOf(".") != -1){
					String suffix = linkurl.substring(linkurl.lastIndexOf("."));
					String prefix = linkurl.substring(0,Math.min(5, linkurl.length()));
					if(suffix.equalsIgnoreCase(".rar") || prefix.equalsIgnoreCase("http:")){
						Ahref = linkurl;
					}
				}
				linkList.get(i).put("Ahref", Ahref);
				
			}
			return page;	
	}
}
