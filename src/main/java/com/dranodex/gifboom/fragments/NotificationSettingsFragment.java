/*
 * Shows one checkbox per notification type and keeps each box in step with the current user's
 * settings. onCreateView finds the seven boxes and gives each one a listener. That listener writes
 * its type's flag to the user and starts a save, and afterwards every box is set from the stored
 * flags. The fragment holds only the checkbox references, while the settings live on the user
 * returned by User.getCurrentUser.
 */
package com.dranodex.gifboom.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.NotificationType;
import com.dranodex.gifboom.model.User;

import org.holoeverywhere.LayoutInflater;

public class NotificationSettingsFragment extends BaseFragment {

    private CheckBox commentsCheckBox;

    private CheckBox followsCheckBox;

    private CheckBox likesCheckBox;

    private CheckBox mentionsCheckBox;

    private CheckBox rebloomsCheckBox;

    private CheckBox subscribesCheckBox;

    private CheckBox messagesCheckBox;

    /**
     * Copies each stored flag to its checkbox. It needs the fields set by onCreateView and a
     * non-null current user.
     */
    private void bindSettings() {
        User user = User.getCurrentUser();
        commentsCheckBox.setChecked(user.isNotificationEnabled(NotificationType.COMMENT));
        followsCheckBox.setChecked(user.isNotificationEnabled(NotificationType.FOLLOW));
        likesCheckBox.setChecked(user.isNotificationEnabled(NotificationType.LIKE));
        mentionsCheckBox.setChecked(user.isNotificationEnabled(NotificationType.MENTION));
        rebloomsCheckBox.setChecked(user.isNotificationEnabled(NotificationType.REBOOM));
        subscribesCheckBox.setChecked(user.isNotificationEnabled(NotificationType.SUBSCRIBE));
        messagesCheckBox.setChecked(user.isNotificationEnabled(NotificationType.MESSAGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_notification_settings, container, false);

        commentsCheckBox = (CheckBox) result.findViewById(R.id.notify_me_comments_checkbox);
        followsCheckBox = (CheckBox) result.findViewById(R.id.notify_me_follows_checkbox);
        likesCheckBox = (CheckBox) result.findViewById(R.id.notify_me_likes_checkbox);
        mentionsCheckBox = (CheckBox) result.findViewById(R.id.notify_me_mentions_checkbox);
        rebloomsCheckBox = (CheckBox) result.findViewById(R.id.notify_me_rebooms_checkbox);
        subscribesCheckBox = (CheckBox) result.findViewById(R.id.notify_me_subscribes_checkbox);
        messagesCheckBox = (CheckBox) result.findViewById(R.id.notify_me_messages_checkbox);

        // Each listener keeps this fragment and hands it to every save task it starts.
        commentsCheckBox.setOnCheckedChangeListener(new CommentsCheckedListener(this));
        followsCheckBox.setOnCheckedChangeListener(new FollowsCheckedListener(this));
        likesCheckBox.setOnCheckedChangeListener(new LikesCheckedListener(this));
        mentionsCheckBox.setOnCheckedChangeListener(new MentionsCheckedListener(this));
        rebloomsCheckBox.setOnCheckedChangeListener(new ReboomsCheckedListener(this));
        subscribesCheckBox.setOnCheckedChangeListener(new SubscribesCheckedListener(this));
        messagesCheckBox.setOnCheckedChangeListener(new MessagesCheckedListener(this));

        // Runs after the listeners are attached. Any setChecked here that changes a box's state
        // calls that box's listener, which writes the same flag back and starts a save.
        bindSettings();

        return result;
    }

    /**
     * Gives the fragment an empty arguments bundle; this class reads no arguments.
     */
    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

}
