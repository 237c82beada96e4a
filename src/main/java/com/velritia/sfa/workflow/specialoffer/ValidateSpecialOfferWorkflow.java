/*
 * Runs group validation first and then the condition check, in the order the tasks are added.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.workflow.Workflow;

public class ValidateSpecialOfferWorkflow extends Workflow {
	@Override
	protected void buildTaskList() {
		tasks.add(ValidateAllGroupsTask.class);
		tasks.add(CheckConditionsTask.class);
	}
}
