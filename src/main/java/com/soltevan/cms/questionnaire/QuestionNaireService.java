/*
 * Builds an Excel workbook summarizing the answers to one questionnaire, with one sheet for choice
 * questions, one for fill-in questions and one for open questions. It loads the questionnaire's
 * questions, then each question's options ordered by SortID, and writes rows to the sheet matching
 * the trimmed QuestionType; other types are left out. Each sheet keeps its own running row index,
 * so blocks from consecutive questions stack down the sheet in query order. Counts come from
 * further count queries against t_questionanswer per option or answer value.
 */
package com.soltevan.cms.questionnaire;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 服务
 */
public class QuestionNaireService {
    public Workbook getDataExcel(String keyid) {
        int choiceRow;
        int tiankongRow;
        int wendaRow;
        Workbook wb = new HSSFWorkbook();
        // One bold 10-point style is shared by every title cell in all three sheets.
        Font f = wb.createFont();
        f.setFontName("黑体");
        f.setFontHeightInPoints((short) 10);
        f.setBoldweight(Font.BOLDWEIGHT_BOLD);
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFont(f);

        List<Question> questions = Question.dao.find("select * from t_question where QuestionnaireKeyID=?",keyid);
        Sheet choice = wb.createSheet("选择题");
        choiceRow = 0;
        Sheet tiankong = wb.createSheet("填空题");
        tiankongRow = 0;
        Sheet wenda = wb.createSheet("问答题");
        wendaRow = 0;
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            String type = question.getStr("QuestionType").trim();
            List<QuestionOption> questionoptions = QuestionOption.dao.find("SELECT * from t_questionoption where QuestionKeyID=? ORDER BY SortID ", question.getStr("keyid"));
            // A choice question gets a bold title row, then one row per option with the option
            // value in column A and, in column B, how many answers carry exactly that value.
            if ("单选".equals(type) || "多选".equals(type)) {
                Row title = choice.createRow(choiceRow);
                Cell titleCell = title.createCell(0);
                titleCell.setCellValue(question.getStr("QuestionName"));
                titleCell.setCellStyle(cellStyle);
                for (int j = 0; j < questionoptions.size(); j++) {
                    QuestionOption questionOption = questionoptions.get(j);
                    String value = questionOption.getStr("QuestionOptionValue");
                    // The index is advanced before each option row, so the options sit directly
                    // under the title.
                    choiceRow++;
                    Row option = choice.createRow(choiceRow);
                    option.createCell(0).setCellValue(value);
                    Number number = Db.queryNumber("select count(*) from t_questionanswer where QuestionKeyID=? and QuestionAnswerValue=?", question.getStr("keyid"), value);
                    option.createCell(1).setCellValue("" + number);
                }
                // Two steps leave one blank row: with 3 options the title is row 0, options fill
                // rows 1 to 3, row 4 stays empty and the next title goes to row 5.
                choiceRow++;
                choiceRow++;
            }
            // Fill-in questions get a block per option rather than per question: the option value
            // as bold heading, then each distinct answer text with its count, then a blank row.
            if ("填空".equals(type)) {
                for (int j = 0; j < questionoptions.size(); j++) {
                    QuestionOption option = questionoptions.get(j);
                    //填空题空的序号
                    Row title = tiankong.createRow(tiankongRow);
                    tiankongRow++;
                    Cell titleCell = title.createCell(0);
                    titleCell.setCellValue(option.getStr("QuestionOptionValue"));
                    titleCell.setCellStyle(cellStyle);
                    // The cast passes the option key as a single bind parameter to the varargs
                    // query.
                    List<Record> answers = Db.find(" select distinct QuestionAnswerKeyValue from t_questionanswer  where   QuestionOptionKeyID=?", (Object) option.get("KeyID"));
                    //填空题答案
                    for (int k = 0; k < answers.size(); k++) {
                        String str = answers.get(k).getStr("QuestionAnswerKeyValue");
                        Row data = tiankong.createRow(tiankongRow);
                        tiankongRow++;
                        data.createCell(0).setCellValue(str);
                        Number count = Db.queryNumber("select count(*) from t_questionanswer where QuestionOptionKeyID=? and QuestionAnswerKeyValue=?", option.get("KeyID"), str);
                        data.createCell(1).setCellValue("" + count);
                    }
                    tiankongRow++;
                }
            }
            // Open questions follow the same per-option layout but list each distinct answer text
            // once, without counts.
            if ("问答".equals(type)) {
                for (int j = 0; j < questionoptions.size(); j++) {
                    QuestionOption option = questionoptions.get(j);
                    Row title = wenda.createRow(wendaRow);
                    wendaRow++;
                    Cell titleCell = title.createCell(0);
                    titleCell.setCellValue(option.getStr("QuestionOptionValue"));
                    titleCell.setCellStyle(cellStyle);
                    List<Record> answers = Db.find(" select distinct QuestionAnswerValue from t_questionanswer  where   QuestionOptionKeyID=?", (Object) option.get("KeyID"));
                    for (int k = 0; k < answers.size(); k++) {
                        String str = answers.get(k).getStr("QuestionAnswerValue");
                        Row data = wenda.createRow(wendaRow);
                        wendaRow++;
                        data.createCell(0).setCellValue(str);
                    }
                    wendaRow++;
                }
            }

        }
        return wb;
    }
}
