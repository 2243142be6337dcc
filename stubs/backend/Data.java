package backend;

// Stand-in for the app backend's storage: the in-memory records BackendServer keeps.

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.node.ObjectNode;

class Data {

	static class Account {
		String id, username, email, password, token, name, avatar, cover, website, bio, location, device;
		Date birthday, created = new Date();
		int gender;
		long notificationSettings;
		boolean official, requireApproval, publicPm = true, anonymousAsk = true;
		final Map<String, Map<String, String>> auths = new HashMap<String, Map<String, String>>();
		// ids this account follows, asked to follow (awaiting approval), subscribes to, blocks
		final Set<String> following = new LinkedHashSet<String>(), requested = new LinkedHashSet<String>(),
				subscriptions = new LinkedHashSet<String>(), blocked = new LinkedHashSet<String>();
	}

	static class Post {
		String id, userId, body, title, type, code, category, originalId, questionId, answerId;
		String askedId; // questions: the user asked; userId is the asker
		boolean anonymous;
		Date created;
		ObjectNode media;
		final Set<String> likers = new LinkedHashSet<String>(), flaggers = new HashSet<String>();
		final List<Note> comments = new ArrayList<Note>();
	}

	static class Note {
		String id, userId, body;
		Date created = new Date();
	}

	static class Convo {
		String id;
		List<String> participants;
		Date created = new Date();
		final Map<String, Date> clearedAt = new HashMap<String, Date>(), readAt = new HashMap<String, Date>();
	}

	static class Msg {
		// a GIF a message carries: the optional form fields of POST /messages, given back as sent
		static final String[] MEDIA = { "full_url", "thumb_url", "movie_url", "width", "height" };
		String id, convoId, senderId, body;
		Date created = new Date();
		final Set<String> hiddenFor = new HashSet<String>();
		final Map<String, String> media = new LinkedHashMap<String, String>();
	}

	static class Event {
		String type, actorId, userId, postId, text;
		Date at = new Date();
	}

	static class Raw {
		final String type;
		final byte[] bytes;
		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	final Map<String, Convo> convos = new LinkedHashMap<String, Convo>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Event> events = new ArrayList<Event>();
	final List<String[]> reports = new ArrayList<String[]>(); // reporter, reported, reason
	final Map<String, Raw> files = new HashMap<String, Raw>(); // upload store, by key
	final Map<String, String> uploadAuth = new HashMap<String, String>(); // key -> signed Authorization
	final Map<String, String> resets = new HashMap<String, String>(); // password reset token -> account id
	private long seq, lastPost;
	private final SecureRandom random = new SecureRandom();

	String newId() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
	}

	String secret() {
		return new java.math.BigInteger(130, random).toString(32);
	}

	/** Creation time of a post or message: whole seconds (the wire format), one second apart at least, so `before` paging is exact. */
	Date postTime() {
		lastPost = Math.max(System.currentTimeMillis() / 1000 * 1000, lastPost + 1000);
		return new Date(lastPost);
	}

	Account account(String idOrName) {
		Account a = idOrName == null ? null : accounts.get(idOrName);
		if (a == null && idOrName != null) {
			for (Account u : accounts.values()) {
				if (u.username.equalsIgnoreCase(idOrName)) return u;
			}
		}
		return a;
	}
}
