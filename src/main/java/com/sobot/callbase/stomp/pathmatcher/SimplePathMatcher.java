package com.sobot.callbase.stomp.pathmatcher;

import com.sobot.callbase.stomp.dto.StompMessage;

/**
 * A frame belongs to a path when its destination header equals the path.
 */
public class SimplePathMatcher implements PathMatcher {

    @Override
    public boolean matches(String path, StompMessage msg) {
        String dest = msg.findHeader("destination");
        return dest != null && dest.equals(path);
    }
}
