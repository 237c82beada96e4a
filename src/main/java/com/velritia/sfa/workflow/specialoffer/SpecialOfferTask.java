/*
 * Adapts the generic Task contract to special offer workflows; the final bridge methods cast each
 * Context to SpecialOfferContext, so any other context throws ClassCastException.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.workflow.Context;
import com.velritia.sfa.workflow.Task;

public abstract class SpecialOfferTask extends Task {

    @Override public final void execute(Context context) {
        execute((SpecialOfferContext) context);
    }

    @Override public final void rollback(Context context) {
        rollback((SpecialOfferContext) context);
    }

    public abstract void execute(SpecialOfferContext context);

    public abstract void rollback(SpecialOfferContext context);
}
