package com.velritia.sfa.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * State a workflow's tasks share; tasks leave messages for the user here.
 */
public class Context {

    private final List<String> messages = new ArrayList<String>();

    public void addMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
