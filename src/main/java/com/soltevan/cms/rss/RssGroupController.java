/*
 * Handles jqGrid add, edit and delete requests for RSS groups. Saved rows are stamped with the
 * current site and user, and the reply is JSON carrying state, msg, keyid and oper.
 */
package com.soltevan.cms.rss;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.platform.model.User;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey="/myconsole/rssgroup", viewPath="/WEB-INF/view/cms")
public class RssGroupController extends BaseController<RssGroup>{
	private static Logger logger = LoggerFactory.getLogger(RssGroupController.class);
	
	@Override
	public Map<String, Object> saveOrUpdate2() {
		Site site = getSessionAttr("currentSite");
		String msg = "操作成功";
		Boolean state = true;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String oper = getPara("oper");
			// A fresh UUID is made up front. add uses it, and so does edit when the posted row has
			// no keyid.
			String keyid = MyUtil.getUUID();
			if (StrKit.notBlank(oper)) {
				User user = getSessionAttr("User");

				Model model = getModel(getClazz(), true);
				// siteid is set for every oper, including del, which does not use the model.
				model.set("siteid", site.getStr("siteid"));

				// An unknown oper matches no case, so state stays true and the fresh UUID is
				// returned.
				switch (oper) {
				case "add":
					model.set("keyid", keyid);
					model.set("InsertTime", MyUtil.getDateTime());
					model.set("InsertUserid", user.getStr("keyid"));
					model.set("UpdateTime", MyUtil.getDateTime());
					model.set("UpdateUserid", user.getStr("keyid"));
					state = model.save();
					break;		
				case "edit":
					model.set("UpdateTime", MyUtil.getDateTime());
					model.set("UpdateUserid", user.getStr("keyid"));
					// An edit without a keyid is saved as a new row under the fresh UUID.
					if (StrKit.notBlank(model.getStr("keyid"))) {
						keyid = model.getStr("keyid");
						state = model.update();
					} else {
						model.set("keyid", keyid);
						state = model.save();
					}
					break;
				case "del":
					int n = Db.update("delete from " + getTableName() + " where keyid=?", getPara("keyid"));
					state = n > 0;
					keyid =getPara("keyid");
					break;
				}
				map.put("keyid", keyid);
				map.put("oper", oper);
			}
		} catch (Exception e) {
			// Any exception, for example from save or from a missing session attribute, is
			// reported as a failure with its message and is not propagated.
			msg = "操作失败:" + e.getMessage();
			state = false;
		}
		map.put("state", state);
		map.put("msg", msg);
		renderJson(map);
		return map;
	}
	
}
