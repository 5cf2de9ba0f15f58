/*
 * Serves comment data for an admin grid and for a public article page. The grid methods page over
 * t_comment, edit comments with an audit-log entry, and approve them. The public methods render
 * HTML fragments and record per-user praise, accusation and booing. getByPageNew lists published
 * leaf comments and calls getTreeComment to walk each reply's ParentID chain up to its root, so
 * the thread prints root first. insertComment marks a parent as non-leaf, which keeps it out of
 * that list. The three reaction methods share one t_commentuserdo row per user and comment, keyed
 * keyID_userID, and each also bumps a counter column on t_comment.
 */
package com.soltevan.service;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Comment;
import com.soltevan.platform.model.Log;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.JQGridUtil;
import com.soltevan.platform.util.KeyGeneratorUtil;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CommentService {

	/**
	 * Reads jqGrid paging parameters and returns a map with the keys rows, total, page and
	 * records. Filters apply only when _search is exactly "true".
	 */
	public Map<String,Object> getByPage(HttpServletRequest request,HttpSession session) throws Exception {

		String _search= request.getParameter("_search");
	    String strFilters=request.getParameter("filters");
	    String strSidx = request.getParameter("sidx");
		String strSord=request.getParameter("sord");
		// rows and page must be numeric, or parseInt throws NumberFormatException. rows must also
		// be at least 1, because it is the divisor when the page count is derived below.
		int iRows= Integer.parseInt(request.getParameter("rows"));
		int iPage= Integer.parseInt(request.getParameter("page"));
		Map<String,Object> map = new HashMap<String,Object>();
		String strWhere="";
		String strOrderby="";
	    // The clause from json2sql is appended directly after "where 1=1". The constant condition
	    // lets the query stay valid whether or not a filter is present.
	    if(StrKit.notBlank(_search)&&_search.equals("true"))
	    {
		    	strWhere=JQGridUtil.json2sql(strFilters); 	
	    }
	    //排序字段只允许为列名，排序方向只允许asc/desc
	    if(StrKit.notBlank(strSidx)&&strSidx.matches("[A-Za-z0-9_]+"))
	    {
	    	// Example: sidx "InsertTime" with sord "DESC" gives " order by InsertTime desc". Any
	    	// sord other than desc, including null, becomes asc. A sidx such as "a b" fails the
	    	// pattern and falls back to newest first.
	    	strOrderby=" order by "+strSidx+" "+("desc".equalsIgnoreCase(strSord)?"desc":"asc");
	    } else {
	    	strOrderby=" order by InsertTime desc ";
	    }
		// Db.paginate takes the select part and the from part separately, so the ordering clause
		// travels inside the from part.
		Page<Record> list = Db.paginate(iPage, iRows,"select * ", " from t_comment where 1=1 "+strWhere+strOrderby);
		// Ceiling division for the page count: 23 records at 10 rows give 2 + 1 = 3 pages, and 20
		// records give exactly 2.
		int total=list.getTotalRow()/iRows+(list.getTotalRow()%iRows==0?0:1);

		map.put("rows", list.getList());
		map.put("total", total); 
		map.put("page", iPage); 
		map.put("records",list.getTotalRow()); 

		return map; 
		
	}
	/**
	 * Works the same way as getByPage but only over rows in the pending-review state. This is the
	 * same TState text that insertComment writes when auditing is switched on.
	 */
	public Map<String,Object> getByPageForWait(HttpServletRequest request,HttpSession session) throws Exception {
		User user=(User)session.getAttribute("User");  
		String _search= request.getParameter("_search");
	    String strFilters=request.getParameter("filters");
	    String strSidx = request.getParameter("sidx");
		String strSord=request.getParameter("sord");
		
		int iRows= Integer.parseInt(request.getParameter("rows"));
		int iPage= Integer.parseInt(request.getParameter("page"));
		Map<String,Object> map = new HashMap<String,Object>();
		String strWhere="";
		String strOrderby="";
		
	    if(StrKit.notBlank(_search)&&_search.equals("true"))
	    {
		    	strWhere=JQGridUtil.json2sql(strFilters); 	
	    }
	    //排序字段只允许为列名，排序方向只允许asc/desc
	    if(StrKit.notBlank(strSidx)&&strSidx.matches("[A-Za-z0-9_]+"))
	    {
	    	strOrderby=" order by "+strSidx+" "+("desc".equalsIgnoreCase(strSord)?"desc":"asc");
	    }else {
	    	strOrderby=" order by InsertTime desc ";
	    }
	    
		Page<Record> list = Db.paginate(iPage, iRows,"select * ", " from t_comment where TState='待审核' "+strWhere+strOrderby);
		int total=list.getTotalRow()/iRows+(list.getTotalRow()%iRows==0?0:1);
		
		map.put("rows", list.getList());
		map.put("total", total); 
		map.put("page", iPage); 
		map.put("records",list.getTotalRow()); 
		return map; 
	}
	/**
	 * oper chooses add, edit or del, and the result is a JSON string with flag false until a step
	 * succeeds. An unrecognised oper returns just {"flag":false}. A null oper throws
	 * NullPointerException, because the switch is on a String. A log entry is written only after a
	 * successful change.
	 */
	public String saveOrUpdate(String oper,Comment doModel,String strDelKeyID,User user)
	{
		JSONObject json=new JSONObject();
		json.put("flag", false);
		switch(oper)
		{
			case "add":
				//添加操作
				doModel.set("keyid", KeyGeneratorUtil.getUUID());	
				json.put("message", "添加失败，请联系管理员");
				
				if(doModel.save()) {
					//保存成功，返回结果
					json.put("flag", true);
					json.put("message", "添加成功");
					//记录添加日志
					String strTID=doModel.getStr("tname");
					String strOPTMode="评论管理";
					String strOPTType="增加";
					String strOPTInfo="增加举报类型，类型名称为："+doModel.getStr("tname");
					Log.dao.recordLog(strTID,strOPTMode,strOPTType,strOPTInfo,user);
				}
				break;
			case "edit":
				//编辑操作
				json.put("msg", "保存失败，请联系管理员");
				// update returns false when nothing is written, which leaves flag false.
				if(doModel.update()) {
					//保存成功，返回结果
					json.put("flag", true);
					json.put("message", "保存成功");
					//记录更新日志
					String strTID=doModel.getStr("tname");
					String strOPTMode="评论管理";
					String strOPTType="修改";
					String strOPTInfo="修改举报类型，类型名称为："+doModel.getStr("tname");
					Log.dao.recordLog(strTID,strOPTMode,strOPTType,strOPTInfo,user);
				}
				break;
			case "del":
				//删除操作
				json.put("message", "删除失败，请联系管理员");
				String strKeyID=strDelKeyID;
				
				// A blank key stops here. The caller gets flag false with the delete-failure
				// message, and no delete or log call runs.
				if(StrKit.isBlank(strKeyID))
					break;
				// The returned count decides success: any positive number counts as deleted.
				int flagN=Comment.dao.delete(strKeyID);
				if(flagN>0) {
					//删除成功，返回结果
					json.put("flag", true);
					json.put("message", "删除成功");
					//记录删除日志
					String strTID=strKeyID;
					String strOPTMode="评论管理";
					String strOPTType="删除";
					String strOPTInfo="删除举报类型，类型编号为："+strKeyID;
					Log.dao.recordLog(strTID,strOPTMode,strOPTType,strOPTInfo,user);
				};
				break;
				
		}
		return json.toString();
	}
	/**
	 * Sets the approval state and the audit opinion in one statement. Db.update returns the number
	 * of affected rows, so an unknown keyID gives flag false with no message key. Until TState
	 * becomes the published value, getByPageNew does not show the comment.
	 */
	public String commentData(String keyID,String tState,String auditingType,User user)
	{
		JSONObject json=new JSONObject();
		json.put("flag", false);
		String sql="";
		sql="update t_comment set TState=?,AuditingType=? where KeyID=?";
		int iReturnValue=Db.update(sql,tState,auditingType,keyID);
		if(iReturnValue>0) {
			//保存成功，返回结果
			json.put("flag", true);
			json.put("message", "审批成功");
			//记录更新日志
			String strTID=keyID;
			String strOPTMode="评论管理";
			String strOPTType="审批";
			String strOPTInfo="评论审批，评论编号为："+keyID+";评论意见为："+auditingType;
			Log.dao.recordLog(strTID,strOPTMode,strOPTType,strOPTInfo,user);
		}
		return json.toString();
	}
	
	/**
	 * Builds HTML option tags from dic_auditingtype in SortID order, using each TName as both
	 * value and label. An empty table returns an empty string.
	 */
	public String getAuditingType(){
		String sql="select * from dic_auditingtype order by SortID asc";
		
		List<Record> list=Db.find(sql);
		String returnValue="";
		for(int j=0;j<list.size();j++){
						
			String tName=list.get(j).getStr("TName");

			returnValue+="<option value='"+tName+"'>"+tName+"</option>";

		  }
		return returnValue;
			
	}
	/**
	 * Returns the Content of the first matching row. When no row matches, list.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public String getCommentContent(String keyID){
		String sql="select * from t_comment where KeyID=?";
		List<Record> list=Db.find(sql, keyID);
		String commentContent="";
		commentContent=list.get(0).getStr("Content");

		return commentContent;
		
	}
	
	/**
	 * 获取最新文章评论
	 * @param articleID  文章ID 
	 * @param iPage      获取页索引 
	 * @param iPageSize  获取长度 
	 * @return
	 * @throws Exception
	 */
	public String getByPageNew(String articleID,int iPage,int iPageSize) throws Exception {

		// Only published comments that have no replies (IsLeaf 'true') are listed, newest first.
		// Each item is therefore the last comment of a thread, and its ancestors are drawn inside
		// it by getTreeComment.
		Page<Record> pagelist = Db.paginate(iPage, iPageSize,"SELECT * "," FROM t_comment  WHERE ArticleID=? and TState='发布' and IsLeaf='true' order by InsertTime desc",articleID);
	
	    String returnValue="";
		
		List<Record> list=pagelist.getList();
		StringBuffer sbOutValue=new StringBuffer();
		for(int j=0;j<list.size();j++){
			
			String keyID=list.get(j).getStr("KeyID");
			String content=list.get(j).getStr("Content");
			String praiseNum=list.get(j).getNumber("PraiseNum").toString();
			String userID=list.get(j).getStr("UserID");
			String parentID=list.get(j).getStr("ParentID");
			String treeLevel=list.get(j).getNumber("TreeLevel").toString();
			String showTime=list.get(j).getStr("ShowTime");
			String insertTime=list.get(j).getStr("InsertTime");
			// One user lookup per comment. If no t_commentuser row exists, the raw UserID is shown
			// as the name.
			Record  record=Db.findById("t_commentuser", "UserID",userID);
			String headSculpture=""; //头像地址
			String userName=userID;
			String nickName="";
			if(record!=null){
				headSculpture=record.getStr("HeadSculpture");
				userName=record.getStr("UserName");
				nickName=record.getStr("NickName");
			}
			// Name and content are escaped before they are placed into markup. keyID and
			// insertTime are inserted as read from the row.
			userName=escapeHtml(userName);
			content=escapeHtml(content);
			// ParentID "0" marks a top-level comment, which renders alone. Any other value means a
			// reply, and its ancestor chain is inserted between the author line and the content. A
			// null ParentID throws NullPointerException here.
			if(parentID.compareTo("0")==0){
				sbOutValue.append("\n\t  <li>"); 
				sbOutValue.append("\n\t      <div class='comment_list_pl_pl'> "); 
				sbOutValue.append("\n\t  		<p class='touxiang'><img src='/fsm-webapp/assets/lib/comment/images/pic_tx1.png' width='50' height='50' /></p>"); 
				sbOutValue.append("\n\t  			<div class='pinglun'>"); 
				sbOutValue.append("\n\t  				<div class='comment_list_pl_name'><span>"+userName+"</span>评论：</div>"); 
				sbOutValue.append("\n\t  				<div class='comment_list_pl_con'>"+content+"</div>"); 
				sbOutValue.append("\n\t  			</div>"); 
				sbOutValue.append("\n\t  			<div class='huifu'>"); 
				sbOutValue.append("\n\t  				<dl>"); 
				sbOutValue.append("\n\t  					<dt>"+insertTime+"</dt>"); 
				sbOutValue.append("\n\t  						<dd>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_huifubtn' onclick=openCloseReply(this,'"+keyID+"')>回复</div>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_zanbtn'>0</div>"); 
				sbOutValue.append("\n\t  						</dd>"); 
				sbOutValue.append("\n\t  				</dl>"); 
				sbOutValue.append("\n\t  			</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  		<div class='comment_input_pl_ly1' id='"+keyID+"' style='display:none;'>"); 
				sbOutValue.append("\n\t  		</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  	</div>"); 
				sbOutValue.append("\n\t  </li>"); 
			}else{
				// getTreeComment is static, so this call does not depend on the instance.
				String childValue=this.getTreeComment(parentID);
				sbOutValue.append("\n\t  <li>"); 
				sbOutValue.append("\n\t      <div class='comment_list_pl_pl'> "); 
				sbOutValue.append("\n\t  		<p class='touxiang'><img src='/fsm-webapp/assets/lib/comment/images/pic_tx1.png' width='50' height='50' /></p>"); 
				sbOutValue.append("\n\t  			<div class='pinglun'>"); 
				sbOutValue.append("\n\t  				<div class='comment_list_pl_name'><span>"+userName+"</span>评论：</div>"); 
				sbOutValue.append(childValue);
				sbOutValue.append("\n\t  				<div class='comment_list_pl_con'>"+content+"</div>"); 
				sbOutValue.append("\n\t  			</div>"); 
				sbOutValue.append("\n\t  			<div class='huifu'>"); 
				sbOutValue.append("\n\t  				<dl>"); 
				sbOutValue.append("\n\t  					<dt>"+insertTime+"</dt>"); 
				sbOutValue.append("\n\t  						<dd>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_huifubtn' onclick=openCloseReply(this,'"+keyID+"')>回复</div>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_zanbtn'>0</div>"); 
				sbOutValue.append("\n\t  						</dd>"); 
				sbOutValue.append("\n\t  				</dl>"); 
				sbOutValue.append("\n\t  			</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  		<div class='comment_input_pl_ly1' id='"+keyID+"' style='display:none;'>"); 
				sbOutValue.append("\n\t  		</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  	</div>"); 
				sbOutValue.append("\n\t  </li>"); 
			}

		  }
		returnValue=sbOutValue.toString();
		return returnValue;
	}
	
	/**
	 * 获取最热文章评论
	 * @param articleID
	 * @return
	 * @throws Exception
	 */
	public String getByPageHot(String articleID) throws Exception {
		
		// Defaults are 5 praises and 5 items. Row KeyID "1" of t_commenthotnum overrides either
		// value when the field is non-empty. Example: PraiseNum "10" and HotNum "3" give the three
		// newest published comments with at least 10 praises.
		int iPraiseNum=5; //点赞次数
		int iPage=1;
		int iPageSize=5;//约定前5条
		Record  hotNumRecord=Db.findById("t_commenthotnum", "KeyID","1");
		if(hotNumRecord!=null){
			String praiseNum=hotNumRecord.getStr("PraiseNum");
			// An empty field keeps the default. A null field would throw NullPointerException at
			// equals.
			if(!praiseNum.equals("")){
				iPraiseNum=Integer.parseInt(praiseNum);
			}
			String hotNum=hotNumRecord.getStr("HotNum");
			if(!hotNum.equals("")){
				iPageSize=Integer.parseInt(hotNum);
			}
		}

		
		// Ordering is by time, not by praise count, so the praise threshold only decides which
		// comments are eligible.
		Page<Record> pagelist = Db.paginate(iPage, iPageSize,"SELECT * "," FROM t_comment  WHERE ArticleID=? and TState='发布' and PraiseNum>=? order by InsertTime desc",articleID,iPraiseNum);
	
	    String returnValue="";
		
		List<Record> list=pagelist.getList();
		for(int j=0;j<list.size();j++){
						
			String content=list.get(j).getStr("Content");
			String praiseNum=list.get(j).getStr("PraiseNum");
			String userID=list.get(j).getStr("UserID");
			String parentID=list.get(j).getStr("ParentID");
			String treeLevel=list.get(j).getStr("TreeLevel");
			String showTime=list.get(j).getStr("ShowTime");
			Record  record=Db.findById("t_commentuser", "UserID",userID);
			String headSculpture=""; //头像地址
			String userName="";
			String nickName="";
			if(record!=null){
				headSculpture=record.getStr("HeadSculpture");
				userName=record.getStr("UserName");
				nickName=record.getStr("NickName");
			}

				// Each comment becomes a plain div of escaped content, with no author markup. An
				// empty result returns an empty string.
				returnValue+="<div>"+escapeHtml(content)+"</div>";
		  }

		return returnValue;
	}
	
	/**
	 * Renders the ancestors of a reply, starting from its parent ID. A missing row returns an
	 * empty string. A root row (ParentID "0") returns one complete block opened by a
	 * comment_list_huifuk div. For a non-root row, the method recurses first and then appends its
	 * own block without an opening div, while one opening div is prefixed per level. Example:
	 * reply C to B, and B to root A: the call with B returns the opening div, then A's full block,
	 * then B's block. The chain must end at a root or a missing row, or the recursion never stops.
	 */
	public  static String getTreeComment(String leafParentID){

		
		String treeLine="";
		String treeContent="";
		String returnValue="";
		Record record=Db.findById("t_comment","KeyID",leafParentID);
		if(record!=null){
			String keyID=record.getStr("KeyID");
			String newParentID=record.getStr("ParentID");
			String content=record.getStr("Content");
			// These columns are read with getBigDecimal, so they must come back as BigDecimal.
			// TreeLevel is printed in each block's dd element.
			String praiseNum=record.getBigDecimal("PraiseNum").toString();
			String userID=record.getStr("UserID");
			String treeLevel=record.getBigDecimal("TreeLevel").toString();
			String showTime=record.getStr("ShowTime");
			String insertTime=record.getStr("InsertTime");
			Record  commentUser=Db.findById("t_commentuser", "UserID",userID);
			String headSculpture=""; //头像地址
			String userName=userID;
			String nickName="";
			if(commentUser!=null){
				headSculpture=commentUser.getStr("HeadSculpture");
				userName=commentUser.getStr("UserName");
				nickName=commentUser.getStr("NickName");
			}
			userName=escapeHtml(userName);
			content=escapeHtml(content);
			if(newParentID.equals("0")){
				StringBuffer sbOutValue=new StringBuffer();
				sbOutValue.append("\n\t  <div class='comment_list_huifuk'>"); 
				sbOutValue.append("\n\t\t\t<dl>"); 
				sbOutValue.append("\n\t\t\t\t<dt>"+userName+"</dt>"); 
				sbOutValue.append("\n\t\t\t\t\t\t<dd>"+treeLevel+"</dd>"); 
				sbOutValue.append("\n\t\t\t\t\t\t</dl>"); 
				sbOutValue.append("\n\t\t\t\t\t\t<div class='clear'></div>"); 
				sbOutValue.append("\n\t\t\t\t\t\t<p>"+content+"</p>"); 
				sbOutValue.append("\n\t  			<div class='huifu'>"); 
				sbOutValue.append("\n\t  				<dl>"); 
				sbOutValue.append("\n\t  					<dt>"+insertTime+"</dt>"); 
				sbOutValue.append("\n\t  						<dd>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_huifubtn' onclick=openCloseReply(this,'"+keyID+"')>回复</div>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_zanbtn'>0</div>"); 
				sbOutValue.append("\n\t  						</dd>"); 
				sbOutValue.append("\n\t  				</dl>"); 
				sbOutValue.append("\n\t  			</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  		<div class='comment_input_pl_ly1' id='"+keyID+"' style='display:none;'>"); 
				sbOutValue.append("\n\t  		</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  	</div>"); 
				
				
				// treeContent is still empty at this point, so the root block is returned on its
				// own.
				treeContent=sbOutValue.toString()+treeContent;
			}else{
			
				StringBuffer sbOutValue=new StringBuffer();
				sbOutValue.append("\n\t\t\t<dl>"); 
				sbOutValue.append("\n\t\t\t\t<dt>"+userName+"</dt>"); 
				sbOutValue.append("\n\t\t\t\t\t\t<dd>"+treeLevel+"</dd>"); 
				sbOutValue.append("\n\t\t\t\t\t\t</dl>"); 
				sbOutValue.append("\n\t\t\t\t\t\t<div class='clear'></div>"); 
				sbOutValue.append("\n\t\t\t\t\t\t<p>"+content+"</p>"); 
				sbOutValue.append("\n\t  			<div class='huifu'>"); 
				sbOutValue.append("\n\t  				<dl>"); 
				sbOutValue.append("\n\t  					<dt>"+insertTime+"</dt>"); 
				sbOutValue.append("\n\t  						<dd>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_huifubtn' onclick=openCloseReply(this,'"+keyID+"')>回复</div>"); 
				sbOutValue.append("\n\t  							<div class='comment_list_zanbtn'>0</div>"); 
				sbOutValue.append("\n\t  						</dd>"); 
				sbOutValue.append("\n\t  				</dl>"); 
				sbOutValue.append("\n\t  			</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  		<div class='comment_input_pl_ly1' id='"+keyID+"' style='display:none;'>"); 
				sbOutValue.append("\n\t  		</div>"); 
				sbOutValue.append("\n\t  		<div class='clear'></div>"); 
				sbOutValue.append("\n\t  	</div>"); 
				//继续向前找
				treeContent=getTreeComment(newParentID)+sbOutValue.toString()+treeContent;
				treeLine+="\n\t<div class='comment_list_huifuk'>";
			}
		}
		returnValue=treeLine+treeContent;
		return returnValue;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities. Example: <b>"Tom's" becomes
	 * &lt;b&gt;&quot;Tom&#39;s&quot;. A null input returns null, which string concatenation would
	 * print as "null". Escaping text a second time would encode its ampersands again.
	 */
	private static String escapeHtml(String value){
		if(value==null) return null;
		StringBuilder sb=new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 点赞数+1
	 * @param keyID      评论编号 
	 * @param userID     用户编号 
	 * @param articleID  文章编号 
	 * @return
	 */
	public  int setPraise(String keyID,String userID,String articleID){
		
		
		// Example: comment "c1" and user "u9" give DataID "c1_u9". Praise, accusation and booing
		// for that pair all share this one row.
		String dataID=keyID+"_"+userID; //明细ID
		String praiseTime=MyUtil.getDateTime();
		String sql="";
		int iReturnValue=0;
		//查看我的点赞信息是否存在
		Record record=Db.findById("t_commentuserdo", "DataID",dataID);
		// The method returns -1 when the user has already praised. Otherwise it returns the row
		// count of the detail update or insert. The result of the counter increment is not part of
		// the return value. An existing row needs a non-null PraiseState, because equals is called
		// on it.
		if(record!=null){
			String praiseState=record.getStr("PraiseState");
			if(praiseState.equals("true")){
				//已经点赞,不需要再点赞
				iReturnValue=-1;
			}else{
				//允许点赞
				sql="update t_commentuserdo set PraiseState='true',PraiseTime=? where DataID=?";
				// The detail write and the counter increment are two separate statements.
				iReturnValue=Db.update(sql,praiseTime,dataID);
				//在评论主表中同步增加次数
				Db.update("update t_comment set PraiseNum=PraiseNum+1 where KeyID=?",keyID);
			}
		}else{
			//第1次点赞，新增【点赞明细】
			sql="insert into t_commentuserdo(DataID,KeyID,UserID,PraiseState,PraiseTime,ArticleID) values(?,?,?,?,?,?)";
			iReturnValue=Db.update(sql,dataID,keyID,userID,"true",praiseTime,articleID);
			//在评论主表中同步增加次数
			Db.update("update t_comment set PraiseNum=PraiseNum+1 where KeyID=?",keyID);
		}
		return iReturnValue;

	}
	
	/**
	 * 举报类型+1
	 * @param keyID      评论编号 
	 * @param userID     用户编号 
	 * @param articleID  文章编号 
	 * @param accuseTypeName  举报类型 
	 * @return
	 */
	public  int setAccuse(String keyID,String userID,String articleID,String accuseTypeName){
		
		// Uses the same DataID scheme as setPraise, so an accusation lands on the row a praise or
		// boo may already have created.
		String dataID=keyID+"_"+userID; //明细ID
		String accuseTime=MyUtil.getDateTime();//举报时间
		String sql="";
		int iReturnValue=0;
		//查看我的操作明细是否存在
		Record record=Db.findById("t_commentuserdo", "DataID",dataID);
		if(record!=null){
			String accuseState=record.getStr("AccuseState");
			// "true".equals tolerates a null AccuseState. A row created by praise or booing can
			// therefore still take a first accusation.
			if("true".equals(accuseState)){
				//已举报，返回-1
				iReturnValue=-1;
			}else{
				//允许举报
				sql="update t_commentuserdo set AccuseState='true',AccuseTime=?,AccuseTypeName=? where DataID=?";
				iReturnValue=Db.update(sql,accuseTime,accuseTypeName,dataID);
				//在评论主表中同步增加次数
				Db.update("update t_comment set AccuseNum=AccuseNum+1 where KeyID=?",keyID);
			}
		}else{
			//第1次举报，新增【操作明细】
			sql="insert into t_commentuserdo(DataID,KeyID,UserID,AccuseState,AccuseTime,ArticleID,AccuseTypeName) values(?,?,?,?,?,?,?)";
			// The first accusation inserts the detail row and stores the chosen type name with it.
			iReturnValue=Db.update(sql,dataID,keyID,userID,"true",accuseTime,articleID,accuseTypeName);
			//在评论主表中同步增加次数
			Db.update("update t_comment set AccuseNum=AccuseNum+1 where KeyID=?",keyID);
		}
		return iReturnValue;

	}
	
	
	/**
	 * 反对数+1
	 * @param keyID      评论编号 
	 * @param userID     用户编号 
	 * @param articleID  文章编号 
	 * @return
	 */
	public  int setBooing(String keyID,String userID,String articleID){
		
		
		String dataID=keyID+"_"+userID; //明细ID
		String booingTime=MyUtil.getDateTime();
		String sql="";
		int iReturnValue=0;
		//查看我的操作明细是否存在
		Record record=Db.findById("t_commentuserdo", "DataID",dataID);
		if(record!=null){
			String praiseState=record.getStr("PraiseState");
			// Booing is refused when the user has already praised, or when BooingTime is set,
			// which means they already booed. Because booing leaves PraiseState as "false",
			// setPraise still accepts a praise after a boo.
			if(praiseState.equals("true")||record.getStr("BooingTime")!=null){
				//已点赞或已反对，返回-1
				iReturnValue=-1;
			}else{
				//允许反对
				sql="update t_commentuserdo set BooingTime=? where DataID=?";
				iReturnValue=Db.update(sql,booingTime,dataID);
				//在评论主表中同步增加次数
				Db.update("update t_comment set BooingNum=BooingNum+1 where KeyID=?",keyID);
			}
		}else{
			//第1次反对，新增【操作明细】
			sql="insert into t_commentuserdo(DataID,KeyID,UserID,PraiseState,BooingTime,ArticleID) values(?,?,?,?,?,?)";
			// The new row stores PraiseState "false" explicitly, so a later setPraise finds a
			// non-null value.
			iReturnValue=Db.update(sql,dataID,keyID,userID,"false",booingTime,articleID);
			//在评论主表中同步增加次数
			Db.update("update t_comment set BooingNum=BooingNum+1 where KeyID=?",keyID);
		}
		return iReturnValue;

	}
	/**
	 * 插入评论
	 * @param keyID      评论编码 
	 * @param content    评论内容 
	 * @param userID     评论人员 字段UserID
	 * @param articleID  文章编号 字段ArticleID 
	 * @param parentID   读取哪个父评论下面的子评论  字段ParentID
	 * @return
	 */
	public  int insertComment(String keyID,String content,String userID,String articleID,String parentID,String treeLevel,String treePath){
		
		
		// ShowTime is stored empty. The new row starts as a leaf with all three counters at "0".
		String insertTime=MyUtil.getDateTime();
		String showTime="";
		String sql="";
		int iReturnValue=0;
		//查看审核审核标识
		String tState="发布";
		// Row KeyID "1" of t_commentauditing switches auditing on. When its AuditingFlag is
		// "true", new comments wait for commentData before getByPageNew lists them.
		Record record=Db.findById("t_commentauditing", "KeyID","1");
		if(record!=null){
			String auditingFlag=record.getStr("AuditingFlag");
			if(auditingFlag.equals("true")) tState="待审核"; //需要审核
		}
		sql="insert into t_comment(KeyID,UserID,ArticleID,Content,InsertTime,ShowTime,ParentID,IsLeaf,TreeLevel,TreePath,TState,PraiseNum,BooingNum,AccuseNum) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		iReturnValue=Db.update(sql,keyID,userID,articleID,content,insertTime,showTime,parentID,"true",treeLevel,treePath,tState,"0","0","0");
		if(iReturnValue>0){
			// A reply turns its parent into a non-leaf. Example: replying to "c1" sets c1's IsLeaf
			// to 'false', so only the new reply is listed and c1 appears inside its thread. The
			// parent is updated only after the insert reports at least one row.
			if(parentID.compareTo("0")!=0){ //更新父评论为：非叶子
				String parentSql="update t_comment set IsLeaf='false' where KeyID=?";  
				Db.update(parentSql,parentID);
			}
		}
		return iReturnValue;

	}
	
	
	/**
	 * 评论相关JS
	 * @return
	 */
	public String setCommentJS(){
		
		// Returns script tags whose ${ctx} placeholder stays literal in the string. The caller's
		// page must resolve it.
		StringBuffer sbOutValue=new StringBuffer();
		String returnValue="";
		
		sbOutValue.append("\n\t <script type='text/javascript' src='${ctx}/assets/lib/layer/3.0.3/layer.js'></script> ");
		sbOutValue.append("\n\t <script type='text/javascript' src='${ctx}/assets/lib/jquery/1.9.1/jquery.min.js'></script> ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		
		returnValue=sbOutValue.toString();
		return returnValue;
		
	}
	
	/**
	 * 评论CSS
	 * @return
	 */
	public String setCommentCSS(){
		
		// Returns only newline-and-tab lines.
		StringBuffer sbOutValue=new StringBuffer();
		String returnValue="";
		
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		
		returnValue=sbOutValue.toString();
		return returnValue;
		
	}
	
	/**
	 * 评论脚本
	 * @return
	 */
	public String setCommentJavaScript(){
		
		// The script's commentData posts #form-comment to the articleComment action, but only when
		// #commentcontent is non-empty. resultHandle reads a JSON reply with flag and message, the
		// same shape as this class's result strings. On success it clears the input and reloads
		// page one through getByPageNew, prepending the returned HTML to #FirstPageComment.
		// ajaxSubmit comes from the jQuery form plugin and layer.alert from the layer library.
		StringBuffer sbOutValue=new StringBuffer();
		String returnValue="";
		
		sbOutValue.append("\n\t  <script type='text/javascript'> 									");
		sbOutValue.append("\n\t  //对文章进行评论 															");
		sbOutValue.append("\n\t  function commentData(){	 															");
		sbOutValue.append("\n\t  	$('#form-comment').attr('action','${ctx}/myconsole/comment/articleComment'); 	");
		sbOutValue.append("\n\t  	if($('#commentcontent').val()!=''){ 											");
		sbOutValue.append("\n\t  			$('#form-comment').ajaxSubmit(resultHandle); 							");
		sbOutValue.append("\n\t  	}  																		");
		sbOutValue.append("\n\t  	else 																	");
		sbOutValue.append("\n\t  	{ 																		");
		sbOutValue.append("\n\t  		layer.alert('请先输入评论内容！', {skin: 'layui-layer-molv',closeBtn: 1},  		");
		sbOutValue.append("\n\t  		function(){ 															");
		sbOutValue.append("\n\t  			layer.closeAll('dialog');	  											");
		sbOutValue.append("\n\t  		});   	 														");
		sbOutValue.append("\n\t  	} 																		");
		sbOutValue.append("\n\t  } 																			");
		sbOutValue.append("\n\t  //文章进行评论信息提交后的返回结果，成功则关闭对话框刷新评论列表   									");
		sbOutValue.append("\n\t  function resultHandle(data){      													");
		// The reply text is turned into an object with eval, so the server must return a JSON
		// object literal.
		sbOutValue.append("\n\t  	 var res=eval('(' + data + ')');														 		");
		sbOutValue.append("\n\t  	 if(res.flag){ 															");
		sbOutValue.append("\n\t  		layer.alert(res.message, {skin: 'layui-layer-molv',closeBtn: 1},  		");
		sbOutValue.append("\n\t  	 			function(){ 													");
		sbOutValue.append("\n\t  	 				$('#commentcontent').val(''); 									");
		sbOutValue.append("\n\t  					layer.closeAll('dialog'); 										");
		sbOutValue.append("\n\t  					$('#FirstPageComment').empty(); 								");
		sbOutValue.append("\n\t  				    getFirstPageComment(); 											");
		sbOutValue.append("\n\t  				}); 															");
		sbOutValue.append("\n\t  	 }else{ 																	");
		sbOutValue.append("\n\t  			    if(res.flag == false) 											");
		sbOutValue.append("\n\t  				{															 	");
		sbOutValue.append("\n\t  		        	layer.alert(res.message, {skin: 'layui-layer-molv',closeBtn: 0}, function(){}); ");
		sbOutValue.append("\n\t  		       }															 	");
		sbOutValue.append("\n\t  	 }  																 	");
		sbOutValue.append("\n\t  } 																		 	");
		sbOutValue.append("\n\t  	//对文章评论后取最新评论内容 														");
		sbOutValue.append("\n\t  	 function getFirstPageComment(){	 												");
		// The page field is reset to 1 so the reused form asks getByPageNew for the newest
		// comments.
		sbOutValue.append("\n\t  	 	$('#page').val('1');	 														");
		sbOutValue.append("\n\t  	    $('#form-comment').attr('action','${ctx}/myconsole/comment/getByPageNew');  ");
		sbOutValue.append("\n\t  	 	$('#form-comment').ajaxSubmit(setFirstData);     									");
		sbOutValue.append("\n\t  	 } 																			");
		sbOutValue.append("\n\t  	 //对文章评论后最新评论内容显示 														");
		sbOutValue.append("\n\t  	 function setFirstData(data){	 													");
		sbOutValue.append("\n\t  	 	$('#FirstPageComment').prepend(data);	 													");
		sbOutValue.append("\n\t  	 }	 															");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  </script>");
		returnValue=sbOutValue.toString();
		return returnValue;
	}
	
	/**
	 * 评论内容
	 * @param articleID  文章ID 
	 * @return
	 */
	public String setCommentInput(String articleID){
		
		// Returns only newline-and-tab lines, whatever articleID is passed.
		StringBuffer sbOutValue=new StringBuffer();
		String returnValue="";
		

		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		
		returnValue=sbOutValue.toString();
		return returnValue;
		
	}
	
	/**
	 * 评论内容列表
	 * @return
	 */
	public String setCommentNewList(){
		
		// Returns only newline-and-tab lines.
		StringBuffer sbOutValue=new StringBuffer();
		String returnValue="";
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		
		returnValue=sbOutValue.toString();
		return returnValue;
		
	}
	
	/**
	 * 最热内容列表
	 * @return
	 */
	public String setCommentHotList(){
		
		// Returns only newline-and-tab lines.
		StringBuffer sbOutValue=new StringBuffer();
		String returnValue="";
		
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		sbOutValue.append("\n\t  ");
		
		returnValue=sbOutValue.toString();
		return returnValue;
		
	}
	/**
	 * 取用户数和总评论数
	 * @param articleID  文章ID 
	 * @return
	 */
	public JSONObject getUserAndCommentNum(String articleID){
		JSONObject objReturnValue=new JSONObject();  
		
		String userNum="0"; //用户数
		String commentNum="0";//评论数
		// Counts every comment row of the article, whatever its TState. Example: 3 users posting 7
		// comments give UserNum "3" and CommentNum "7".
		String sql="select count(distinct userid ) as UserNum,count(*) as CommentNum from t_comment where ArticleID=?";
		Record record=Db.findFirst(sql, articleID);
		// Both counts are returned as strings. The "0" defaults apply only when findFirst returns
		// no row.
		if(record!=null){
			userNum=record.getNumber("UserNum").toString();
			commentNum=record.getNumber("CommentNum").toString();
		}
		objReturnValue.put("UserNum", userNum);
		objReturnValue.put("CommentNum", commentNum);
		return objReturnValue;
		
	}
}
