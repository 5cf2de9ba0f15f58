/*
 * Engine callback that marks the submitted article as finished.
 */
package com.soltevan.cms.workflow;

import com.soltevan.cms.model.Web;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

public class InfoFinishedDelegate implements JavaDelegate {

	@Override
	public void execute(DelegateExecution execution) throws Exception {
		String businessKey=execution.getProcessBusinessKey();
		// The business key is the article's keyid from submitProcess, and that row must exist.
		Web.dao.findById(businessKey).set("tstate", "finished").update();
		
	}

}
