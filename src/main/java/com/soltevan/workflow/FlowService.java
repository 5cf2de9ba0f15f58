/*
 * Queries the Activiti engine, fetched from Spring on each call: getWorkflowOption lists the
 * newest version of every deployed process as key:name pairs, and getHighLightedFlows works out
 * which sequence flows of one process instance have been travelled, for highlighting on a diagram.
 */
package com.soltevan.workflow;

import com.soltevan.platform.util.SpringContextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;

/**
 * 工作流(Activiti)通用服务，引擎为 Spring 中的 processEngine
 */
public class FlowService {

	private ProcessEngine engine() {
		return (ProcessEngine) SpringContextUtil.getApplicationContext().getBean("processEngine");
	}

	/** 已部署流程(最新版本)的下拉选项 "key:name;..." */
	public String getWorkflowOption() {
		StringBuilder sb = new StringBuilder();
		for (ProcessDefinition def : engine().getRepositoryService().createProcessDefinitionQuery().latestVersion()
				.orderByProcessDefinitionKey().asc().list()) {
			// An empty repository gives "".
			sb.append(sb.length() == 0 ? "" : ";").append(def.getKey()).append(":").append(def.getName());
		}
		return sb.toString();
	}

	/** 流程实例已经走过的连线：起点与终点都已执行过的连线 id */
	public List<String> getHighLightedFlows(ProcessDefinitionEntity def, String processInstanceId) {
		// Only the activity ids are used; the start-time ordering has no effect on the result
		// because they go into a set.
		List<HistoricActivityInstance> done = engine().getHistoryService().createHistoricActivityInstanceQuery()
				.processInstanceId(processInstanceId).orderByHistoricActivityInstanceStartTime().asc().list();
		Set<String> doneIDs = new HashSet<>();
		for (HistoricActivityInstance a : done) {
			doneIDs.add(a.getActivityId());
		}
		// the entity a query returns holds no activities; the deployed one does
		ProcessDefinitionEntity deployed = (ProcessDefinitionEntity) ((RepositoryServiceImpl) engine().getRepositoryService())
				.getDeployedProcessDefinition(def.getId());
		List<String> flows = new ArrayList<>();
		// A transition counts when both its source and target ran, so for start to a to b with b
		// reached, start->a and a->b are returned and a branch to an activity that never ran is
		// left out.
		for (String activityID : doneIDs) {
			ActivityImpl activity = deployed.findActivity(activityID);
			for (PvmTransition t : activity.getOutgoingTransitions()) {
				if (doneIDs.contains(t.getDestination().getId())) {
					flows.add(t.getId());
				}
			}
		}
		return flows;
	}
}
