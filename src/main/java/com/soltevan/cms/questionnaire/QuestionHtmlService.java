/*
 * Builds a questionnaire's public HTML form and the data for its result analysis from the
 * question, option and answer tables. questionHtml and analysis both walk the questions in SortID
 * order, and each question's options in SortID order, branching on the trimmed QuestionType
 * literal. This keeps form field names and counted values in line with what
 * QuestionHtmlController.save stores. getNum and getTitle supply the count and name for the
 * analysis page, and sortMapByValue orders word counts of text answers.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.platform.config.MyConfig;
import com.jfinal.plugin.activerecord.Db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/*
 * 问卷调查类生成
 */
public class QuestionHtmlService {

	/**
	 * 问卷调查生成html
	 */
	public String questionHtml(String keyid) {
		StringBuffer sbOutValue = new StringBuffer();
		MyConfig config = new MyConfig();
		// The form action is the cmsApp property from myconfig.properties followed by the save
		// path.
		Properties prop = config.loadPropertyFile("myconfig.properties");
		String address = prop.getProperty("cmsApp");
		sbOutValue.append("<form action='" + address
				+ "/myconsole/questionhtml/save'  id='form1' method='post'>");
		// The hidden keyid and but fields let save find the questionnaire and accept the post.
		sbOutValue
				.append("<div><input type='hidden' name='keyid'   value='"
						+ keyid
						+ "' /><span style='font-size:18px;margin-left:20px;'></div>");
		sbOutValue
				.append("<div><input type='hidden' name='but'   value='but' /><span style='font-size:18px;margin-left:20px;'></div>");
		Question question;
		QuestionOption questionoption;
		List<Question> questions = Question.dao
				.find("SELECT * from t_question where QuestionnaireKeyID=? ORDER BY SortID",
						keyid);
		for (int i = 0; questions.size() > i; i++) {
			question = questions.get(i);
			// Each question gets a div holding its name, its inputs and a closing rule.
			sbOutValue
					.append("<div style='margin:20px 20px 20px 20px;' ><span style='font-size:24px'>"
							+ question.getStr("QuestionName") + "</span>");
			List<QuestionOption> questionoptions = QuestionOption.dao
					.find("SELECT * from t_questionoption where QuestionKeyID=? ORDER BY SortID ",
							question.getStr("keyid"));
			String type = question.getStr("QuestionType").trim();
			sbOutValue.append(" <br />");
			// Radio and checkbox inputs all take the name of the first option's QuestionOptionVal,
			// which groups a question's choices into one request parameter. Each input's value and
			// label are the option's own QuestionOptionValue text.
			if (type.equals("单选"))
				for (int j = 0; questionoptions.size() > j; j++) {
					questionoption = questionoptions.get(j);
					sbOutValue
							.append("<div><input type='radio' name='"
									+ questionoptions.get(0).getStr(
											"QuestionOptionVal") + "'   value='"
									+ questionoption
											.getStr("QuestionOptionValue")
									+ "' /><span style='font-size:18px;margin-left:20px;'>"
									+ questionoption
											.getStr("QuestionOptionValue")
									+ "</span></div>");
				}

			// Because the checkboxes share one name, the browser posts one parameter with a value
			// for each ticked box.
			if (type.equals("多选"))
				for (int j = 0; questionoptions.size() > j; j++) {
					questionoption = questionoptions.get(j);
					sbOutValue
							.append("<div><input type='checkbox' name='"
									+ questionoptions.get(0).getStr(
											"QuestionOptionVal") + "'   value='"
									+ questionoption
											.getStr("QuestionOptionValue")
									+ "' /><span style='font-size:18px;margin-left:20px;'>"
									+ questionoption
											.getStr("QuestionOptionValue")
									+ "</span></div>");
				}
			// Each fill-in option gets its own text input, named by its QuestionOptionVal and
			// labelled with its text.
			if (type.equals("填空")) {
				for (int j = 0; questionoptions.size() > j; j++) {
					questionoption = questionoptions.get(j);
					sbOutValue
							.append("<div><span style='font-size:18px;margin-right:20px;'>"
									+ questionoption
											.getStr("QuestionOptionValue")
									+ " :</span><input type='text' name='"
									+ questionoption
											.getStr("QuestionOptionVal")
									+ "' /></div>");
				}
			}
			// 问答 options differ from fill-in only by a 110-column, 5-row textarea after an extra
			// line break.
			if (type.equals("问答")) {
				for (int j = 0; questionoptions.size() > j; j++) {
					questionoption = questionoptions.get(j);
					sbOutValue.append(" <br />");
					sbOutValue
							.append("<div><span style='font-size:18px;margin-right:20px;'>"
									+ questionoption
											.getStr("QuestionOptionValue")
									+ " :</span><textarea  cols='110' rows='5' name='"
									+ questionoption
											.getStr("QuestionOptionVal")
									+ "' ></textarea></div>");
				}
			}
			sbOutValue.append("</div>");
			sbOutValue.append(" <hr />");
		}

		// The submit button is added only if at least one question exists; the form is closed in
		// every case.
		if (questions.size() > 0) {
			sbOutValue
					.append(" <div align='center'><input  value='提交' type='submit' /> ");
		}
		sbOutValue.append("</form>");
		return sbOutValue.toString();
	}

