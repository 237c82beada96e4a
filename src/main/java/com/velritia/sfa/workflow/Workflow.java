/*
 * run lets the subclass fill tasks through buildTaskList, then turns each task class into a task
 * through Utils.newInstance and executes it against the shared Context. A task joins done only
 * after execute returns, so the failing task itself is not rolled back. Only a RuntimeException
 * starts the rollback.
 */
package com.velritia.sfa.workflow;

import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tasks run in the order they were added; when one fails, the tasks already done are
 * rolled back in reverse order and the failure goes on to the caller.
 */
public abstract class Workflow {

    protected final List<Class<? extends Task>> tasks = new ArrayList<Class<? extends Task>>();

    protected abstract void buildTaskList();

    public void run(Context context) {
        buildTaskList();
        List<Task> done = new ArrayList<Task>();
        try {
            for (Class<? extends Task> taskClass : tasks) {
                Task task = Utils.newInstance(taskClass);
                task.execute(context);
                done.add(task);
            }
        } catch (RuntimeException e) {
            for (int i = done.size() - 1; i >= 0; i--)
                done.get(i).rollback(context);
            throw e;
        }
    }
}
