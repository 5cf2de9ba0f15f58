/*
 * Walks a questionnaire through design, publishing, answering, analysis and export. One question
 * of each type is created with its options through the add helper. The questionnaire is published
 * as an article, and two answers are submitted through the public save action. The analysis page's
 * chart data and the workbook built by the service are then checked. Answers are posted under each
 * question's first option value, read by optionVal.
 */
package com.soltevan.cms.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

public class QuestionNaireControllerTest {

	/**
	 * Prepends oper=add to the form pairs and asserts state, with the whole reply as the failure
	 * message, then returns the generated keyid.
	 */
	private String add(WebClient admin, String key, String... form) throws Exception {
		String[] all = new String[form.length + 2];
		all[0] = "oper";
		all[1] = "add";
		System.arraycopy(form, 0, all, 2, form.length);
		JSONObject reply = admin.json("/myconsole/" + key + "/saveOrUpdate2", all);
		assertTrue(reply.toJSONString(), reply.getBoolean("state"));
		return reply.getString("keyid");
	}

	/**
	 * The first option by sortid; its value serves as the request field name for that question's
	 * answers.
	 */
	private String optionVal(String question) {
		return Db.queryStr("select QuestionOptionVal from t_questionoption where questionkeyid=? order by sortid limit 1", question);
	}

	@Test
	public void questionnairesAreDesignedPublishedAnsweredAnalysedAndExported() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		assertTrue(admin.get("/myconsole/questionnaire").contains("tz:通知"));
		// The questionnaire key is also used as the t_web and t_webcontent key once published, as
		// the checks after publish show.
		String naire = add(admin, "questionnaire", "questionNaire.questionnairename", "满意度调查", "questionNaire.columnid", "tz", "questionNaire.tstate", "true");
		String single = add(admin, "question", "question.questionnairekeyid", naire, "question.questionname", "是否满意", "question.questiontype", "单选",
				"question.sortid", "1");
		String multi = add(admin, "question", "question.questionnairekeyid", naire, "question.questionname", "常用服务", "question.questiontype", "多选",
				"question.sortid", "2");
		String fill = add(admin, "question", "question.questionnairekeyid", naire, "question.questionname", "您的称呼", "question.questiontype", "填空",
				"question.sortid", "3");
		String essay = add(admin, "question", "question.questionnairekeyid", naire, "question.questionname", "建议", "question.questiontype", "问答",
				"question.sortid", "4");
		for (String[] o : new String[][] { { single, "满意" }, { single, "不满意" }, { multi, "办事" }, { multi, "查询" }, { fill, "姓名" }, { essay, "意见" } }) {
			add(admin, "questionoption", "questionOption.questionkeyid", o[0], "questionOption.questionoptionvalue", o[1]);
		}
		assertEquals(2, admin.json("/myconsole/questionoption/getByPage?page=1&rows=10&questionkeyid=" + single).getIntValue("records"));
		// Counted with and without sorting by SortID, so both query paths return all four
		// questions.
		assertEquals(4, admin.json("/myconsole/question/getByPage?page=1&rows=10&questionnairekeyid=" + naire).getIntValue("records"));
		assertEquals(4, admin.json("/myconsole/question/getByPage?page=1&rows=10&sidx=SortID&questionnairekeyid=" + naire).getIntValue("records"));

		String form = admin.get("/myconsole/questionhtml/publish?keyid=" + naire);
		// The published form posts to the save action and renders each option as a field value.
		assertTrue(form.contains("/myconsole/questionhtml/save'") && form.contains("value='不满意'"));
		assertEquals("finished", Db.queryStr("select tstate from t_web where keyid=?", naire));
		assertTrue(Db.queryStr("select webcontent from t_webcontent where keyid=?", naire).contains("是否满意"));

		for (String[] answer : new String[][] { { "满意", "办事", "我叫张三", "多开窗口" }, { "满意", "查询", "李四", "延长时间" } }) {
			// Each response sends the multi-choice field twice: the first with one option plus the
			// other, the second with that other option twice. That option therefore counts 3 and
			// the first counts 1.
			assertEquals("感谢您的配合", admin.post("/myconsole/questionhtml/save", "keyid", naire, "but", "but", optionVal(single), answer[0],
					optionVal(multi), answer[1], optionVal(multi), "查询", optionVal(fill), answer[2], optionVal(essay), answer[3]));
		}
		String analysis = admin.get("/myconsole/questionhtml/analysis?keyid=" + naire);
		assertTrue(analysis.contains("满意度调查"));
		// The page passes chart data as an array to ([...]).forEach, and the regex keeps only that
		// array so it parses as JSON.
		JSONArray result = JSONArray.parseArray(analysis.replaceAll("(?s).*\\(\\[(.*)\\]\\)\\.forEach.*", "[$1]"));
		// The first two entries are the two choice questions, whose title arrays hold name/value
		// pairs with counts as strings.
		String choices = result.getJSONObject(0).getJSONArray("title").toJSONString() + result.getJSONObject(1).getJSONArray("title").toJSONString();
		assertTrue(choices, choices.contains("{\"name\":\"满意\",\"value\":\"2\"}") && choices.contains("{\"name\":\"不满意\",\"value\":\"0\"}")
				&& choices.contains("{\"name\":\"查询\",\"value\":\"3\"}"));
		String xls = admin.get("/myconsole/questionnaire/export?keyid=" + naire);
		assertEquals(200, admin.status);
		// Only a minimum size is checked here; the workbook's contents are checked through the
		// service below.
		assertTrue(xls.length() > 512);

		// the export counts each option among its own question's answers, and each fill-in keyword once per answer
		Db.update("insert into t_questionanswer(keyid, questionkeyid, questionanswervalue, questionanswerkeyvalue) values('qa-other', 'other', '满意', '满意')");
		// The workbook is built directly so its sheets can be read; the answer inserted above must
		// not raise the first option's count of 2.
		Workbook wb = new QuestionNaireService().getDataExcel(naire);
		assertEquals("{不满意=0, 办事=1, 查询=3, 满意=2}", counts(wb.getSheet("选择题")).toString());
		// A fill-in sentence containing a name counts under the name alone.
		assertEquals("{张三=1, 李四=1}", counts(wb.getSheet("填空题")).toString());
	}

	/**
	 * Maps column 0 to column 1 for each row that has a second cell. TreeMap sorts the keys so
	 * toString compares stably, and a repeated label keeps its last row.
	 */
	private Map<String, String> counts(Sheet sheet) {
		Map<String, String> counts = new TreeMap<>();
		for (Row row : sheet) {
			if (row.getCell(1) != null) {
				counts.put(row.getCell(0).getStringCellValue(), row.getCell(1).getStringCellValue());
			}
		}
		return counts;
	}
}
