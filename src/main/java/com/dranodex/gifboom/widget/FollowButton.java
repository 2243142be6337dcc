/*
 * Sets a button's label and selected state from the set of relationships between the current user
 * and another user; the caller supplies the set and the button only reflects it.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.UserRelationship;

import java.util.EnumSet;

public class FollowButton extends Button {
    public FollowButton(Context context) {
        super(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRelationship(final EnumSet<UserRelationship> relationships) {

        // Checks run in priority order, following before requested before private. A set holding
        // both FOLLOWED_BY_CURRENT_USER and USER_PRIVATE shows the following label, selected; an
        // empty set falls through to the plain follow label, unselected.
        if (relationships.contains(UserRelationship.FOLLOWED_BY_CURRENT_USER)) {
            setText(R.string.friendship_following);
            setSelected(true);
        }
        else if (relationships.contains(UserRelationship.REQUESTED_BY_CURRENT_USER)) {
            setText(R.string.friendship_requested);
            setSelected(true);
        } else if (relationships.contains(UserRelationship.USER_PRIVATE)) {
            setText(R.string.friendship_request);
            setSelected(false);
        }
        else {
            setText(R.string.friendship_follow);
            setSelected(false);
        }

        this.postInvalidate();
    }
}
