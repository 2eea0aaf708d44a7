package com.sobot.callbase.model;

/**
 * Base of the STOMP event beans; holds nothing itself.
 */
public class SobotAbstractEventAgent {
}
