/*
 * Generic CRUD controller for a JFinal ActiveRecord model given as T. getClazz finds T by
 * reflection and getTableName maps it to a table, and index, getByPage and both save methods build
 * on these. getByPage answers jqGrid paging requests with JSON. saveOrUpdate and saveOrUpdate2
 * handle add, edit and delete requests, using bindModel to fill the audit fields and to choose
 * between insert and update.
 */
package com.soltevan.core;

import com.jfinal.core.Controller;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.TableMapping;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 控制器基类：T 为控制器所维护的模型，提供 jqGrid 分页与增删改
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BaseController<T> extends Controller {

	/** 泛型参数 T 的模型类 */
	public Class<T> getClazz() {
		// Walks up the superclass chain to the first parameterized superclass, so a controller
		// extending TreeController<Menu> still yields Menu. The result is null if no such
		// superclass is found or its type argument is not a concrete class.
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType) && type instanceof Class && type != Object.class) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<T>) arg;
			}
		}
		return null;
	}

	/** T 所映射的表名 */
	public String getTableName() {
		// T must be mapped with ActiveRecord, which in this code is done through @TableBind.
		return TableMapping.me().getTable((Class<? extends Model<?>>) getClazz()).getName();
	}

	public void index() {
		// The view is the model's simple class name in lower case. For example, User gives
		// user.html.
		render(getClazz().getSimpleName().toLowerCase() + ".html");
	}

	/** jqGrid 分页：_search/filters 条件，sidx/sord 排序，page/rows 分页 */
	public void getByPage() {
		String strWhere = "", strOrderby = "";
		if ("true".equals(getPara("_search"))) {
			strWhere = JQGridUtil.json2sql(getPara("filters"));
		}
		String sidx = getPara("sidx");
		// sidx is inserted into the SQL as is, so it is accepted only if it consists of letters,
		// digits, underscores and dots. Any sord other than desc sorts ascending.
		if (StrKit.notBlank(sidx) && sidx.matches("[A-Za-z0-9_.]+")) {
			strOrderby = " order by " + sidx + " " + ("desc".equalsIgnoreCase(getPara("sord")) ? "desc" : "asc");
		}
		// Defaults are 20 rows per page and page 1.
		int rows = getParaToInt("rows", 20);
		int page = getParaToInt("page", 1);
		// where 1=1 lets strWhere be appended unchanged. strWhere stays empty unless _search is
		// true.
		Page<Record> list = Db.paginate(page, rows, "select *",
				"from " + getTableName() + " where 1=1 " + strWhere + strOrderby);
		// rows, total, page and records are the key names that jqGrid's default JSON reader
		// expects.
		Map map = new HashMap();
		map.put("rows", list.getList());
		map.put("total", list.getTotalPage());
		map.put("page", page);
		map.put("records", list.getTotalRow());
		renderJson(map);
	}

	/** 增(add)、改(edit)、删(del，keyid 以逗号分隔)，以文本应答并返回所涉及的 keyid */
	public String saveOrUpdate() throws Exception {
		String oper = getPara("oper");
		String keyid = MyUtil.getUUID();
		// Without oper the reply is false, and a fresh UUID is still returned.
		if (StrKit.isBlank(oper)) {
			renderText("false");
			return keyid;
		}
		switch (oper) {
		case "del":
			keyid = getPara("keyid", "");
			// Each comma-separated id is deleted in turn. The reply is always true, even if an id
			// matched no row.
			for (String id : keyid.split(",")) {
				Db.update("delete from " + getTableName() + " where keyid=?", id);
			}
			renderText("true");
			break;
		default:
			Model model = bindModel(oper, keyid);
			// bindModel puts the fresh keyid only on new records, so a matching keyid means
			// insert. An edit keeps its own keyid and is updated. The reply is the boolean result
			// as text.
			renderText((keyid.equals(model.getStr("keyid")) ? model.save() : model.update()) + "");
			keyid = model.getStr("keyid");
		}
		return keyid;
	}

	/** 同 saveOrUpdate，以 JSON {keyid, oper, state, msg} 应答并返回 */
	public Map<String, Object> saveOrUpdate2() {
		String msg = "操作成功";
		boolean state = true;
		Map<String, Object> map = new HashMap<>();
		try {
			String oper = getPara("oper");
			String keyid = MyUtil.getUUID();
			if (StrKit.notBlank(oper)) {
				if (oper.equals("del")) {
					keyid = getPara("keyid");
					// Unlike saveOrUpdate, this deletes a single keyid, and state shows whether a
					// row was actually removed.
					state = Db.update("delete from " + getTableName() + " where keyid=?", keyid) > 0;
				} else {
					Model model = bindModel(oper, keyid);
					state = keyid.equals(model.getStr("keyid")) ? model.save() : model.update();
					keyid = model.getStr("keyid");
				}
				map.put("keyid", keyid);
				map.put("oper", oper);
			}
		} catch (Exception e) {
			// Any exception turns into state false with its message. With a blank oper, only state
			// and msg are sent, and state stays true.
			msg = "操作失败:" + e.getMessage();
			state = false;
		}
		map.put("state", state);
		map.put("msg", msg);
		renderJson(map);
		return map;
	}

	/** 取请求中的模型并记下操作时间与操作人；新增或无 keyid 时赋予新的 keyid(其后为插入，否则为更新) */
	private Model bindModel(String oper, String keyid) {
		// Expects the logged-in user in the session attribute User. That user's keyid is written
		// as the updater, and also as the inserter for new records.
		User user = getSessionAttr("User");
		// Passing true to getModel skips conversion errors on request parameters.
		Model model = (Model) getModel((Class<? extends Model>) getClazz(), true);
		model.set("UpdateTime", MyUtil.getDateTime());
		model.set("UpdateUserid", user.getStr("keyid"));
		if (oper.equals("add") || StrKit.isBlank(model.getStr("keyid"))) {
			model.set("keyid", keyid);
			model.set("InsertTime", MyUtil.getDateTime());
			model.set("InsertUserid", user.getStr("keyid"));
		}
		return model;
	}
}
