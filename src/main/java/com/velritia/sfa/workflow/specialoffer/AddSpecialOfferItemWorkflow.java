/*
 * Lists the add-special-offer-item tasks in order: add the detail, validate the groups, then apply
 * the condition items.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.workflow.Workflow;

public class AddSpecialOfferItemWorkflow extends Workflow{

    @Override protected void buildTaskList() {
        tasks.add(AddSpecialOfferDetailTask.class);
        tasks.add(ValidateAllGroupsTask.class);
        tasks.add(CheckConditionsTask.class);
    }
}