	/*
	 * 问卷调查分析
	 */
	public String analysis(String keyid) {
		JSONObject jsonQuestion;
		List<JSONObject> jsonOptions;
		JSONObject jsonOption;
		String strQuestionanswer = "";
		String strArray[] = null;
		Question question;
		QuestionOption questionoption;
		// The result is a JSON array with one object per question: obj is its index, type its
		// QuestionType, name its text and title its list of option objects.
		List<JSONObject> jsonQuestionnaire = new ArrayList<JSONObject>();
		List<Question> questions = Question.dao
				.find("SELECT * from t_question where QuestionnaireKeyID=? ORDER BY SortID",
						keyid);
		for (int i = 0; questions.size() > i; i++) {
			jsonQuestion = new JSONObject();
			jsonOptions = new ArrayList<JSONObject>();
			question = questions.get(i);
			List<QuestionOption> questionoptions = QuestionOption.dao
					.find("SELECT * from t_questionoption where QuestionKeyID=? ORDER BY SortID ",
							question.getStr("keyid"));
			String type = question.getStr("QuestionType").trim();
			// A choice option's count is the number of answer rows for this question whose key
			// value equals the option text. For options A and B answered A, A, B, the values are
			// "2" and "1", stored as strings.
			if (type.equals("单选") || type.equals("多选")) {
				for (int j = 0; questionoptions.size() > j; j++) {
					jsonOption = new JSONObject();
					questionoption = questionoptions.get(j);
					Number answerNum = Db
							.queryNumber(
									"SELECT COUNT(*)  from t_questionanswer where QuestionKeyID=? and QuestionAnswerKeyValue=?  ",
									question.getStr("keyid"),
									questionoption
											.getStr("QuestionOptionValue"));
					System.out.println(questionoption
							.getStr("QuestionOptionValue") + "" + answerNum);
					jsonOption.put("name", questionoption
							.getStr("QuestionOptionValue"));
					jsonOption.put("value", answerNum + "");
					jsonOptions.add(jsonOption);
				}
			}	
			// Text answers are grouped per option by QuestionOptionKeyID, each key value is split
			// on commas, and equal pieces are counted: "x,y" and "x" give x=2 and y=1.
			if (type.equals("填空") || type.equals("问答")) {
				for (int j = 0; questionoptions.size() > j; j++) {
					Map<String, Integer> map = new HashMap<String, Integer>();
					questionoption = questionoptions.get(j);
					List<QuestionAnswer> answers = QuestionAnswer.dao
							.find("select *  from  t_questionanswer where QuestionOptionKeyID=?",
									new Object[] { questionoption.get("KeyID") });
					for (int n = 0; answers.size() > n; n++) {
						strQuestionanswer = answers.get(n).get(
								"QuestionAnswerKeyValue");
						strArray = strQuestionanswer.split(",");
						for (int m = 0; strArray.length > m; m++) {
							if (map.containsKey(strArray[m])) {
								Integer count = map.get(strArray[m]);
								count++;
								map.put(strArray[m], count);
							} else {
								map.put(strArray[m], 1);
							}
						}
					}
					// Counts come out highest first, and at most six entries per option are
					// emitted because the loop stops once p passes 5.
					Map<String, Integer> sortMap = sortMapByValue(map); // 按Value进行排序
					int p = 0;
					for (Map.Entry<String, Integer> entry : sortMap.entrySet()) {				
						
						System.out.println("Key : " + entry.getKey()
								+ " Value : " + entry.getValue());
						jsonOption = new JSONObject();
						jsonOption.put("name", entry.getKey());
						// Each word entry also carries the option text as type and the option
						// index as obj, so the view can group words by option.
						jsonOption.put("type",
								(Object) questionoption.get("QuestionOptionValue"));
						jsonOption.put("obj", j);
						jsonOption.put("value", entry.getValue());
						jsonOptions.add(jsonOption);
						++p;
						if (p > 5)break;
					}
				}
			}		
			jsonQuestion.put("obj", i);
			jsonQuestion.put("type", type);
			jsonQuestion.put("name", question.getStr("QuestionName"));
			jsonQuestion.put("title", jsonOptions);
			jsonQuestionnaire.add(jsonQuestion);
		}
		return jsonQuestionnaire.toString();
	}

	/**
	 * The question count is taken from the loaded rows and is 0 when the questionnaire has none.
	 */
	public Object getNum(String keyid) {
		List<Question> questions = Question.dao
				.find("SELECT * from t_question where QuestionnaireKeyID=? ORDER BY SortID",
						keyid);
		return questions.size();
	}

	/**
	 * The name is read directly from t_questionnaire for the analysis page title.
	 */
	public Object getTitle(String keyid) {
		String questionnairename = Db
				.queryStr(
						"SELECT QuestionnaireName FROM t_questionnaire  WHERE KeyID = ?  ",
						keyid);
		return questionnairename;
	}

	/**
	 * Returns a LinkedHashMap whose insertion order is by descending count, so iteration yields
	 * the most frequent keys first. Because Collections.sort is stable, ties keep the iteration
	 * order of the source map.
	 */
	private static Map<String, Integer> sortMapByValue(Map<String, Integer> oriMap) {
      Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
      List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(oriMap.entrySet());
      Collections.sort(entryList,
              new Comparator<Map.Entry<String, Integer>>() {
                  public int compare(Map.Entry<String, Integer> entry1,
                          Map.Entry<String, Integer> entry2) {
                      return entry2.getValue() - entry1.getValue();
                  }
              });
      Iterator<Map.Entry<String, Integer>> iter = entryList.iterator();
      Map.Entry<String, Integer> tmpEntry = null;
      while (iter.hasNext()) {
          tmpEntry = iter.next();
          sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
      }
      return sortedMap;
  }

}
