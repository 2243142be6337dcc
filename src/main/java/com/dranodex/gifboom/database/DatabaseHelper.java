package com.dranodex.gifboom.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.Pagination;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "GifBoom", null, 3);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				context = App.getAppContext();
			} else {
				context = context.getApplicationContext();
			}
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	public Conversation findConversation(String participantIds, String userId) {

		String query = "SELECT * FROM conversations WHERE participant_ids = ?"
				+ " AND (user_id == ?) LIMIT 1";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] {
				String.valueOf(participantIds), String.valueOf(userId) });

		Conversation conversation = null;
		if (cursor.moveToFirst()) {
			conversation = Conversation.fromCursor(cursor);
		}

		cursor.close();

		return conversation;
	}

	// User
	public User findUser(String id) {
		User user = null;

		if (id != null) {
			SQLiteDatabase db = getReadableDatabase();

			String[] params = new String[] { id };
			Cursor cursor = db.rawQuery("SELECT * FROM users WHERE id = ?",
					params);
			if (cursor.moveToFirst()) {
				user = User.fromCursor(cursor);
			}
			cursor.close();
		}

		return user;
	}

	// Message

	public ListResponse<Message> loadMessages(String conversationId,
			Date fromDate) {
		ArrayList<Message> messages = new ArrayList<>();

		String query = "SELECT * FROM messages WHERE conversation_id = ?"
				+ " AND (deleted_at IS NULL)"
				+ " AND created_at < " + fromDate.getTime()
				+ " ORDER BY created_at DESC" + " LIMIT 10";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(conversationId) });

		ArrayList<String> userIds = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				Message msg = Message.fromCursor(cursor);
				messages.add(msg);

				if (msg.getSenderId() != null) {
					userIds.add(msg.getSenderId());
				}
				if (msg.getRecipientId() != null) {
					userIds.add(msg.getRecipientId());
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		// load users
		List<String> userArgs = new ArrayList<>();
		String userPlaceholders = inPlaceholders(userIds, userArgs);

		Map<String, User> usersMap = new HashMap<>();
		cursor = db.rawQuery("SELECT * FROM users WHERE id in (" + userPlaceholders + ")",
				userArgs.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				User user = User.fromCursor(cursor);
				usersMap.put(user.getId(), user);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// all messages in conversation
		int allCount = 0;
		Cursor countCursor = db
				.rawQuery("SELECT COUNT(*) FROM messages WHERE conversation_id = ?"
						+ " AND (deleted_at IS NULL)"
						+ " AND created_at < " + fromDate.getTime(),
						new String[] { String.valueOf(conversationId) });
		if (countCursor.moveToFirst()) {
			allCount = countCursor.getInt(0);
		}
		countCursor.close();

		// update message metadata
		for (Message message : messages) {
			message.setSender(usersMap.get(message.getSenderId()));
			message.setRecipient(usersMap.get(message.getRecipientId()));
		}

		ListResponse<Message> listResponse = new ListResponse<>();
		listResponse.setData(messages);

		Pagination pagination = new Pagination();
		pagination.setHasMore(allCount > messages.size() ? 1 : 0);
		listResponse.setMeta(pagination);

		return listResponse;
	}

	// Conversation

	public void deleteConversation(Conversation conversation) {
		// also mark the conversation's messages as deleted
		SQLiteDatabase db = getWritableDatabase();

		Object[] params = new Object[] { new Date().getTime(),
				conversation.getConversationId() };
		db.execSQL(
				"UPDATE messages SET deleted_at = ? WHERE conversation_id = ?",
				params);

		db.delete("conversations", "id = ?",
				new String[] { conversation.getConversationId() });
	}

	public void saveConversation(Conversation conversation, String userId) {

		SQLiteDatabase db = getWritableDatabase();

		Object[] params = new Object[] { conversation.getConversationId(),
				conversation.isLocalOnly(), conversation.getParticipantIds(),
				conversation.getDate() == null ? null : conversation.getDate()
						.getTime(), userId };
		db.execSQL(
				"INSERT OR REPLACE INTO conversations (id, local_only, participant_ids, read_at, user_id) VALUES (?, ?, ?, ?, ?);",
				params);
	}

	/**
	 * Re-keys a stored conversation, and its messages, from oldId to the conversation's id.
	 */
	public void updateConversation(Conversation conversation, String oldId) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE OR REPLACE conversations SET id = ?, local_only = ? WHERE id = ?",
				new Object[] { conversation.getConversationId(), conversation.isLocalOnly(), oldId });
		db.execSQL("UPDATE messages SET conversation_id = ? WHERE conversation_id = ?",
				new Object[] { conversation.getConversationId(), oldId });
	}

	// Message

	public void deleteMessage(Message message) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", "id = ?", new String[] { message.getId() });
	}

	public void updateMessage(Message message, String oldId) {
		SQLiteDatabase db = getWritableDatabase();

		Object[] params = new Object[] { message.getId(),
				message.getCreatedAt().getTime(),
				message.getConversationId(), message.getStatus(), oldId, };
		db.execSQL(
				"UPDATE messages SET id = ?, created_at = ?, conversation_id = ?, status = ? WHERE id = ?",
				params);
	}

	public void saveMessage(Message message, String userId, boolean withConversation) {
		SQLiteDatabase db = getWritableDatabase();

		if (withConversation) {
			Conversation conversation = message.getConversation();

			if (conversation != null) {
				// Save local conversation
				Object[] params = new Object[] {
						conversation.getConversationId(),
						conversation.isLocalOnly(),
						conversation.getParticipantIds(),
						conversation.getDate() == null ? null : conversation
								.getDate().getTime(), userId };
				db.execSQL(
						"INSERT OR REPLACE INTO conversations (id, local_only, participant_ids, read_at, user_id) VALUES (?, ?, ?, ?, ?);",
						params);
			} else {
				// Build a local conversation from the message's sender and recipient
				conversation = new Conversation();
				conversation.setConversationId(message.getConversationId());
				conversation.setLocalOnly(false);
				conversation.setUserId(userId);

				User sender = message.getSender();
				User recipient = message.getRecipient();

				List<User> users = new ArrayList<>();
				if (sender == null) {
					sender = findUser(message.getSenderId());
				}
				if (recipient == null) {
					recipient = findUser(message.getRecipientId());
				}

				if (sender != null) {
					users.add(sender);
				}

				if (recipient != null) {
					users.add(recipient);
				}

				conversation.setParticipants(users);

				// save conversation
				saveConversation(conversation, userId);
			}

			// Save users
			if (conversation != null && conversation.getParticipants() != null) {
				for (User user : conversation.getParticipants()) {
					Object[] params = new Object[] {
							user.getId(),
							user.getUsername(),
							user.getName(),
							user.getAvatar()

					};
					db.execSQL(
							"INSERT OR REPLACE INTO users (id, username, name, avatar) VALUES (?, ?, ?, ?);",
							params);
				}
			}
		}

		// Save message
		Object[] params = new Object[] { message.getId(),
				message.getCreatedAt() == null ? null : message.getCreatedAt()
						.getTime(), message.getDeletedAt() == null ? null
						: message.getDeletedAt().getTime(), message.getBody(),
				message.getFullUrl(), message.getThumbUrl(),
				message.getMovieUrl(), message.getWidth(),
				message.getHeight(), message.getStatus(),
				message.getConversationId(), message.getSenderId(),
				message.getRecipientId(), userId, message.getItem() };
		db.execSQL(
				"INSERT OR REPLACE INTO messages (id, created_at, deleted_at, body, full_url, thumb_url, movie_url, width, height, status, conversation_id, sender_id, recipient_id, user_id, item)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
				params);
	}

	public Conversation findConversationById(String id) {
		String query = "SELECT * FROM conversations WHERE id = ?";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(id) });

		Conversation conversation = null;
		if (cursor.moveToFirst()) {
			conversation = Conversation.fromCursor(cursor);
		}

		cursor.close();

		return conversation;
	}

	public List<Conversation> loadConversations(String currentUserId,
			int requestPage) {
		int offset = (requestPage - 1) * 20;

		String query = "SELECT messages.* FROM messages JOIN (SELECT conversation_id, MAX(created_at) AS max_created_at FROM messages "
				+ "WHERE messages.deleted_at IS NULL AND messages.user_id = ?"
				+ " GROUP BY conversation_id, user_id ORDER BY max_created_at DESC LIMIT 20 OFFSET "
				+ offset
				+ ") max_p "
				+ "ON messages.conversation_id = max_p.conversation_id AND messages.created_at = max_created_at "
				+ "GROUP BY messages.conversation_id ORDER BY messages.created_at DESC";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(currentUserId) });
		ArrayList<String> loadUserIds = new ArrayList<>();
		ArrayList<String> conversationIds = new ArrayList<>();
		ArrayList<Message> messages = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				Message msg = Message.fromCursor(cursor);
				messages.add(msg);

				String senderId = msg.getSenderId();
				String recipientId = msg.getRecipientId();

				loadUserIds.add(senderId);
				loadUserIds.add(recipientId);
				conversationIds.add(msg.getConversationId());
			} while (cursor.moveToNext());
		}
		cursor.close();

		// all conversations
		int allCount = 0;
		Cursor countCursor = db
				.rawQuery(
						"SELECT COUNT(*) FROM (SELECT conversation_id FROM messages WHERE messages.deleted_at IS NULL AND messages.user_id = ?"
								+ " GROUP BY conversation_id)",
						new String[] { String.valueOf(currentUserId) });
		if (countCursor.moveToFirst()) {
			allCount = countCursor.getInt(0);
		}
		countCursor.close();

		// load conversations
		List<String> convArgs = new ArrayList<>();
		String conversationPlaceholders = inPlaceholders(conversationIds, convArgs);

		ArrayList<Conversation> conversations = new ArrayList<>();
		Cursor cursorConv = db.rawQuery(
				"SELECT * FROM conversations WHERE id in (" + conversationPlaceholders + ")",
				convArgs.toArray(new String[0]));
		if (cursorConv.moveToFirst()) {
			do {
				Conversation conversation = Conversation
						.fromCursor(cursorConv);
				conversations.add(conversation);
			} while (cursorConv.moveToNext());
		}
		cursorConv.close();

		// load users
		List<String> userArgs = new ArrayList<>();
		String userPlaceholders = inPlaceholders(loadUserIds, userArgs);

		ArrayList<User> users = new ArrayList<>();
		cursor = db.rawQuery("SELECT * FROM users WHERE id in (" + userPlaceholders + ")",
				userArgs.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				User user = User.fromCursor(cursor);
				users.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();

		ArrayList<Conversation> conversationList = new ArrayList<>();

		// update message & conversation metadata
		for (Message message : messages) {
			// map conversations
			for (Conversation conversation : conversations) {
				if (conversation.getConversationId().equals(
						message.getConversationId())) {
					conversation.setLastMessage(message);
					conversationList.add(conversation);
				}
			}

			for (User user : users) {
				if (user.getId().equals(message.getSenderId())) {
					message.setSender(user);
				}
			}

			for (User user : users) {
				if (user.getId().equals(message.getRecipientId())) {
					message.setRecipient(user);
				}
			}
		}

		// count unread messages per conversation
		List<String> unreadArgs = new ArrayList<>();
		unreadArgs.add(String.valueOf(currentUserId));
		unreadArgs.add(String.valueOf(currentUserId));
		unreadArgs.addAll(convArgs);
		Cursor unreadCursor = db
				.rawQuery(
						"SELECT conversations.id, COUNT(messages.id) FROM messages JOIN conversations "
								+ "ON messages.conversation_id = conversations.id "
								+ "WHERE messages.user_id = ? AND messages.sender_id <> ?"
								+ " AND messages.deleted_at IS NULL AND messages.created_at > "
								+ "conversations.read_at AND conversations.id IN (" + conversationPlaceholders
								+ ") GROUP BY conversations.id",
						unreadArgs.toArray(new String[0]));
		if (unreadCursor.moveToFirst()) {
			do {
				int unread = unreadCursor.getInt(1);
				String conversationId = unreadCursor.getString(0);

				for (Conversation conversation : conversationList) {
					if (conversation.getConversationId().equals(
							conversationId)) {
						conversation.setUnreadCount(unread);
						break;
					}
				}
			} while (unreadCursor.moveToNext());
		}
		unreadCursor.close();

		return conversationList;
	}

	private static String inPlaceholders(List<String> values, List<String> args) {
		StringBuilder sb = new StringBuilder("?");
		args.add("");
		for (String value : values) {
			sb.append(", ?");
			args.add(String.valueOf(value));
		}
		return sb.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table conversations (id text PRIMARY KEY, local_only boolean, participant_ids text, read_at timestamp, user_id text);");
		db
				.execSQL("CREATE INDEX idx_conversation_user_id ON conversations(user_id)");

		db.execSQL("create table messages (id text PRIMARY KEY, conversation_id text, sender_id text, recipient_id text, user_id text, body text NULL, created_at timestamp, deleted_at timestamp NULL, full_url text NULL, height integer NULL, item text NULL, local_path text NULL, movie_url text NULL, status integer NULL, thumb_url text NULL, width integer NULL);");
		db.execSQL("CREATE INDEX idx_messages_conversation_id ON messages(conversation_id)");
		db.execSQL("CREATE INDEX idx_messages_user_id ON messages(user_id)");

		db.execSQL("create table users ("
				+ "id text PRIMARY KEY, username text, name text, avatar text" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS conversations");
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL("DROP TABLE IF EXISTS users");
		onCreate(db);

		try {
			SharedPreferences preferences = App.getPrefs();
			String key = "lastMessage_"
					+ User.getCurrentUser().getId();

			preferences.edit().remove(key).commit();
		} catch (Exception e) {

		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS conversations");
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL("DROP TABLE IF EXISTS users");
		onCreate(db);

		try {
			SharedPreferences preferences = App.getPrefs();
			String key = "lastMessage_"
					+ User.getCurrentUser().getId();

			preferences.edit().remove(key).commit();
		} catch (Exception e) {

		}
	}
}
