package com.dranodex.gifboom.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.dranodex.gifboom.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private static final long BASE = 1367411696000L;

	private DatabaseHelper db;
	private User me;
	private User bob;

	@Before
	public void setUp() throws Exception {
		TestBackend.freshDatabase();
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		me = user("u1", "ann");
		bob = user("u2", "bob");
		User.setCurrentUser(me);
	}

	private static User user(String id, String username) {
		User user = new User();
		user.setId(id);
		user.setUsername(username);
		return user;
	}

	private Message message(String id, Conversation conversation, User sender, User recipient, long time) {
		Message message = new Message();
		message.setId(id);
		message.setBody("body " + id);
		message.setConversation(conversation);
		message.setConversationId(conversation.getConversationId());
		message.setSenderId(sender.getId());
		message.setRecipientId(recipient.getId());
		message.setCreatedAt(new Date(time));
		return message;
	}

	@Test
	public void messagesPageNewestFirstWithSendersAndRemaining() {
		Conversation conversation = new Conversation();
		conversation.setConversationId("c9");
		conversation.setParticipants(Arrays.asList(bob, me));
		for (int i = 0; i < 12; i++) {
			User sender = i % 2 == 0 ? bob : me;
			db.saveMessage(message("m" + i, conversation, sender, sender == me ? bob : me, BASE + i * 1000), "u1", true);
		}

		ListResponse<Message> page = db.loadMessages("c9", new Date(BASE + 60000));
		assertEquals(10, page.getData().size());
		assertEquals("m11", page.getData().get(0).getId());
		assertEquals("body m11", page.getData().get(0).getBody());
		assertEquals("ann", page.getData().get(0).getSender().getUsername());
		assertEquals("bob", page.getData().get(0).getRecipient().getUsername());
		assertEquals(1, page.getMeta().getRemainingCount());

		Date olderThan = page.getData().get(9).getCreatedAt();
		page = db.loadMessages("c9", olderThan);
		assertEquals(Arrays.asList("m1", "m0"), Arrays.asList(page.getData().get(0).getId(), page.getData().get(1).getId()));
		assertEquals(0, page.getMeta().getRemainingCount());

		// Found again by its participants in either order.
		Conversation found = db.findConversation(Conversation.joinIds(Arrays.asList(me, bob)), "u1");
		assertEquals("c9", found.getConversationId());
		assertEquals("u2", found.getOtherParticipantId());

		List<Conversation> conversations = db.loadConversations("u1", 1);
		assertEquals(1, conversations.size());
		assertEquals("m11", conversations.get(0).getLastMessage().getId());
	}

	@Test
	public void localConversationIsRekeyedOnceTheServerNamesIt() {
		Conversation conversation = new Conversation();
		conversation.setConversationId("tmp-uuid");
		conversation.setParticipants(Arrays.asList(me, bob));
		conversation.setLocalOnly(true);
		conversation.setUserId("u1");
		db.saveMessage(message("pending", conversation, me, bob, BASE), "u1", conversation.isLocalOnly());

		conversation.setLocalOnly(false);
		conversation.setConversationId("c10");
		db.updateConversation(conversation, "tmp-uuid");

		assertNull(db.findConversationById("tmp-uuid"));
		Conversation stored = db.findConversationById("c10");
		assertFalse(stored.isLocalOnly());
		assertEquals("u1,u2", stored.getParticipantNames());
		assertEquals("pending", db.loadMessages("c10", new Date(BASE + 1000)).getData().get(0).getId());
	}
}
