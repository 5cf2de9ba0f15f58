/*
 * Serves the console side of a questionnaire's questions. index renders the page. getByPage
 * returns one page of one questionnaire's questions as the JSON a jqGrid reads. saveOrUpdate2
 * adds, edits or deletes a row as the oper parameter chooses. Both data methods work on the table
 * bound to the controller's model type through getTableName and getClazz, and writes stamp audit
 * columns with the session User.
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

@ControllerBind(controllerKey = "/myconsole/question", viewPath = "/WEB-INF/view/questionnaire")
public class QuestionController extends BaseController<Question> {

	public QuestionController() {
	}

	public void index() {
		render("questionnaire.html");

	}

	/**
	 * 模板分页查询数据
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getByPage() {
		// Every page query is limited to this questionnaire key, which is bound as the only SQL
		// parameter.
		String questionnairekeyid = getPara("questionnairekeyid");
		String _search = getPara("_search"), strWhere = "", strOrderby = "";
		if (StrKit.notBlank(_search) && _search.equals("true")) {
			// Only when jqGrid sends _search=true are the filters turned by JQGridUtil into a
			// fragment appended after the fixed questionnaire condition.
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		// 如果sidx有值，说明有排序，组装成sql语句 order by xx x
		if (StrKit.notBlank(getPara("sidx")) && getPara("sidx").matches("[A-Za-z0-9_.]+")) {
			// The sort column must consist only of letters, digits, underscores or dots. The
			// direction is desc only when sord equals desc in any case, otherwise asc.
			strOrderby = " order by " + getPara("sidx") + " " + ("desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc");
		}
		// 分页查询
		Page<Record> list = Db.paginate(getParaToInt("page"),
				getParaToInt("rows"), "select *", "from " + getTableName()
						+ " where 1=1 and questionnairekeyid=? "
						+ strWhere + strOrderby, questionnairekeyid);

		// The page count is a ceiling division: 23 rows at 10 per page gives 23/10 = 2, plus 1 for
		// the remainder, so 3.
		Map map = new HashMap();
		// 自己计算total
		int total = list.getTotalRow()
				/ getParaToInt("rows")
				+ (list.getTotalRow() % getParaToInt("rows") == 0 ? 0
						: 1);
		map.put("rows", list.getList());
		map.put("total", total);
		map.put("page", getParaToInt("page"));
		map.put("records", list.getTotalRow());

		renderJson(map);
	}

	/**
	 * 模板保存或更新，若由pkvalue为null，则为新增，否则为修改
	 */
	@Override
	public Map<String, Object> saveOrUpdate2() {
		String msg = "操作成功";
		Boolean state = true;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String oper = getPara("oper");
			// A fresh UUID is drawn up front for inserts; edit and del replace it with the
			// existing key, so the reply reports the key acted on.
			String keyid = MyUtil.getUUID();
			// Without oper nothing is changed, and the reply holds only state true and the default
			// message.
			if (StrKit.notBlank(oper)) {
				// 获取当前登录用户信息
				User user = this.getSessionAttr("User");

				Model model = getModel(getClazz(), true);
				// A posted model without keyid is handled as an insert whatever oper says, except
				// for del, which reads its key from the request parameter.
				if (!StrKit.notBlank(model.getStr("keyid"))
						&& !oper.equals("del")) {
					oper = "add";
				}
				// An oper value other than add, edit or del falls to default and changes nothing,
				// yet the reply still carries state true.
				switch (oper) {
				case "add":
					// 给表单keyid属性赋值
					model.set("keyid", keyid);
					model.set("InsertTime", MyUtil.getDateTime());// 插入时间赋值
					model.set("InsertUserid", user.getStr("keyid"));
					model.set("UpdateTime", MyUtil.getDateTime());// 修改时间赋值
					model.set("UpdateUserid", user.getStr("keyid"));
					state = model.save();
					break;
				case "edit":

					model.set("UpdateTime", MyUtil.getDateTime());// 修改时间赋值
					model.set("UpdateUserid", user.getStr("keyid"));
					if (StrKit.notBlank(model.getStr("keyid"))) {
						keyid = model.getStr("keyid");
						state = model.update();
					} else {
						model.set("keyid", keyid);
						state = model.save();
					}
					break;
				case "del":

					// 删除数据
					int n = Db.update("delete from " + getTableName()
							+ " where keyid=?",
							getPara("keyid"));
					// Delete counts as a success only if at least one row was removed; a key
					// matching nothing gives state false without an exception.
					state = (n > 0);
					keyid = getPara("keyid");
					break;
				default:
					break;
				}
				map.put("keyid", keyid);
				map.put("oper", oper);
			}
		} catch (Exception e) {
			// Any exception becomes state false with its message instead of propagating. The JSON
			// reply is rendered either way, and the map is also returned.
			msg = "操作失败:" + e.getMessage();
			state = false;
		}

		map.put("state", state);
		map.put("msg", msg);
		renderJson(map);
		return map;
	}

}
