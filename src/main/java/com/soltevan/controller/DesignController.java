/*
 * Drives the visual template designer for the site stored in the session as currentSite. index
 * reads the saved layout source, the file named tmpFile plus ".src" in the site's template folder,
 * and loads widget types, widgets and the site's columns for design.html. save fills the #layout#
 * marker of a shared skeleton to write the page and stores the raw layout data beside it as .src,
 * so the next index call can reload it. isInside keeps both paths within the site folder.
 */
package com.soltevan.controller;

import com.soltevan.cms.template.Template;
import com.soltevan.core.BaseController;
import com.soltevan.core.MyUtil;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.model.Widget;
import com.soltevan.service.ColumnService;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

@ControllerBind(controllerKey = "/myconsole/design", viewPath = "/WEB-INF/view")
@SuppressWarnings("unchecked")
public class DesignController extends BaseController<Template> {
    public void index() {
        // Both index and save need currentSite in the session; without it currentSite.getStr
        // throws before anything is rendered.
        Site currentSite = getSessionAttr("currentSite");
        String tmpFile = getPara("tmpFile");
        // With no tmpFile parameter the concatenation yields "null.src", which is read only if it
        // exists.
        String srcFile = tmpFile + ".src";
        String layout = "";
        try {
            File templateDir = new File(PathKit.getWebRootPath() +
                    "/WEB-INF/templates/" + currentSite.getStr("KeyID"));
            File layoutFile = new File(PathKit.getWebRootPath() +
                    "/WEB-INF/templates/" + currentSite.getStr("KeyID") + "/" + srcFile);
            // The file is read only if its canonical path lies under the site folder and it
            // exists; otherwise the designer opens with an empty layout, e.g. tmpFile "../other/x"
            // resolves outside and is ignored.
            if (isInside(templateDir, layoutFile) && layoutFile.exists()) {
                layout = FileUtils.readFileToString(layoutFile, "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<Record> widgetTypes=Db.find("select * from t_dic where parentid=?", "c2c34e85cf4046918db8b0946a54ac83");
        List<Widget> widgets=Widget.dao.find("select * from t_widget");
        List<Widget> widgetList=new ArrayList<>();
        for(int i=0;i<widgets.size();i++){
            Widget widget=widgets.get(i);
            // Every literal ${ctx} in a widget's code is replaced by MyUtil.getCTX(); replaceAll
            // takes a regex, hence the escaped dollar and braces. The change is only made on the
            // loaded model; no update is issued here.
            widget.set("widgetcode", widget.getStr("widgetcode").replaceAll("\\$\\{ctx\\}",MyUtil.getCTX()));
            widgetList.add(widget);
        }

        String columns = new ColumnService().getColumnListBySiteIDToJSON(currentSite.getStr("SiteID"));
        setAttr("columns", columns);
        setAttr("layout", layout);
        setAttr("widgetTypes", widgetTypes);
        setAttr("widgets", widgetList);
        setAttr("tmpFile", tmpFile);

        render("design.html");
    }

    public void save() {
        Site currentSite = getSessionAttr("currentSite");
        String layout = getPara("layout");
        String layoutData = getPara("layoutData");
        String tmpFileName = getPara("tmpFile");
        String tmpFile = PathKit.getWebRootPath() + "/WEB-INF/templates/" + currentSite.getStr("KeyID") + "/" + tmpFileName;
        String templateFile = PathKit.getWebRootPath()+"/assets/lib/design/templet.html";
        String templateTxt = null;
        try {
            File templateDir = new File(PathKit.getWebRootPath() + "/WEB-INF/templates/" + currentSite.getStr("KeyID"));
            // Both the output file and its .src companion must resolve inside the site folder;
            // otherwise an IOException is thrown, the catch reports failure and nothing is
            // written.
            if (!isInside(templateDir, new File(tmpFile)) || !isInside(templateDir, new File(tmpFile + ".src"))) {
                throw new IOException("Invalid template file: " + tmpFileName);
            }
            // The shared skeleton's #layout# marker is replaced by the posted layout with plain
            // string replace, so every occurrence is filled.
            templateTxt = FileUtils.readFileToString(new File(templateFile),"utf-8");
            FileUtils.write(new File(tmpFile),
                    templateTxt.replace("#layout#",layout),"utf-8");
            // The page is written before the source file, so a failure here leaves the new page
            // with the old .src.
            String srcFile = tmpFile + ".src";
            FileUtils.write(new File(srcFile),layoutData,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            renderText("保存失败");
            return;
        }

        renderText("保存成功");
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends the separator
     * so a sibling such as templates/ab is not accepted for base templates/a; the base directory
     * itself does not match.
     */
    private static boolean isInside(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
    @Override
    public String saveOrUpdate(){
        String id=null;
        try {
            String oper = getPara("oper");
            // A missing oper makes equals throw inside the try, so the method prints it and
            // returns null without saving. For "del", Template.dao.delAll runs with the key id
            // before the base saveOrUpdate.
            if(oper.equals("del")){
                Template.dao.delAll(getPara("keyid"));
            }
            id=super.saveOrUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
