/*
 * Console endpoints for fragment instances and their free-form parameter values. frame loads a
 * fragment and its wrapped parameter settings for the edit page. saveOrUpdate2 saves the instance
 * through the base controller, then rewrites its t_fragmentinstancevalue rows from every remaining
 * request parameter. getByPage merges each instance's stored values onto its row as extra columns,
 * so parameter names saved by saveOrUpdate2 come back as columns on the next page load.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresPermissions(value = { "web.fragment.list" })
@ControllerBind(controllerKey = "/myconsole/fragmentInstance", viewPath = "/WEB-INF/view")
public class FragmentInstanceController extends BaseController<FragmentInstance> {
	private static Logger logger = LoggerFactory.getLogger(FragmentInstanceController.class);

	/**
	 * 站点布局首页
	 */
	public void index() {
		this.render("fragmentinstance.html");
	}

	/**
	 * 打开布局设置
	 */
	public void frame() {
		String fragmentKeyID = this.getPara("fragmentKeyID");
		Fragment fg = Fragment.dao.findById(fragmentKeyID);
		setAttr("fragment", fg);
		// 关于参数设置
		FragmentService f = new FragmentService();
		// The parameter layout is built by FragmentService.wrapFragmentParam for the same
		// fragmentKeyID that loaded the fragment.
		setAttr("instanceParam", f.wrapFragmentParam(fragmentKeyID));
		this.render("fragmentinstanceframe.html");
	}

	/**
	 * 排除本类不需要的字段入库处理
	 */
	@Override
	public Map<String, Object> saveOrUpdate2() {
		// The session User must be present, since its keyid is stamped on each value row written
		// below.
		User user = getSessionAttr("User");
		Map<String, Object> metaMap = super.saveOrUpdate2();
		String instanceKeyID = (String) metaMap.get("keyid");
		// 清空所有片段属性
		Enumeration<String> enu = this.getParaNames();
		// Whatever names survive these removals become parameter values. The instance's own
		// columns and the grid's keyid and oper fields are dropped, and List.remove silently
		// ignores a name that was not sent.
		List<String> list = Collections.list(enu);
		list.remove("fragmentInstance.fragmentkeyid");
		list.remove("fragmentInstance.fragmentid");
		list.remove("fragmentInstance.siteid");
		list.remove("fragmentInstance.instancename");
		list.remove("fragmentInstance.instancedesc");
		list.remove("fragmentInstance.jqGridInstance_id");
		list.remove("fragmentInstance.keyid");
		list.remove("keyid");
		list.remove("oper");
		System.out.println("--list--" + list);
		// Values are replaced wholesale. This delete must follow the base save so the instance key
		// is known, and it runs before the inserts so no old parameter survives a resubmit.
		Db.update("delete from t_fragmentinstancevalue where instanceKeyID=?", instanceKeyID);
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			String val = this.getPara(key);
			// Strips the form prefix, turning fragmentInstance.title into title. The dot is
			// escaped because replaceAll takes a regular expression.
			String colName = key.replaceAll("fragmentInstance\\.", "");
			new FragmentInstanceValue().set("keyid", MyUtil.getUUID()).set("instanceKeyID", instanceKeyID)
					.set("paramName", colName).set("paramValue", val).set("updatetime", MyUtil.getDateTime())
					.set("updateuserid", user.getStr("keyid")).save();
		}
		return metaMap;
	}

	/**
	 * 根据分页加载数据
	 */
	public void getByPage() {
		String fragmentKeyID = this.getPara("fragmentKeyID");
		String isSearch = getPara("_search");
		String search = "";
		String order = "";
		if (StrKit.notBlank(isSearch) && isSearch.equals("true")) {
			search = JQGridUtil.json2sql(getPara("filters"));
		}
		// 排序字段只允许标识符，排序方向只允许 asc/desc
		String sidx = this.getPara("sidx");
		if (StrKit.notBlank(sidx) && sidx.matches("[A-Za-z0-9_.]+")) {
			order = " order by " + sidx + ("desc".equalsIgnoreCase(this.getPara("sord")) ? " desc" : " asc");
		}
		Page<Record> page = Db.paginate(this.getParaToInt("page"), this.getParaToInt("rows"), "select *",
				"from " + this.getTableName() + " where 1=1 and fragmentKeyID=?" + search + order, fragmentKeyID);
		// 组装json数据
		List<Record> fiList = page.getList();
		for (int i = 0; i < fiList.size(); i++) {
			Record re = fiList.get(i);
			List<FragmentInstanceValue> fivs = FragmentInstanceValue.dao.find(
					"select * from t_FragmentInstanceValue where instanceKeyID=?", re.getStr("keyid"));
			for (int j = 0; j < fivs.size(); j++) {
				re.set(fivs.get(j).getStr("paramName"), fivs.get(j).getStr("paramValue"));
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		int total = page.getTotalRow() / this.getParaToInt("rows")
				+ ((page.getTotalRow() % this.getParaToInt("rows") == 0) ? 0 : 1);
		map.put("rows", page.getList());
		map.put("total", total);
		map.put("page", this.getParaToInt("page"));
		map.put("records", page.getTotalRow());
		renderJson(map);
	}
}
