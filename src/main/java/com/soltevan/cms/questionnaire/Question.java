/*
 * Maps the t_question table, keyed by keyid, to a model whose shared static dao instance runs the
 * question queries.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_question", pkName = "keyid")
public class Question extends BaseModel<Question> {

	private static final long serialVersionUID = -4014388722542391354L;
	public static final Question dao = new Question();
}
