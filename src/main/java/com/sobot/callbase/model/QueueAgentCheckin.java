/*
 * Holds one queue's int check-in value, id and name, all read-only here, plus a selected flag.
 * Only the flag has a setter, and it defaults to false.
 */
package com.sobot.callbase.model;

public class QueueAgentCheckin {
    private int checkin;
    private String queueID;
    private String queueName;
    private boolean selected;

    public int getCheckin() {
        return checkin;
    }

    public String getQueueID() {
        return queueID;
    }

    public String getQueueName() {
        return queueName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
