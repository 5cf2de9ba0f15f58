/*
 * Handles add, edit and delete requests for URL rule groups and answers with a JSON map of state,
 * msg, keyid and oper. Adding a group also creates its default URL rules through UrlRuleService.
 * Deleting a group also deletes its rules. Any exception is caught and turned into a failure
 * message instead of propagating.
 */
package com.soltevan.cms.urlrule;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;

import java.util.HashMap;
import java.util.Map;

@ControllerBind(controllerKey = "/myconsole/urlrulegroup", viewPath = "/WEB-INF/view")
public class UrlRuleGroupController extends BaseController<UrlRuleGroup> {
    @Override
    public Map<String, Object> saveOrUpdate2() {
        String msg = "操作成功";
        Boolean state = true;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            String oper = getPara("oper");
            // A fresh key is made on every call; add and a keyless edit use it, a keyed edit
            // replaces it with the posted key, and delete replaces it with the raw keyid
            // parameter.
            String keyid = MyUtil.getUUID();
            if (StrKit.notBlank(oper)) {
                // The session user supplies the insert and update user ids, so the add and edit
                // branches expect a logged-in user.
                User user = getSessionAttr("User");
                UrlRuleService urlRuleService = new UrlRuleService();
                UrlRuleGroup model = getModel(UrlRuleGroup.class, true);
                switch (oper) {
                    case "add":                     
                        model.set("keyid", keyid);
                        model.set("InsertTime", MyUtil.getDateTime());
                        model.set("InsertUserid", user.getStr("keyid"));
                        model.set("UpdateTime", MyUtil.getDateTime());
                        model.set("UpdateUserid", user.getStr("keyid"));                        

                        // Runs before save and reads the group's keyid and insertuserid, so those
                        // must already be set; the rules it writes stay even if the group save
                        // then fails.
                        urlRuleService.generateUrlRule(model);
                        state = model.save();
                        break;
                    case "edit":                    
                        model.set("UpdateTime", MyUtil.getDateTime());
                        model.set("UpdateUserid", user.getStr("keyid"));
                        if (StrKit.notBlank(model.getStr("keyid"))) {
                            keyid = model.getStr("keyid");
                            state = model.update();
                        } else {
                            model.set("keyid", keyid);
                            urlRuleService.generateUrlRule(model);
                            state = model.save();
                        }
                        break;
                    case "del":
                        // keyid is a comma-separated list, for example "a,b" deletes two groups; a
                        // missing parameter yields one empty key.
                        String[] keyids = this.getPara("keyid","").split(",");
                        int n = 0;
                        for(int i = 0;i< keyids.length;i++)
                        {
                            n += Db.update("delete from " + this.getTableName() + " where keyid=?",keyids[i]);
                            // Rule rows of each group are removed too, but only group deletions
                            // count toward n.
                            Db.update("delete from t_urlrule where UrlRuleGroupKeyID=?",keyids[i]);
                        }
                        
                        // Success means at least one group row was removed.
                        state = n >0;
                        keyid = this.getPara("keyid");
                        break;
                    default:
                        break;
                }
                map.put("keyid", keyid);
                map.put("oper", oper);
            }

        } catch (Exception e) {
            msg = "操作失败:" + e.getMessage();
            state = false;
        }
        map.put("state", state);
        map.put("msg", msg);
        // The map is both rendered as the response and returned to the caller.
        renderJson(map);
        return map;
    }
}
