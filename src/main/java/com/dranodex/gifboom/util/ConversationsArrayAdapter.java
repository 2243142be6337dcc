/*
 * Lists conversations one per row, showing the latest message's body, a status icon, and the other
 * participant's avatar and name. Rows come from a list the adapter keeps itself, which callers can
 * replace or append to, while ArrayAdapter's internal list stays empty. Each bind first works out
 * whether the current user sent the last message, then picks the icon and which user to show from
 * that. A user missing from the message is looked up by id through DatabaseHelper.
 */
package com.dranodex.gifboom.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;

public class ConversationsArrayAdapter extends ArrayAdapter<Conversation> {
	
	/**
	 * Backing list read by getCount and getView; it may be null, and then getCount returns 0.
	 */
	private List<Conversation> conversations;
	private Activity activity;
	
	private DisplayImageOptions displayOptions;
	
	public List<Conversation> getConversations() {
		return conversations;
	}
	
	/**
	 * Appends to the current list, so that list must be non-null and modifiable. Neither this nor
	 * setConversations refreshes the view; the caller must call notifyDataSetChanged.
	 */
	public void addConversations(List<Conversation> conversations) {
		this.conversations.addAll(conversations);
	}

	/**
	 * Replaces the reference, so the adapter then shows the caller's own list and any later
	 * changes made to it.
	 */
	public void setConversations(List<Conversation> conversations) {
		this.conversations = conversations;
	}
	
	public ConversationsArrayAdapter(Activity activity,int textViewResourceId, List<Conversation> conversations) {

		super(activity, textViewResourceId);
	
		this.conversations = conversations;
		this.activity = activity;
		
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.thumb_default)
		.showImageForEmptyUri(R.drawable.thumb_default).cacheInMemory()
		.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
		
	}
	
	public int getCount() {
		return this.conversations == null ? 0 : this.conversations.size();	    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    ConversationViewHolder holder = null;

	    // A new row is inflated and its views are cached in a holder set as the tag; a recycled
	    // row gets the holder back from its tag.
	    if (convertView == null) {
	    	holder = new ConversationViewHolder();
	        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.list_row_conversation, null);
	        
	        holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar_imageView);
	        holder.usernameView = (TextView) convertView.findViewById(R.id.username_textView);
	        holder.bodyView = (TextView) convertView.findViewById(R.id.conversation_body_textView);
	        holder.statusView = (ImageView) convertView.findViewById(R.id.conversation_status_imageView);
	       	        
	        convertView.setTag(holder);

	    } else {
	        // recycle the already inflated view 
	        holder = (ConversationViewHolder) convertView.getTag();        
	    }

	    //update the view with new data
	    Conversation conversation = conversations.get(position);
	    Message latestMessage = conversation.getLastMessage();
	    
	    ImageView avatarView = holder.avatarView;
	    avatarView.setClickable(true);
	    
	    holder.bodyView.setText(latestMessage.getBody());
	    
	    // True only when the logged-in user sent the last message; a null conversation date is
	    // read as having no unread messages.
	    boolean messageIsMine = (latestMessage != null && latestMessage.getSenderId().equals(User.getCurrentUser().getId()));
	    boolean messagesRead = (conversation.getDate() == null);
	    
	    // An own last message shows the reply icon; otherwise a non-null date shows the unread
	    // marker; otherwise the icon is INVISIBLE, which keeps its space so the text stays
	    // aligned.
	    if (messageIsMine) {
	    	holder.statusView.setVisibility(View.VISIBLE);
	    	holder.statusView.setImageResource(R.drawable.ic_dm_reply_default);
	    } else if (!messagesRead) {
	    	holder.statusView.setVisibility(View.VISIBLE);
	    	holder.statusView.setImageResource(R.drawable.unread_indicator);	    	
	    } else {
	    	holder.statusView.setVisibility(View.INVISIBLE);
	    }
	    
	    // The row names the other participant: the recipient when the current user sent the last
	    // message, otherwise the sender.
	    if (messageIsMine) {
			User recipient = latestMessage.getRecipient();
	       	// Falls back to the local database when the message carries only the user id.
	       	if(recipient == null)
	       		recipient = DatabaseHelper.getInstance(activity).findUser(latestMessage.getRecipientId());
			
	        if(recipient != null) {
	        	String avatarUrl = recipient.getAvatar();
	        	ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions);
	        	
	        	TextView usernameView = holder.usernameView;
	        	usernameView.setText(recipient.getUsername());

	        }
	    } else {
		    User sender = latestMessage.getSender();
		       if(sender == null)
		       		sender = DatabaseHelper.getInstance(activity).findUser(latestMessage.getSenderId());
		        
		        if(sender != null) {
		        	String avatarUrl = sender.getAvatar();
		        	ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions);
		        	
		        	TextView usernameView = holder.usernameView;
		        	usernameView.setText(sender.getUsername());

		        }
	    }
	    
	    return convertView;
	    
	} 

}
