/*
 * Defines one getter returning a setting's long value for mask tests.
 */
package com.dranodex.gifboom.model;

/**
 * A notification setting held as a bit in User's notificationSettings mask.
 */
public interface NotificationItem {

	long getValue();
}
