/*
 * Notification kinds as distinct single-bit long values, so several can be OR-ed into one mask:
 * COMMENT|LIKE is 1|4 = 5, and NONE is 0.
 */
package com.dranodex.gifboom.model;

public enum NotificationType implements NotificationItem {
	
	NONE(0L),
	COMMENT(1L << 0),
	FOLLOW(1L << 1),
	LIKE(1L << 2),
	MENTION(1L << 3),
	REBOOM(1L << 4),
	MESSAGE(1L << 5),
	SUBSCRIBE(1L << 6);
	
	private long value;
	private NotificationType(long v) {
		value = v;
	}
	
	public long getValue() {
		return value;
	}

}
