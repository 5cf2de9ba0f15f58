/*
 * ActiveRecord model for t_column. Each column belongs to a site and forms a tree through
 * ParentID, with TreePath and TreeLevel recording its position. Queries run through the shared dao
 * or through Db. They list columns by site, parent or type for JSON trees, expand one tree level
 * at a time filtered by the user's permissions, and check for duplicates before create or edit.
 * Others validate a proposed parent against cycles and delete or merge columns and their t_web
 * items. Most lookups are scoped by SiteID as well as ColumnID.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目模型
 */
@TableBind(tableName = "t_column", pkName = "keyid")
public class Column extends BaseModel<Column> {

    private static final long serialVersionUID = -578018910110863246L;

    /**
     * Not final, and the static methods query through it, so reassigning it changes their
     * behaviour too.
     */
    public static Column dao = new Column();

    /* 根据网站唯一标识获取栏目列表 */
    public List<Column> getColumnBySiteID(String siteID) {
        // Sorting by TreeLevel first returns every top-level column before any of its descendants,
        // then orders by SortID within each level.
        return dao.find("SELECT * from t_column WHERE SiteID = ? ORDER BY TreeLevel,SortID", siteID);
    }

    public Column findByColumnID(String siteID, String columnID) {
        return dao.findFirst("SELECT * from t_column WHERE SiteID = ? and columnID=? ORDER BY TreeLevel,SortID",
                siteID, columnID);
    }


    public String getKeyIDByColumnIDSiteID(String strColumnID, String strSiteID) {
        // Returns null when no column matches both the ColumnID and the SiteID.
        return Db.queryStr("SELECT KeyID from t_column WHERE ColumnID = ? and SiteID=? ",
                strColumnID, strSiteID);

    }

    /**
     * 栏目树展开
     *
     * @param strNodeID
     * @param strSiteID
     * @param strUserID 用户登录ID
     * @return
     */
    public static List<Column> getByTree(String strNodeID, String strSiteID, String strUserKeyID, String strUserID) {
        // The result stays null when strNodeID is blank, or when the user has no permitted columns
        // and is not admin, so callers must handle a null list.
        List<Column> list = null;
        if (StrKit.notBlank(strNodeID)) {
            // Collects the ColumnIDs the user may see: those granted to any of the user's roles
            // for this site, plus any column whose UserID is the user's own. The UserID condition
            // is not limited to the site.
            List<Column> permColumns = dao.find(
                    "select ColumnID from t_column where ColumnID in (select permid from t_role_perm where siteid=? and  roleid in (select roleid from t_user_role where userkeyid = ? )) or  userid=?",
                    strSiteID, strUserKeyID, strUserID);

            // Builds a placeholder list such as ?,?, with the IDs as its parameters. The length
            // check below drops the trailing comma and skips the query when nothing was granted.
            String strColumnIDS = "";
            List<Object> paras = new ArrayList<Object>();
            for (int i = 0; i < permColumns.size(); i++) {
                String strPermID = permColumns.get(i).getStr("ColumnID");
                strColumnIDS += "?,";
                paras.add(strPermID);
            }
            if (strColumnIDS.length() > 1) {
                strColumnIDS = strColumnIDS.substring(0, strColumnIDS.length() - 1);
                // Parameter order must match the placeholders: first the permitted IDs for the
                // isleaf subquery, then node and site, then the IDs again for the outer filter.
                // For two IDs A and B the array is A, B, node, site, A, B.
                List<Object> args = new ArrayList<Object>(paras);
                args.add(strNodeID);
                args.add(strSiteID);
                args.addAll(paras);
                // isleaf is 'true' when a column has no permitted children, so a column whose
                // children are all hidden from this user is shown as a leaf.
                list = dao.find(
                        "SELECT c.*,case (SELECT  count(*)  FROM t_column WHERE PARENTID=c.ColumnID and ColumnID in("
                                + strColumnIDS
                                + ")) when 0 then 'true' else 'false'"
                                + " END as isleaf FROM t_column c where c.parentid=? AND c.SiteID =?  and ColumnID in ("
                                + strColumnIDS + " )  order by c.sortid", args.toArray());
            } else if (strUserID.compareTo("admin") == 0) {
                // Reached only when the user has no grants and is admin. It returns every child of
                // the node, and isleaf counts all children regardless of permissions. An admin who
                // does hold grants takes the first branch instead.
                list = dao.find("SELECT c.*,case (SELECT  count(*)  FROM t_column WHERE PARENTID=c.ColumnID )" +
                        " when 0 then 'true' else 'false'"
                        + " END as isleaf FROM t_column c where c.parentid=? AND c.SiteID =?    order by c.sortid",
                        strNodeID, strSiteID);
            }
        }
        return list;
    }

