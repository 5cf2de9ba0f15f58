/*
 * Serves the endpoints behind the workflow console page: listing, claiming and completing the
 * session user's approval tasks, and drawing a process diagram. The list actions delegate to
 * CMSFlowService, using the keyid of the User stored in the session. claim and complete call the
 * engine directly and first check that each task belongs to the user. Task IDs arrive
 * comma-separated, and a failed check stops the action with 403 after any earlier IDs were already
 * handled.
 */
package com.soltevan.cms.workflow;

import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.User;
import com.soltevan.platform.util.SpringContextUtil;
import com.soltevan.workflow.FlowPicRender;
import com.jfinal.core.Controller;
import com.jfinal.kit.JsonKit;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.image.ProcessDiagramGenerator;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/myconsole/myflow",viewPath="/WEB-INF/view")
public class MyflowController extends Controller{
	Logger logger=LoggerFactory.getLogger(MyflowController.class);
	
	@RequiresPermissions(value={"system.workflow.mylist"})
    public void index(){
        render("myflow.html");
    }
	
	
	/**
	 * 未签收信息
	 */
	public void  getUnsignedList(){
		CMSFlowService flowService=new CMSFlowService();
		// The User session attribute must be present, which requires a logged-in session.
		User user=getSessionAttr("User");
		
		String json=JsonKit.toJson(flowService.getMyUnsignedList(user.getStr("keyid")));
		renderText(json);
	}
	
	public void  claim(){
		User user=getSessionAttr("User");
		String taskID=getPara("taskID");
		// For example, "7,9" gives two IDs, and a single ID without commas gives a one-element
		// array.
		String[] taskIDs=taskID.split(",");
		for (int i = 0; i < taskIDs.length; i++) {
			System.out.println(taskIDs[i]);
			ProcessEngine processEngine=(ProcessEngine)SpringContextUtil.getApplicationContext().getBean("processEngine");
			// 只签收本人为候选人的任务
			if (processEngine.getTaskService().createTaskQuery().taskId(taskIDs[i]).taskCandidateUser(user.getStr("KeyID")).count() == 0) {
				renderError(403);
				// Returning here leaves any earlier IDs in the batch already claimed.
				return;
			}
			processEngine.getTaskService().claim(taskIDs[i], user.getStr("KeyID"));
		}
		
		renderText("ok");
	}
	
	public void  getTodoList(){
		CMSFlowService flowService=new CMSFlowService();
		User user=getSessionAttr("User");
		
		String json=JsonKit.toJson(flowService.getMyTodoList(user.getStr("keyid")));
		renderText(json);
	}
	
	public void  complete(){
		User user=getSessionAttr("User");
		String taskID=getPara("taskID");
		String[] taskIDs=taskID.split(",");
		
		String success=getPara("success");
		String opinion=getPara("opinion");
		
		// The same variable map goes to every task in the batch, so they all receive the same
		// decision and opinion.
		ProcessEngine processEngine=(ProcessEngine)SpringContextUtil.getApplicationContext().getBean("processEngine");
		Map<String, Object> map = new HashMap<String, Object>();
		// success stays the raw request string, so process conditions see a string, not a boolean.
		map.put("success", success);
		map.put("opinion", opinion);
		
		for (int i = 0; i < taskIDs.length; i++) {
			// 只办理签收给本人的任务
			if (processEngine.getTaskService().createTaskQuery().taskId(taskIDs[i]).taskAssignee(user.getStr("keyid")).count() == 0) {
				renderError(403);
				return;
			}
			// complete stores the map as process variables and moves the process past this task.
			processEngine.getTaskService().complete(taskIDs[i], map);
		}
		
		renderText("ok");
	}
	
	public void  getFinishedList(){
		CMSFlowService flowService=new CMSFlowService();
		User user=getSessionAttr("User");
		
		String json=JsonKit.toJson(flowService.getMyFinishedTasks(user.getStr("keyid")));
		renderText(json);
	}
	
	/**
	 * 输出流程图，高亮当前活动节点和已走过的连线
	 */
	public void show(){
		// The value is used both as a process instance id in the query and as the execution id for
		// the active activities.
		String executionId = getPara("executionId");
		
		ProcessEngine processEngine=(ProcessEngine)SpringContextUtil.getApplicationContext().getBean("processEngine");
		
		RuntimeService runtimeService=processEngine.getRuntimeService();
		RepositoryService repositoryService=processEngine.getRepositoryService();
		
		ProcessInstance processInstance= runtimeService.createProcessInstanceQuery()
												.processInstanceId(executionId).singleResult();
		
		// The runtime query only sees running instances, so the diagram is available only while
		// the process is active.
		BpmnModel bpmnModel=repositoryService.getBpmnModel(processInstance.getProcessDefinitionId());
		
		ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) repositoryService
				.createProcessDefinitionQuery()
				.processDefinitionId(processInstance.getProcessDefinitionId()).singleResult();
		
		
		// 得到正在执行的Activity的Id
		List<String> activityIds = runtimeService.getActiveActivityIds(executionId);
		// The flows returned by FlowService's getHighLightedFlows are passed to the generator as
		// the highlighted connections, while activityIds marks the current nodes.
		CMSFlowService flowService=new CMSFlowService();
		List<String> flows = flowService.getHighLightedFlows(processDefinition, processInstance.getId());
		
		ProcessEngineConfiguration processEngineConfiguration = processEngine
				.getProcessEngineConfiguration();
		ProcessDiagramGenerator processDiagramGenerator = processEngineConfiguration
				.getProcessDiagramGenerator();
		// Draws a PNG at scale 1.0 with the engine's configured fonts and class loader, and
		// FlowPicRender then renders the stream.
		InputStream imageStream = processDiagramGenerator.generateDiagram(bpmnModel, "PNG", 
				activityIds, flows,
				processEngineConfiguration.getActivityFontName(),
				processEngineConfiguration.getLabelFontName(),
				executionId,
				processEngineConfiguration.getClassLoader(),

				1.0);
		
		render(new FlowPicRender(imageStream));
		
	}
	
}
