/*
 * Binds the t_questionnaire table, keyed by keyid, to a model whose static dao is used to look up
 * a questionnaire by its key.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_questionnaire", pkName = "keyid")
public class QuestionNaire extends BaseModel<QuestionNaire> {

	private static final long serialVersionUID = -4014388722542391354L;
	public static final QuestionNaire dao = new QuestionNaire();
}