    /* 检查站点下栏目ID是否存在 */
    public boolean checkColumnID(String strSiteID, String strColumnID) {
        // Returns true when the site already has a column with this ColumnID.
        Column col = dao.findFirst("SELECT KeyID from t_column WHERE SiteID = ? AND ColumnID = ?", strSiteID, strColumnID);
        return null != col;
    }

    /* 验证栏目名称是否有重名 */
    public boolean checkColumnName(String strSiteID, String strColumnName) {
        Column col = dao.findFirst("SELECT KeyID from t_column WHERE SiteID = ? AND ColumnName = ?", strSiteID, strColumnName);
        return null != col;
    }

    public boolean checkColumnNameForEdit(String strSiteID, String strColumnName, String strColumnID) {
        // Excludes the column being edited, so keeping its own name is not reported as a clash.
        Column col = dao.findFirst("SELECT KeyID from t_column WHERE SiteID = ? AND ColumnName = ? and ColumnID !=?", strSiteID, strColumnName, strColumnID);
        return null != col;
    }

    /* 获取指定站点下的栏目列表，返回 JSON */
    public List<Column> getColumnBySiteIDToJSON(String strSiteID) {
        // Returns only columns whose tstate is 启用, with ColumnName aliased as name and ColumnType
        // as turl in the output.
        return dao.find("SELECT  ColumnID, ColumnName AS name, parentID, ColumnType AS turl from t_column   WHERE  tstate='启用' and SiteID = ? ORDER BY  SortID", strSiteID);
    }

    public List<Column> getColumnByUser(String strSiteID, String strUserKeyID, String strUserID) {
        // SiteID is bound twice, once for the column and once for the role grants. As in
        // getByTree, columns owned through UserID are included alongside the role grants.
        return dao.find("SELECT  ColumnID, ColumnName AS name, parentID, ColumnType AS turl from t_column   WHERE tstate='启用' and SiteID = ? and ( ColumnID in( select permid from t_role_perm rp where  rp.siteid=? and rp.roleid in (select roleid from t_user_role ur where ur.userkeyid = ?) ) or UserID=? )  ORDER BY  SortID", strSiteID, strSiteID, strUserKeyID, strUserID);
    }

    /* 获取指定站点下的指定栏目类型的列表，返回 JSON */
    public List<Column> getColumnByTypeToJSON(String siteID, String columnType) {
        // Returns KeyID rather than ColumnID as the identifier, alongside parentID.
        return dao.find("SELECT KeyID,ColumnName AS name,parentID from t_column WHERE tstate='启用' and SiteID = ? AND columnType = ? ORDER BY SortID", siteID, columnType);
    }

    /**
     * 树状表格专用，带复选框的
     *
     * @param columnType 栏目类型
     * @param siteID     站点ID
     * @return
     */
    public List<Column> getColumnByTypeToTreeJSON(String siteID, String columnType) {
        // The first parameter fills the CASE and the second the site, the reverse of the method's
        // argument order. Columns of any other type get chkDisabled 'true', so only columns of the
        // requested type can be ticked.
        return dao.find("SELECT columnid ,ColumnName AS name,parentid,CASE ColumnType WHEN ? THEN 'false' ELSE 'true' END AS chkDisabled  from t_column WHERE tstate='启用' and SiteID = ? ORDER BY SortID", columnType, siteID);
    }

