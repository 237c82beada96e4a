/*
 * Maps an integer flow code to a freshly constructed workflow and runs it on the caller's context,
 * so each call gets its own task list. Codes 1 to 4 select the two discount flows and the two
 * special-offer flows; any other code throws before anything runs.
 */
package com.velritia.sfa.workflow;

import com.velritia.sfa.workflow.discount.ApplyAutomaticDiscountsWorkflow;
import com.velritia.sfa.workflow.discount.ApplyDiscountsWorkflow;
import com.velritia.sfa.workflow.specialoffer.AddSpecialOfferItemWorkflow;
import com.velritia.sfa.workflow.specialoffer.ValidateSpecialOfferWorkflow;

public class Workflows {
    public  static final int APPLY_DISCOUNTS = 0x01;
    public static final int APPLY_AUTOMATIC_DISCOUNTS = 0x02;
    public static final int VALIDATE_SPECIAL_OFFER = 0x03;
    public static final int ADD_SPECIAL_OFFER_ITEM = 0x04;

    public static void run(int type,Context context){
        Workflow workflow;
        switch(type){
            case APPLY_DISCOUNTS:
                workflow = new ApplyDiscountsWorkflow();
                break;
            case APPLY_AUTOMATIC_DISCOUNTS:
                workflow = new ApplyAutomaticDiscountsWorkflow();
                break;
            case VALIDATE_SPECIAL_OFFER:
                workflow = new ValidateSpecialOfferWorkflow();
                break;
            case ADD_SPECIAL_OFFER_ITEM:
                workflow = new AddSpecialOfferItemWorkflow();
                break;
            default:
                // Reached for zero, negative or any code above 4; no workflow is created, so the
                // context is left untouched.
                throw new RuntimeException("Non-existent Flow!");
        }
        workflow.run(context);
    }
}
