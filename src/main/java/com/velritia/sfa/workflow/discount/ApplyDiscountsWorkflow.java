/*
 * Registers the full discount sequence into the inherited task list.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.workflow.Workflow;

public class ApplyDiscountsWorkflow extends Workflow {
    protected void buildTaskList() {
        tasks.add(ComputeDetailsToProcessTask.class);
        tasks.add(CreateOrderDetailDiscountTask.class);
        tasks.add(CreateGeneralDiscountTask.class);
        // Order price must be recomputed before the percent task, which reads it; the limit check
        // is registered last.
        tasks.add(ComputeOrderPriceOnProductTask.class);
        tasks.add(ComputeDiscountOnProductTask.class);
        tasks.add(VerifyMaxDiscountLimitTask.class);
    }
}
