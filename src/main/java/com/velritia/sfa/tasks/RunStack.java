package com.velritia.sfa.tasks;

import java.util.Stack;

/**
 * Runs the pushed tasks last-in first-out and passes each task's result on as the status given to
 * the next task.
 */
public class RunStack implements Runnable {

    private Stack<StackRunnable> stack = new Stack<StackRunnable>();

    private boolean paused = false;

    private boolean status = true;

    public RunStack() {

    }

    public void push(StackRunnable work) {
        stack.push(work);
    }

    @Override
    public void run() {

        paused = false;

        boolean b = false;

        // b is set when a task pauses the stack, otherwise the loop runs until the stack is empty.
        while (stack.empty() == false && !b) {

            StackRunnable task = stack.peek();

            boolean taskStatus = task.run(status);

            b = paused;

            // a paused task stays on the stack
            if (!paused) {

                status = taskStatus;

                stack.pop();

            }

        }
    }

    public void pause() {
        paused = true;
    }

    public boolean running() {
        return !paused;
    }

}
