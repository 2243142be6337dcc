/*
 * Turns a user's integer relationship bit field into a set of enum flags, adding USER_PRIVATE when
 * the user requires approval.
 */
package com.dranodex.gifboom.model;

import java.util.EnumSet;

public enum UserRelationship {
	NONE,
	FOLLOWED_BY_CURRENT_USER,
	FOLLOWING_CURRENT_USER,
	REQUESTING_CURRENT_USER,
	REQUESTED_BY_CURRENT_USER,
	BLOCKING_CURRENT_USER,
	BLOCKED_BY_CURRENT_USER,
	USER_PRIVATE;

	/**
	 * NONE is never added; a user with no bits set and no approval requirement gets an empty set.
	 */
	public static EnumSet<UserRelationship> relationshipsOf(User user) {
		EnumSet<UserRelationship> relationships = EnumSet
				.noneOf(UserRelationship.class);

		int rel = user.getRelationship();
		// Low bits describe the other user's stance toward the current user, and the 0x400–0x1000
		// bits describe the current user's stance toward them. For example, rel = 0x401 yields
		// FOLLOWING_CURRENT_USER and FOLLOWED_BY_CURRENT_USER.
		if ((rel & 0x01) > 0)
			relationships.add(FOLLOWING_CURRENT_USER);
		if ((rel & 0x02) > 0)
			relationships.add(REQUESTING_CURRENT_USER);
		if ((rel & 0x04) > 0)
			relationships.add(BLOCKING_CURRENT_USER);
		if ((rel & 0x400) > 0)
			relationships.add(FOLLOWED_BY_CURRENT_USER);
		if ((rel & 0x800) > 0)
			relationships.add(REQUESTED_BY_CURRENT_USER);
		if ((rel & 0x1000) > 0)
			relationships.add(BLOCKED_BY_CURRENT_USER);

		if (user.isRequireApproval())
			relationships.add(USER_PRIVATE);

		return relationships;
	}
}