    /* 获取指定站点下的指定上级的栏目列表，返回 JSON */
    public List<Column> getColumnByUpperID(String siteID, String upperID) {
        return dao.find("SELECT ColumnName AS name,KeyID from t_column WHERE tstate='启用' and SiteID = ? AND parentID = ? ORDER BY SortID", siteID, upperID);
    }

    /* 验证关键字是否重复 */
    public boolean checkRepeat(String strSiteID, String strColumnID, String strName, String strValue) {
        // strName is spliced into the SQL as a column name and cannot be bound as a parameter, so
        // only identifier characters are allowed. For example, ColumnName passes, while
        // Column-Name or null throws IllegalArgumentException.
        if (strName == null || !strName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid column name: " + strName);
        }
        String strSQL = "SELECT * FROM t_column WHERE tstate='启用' and SiteID = ? AND " + strName + " = ?" + " AND KeyID != ?";
        // strColumnID is compared with KeyID to skip the row being edited. The method returns true
        // when another enabled column in the site already holds this value.
        Record re = Db.findFirst(strSQL, strSiteID, strValue, strColumnID);
        return (null != re);
    }

    /* 根据栏目ID删除栏目 */
    public static int delete(String strColumnID, String strSiteID) {
        // Removes only the matching column row, not its child columns or its t_web items;
        // deleteWeb removes the items.
        return Db.update("delete from t_column where ColumnID=? and SiteID=? ", strColumnID, strSiteID);
    }


    public static int deleteWeb(String strColumnID, String strSiteID) {
        // Returns the number of web items removed from the column within the site.
        return Db.update("delete from t_web where  ColumnID=? and SiteID=? ", strColumnID, strSiteID);
    }

    /* 检查栏目是否有子栏目 */
    public boolean checkColumnIDChild(String strColumnID, String strSiteID) {
        // Returns true when any column in the site names this column as its parent.
        Column col = dao.findFirst("SELECT KeyID from t_column WHERE ParentID = ? and SiteID=?", strColumnID, strSiteID);
        return null != col;

    }

    /* 检测父栏目的合理性 */
    public boolean checkParentID(String strColumnID, String strParentID) {
        boolean bValue = true;

        // Making a column its own parent is rejected outright.
        if (strColumnID.compareTo(strParentID) == 0) {
            bValue = false;
        } else {
            // Both lookups use ColumnID alone, without SiteID. If this column's TreePath is P and
            // the proposed parent's TreePath contains P, the parent lies beneath this column and
            // the move is refused. A missing or empty parent path passes.
            String strTreePath = Db.queryStr("SELECT TreePath from t_column WHERE ColumnID = ? ", strColumnID);
            String strParentTreePath = Db.queryStr("SELECT TreePath from t_column WHERE ColumnID = ? ", strParentID);
            if (strParentTreePath != null && strParentTreePath.compareTo("") != 0 && strParentTreePath.indexOf(strTreePath) != -1) {
                bValue = false;
            }
        }
        return bValue;
    }

    /**
     * 根据 ID 获取 Column
     *
     * @param strColumnID
     * @return
     */
    public Column getColumnByColumnID(String strColumnID, String siteID) {
        // Returns null when the site has no column with this ColumnID.
        return dao.findFirst("SELECT * from t_column WHERE ColumnID = ?  and SiteID=?", strColumnID, siteID);
    }


    public int mergeColumn(String fromColumnID, String toColumnID, String toColumnName, String siteID) {
        // Moves every t_web item of the source column in the site to the target and rewrites the
        // stored ColumnName. It returns the number of items moved and leaves the source column row
        // in place.
        return Db.update("update t_web  set ColumnID=?,ColumnName=?  where  ColumnID=? and SiteID=? ",
                toColumnID, toColumnName, fromColumnID, siteID);
    }

}
