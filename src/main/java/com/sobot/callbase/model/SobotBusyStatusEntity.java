/*
 * Reuses SobotLoginStatusEntity's code, name and enabled fields unchanged, under another type
 * name.
 */
package com.sobot.callbase.model;

public class SobotBusyStatusEntity extends SobotLoginStatusEntity {
}
