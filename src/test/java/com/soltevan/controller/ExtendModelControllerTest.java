/*
 * Creates an extension model, renames it, adds two text fields to it, checks the field listing
 * sorted by name in descending order, deletes one field and checks the counts that remain.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class ExtendModelControllerTest {

	@Test
	public void extensionModelsAndTheirFields() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// The model page offers the select form type.
		assertTrue(admin.get("/myconsole/extendmodel").contains("select:下拉框"));
		assertEquals("true", admin.post("/myconsole/extendmodel/saveOrUpdate", "oper", "add", "extendModel.extendmodelname", "公文"));
		String model = Db.queryStr("select keyid from t_extendmodel where extendmodelname='公文'");
		assertEquals("true", admin.post("/myconsole/extendmodel/saveOrUpdate", "oper", "edit", "extendModel.keyid", model,
				"extendModel.extendmodelname", "公文模型"));
		for (String field : new String[] { "wh", "fwjg" }) {
			assertEquals("true", admin.post("/myconsole/extendfield/saveOrUpdate", "oper", "add", "extendField.extendfieldname", field,
					"extendField.extendformtype", "text", "extendField.extendmodelid", model));
		}
		assertTrue(admin.get("/myconsole/extendfield?extendModelID=" + model).contains("扩展字段"));
		// In descending order "wh" comes before "fwjg", so row 0 is wh and row 1 is fwjg, which is
		// the field deleted next.
		JSONArray fields = admin.json("/myconsole/extendfield/getByPage?page=1&rows=10&sidx=ExtendFieldName&sord=desc&extendModelID=" + model)
				.getJSONArray("rows");
		assertEquals("wh", fields.getJSONObject(0).getString("ExtendFieldName"));
		assertEquals(2, fields.size());
		admin.post("/myconsole/extendfield/saveOrUpdate", "oper", "del", "keyid", fields.getJSONObject(1).getString("KeyID"));
		assertEquals(1, admin.json("/myconsole/extendfield/getByPage?page=1&rows=10&extendModelID=" + model).getIntValue("records"));
		// The check assumes that the renamed model is the first row of the model listing.
		assertEquals("公文模型", admin.json("/myconsole/extendmodel/getByPage?page=1&rows=10").getJSONArray("rows").getJSONObject(0)
				.getString("ExtendModelName"));
	}
}
