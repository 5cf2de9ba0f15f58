/*
 * Serves the option grid under a questionnaire question: it renders the shared questionnaire page,
 * lists one question's options page by page, and adds, edits or deletes options. Unlike the
 * questionnaire controller it does not filter by site; options are tied to a question only through
 * the questionkeyid the grid sends.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.Map;

/**
 * 问卷选项
 */
@ControllerBind(controllerKey = "/myconsole/questionoption", viewPath = "/WEB-INF/view/questionnaire")
public class QuestionOptionController extends BaseController<QuestionOption> {

	public void index() {
		render("questionnaire.html");
	}
	/**
	 * 分页读取
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void getByPage() {
		// Options are limited to the question given by questionkeyid; e.g. sidx SortID with sord
		// DESC gives " order by SortID desc", any other sord gives asc.
		String questionkeyid = getPara("questionkeyid");
		String _search = getPara("_search");
		String strWhere = "";
		String strOrderby = "";
		
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		// 排序字段只允许列名，排序方向只允许asc/desc
		if (StrKit.notBlank(getPara("sidx")) && getPara("sidx").matches("[A-Za-z0-9_.]+")) {
			strOrderby = " order by " + getPara("sidx") + " " + ("desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc");
		}
		Page<Record> list = Db.paginate(getParaToInt("page"), getParaToInt("rows"), "select *", "from " + getTableName()
				+ " where 1=1 " + " and questionkeyid=? "
				+ strWhere + strOrderby, questionkeyid);
		Map map = new HashMap();
		// Total pages round up, e.g. 21 records at rows=10 give 2 + 1 = 3.
		int total = list.getTotalRow() / getParaToInt("rows") + (list.getTotalRow() % getParaToInt("rows") == 0 ? 0 : 1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", getParaToInt("page"));
		map.put("records", list.getTotalRow());
		renderJson(map);
	}

	/**
	 * 编辑或添加
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Map<String, Object> saveOrUpdate2() {
		String msg = "操作成功";
		Boolean state = true;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String oper = getPara("oper");
			String keyid = MyUtil.getUUID();
			if (StrKit.notBlank(oper)) {
				// 当前登录用户
				User user = getSessionAttr("User");
				// 通过反射获取Model
				Model model = getModel(this.getClazz(),true);
				// 如果id为空
				if (!StrKit.notBlank(model.getStr("keyid")) && !oper.equals("del")) {
					oper = "add";
				}
				switch (oper) {
				// 添加
				case "add":
					model.set("keyid", keyid);
					model.set("InsertTime", MyUtil.getDateTime());
					//自动生成选项value
					model.set("QuestionOptionVal", MyUtil.getShortUUID());
					model.set("InsertUserid", user.getStr("keyid"));
					model.set("UpdateTime", MyUtil.getDateTime());
					model.set("UpdateUserid", user.getStr("keyid"));
					state = model.save();
					break;
				// 编辑
				case "edit":
					model.set("UpdateTime", MyUtil.getDateTime());
					model.set("UpdateUserid", user.getStr("keyid"));
					//获取ID
					if (StrKit.notBlank(model.getStr("keyid"))) {
						keyid = model.getStr("keyid");
						state = model.update();
					} else {
						model.set("keyid", keyid);
						state = model.save();
					}
					break;
				case "del":
					// Deletes by the keyid request parameter; state is false when nothing matched,
					// and any exception yields state false with its message.
					int n = Db.update("delete from " + this.getTableName() + " where keyid=?",getPara("keyid"));
					state = n > 0;
					keyid = getPara("keyid");
					break;
				default:
				}
				// 额外参数
				map.put("keyid", keyid);
				map.put("oper", oper);
			}
		} catch (Exception e) {
			msg = "操作失败:" + e.getMessage();
			state = false;
		}
		// 返回的额外参数
		map.put("state", state);
		map.put("msg", msg);
		// The map is both rendered as JSON and returned; when oper is blank it carries only state
		// and msg.
		renderJson(map);
		return map;
	}
}
