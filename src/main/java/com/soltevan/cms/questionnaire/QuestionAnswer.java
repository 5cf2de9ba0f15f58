/*
 * Maps t_questionanswer rows, keyed by keyid, to a model; the static dao serves finder queries,
 * while new instances hold answers to save.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_questionanswer", pkName = "keyid")
public class QuestionAnswer extends BaseModel<QuestionAnswer> {

	private static final long serialVersionUID = -4014388722542391354L;
	public static final QuestionAnswer dao = new QuestionAnswer();
}
