/*
 * Registers the automatic-discount task classes, in sequence, into the inherited list; it lacks
 * the general-discount and limit-check steps of the full flow.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.workflow.Workflow;

public class ApplyAutomaticDiscountsWorkflow extends Workflow {
    protected void buildTaskList() {
        tasks.add(ComputeDetailsToProcessTask.class);
        tasks.add(CreateOrderDetailDiscountTask.class);
        tasks.add(ComputeOrderPriceOnProductTask.class);
        tasks.add(ComputeDiscountOnProductTask.class);
    }
}
