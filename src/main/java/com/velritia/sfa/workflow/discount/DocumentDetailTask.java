/*
 * Adapts the generic Task contract to discount workflows by casting each incoming Context to
 * DocumentDetailContext, so passing any other context type throws ClassCastException.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.workflow.Context;
import com.velritia.sfa.workflow.Task;

public abstract class DocumentDetailTask extends Task {

    @Override public void execute(Context context) {
        execute((DocumentDetailContext) context);
    }

    @Override public void rollback(Context context) {
        rollback((DocumentDetailContext) context);
    }

    public abstract void execute(DocumentDetailContext context);

    public abstract void rollback(DocumentDetailContext context);
}
