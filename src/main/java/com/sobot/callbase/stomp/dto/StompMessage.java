package com.sobot.callbase.stomp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * STOMP 帧
 * A STOMP frame: command, headers and body; its text form ends in NUL.
 */
public class StompMessage {
    public static final String TERMINATE_MESSAGE_SYMBOL = "\u0000";
    /**
     * Command given to a text that holds no frame (e.g. a heart-beat, a bare EOL).
     */
    public static final String UNKNOWN = "UNKNOWN";

    private final String mStompCommand;
    private final List<StompHeader> mStompHeaders;
    private final String mPayload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        mStompCommand = stompCommand;
        mStompHeaders = stompHeaders;
        mPayload = payload;
    }

    public String getStompCommand() {
        return mStompCommand;
    }

    public String getPayload() {
        return mPayload;
    }

    /**
     * @return the value of the first header with this key, null when there is none
     */
    public String findHeader(String key) {
        if (mStompHeaders == null) {
            return null;
        }
        for (StompHeader header : mStompHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * @param legacyWhitespace add two EOLs after the body, for servers older than STOMP 1.2
     */
    public String compile(boolean legacyWhitespace) {
        StringBuilder builder = new StringBuilder();
        builder.append(mStompCommand).append('\n');
        if (mStompHeaders != null) {
            for (StompHeader header : mStompHeaders) {
                builder.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
        }
        builder.append('\n');
        if (mPayload != null) {
            builder.append(mPayload);
            if (legacyWhitespace) {
                builder.append("\n\n");
            }
        }
        builder.append(TERMINATE_MESSAGE_SYMBOL);
        return builder.toString();
    }

    /**
     * Parses the text of one frame. A text without a command line (empty, or only EOLs as a
     * heart-beat is) gives an UNKNOWN message whose payload is the text itself.
     */
    public static StompMessage from(String data) {
        if (data == null || data.trim().isEmpty()) {
            return new StompMessage(UNKNOWN, null, data);
        }
        // Leading EOLs (heart-beats sent just before the frame) are skipped.
        int start = 0;
        while (start < data.length() && (data.charAt(start) == '\n' || data.charAt(start) == '\r')) {
            start++;
        }
        int end = data.indexOf(TERMINATE_MESSAGE_SYMBOL, start);
        String frame = end >= 0 ? data.substring(start, end) : data.substring(start);
        int bodyStart = frame.indexOf("\n\n");
        int crlfBodyStart = frame.indexOf("\r\n\r\n");
        String head;
        String body;
        if (crlfBodyStart >= 0 && (bodyStart < 0 || crlfBodyStart < bodyStart)) {
            head = frame.substring(0, crlfBodyStart);
            body = frame.substring(crlfBodyStart + 4);
        } else if (bodyStart >= 0) {
            head = frame.substring(0, bodyStart);
            body = frame.substring(bodyStart + 2);
        } else {
            head = frame;
            body = "";
        }
        String[] lines = head.split("\r?\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.add(new StompHeader(lines[i].substring(0, colon), lines[i].substring(colon + 1)));
            }
        }
        return new StompMessage(lines[0].trim(), headers, body);
    }
}
