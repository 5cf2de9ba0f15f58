/*
 * Handles the public side of a questionnaire. publish builds its HTML form through
 * QuestionHtmlService and, when the questionnaire is marked published, stores that HTML as a web
 * page. save receives the form's post and writes answer rows. analysis renders counted answers.
 * The form's hidden keyid and but fields lead back to save, and each answer field is named by an
 * option's QuestionOptionVal, so save reads answers under the same names the service generated.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;
import com.soltevan.service.URLService;
import com.jfinal.core.Controller;

import java.util.List;

@ControllerBind(controllerKey = "/myconsole/questionhtml", viewPath = "/WEB-INF/view/questionnaire")
public class QuestionHtmlController extends Controller {

	/**
	 * 问卷调查保存答案
	 */
	public void save() {
		QuestionAnswer answer;
		Question question;
		QuestionOption questionoption;
		String keyid = getPara("keyid");
		String but = getPara("but");
		String str = "";
		// Only posts carrying the hidden but=but field of the generated form are processed; other
		// requests skip saving and render no thank-you text.
		if (but != null && but.equals("but")) {
			User user = getSessionAttr("User");
			// One QuestionAnswer instance is reused for every row. Its audit fields are set once,
			// and each save gets a new KeyID, so the same object inserts a fresh row with the
			// columns last set.
			answer = new QuestionAnswer();
			answer.set("InsertTime", MyUtil.getDateTime());// 插入时间赋值
			answer.set("UpdateTime", MyUtil.getDateTime());// 修改时间赋值
			answer.set("InsertUserid", user.getStr("keyid"));
			answer.set("AnswerUserKeyID", user.getStr("keyid"));
			answer.set("UpdateUserID", user.getStr("keyid"));
			List<Question> questions = Question.dao
					.find("SELECT * from t_question where QuestionnaireKeyID=? ORDER BY SortID",
							keyid);
			for (int i = 0; questions.size() > i; i++) {
				question = questions.get(i);
				// QuestionType is trimmed because the branches below compare it with exact
				// literals; a type matching none of them stores nothing.
				String type = question.getStr("QuestionType").trim();
				List<QuestionOption> questionoptions = QuestionOption.dao
						.find("SELECT * from t_questionoption where QuestionKeyID=? ORDER BY SortID ",
								question.getStr("keyid"));
				// A question's radio buttons share the name of its first option's
				// QuestionOptionVal, so the one chosen text is read under that name. It is stored
				// as both answer and key value, and analysis counts it against the option texts.
				if (type.equals("单选")) {
					str = getPara(questionoptions.get(0).getStr(
							"QuestionOptionVal"));
					if (str != null && !str.equals("")) {
						questionoption = questionoptions.get(0);
						answer.set("KeyID", MyUtil.getUUID());
						answer.set("QuestionOptionKeyID",
								questionoption.get("QuestionKeyID"));
						answer.set("QuestionKeyID",
								questionoption.get("QuestionKeyID"));
						answer.set("QuestionAnswerValue", str);
						answer.set("QuestionAnswerKeyValue", str);
						answer.save();
					}
				}
				// Checkboxes also share the first option's name. Each ticked value becomes its own
				// row: three ticked boxes yield three rows with the same question key.
				if (type.equals("多选")) {
					String[] strings = getParaValues(questionoptions.get(0)
							.getStr("QuestionOptionVal"));
					if (strings != null && !strings.equals("")) {
						questionoption = questionoptions.get(0);
						answer.set("QuestionOptionKeyID",
								questionoption.get("keyid"));
						answer.set("QuestionKeyID",
								questionoption.get("QuestionKeyID"));
						for (int j = 0; strings.length > j; j++) {
							answer.set("KeyID", MyUtil.getUUID());
							answer.set("QuestionAnswerValue", strings[j]);
							answer.set("QuestionAnswerKeyValue", strings[j]);
							answer.save();
						}
					}
				}
				// Text inputs and textareas are named per option, so each option is read on its
				// own and empty fields are skipped. The key value holds the keyword from
				// MyUtil.getKeyword or the raw text, and analysis splits it on commas.
				if (type.equals("填空") || type.equals("问答")) {
					for (int j = 0; questionoptions.size() > j; j++) {
						questionoption = questionoptions.get(j);
						str = getPara(questionoption
								.getStr("QuestionOptionVal"));
						if (str != null && !str.equals("")) {
							answer.set("KeyID", MyUtil.getUUID());
							answer.set("QuestionOptionKeyID",
									questionoptions.get(j).get("keyid"));
							answer.set("QuestionKeyID",
									questionoption.get("QuestionKeyID"));
							answer.set("QuestionAnswerValue", str);
							answer.set(
									"QuestionAnswerKeyValue",
									MyUtil.getKeyword(str) == "" ? str : MyUtil
											.getKeyword(str));
							answer.save();
						}
					}
				}
			}
			renderText("感谢您的配合");
		}
	}

	/**
	 * 问卷调查发布
	 */
	public void publish() {
		QuestionHtmlService questionhtmlservice = new QuestionHtmlService();
		Web web;
		String html = "";
		String keyid = getPara("keyid");
		User user = getSessionAttr("User");
		// The form HTML is rebuilt on every call and shown at the end, whether or not it is
		// written to the web tables.
		html = questionhtmlservice.questionHtml(keyid);
		QuestionNaire questionnaire = QuestionNaire.dao
				.findFirst("SELECT  * FROM T_QUESTIONNAIRE WHERE KEYID=?",
						keyid);
		String Tstate = questionnaire.getStr("Tstate");
		// Only a questionnaire whose Tstate is the string true is written to T_WEB and
		// T_WEBCONTENT.
		if ("true".equals(Tstate)) {
			// 根据问卷KEYID查询web表
			web = Web.dao.findFirst(
					"SELECT * FROM T_WEB WHERE KEYID=?",
					keyid);
			// 现在的时间
			String nowDateTime = MyUtil.getDateTime();
			// The web row reuses the questionnaire key. The first publish inserts the web and
			// content rows under that key, and later publishes update the title, editor and stored
			// HTML of those rows.
			if (web == null) {
				System.out.println("进来保存数据");
				URLService url = new URLService();
				web = new Web();
				// 保存问卷
				String siteID = questionnaire.getStr("SiteID");
				String columnID = questionnaire.getStr("ColumnID");
				// The serial number is fetched per site before the new row is filled.
				int serial = Web.dao.getSerial(siteID);
				web.set("KeyID", keyid).set("TopID", 99999)
						.set("Title", questionnaire.getStr("QuestionnaireName"))
						.set("ContentID", keyid).set("InfoSerial", serial)
						.set("InfoType", "发布").set("EndEditTime", nowDateTime)
						.set("RecordTime", nowDateTime).set("SiteID", siteID)
						.set("ColumnID", columnID)
						.set("releasetime", nowDateTime)
						.set("ReleaseName", user.getStr("UserName"));
				// user
				web.set("OrgID", user.get("OrgID"))
						.set("OrgName", user.get("OrgName"))
						.set("UserIP", user.get("Ip"))
						.set("UserID", user.get("UserID"))
						.set("UserName", user.get("UserName"))
						.set("EndEditorName", user.get("userName"));
				// HtmlURL and SortID are computed from the already filled web object, so these
				// steps follow the set calls above.
				web.set("HtmlURL", url.getInfoURL(web)).set("tstate",
						"finished");
				int iSortID = Web.dao.getSortID(web);
				web.set("SortID", iSortID);
				web.save();
				// web_content表
				WebContent webContent = new WebContent();
				// The content row takes the web row's KeyID, which is how the update branch finds
				// it again.
				webContent.set("KeyID", web.getStr("KeyID"))
						.set("SiteID", web.getStr("SiteID"))
						.set("ColumnID", web.getStr("ColumnID"))
						.set("RecordTime", nowDateTime).set("WebContent", html)
						.save();
			} else {
				web.set("Title", questionnaire.getStr("QuestionnaireName"))
						.set("EndEditTime", nowDateTime)
						.set("EndEditorName", user.get("userName")).update();
				WebContent content = WebContent.dao.findFirst(
						"SELECT * FROM T_WEBCONTENT WHERE KEYID=?",
						web.getStr("keyid"));
				content.set("RecordTime", nowDateTime)
						.set("WebContent", html).update();
			}
		}
		setAttr("question", html);
		render("questionhtml.html");
	}

	/**
	 * 问卷调查分析
	 * 
	 */
	public void analysis() {
		QuestionHtmlService questionhtmlservice = new QuestionHtmlService();
		String html = "";
		String keyid = getPara("keyid");
		// The view receives a JSON array string as question, together with the question count and
		// the questionnaire title.
		html = questionhtmlservice.analysis(keyid);
		setAttr("question", html);
		setAttr("num", questionhtmlservice.getNum(keyid));
		setAttr("title", questionhtmlservice.getTitle(keyid));
		render("analysis.html");
	}
}
