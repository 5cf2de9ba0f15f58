/*
 * Acts as the server side of the UEditor editor. ActionEnter first handles the request and stores
 * any upload under the work path, then returns a JSON string. When the state is SUCCESS, the
 * action decides the extra work: videos are converted to MP4 and given a JPG frame, office
 * documents are converted to PDF and then SWF, images get a watermark, and images the editor
 * captured from remote pages are registered one by one. After that, the main file and any video
 * frame are registered through WebFileService, and their URLs in the JSON are replaced with the
 * returned ones. The session supplies currentSite, currentWebID, currentColumnID, watermark and
 * User.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ueditor.ActionEnter;
import com.baidu.ueditor.Doc2Html;
import com.baidu.ueditor.Docx2Html;
import com.soltevan.cms.store.WebFileService;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.interceptor.AuthInterceptor;
import com.soltevan.model.Site;
import com.soltevan.model.Watermark;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.Doc2Swf;
import com.soltevan.platform.util.VedioUtil;
import com.soltevan.service.WatermarkService;
import com.jfinal.aop.Before;
import com.jfinal.core.Controller;
import com.jfinal.kit.PropKit;
import com.jfinal.kit.StrKit;

import java.io.File;

@Before(AuthInterceptor.class)
@ControllerBind(controllerKey = "/myconsole/ueditor", viewPath = "/WEB-INF/view")
public class UeditorController extends Controller
{

    public void index()
    {
        String uploadPath = MyUtil.getWorkPath();
        // The last character of the work path is removed, for example /data/work/ becomes
        // /data/work, before upload URLs are appended to it.
        uploadPath = uploadPath.substring(0, uploadPath.length() - 1);//去除最后一个字符

        Site currentSite = getSessionAttr("currentSite");
        String currentWebID = (String) getSessionAttr("currentWebID");
        String currentColumnID = (String) getSessionAttr("currentColumnID");
        String action = getPara("action");
        String rtn = new ActionEnter(getRequest(), uploadPath).exec();
        JSONObject obj = JSON.parseObject(rtn);
        String state = obj.getString("state");
        WebFileService webFileService = new WebFileService();
        if (state != null && state.equals("SUCCESS"))
        {
            // This value is set again after the switch from the JSON url, because the cases below
            // may replace that url.
            String tempFile = uploadPath + obj.getString("url");
            String url = obj.getString("url");
            String fileType = "";
            switch (action)
            {

            case "uploadvideo":
                // The converter returns a full path. Removing the uploadPath prefix gives a
                // relative URL, for example /w/upload/a.mp4 becomes /upload/a.mp4, and the frame
                // image then goes to /upload/a.jpg.
                String targetMp4 = VedioUtil.convertMp4Thread(uploadPath + url);
                url = targetMp4.substring(uploadPath.length(), targetMp4.length());
                String targetImg = targetMp4.substring(0, targetMp4.lastIndexOf(".")) + ".jpg";
                VedioUtil.processImage(targetMp4, targetImg, 5, 5);
                String urlImg = url.substring(0, url.lastIndexOf(".")) + ".jpg";
                obj.put("url", url);
                obj.put("urlImg", urlImg);
                fileType = "video";
                break;
            case "uploadfile":
                // ext keeps the leading dot, and it is checked by substring search in the joined
                // extension list.
                String ext = url.toLowerCase().substring(url.lastIndexOf("."), url.length());
                if (".doc.docx.ppt.txt.pptx.pdf".indexOf(ext) != -1)
                {
                    String docFile = uploadPath + url;
                    String pdfFile = docFile.substring(0, docFile.lastIndexOf(".")) + ".pdf";
                    String swfFile = docFile.substring(0, docFile.lastIndexOf(".")) + ".swf";
                    Doc2Swf d = new Doc2Swf();
                    String OpenOffice_HOME=PropKit.use("myconfig.properties").get("OpenOffice_HOME");
                    // A non-PDF file is converted to PDF only if the configured OpenOffice_HOME
                    // path exists. Setting ext to .pdf afterwards lets the SWF step run on the PDF
                    // that was just made.
                    if (new File(OpenOffice_HOME).exists()&&!ext.equals(".pdf"))
                    {
                        d.office2PDF(docFile, pdfFile);
                        ext = ".pdf";
                    }
                    if (ext.equals(".pdf"))
                        d.convertFileToSwf(pdfFile, swfFile);
                }
                fileType = "file";
                break;
            case "uploadimage":
                // A watermark is added only when the session holds non-blank watermark text and
                // the current site's WaterMarkID points to an existing Watermark. The JSON url is
                // then set to the url produced by addMark.
                String watermark = getSessionAttr("watermark");
                if (StrKit.notBlank(watermark))
                {
                    WatermarkService ws = new WatermarkService();
                    Watermark w = Watermark.dao.findById(Site.dao.findById(currentSite.getStr("keyid")).getStr("WaterMarkID"));
                    if (w != null)
                    {
                        url = ws.addMark(uploadPath + url, url, w, watermark);
                    }
                    obj.put("url", url);
                }
                fileType = "image";
                break;
            case "catchimage":
                fileType = "image";
                JSONObject jo;
                for (Object o : obj.getJSONArray("list"))
                {
                    jo = (JSONObject) o;
                    String catchUrl = jo.getString("url");
                    // The file key is the part of the file name before the first underscore, so
                    // /upload/abc_1.jpg gives abc.
                    String fileKeyID = catchUrl.substring(catchUrl.lastIndexOf("/") + 1, catchUrl.lastIndexOf(".")).split("_")[0];

                    catchUrl = webFileService.addFile(uploadPath + catchUrl, fileKeyID, MyUtil.getCTX(), currentSite.getStr("siteID"), currentColumnID, currentWebID,
                            MyUtil.getDate(), jo.getString("title"), fileType);
                    jo.put("url", catchUrl);
                }
                break;
            default:
                break;
            }
            User user = getSessionAttr("User");
            // Registration uses the url in the JSON again instead of the earlier temp path,
            // because the video case has already changed that url.
            if (StrKit.notBlank(url))
            {
                String fileKeyID = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")).split("_")[0];
                tempFile = uploadPath + obj.getString("url");

                url = webFileService.addFile(tempFile, fileKeyID, MyUtil.getCTX(), currentSite.getStr("siteID"), currentColumnID, currentWebID,
                        MyUtil.getDate(), obj.getString("original"), fileType);
                obj.put("url", url);
                // Only the video case sets urlImg. The frame is stored as an image under a new
                // UUID key.
                if (obj.get("urlImg") != null)
                {

                    String urlImg = (String) obj.get("urlImg");
                    urlImg = webFileService.addFile(uploadPath + urlImg, MyUtil.getUUID(), MyUtil.getCTX(), currentSite.getStr("siteID"), currentColumnID, currentWebID,
                            MyUtil.getDate(), obj.getString("original"), "image");
                    obj.put("urlImg", urlImg);
                }
            }
        }
        renderHtml(JSON.toJSONString(obj));

    }

    public void getConfig()
    {
        // Sends the browser back to index with action=config, so that ActionEnter answers the
        // configuration request.
        redirect("/myconsole/ueditor/?action=config");
    }

    public void word2Html()
    {
        String docPath = this.getPara("docPath");
        String strHtml = "";
        try
        {
            // The extension is checked without regard to case, and any other extension returns
            // empty text. A missing docPath, or any conversion error, is caught here, so the
            // response is also empty text.
            if (docPath.toLowerCase().endsWith(".doc"))
            {
                strHtml = Doc2Html.convert(this.getRequest());
            }
            else if (docPath.toLowerCase().endsWith(".docx"))
            {
                strHtml = Docx2Html.convert(this.getRequest());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.renderText(strHtml);
    }

}
