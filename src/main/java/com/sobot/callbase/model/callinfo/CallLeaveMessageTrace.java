/*
 * Value object for one leave-message trace: a recording URL and duration, a numeric destination,
 * and the code and id of its result. Only the recording URL has a setter in this class.
 */
package com.sobot.callbase.model.callinfo;

public class CallLeaveMessageTrace {
    private String recordUrl;
    private long recordDuration;
    private int destination;
    private String destinationResultCode;
    private String destinationResultId;

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public int getDestination() {
        return destination;
    }

    public String getDestinationResultCode() {
        return destinationResultCode;
    }

    public String getDestinationResultId() {
        return destinationResultId;
    }
}
