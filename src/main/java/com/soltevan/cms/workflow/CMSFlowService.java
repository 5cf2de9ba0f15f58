/*
 * Links CMS articles (Web records) to the Activiti process engine. It starts an approval process
 * for an article and lists a user's unclaimed, assigned and finished work. submitProcess stores
 * keyid, title, siteid and the Web object as process variables and uses keyid as the business key.
 * The task lists read those same variables back for each task, and the finished list maps each
 * business key back to a Web record. The engine is looked up from the Spring context whenever an
 * instance is created, so that context must already be running.
 */
package com.soltevan.cms.workflow;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.model.Column;
import com.soltevan.platform.util.SpringContextUtil;
import com.soltevan.service.URLService;
import com.soltevan.workflow.FlowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSFlowService extends FlowService{
	Logger logger=LoggerFactory.getLogger(CMSFlowService.class);
	
	/**
	 * Field initializers run top to bottom, so this lookup must stay above the two service fields
	 * that depend on it.
	 */
	ProcessEngine processEngine=(ProcessEngine)SpringContextUtil.getApplicationContext().getBean("processEngine");
	HistoryService historyService = processEngine.getHistoryService();
	RepositoryService repositoryService = processEngine.getRepositoryService();
	
	/**
	 * 启动流程
	 * @param web
	 */
	public void submitProcess(Web web) {
		RuntimeService runtimeService=processEngine.getRuntimeService();
		// 载入任务中需要的相关变量
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("keyid", web.getStr("keyid"));
		map.put("title", web.getStr("title"));
		map.put("siteid", web.getStr("siteid"));
		map.put("web", web);
		
		String businessKey = web.getStr("keyid");
		TaskService taskService = processEngine.getTaskService();
		
		// singleResult throws if more than one task matches the business key. An existing task
		// means a process already runs for this article, so no new instance is started.
		Task task = taskService.createTaskQuery().processInstanceBusinessKey(businessKey).singleResult();
		if (task != null) {
			System.out.println("--退回修改提交--");
			
		}
		else{
			// The article's column row must exist and hold the process definition key in flowid.
			Column column=Column.dao.findFirst("select * from t_column where siteid=? and columnid=?" ,web.getStr("siteid") ,web.getStr("columnid") );
			String processDefinitionKey =column.getStr("flowid");
			
			ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(processDefinitionKey,businessKey,map);
			logger.info("开始审批流程:"+processInstance.getId()+"_"+processInstance.getProcessDefinitionId()+"_"+processInstance.getBusinessKey());
			// update() writes the new instance id to the article's row at once, under
			// WorkFlowInstance.
			web.set("WorkFlowInstance", processInstance.getId()).update();
			
		}
		
	}
	
	public List<Map<String,Object>>   getMyUnsignedList(String userKeyID){
		TaskService taskService = processEngine.getTaskService();
		// 查询某用户的待签收任务
		List<Task> unsignedTasks = taskService.createTaskQuery().taskCandidateUser(userKeyID).list();
		
		URLService urlService=new URLService();
		
		List<Map<String,Object>> unsignedList=new ArrayList<Map<String,Object>>();
		// Each getVariable call is a separate engine lookup, so every task costs four of them; the
		// values were stored by submitProcess.
		for (int i = 0; i < unsignedTasks.size(); i++) {
			String taskID=unsignedTasks.get(i).getId();
			String title=(String)taskService.getVariable(taskID, "title");
			String keyid=(String)taskService.getVariable(taskID, "keyid");
			String siteid= (String)taskService.getVariable(taskID, "siteid");
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("taskid", taskID);
			map.put("title", title);
			map.put("keyid", keyid);
			map.put("processInstanceId", unsignedTasks.get(i).getProcessInstanceId());
			
			// If siteid is "3" and getInfoURL returns "/info/9", the link becomes "/3/info/9".
			map.put("infoURL", "/"+siteid+urlService.getInfoURL(keyid));
			
			// The Web object was stored whole as a variable, so this is the article as it was when
			// submitProcess ran.
			Web web=(Web)taskService.getVariable(taskID, "web");
			map.put("web", web);
			unsignedList.add(map);
		}
		logger.info("未签收信息："+unsignedList);
		return unsignedList;
	}
	
	/**
	 * Builds the same map shape as getMyUnsignedList, but for tasks the user has already claimed
	 * (assignee rather than candidate).
	 */
	public List<Map<String,Object>>  getMyTodoList(String userKeyID){
		TaskService taskService = processEngine.getTaskService();
		List<Task> todoTasks = taskService.createTaskQuery().taskAssignee(userKeyID).list();
		
		URLService urlService=new URLService();
		
		List<Map<String,Object>> todoList=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < todoTasks.size(); i++) {
			String taskID=todoTasks.get(i).getId();
			
			String title=(String)taskService.getVariable(taskID, "title");
			String keyid=(String)taskService.getVariable(taskID, "keyid");
			String siteid= (String)taskService.getVariable(taskID, "siteid");
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("taskid", taskID);
			map.put("title", title);
			map.put("keyid", keyid);
			map.put("processInstanceId", todoTasks.get(i).getProcessInstanceId());
			map.put("infoURL", "/"+siteid+urlService.getInfoURL(keyid));
			
			Web web=(Web)taskService.getVariable(taskID, "web");
			map.put("web", web);
			
			todoList.add(map);
		}
		logger.info("办理中信息："+todoList);
		return todoList;
	}
	
	public List<Map<String,Object>>  getMyFinishedTasks(String userKeyID){
		// Queries process history, so each entry is a whole finished instance the user took part
		// in, not a single task; only its business key is used.
		List<HistoricProcessInstance> finishedTasks = historyService.createHistoricProcessInstanceQuery().finished().involvedUser(userKeyID).list();
		
		List<Map<String,Object>> finishedList=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < finishedTasks.size(); i++) {
			HistoricProcessInstance  finishedTask=finishedTasks.get(i);
			String keyid= finishedTask.getBusinessKey();
			WebInfoService webinfoService=new WebInfoService();
			// Loads the current article by the business key, which submitProcess set to its keyid.
			// Unlike the task lists, these entries carry no taskid or infoURL.
			Web web=webinfoService.getWebInfoByInfoID(keyid);
			
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("keyid", keyid);
			map.put("web", web);
			finishedList.add(map);
		}
		logger.info("已完成："+finishedList);
		return finishedList;
	}
	
}
