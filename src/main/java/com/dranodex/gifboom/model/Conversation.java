/*
 * Models a message thread that can come from three places: server JSON (fromJson), a row of the
 * local conversations table (fromCursor), or a Parcel. setParticipants keeps the User array and
 * the sorted id text in step. getOtherParticipantId splits that id text and compares each id with
 * the current user. A thread read from the database carries only the id text, so its User array is
 * null.
 */
package com.dranodex.gifboom.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.TextLinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A message thread. Its participants are also kept as their ids joined by commas (participantIds,
 * the participant_ids column), which is how a stored thread is found again. date is the read_at
 * column.
 */
public class Conversation implements Parcelable {

	private String conversationId;
	/**
	 * True only when the row's local_only column holds 1.
	 */
	private boolean localOnly;
	private String participantIds;
	private Date date;
	/**
	 * Set from the user_id column, by setUserId or from a parcel; the JSON path never sets it.
	 */
	private String userId;
	private User[] participants;
	private Message lastMessage;
	private int unreadCount;

	public Conversation() {
	}

	/**
	 * The users' ids, sorted and joined by commas, e.g. "42,7", so the same people give the same
	 * text in any order.
	 */
	public static String joinIds(List<User> users) {
		List<String> ids = new ArrayList<String>();
		for (User user : users) {
			ids.add(user.getId());
		}
		// Ids are sorted as strings, so "10" comes before "9": ids 9 and 10 join as "10,9". The
		// same set of ids still always gives the same text.
		Collections.sort(ids);
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			// A comma goes only between ids, so an empty list gives "".
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	/**
	 * Reads {"_id", "participants": [User...], "read_at"} up to its END_OBJECT. Returns null for
	 * an empty object.
	 */
	@SneakyThrows
	public static Conversation fromJson(JsonParser jp) throws JsonParseException {
		// Stays null until the first field name appears, which is how an empty object ends up
		// returning null.
		Conversation conversation = null;
		List<User> users = new ArrayList<User>();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Only FIELD_NAME tokens start an entry; any other token is passed over.
			if (name == null || jp.getCurrentToken() != JsonToken.FIELD_NAME) {
				continue;
			}
			if (conversation == null) {
				conversation = new Conversation();
			}
			// Moves onto the value, so each branch below reads its value from the current token.
			jp.nextToken();
			if ("_id".equals(name)) {
				conversation.conversationId = TextLinkUtils.nullableText(jp);
			} else if ("read_at".equals(name)) {
				conversation.date = DateParser.parse(TextLinkUtils.nullableText(jp));
			} else if ("participants".equals(name)) {
				// Each element is read by User.fromJson, and the loop ends at the array's
				// END_ARRAY.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					users.add(User.fromJson(jp));
				}
			} else {
				// skipChildren moves past a nested object or array and does nothing for a scalar,
				// so unknown keys of any value type are passed over.
				jp.skipChildren();
			}
		}
		if (conversation != null) {
			// Done once after the loop, so the ids are joined from all participants together. A
			// thread with no participants key gets an empty array and "" as its ids.
			conversation.setParticipants(users);
		}
		return conversation;
	}

	/**
	 * Reads a conversations row. Participants are not stored, only their ids (getParticipantIds).
	 */
	public static Conversation fromCursor(Cursor cursor) {
		Conversation conversation = new Conversation();
		conversation.conversationId = cursor.getString(cursor.getColumnIndex("id"));
		// local_only is stored as an integer, and only 1 counts as true.
		conversation.localOnly = cursor.getInt(cursor.getColumnIndex("local_only")) == 1;
		conversation.participantIds = cursor.getString(cursor.getColumnIndex("participant_ids"));
		int readAt = cursor.getColumnIndex("read_at");
		// read_at holds milliseconds since the epoch. SQL NULL gives a null date, not the epoch.
		conversation.date = cursor.isNull(readAt) ? null : new Date(cursor.getLong(readAt));
		conversation.userId = cursor.getString(cursor.getColumnIndex("user_id"));
		return conversation;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public Date getDate() {
		return date;
	}

	public boolean isLocalOnly() {
		return localOnly;
	}

	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}

	public String getParticipantIds() {
		return participantIds;
	}

	/**
	 * The same ids as getParticipantIds.
	 */
	public String getParticipantNames() {
		return participantIds;
	}

	/**
	 * The id of the first participant who is not the current user.
	 */
	public String getOtherParticipantId() {
		if (participantIds == null) {
			return null;
		}
		// Precondition: a user is signed in.
		String me = User.getCurrentUser().getId();
		// For example, "42,7" with current user 7 gives "42". If every id belongs to the current
		// user, the method returns null.
		for (String id : participantIds.split(",")) {
			if (!id.equals(me)) {
				return id;
			}
		}
		return null;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Null for a conversation read from the database.
	 */
	public User[] getParticipants() {
		return participants;
	}

	public void setParticipants(List<User> users) {
		// Both fields are replaced together so the array and the id text always describe the same
		// users.
		participants = users.toArray(new User[users.size()]);
		participantIds = joinIds(users);
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match Conversation(Parcel). The last message is not parceled.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(conversationId);
		out.writeInt(localOnly ? 1 : 0);
		out.writeString(participantIds);
		// -1 stands for a null date; the Parcel constructor turns it back into null.
		out.writeLong(date == null ? -1 : date.getTime());
		out.writeString(userId);
		out.writeTypedArray(participants, flags);
		out.writeInt(unreadCount);
	}

	/**
	 * Package-private and reached through CREATOR. It reads the fields in the order writeToParcel
	 * writes them.
	 */
	Conversation(Parcel source) {
		conversationId = source.readString();
		localOnly = source.readInt() == 1;
		participantIds = source.readString();
		long readAt = source.readLong();
		date = readAt == -1 ? null : new Date(readAt);
		userId = source.readString();
		// createTypedArray returns null when a null array was written, so a thread read from the
		// database stays without participants after a parcel.
		participants = source.createTypedArray(User.CREATOR);
		unreadCount = source.readInt();
	}

	public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
		public Conversation createFromParcel(Parcel in) {
			return new Conversation(in);
		}

		public Conversation[] newArray(int size) {
			return new Conversation[size];
		}
	};
}
