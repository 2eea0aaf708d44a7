/*
 * Adds nothing to SobotExtensionEntity; it reuses its fields and accessors as they are.
 */
package com.sobot.callbase.model;

public class SobotExtEntity extends SobotExtensionEntity {
}
