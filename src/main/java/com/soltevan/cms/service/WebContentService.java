/*
 * Builds a fully prepared article for page rendering. getContent loads an article and its body by
 * key, then adds derived attributes: a short release date, resolved extension-field values, a
 * coloured rich title, and a body rewritten either as an embedded document viewer or as
 * client-side paged sections. getFirstContent asks WebInfoService for the first article of a
 * column and passes its key through getContent. All work is done on the returned WebContent, with
 * no state kept in the service.
 */
package com.soltevan.cms.service;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.core.MyUtil;
import com.soltevan.model.ExtendField;
import com.soltevan.platform.unitedic.DataDic;
import com.soltevan.service.ExtendModelService;
import com.jfinal.kit.StrKit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WebContentService {

    /**
     * 获取文章的内容
     *
     * @param webKeyID
     * @return
     */
    public WebContent getContent(String webKeyID) {
        // A left join keeps the article even when it has no t_webcontent row, in which case the
        // body column is null. A key matching no t_web row returns null from findFirst.
        WebContent content = WebContent.dao.findFirst("SELECT t_web.*, t_webcontent.WebContent FROM t_web left JOIN t_webcontent ON t_webcontent.KeyID = t_web.KeyID WHERE t_web.KeyID = ?", webKeyID);
        // 没有这篇文章
        if (content == null) {
            return null;
        }

        // Takes the first ten characters of releasetime, so a value like yyyy-MM-dd HH:mm:ss
        // becomes yyyy-MM-dd. releasetime must be non-null and at least ten characters long, or
        // this line throws.
        content.put("ReleaseDate", content.getStr("releasetime").subSequence(0,10));

        // 文章的扩展字段
        List<ExtendField> efs = ExtendField.dao.find("SELECT T_EXTENDFIELD.* FROM T_EXTENDFIELD INNER JOIN T_EXTENDMODEL ON T_EXTENDFIELD.EXTENDMODELID = T_EXTENDMODEL.KEYID INNER JOIN T_COLUMN ON T_EXTENDMODEL.KEYID = t_column.EXTENDMODELID WHERE t_column.columnid= ? and t_column.siteid=?", content.get("columnid"), content.get("siteid"));
        ExtendModelService ems = new ExtendModelService();
        if (efs != null) {
            for (int j = 0; j < efs.size(); j++) {
                String extendFieldName = efs.get(j).getStr("extendfieldname");
                String extendFieldValue = ems.getExtendFieldValue(content.getStr("ExtendModelData"), extendFieldName);
                String extendFormType = efs.get(j).getStr("ExtendFormType");
                // Every field needs a non-null ExtendFormType, because equals is called on it.
                if (extendFormType.equals("selectgroup") || extendFormType.equals("select")) {
                    // Select-type values hold comma-separated dictionary IDs. Each non-blank ID is
                    // replaced by its dicvalue, and IDs with no dictionary row are dropped. For
                    // example, "a,,b" where only a exists yields a's value alone.
                    String[] arr = extendFieldValue.split(",");
                    List<String> list = new ArrayList<>();
                    for (int k = 0; k < arr.length; k++) {
                        if (StrKit.notBlank(arr[k])) {
                            DataDic dataDic = DataDic.dao.findById(arr[k]);
                            if (dataDic != null) {
                                list.add(dataDic.getStr("dicvalue"));
                            }
                        }
                    }
                    content.put(extendFieldName, StringUtils.join(list, ","));
                }
                else
                    content.put(extendFieldName, extendFieldValue);
            }
        }

        // 设置富文本标题
        String richTitle = content.getStr("title");
        // With no colour the rich title is the plain title.
        if (StrKit.notBlank(content.getStr("titlecolor")))
            richTitle = "<span style=\"color:" + content.getStr("titlecolor") + "\">" + content.getStr("title") + "</span>";
        content.put("RichTitle", richTitle);

        // The titledoc priority replaces the body with a viewer page for the title file, in place
        // of the stored text.
        if (StrKit.notBlank(content.getStr("urlpriority")) && content.getStr("urlpriority").equals("titledoc")) {
            String titleDoc = content.getStr("titlefileurl");
            // Swaps the file extension for .swf, so /files/doc.pdf becomes /files/doc.swf. The
            // path must contain a dot, or substring gets an end index of -1 and throws.
            titleDoc = titleDoc.substring(0, titleDoc.lastIndexOf(".")) + ".swf";
            String ctx = MyUtil.getCTX();
            content.set("webcontent", "<script type=\"text/javascript\" src=\"" + ctx + "/assets/common/FlexPaper/js/jquery.js\"></script><script type=\"text/javascript\" src=\"" + ctx + "/assets/common/FlexPaper/js/flexpaper_flash.js\"></script><div id=\"viewerPlaceHolder\" style=\"width:900px;height:800px;display:block\"></div> <script type=\"text/javascript\"> var fp = new FlexPaperViewer( '" +ctx + "/assets/common/FlexPaper/FlexPaperViewer', 'viewerPlaceHolder', { config : { SwfFile : escape('"+ctx+titleDoc+"'),Scale : 0.6, ZoomTransition : 'easeOut', ZoomTime : 0.5, ZoomInterval : 0.2, FitPageOnLoad : true, FitWidthOnLoad : true, PrintEnabled : true, FullScreenAsMaxWindow : true, ProgressiveLoading : false, MinZoomSize : 0.2, MaxZoomSize : 5, SearchMatchAll : true, InitViewMode : 'Portrait', ViewModeToolsVisible : true, ZoomToolsVisible : true, NavToolsVisible : true, CursorToolsVisible : true, SearchToolsVisible : true, localeChain: 'zh_CN' }}); </script>");
        }
        else {

            //将百度UEDITOR的换页符 _ueditor_page_break_tag_ 进行处理。
            String sp = "_ueditor_page_break_tag_";
            String webContent = content.getStr("webcontent");
            // Only bodies that contain the page-break marker are rewritten; the others are
            // returned as stored.
            if(StrKit.notBlank(webContent)&& webContent.indexOf(sp)!=-1){
                //原生内容
                StringBuffer sbContent = new StringBuffer();
                sbContent.append("<style> a { text-decoration:none } .ep-pages { padding:10px 12px; clear:both; text-align:center; font-family:Arial,宋体, sans-serif; font-size:14px; vertical-align:top } .ep-pages a, .ep-pages span { display:inline-block; height:23px; line-height:23px; padding:0 8px; margin:5px 1px 0 0; background:#fff; border:1px solid #e5e5e5; overflow:hidden; vertical-align:top } .ep-pages a:hover { background:#cc1b1b; border:1px solid #cc1b1b; text-decoration:none } .ep-pages a, .ep-pages a:visited { color:#252525 } .ep-pages a:hover, .ep-pages a:active { color:#ffffff } .ep-pages .current { background:#cc1b1b; border:1px solid #cc1b1b; color:#fff } .ep-pages a.current, .ep-pages a.current:visited { color:#ffffff } .ep-pages a.current:hover, .ep-pages a.current:active { color:#ffffff } .ep-pages-ctrl { font-family:宋体, sans-serif; font-weight:bold; font-size:16px } .ep-pages-e5e5e5 { color:#e5e5e5 } .ep-pages-all { font-size:12px; vertical-align:top } div.sp {} div.sp1 {display:none} div.main { width:100%; margin:0px auto; overflow:hidden; } </style>");
                sbContent.append("<script>function myGetElementsByName(name,tagName){ var temp = document.getElementsByName(name); if(temp.length) return temp; var tagTemp = document.getElementsByTagName(tagName); var length = tagTemp.length; var result = []; for(var i=0;i<length;i++){ if(tagTemp[i].getAttribute('name') == name) { result.push(tagTemp[i]); } } return result;}  function showThis(sid){var pgs = myGetElementsByName('pg','div');for (var i = 0; i < pgs.length; i++) {pgs[i].className='sp1';}document.getElementById(sid).className='sp';}</script>");
                sbContent.append("<div class=\"main\">");
                //开始分页
                StringBuffer sbPager = new StringBuffer();
                sbPager.append("<div class=\"ep-pages\">");

                // Each marker splits off one page. split drops trailing empty pieces, so a body
                // ending with the marker gains no empty last page.
                String[] contents = webContent.split(sp);
                for(int i=0;i<contents.length;i++){
                    // Page S0 gets class sp and is shown. Every later page gets sp1, which the
                    // style block hides with display:none.
                    if(i==0){
                        sbContent.append("<div id=\"S" + i + "\" name='pg' class=\"sp\">");
                    }
                    else
                        sbContent.append("<div id=\"S" + i + "\" name='pg' class=\"sp1\">");
                    sbContent.append(contents[i]);
                    sbContent.append("</div>");

                    // Link i+1 calls showThis('Si'), which sets every div named pg to sp1 and then
                    // sets the chosen one back to sp. For example, with two pages, link 2 shows S1
                    // and hides S0.
                    sbPager.append("<a href=\"javascript:void(0)\" id='p" + i + "' onclick=showThis('S" + i + "') target=\"_self\">" + (i + 1) + "</a>");
                }

                sbContent.append("</div>");
                sbPager.append("</div>");
                content.set("webcontent", sbContent.toString() + sbPager.toString());
            }
        }
        return content;
    }

    /**
     * 获取首篇
     * @param siteID
     * @param columnID
     * @return
     */
    public WebContent getFirstContent(String siteID, String columnID) {
        WebInfoService webInfoService = new WebInfoService();
        // Requests page 1 with a page size of 1, so the list holds at most the single article that
        // getArticleListByColumn ranks first.
        List<Web> list = webInfoService.getArticleListByColumn(columnID,1,1,siteID).getList();
        System.out.println("--list--"+list);
        WebContent webContent = null;
        // An empty column leaves the result null; otherwise the article's keyid goes through
        // getContent, which can itself return null.
        if (list.size() > 0) {
            webContent = getContent(list.get(0).getStr("keyid"));
        }

        return webContent;
    }
}
