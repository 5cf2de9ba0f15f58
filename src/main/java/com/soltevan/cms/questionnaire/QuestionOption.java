/*
 * Maps question options to the t_questionoption table keyed by keyid, with dao as the shared query
 * instance, and checks whether an option value is already in use.
 */
package com.soltevan.cms.questionnaire;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

import java.util.List;

/**
 * 问卷选项
 */
@TableBind(tableName = "t_questionoption", pkName = "keyid")
public class QuestionOption extends BaseModel<QuestionOption> {
	private static final long serialVersionUID = -4014388722542391354L;
    public static final QuestionOption dao = new QuestionOption();
    public boolean checkQuestionOptionVal(String strQuestionOptionVal,String oper,String keyid) {
		// True when a row holds exactly this value; otherwise all rows are scanned and a
		// case-insensitive match returns true at once.
		QuestionOption col = dao.findFirst("SELECT KeyID from t_questionoption WHERE QuestionOptionVal = ? ",strQuestionOptionVal);
        if (col == null) {
            List<QuestionOption> list =  dao.find("SELECT * from t_questionoption");
            for (QuestionOption questionOption : list) {
                String str = questionOption.getStr("questionoptionval");
                if (strQuestionOptionVal.equalsIgnoreCase(str)){
                	return true ;
				}
			}
        }
		// For edit, unless the scan already returned, the exact query is redone excluding the
		// edited row.
		if (oper.equals("edit")){
			col = dao.findFirst("SELECT KeyID from t_questionoption WHERE QuestionOptionVal = ? and keyid!=?",strQuestionOptionVal,keyid);
		}
        return col != null;
    }
}
