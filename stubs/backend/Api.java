package backend;

// Stand-in for the app backend's /v1 routes (model/ApiClient's calls and the news page), answering from Data.

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Data.Account;
import backend.Data.Convo;
import backend.Data.Event;
import backend.Data.Msg;
import backend.Data.Note;
import backend.Data.Post;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

class Api {

	static final int PAGE = 20;
	static final String QUESTION = "question", ANSWER = "answer";
	private static final Pattern MENTION = Pattern.compile("@(\\w+)"), MEDIA_KEY = Pattern.compile("\\[medias\\]\\[[^\\]]+\\]media\\[(\\w+)\\]");

	private final Data d;
	private final Call c;
	private final Account me;

	Api(Data d, Call c) {
		this.d = d;
		this.c = c;
		this.me = c.me;
	}

	Object route() {
		if (c.is("POST login")) return login();
		if (c.is("POST users")) return signup();
		if (c.is("POST authentications/clear_token")) {
			me().auths.remove(c.p("authentication[provider]"));
			return status("ok", "disconnected");
		}
		if (c.is("POST authentications/store_token")) return storeToken();
		if (c.is("POST users/1/search")) return page(num("page"), searchUsers(), this::user);
		if (c.is("POST users/facebook_friends")) return page(1, friends("facebook", c.p("facebook_ids")), this::user);
		if (c.is("POST users/twitter_friends")) return page(1, friends("twitter", c.p("twitter_ids")), this::user);
		if (c.is("POST users/top_users")) {
			List<Account> all = new ArrayList<Account>(d.accounts.values());
			all.sort(Comparator.comparingInt((Account a) -> -followers(a).size()));
			return page(num("page"), all, this::user);
		}
		if (c.is("GET users/*")) return user(account(c.args.get(0)));
		if (c.is("PUT users/*")) return updateUser(account(c.args.get(0)));
		if (c.is("POST users/*/report")) {
			d.reports.add(new String[] { me().id, account(c.args.get(0)).id, c.p("reason") });
			return status("ok", "Thanks, we will look into it.");
		}
		if (c.path.matches("/v1/users/[^/]+/(follow|unfollow|approve|ignore|subscribe|unsubscribe|block|unblock)") && c.method.equals("POST")) {
			return relate(account(c.path.split("/")[3]), c.path.split("/")[4]);
		}
		if (c.is("GET users/*/followers")) return page(num("page"), followers(account(c.args.get(0))), this::user);
		if (c.is("GET users/*/followings")) return page(num("page"), accounts(account(c.args.get(0)).following), this::user);
		if (c.is("GET users/*/subscribers")) return page(num("page"), subscribers(account(c.args.get(0))), this::user);
		if (c.is("GET users/*/subscriptions")) return page(num("page"), accounts(account(c.args.get(0)).subscriptions), this::user);
		if (c.is("POST c2dm")) {
			me().device = c.p("device_token");
			return status("ok", "registered");
		}
		if (c.is("DELETE c2dm")) {
			me().device = null;
			return status("ok", "unregistered");
		}
		if (c.is("GET feed/home_timeline")) {
			Account self = me();
			return byDate(p -> !QUESTION.equals(p.type) && (p.userId.equals(self.id) || self.following.contains(p.userId)));
		}
		if (c.is("GET feed/user_timeline")) {
			String id = account(c.p("user_id")).id;
			return byDate(p -> !QUESTION.equals(p.type) && p.userId.equals(id));
		}
		if (c.is("GET feed/likes")) {
			String id = account(c.p("user_id")).id;
			return byDate(p -> p.likers.contains(id));
		}
		if (c.is("GET feed/search")) {
			String q = String.valueOf(c.p("q")).toLowerCase(Locale.US).trim();
			return byDate(p -> !QUESTION.equals(p.type) && searchText(p).contains(q));
		}
		if (c.is("GET feed/public_timeline")) return list(p -> true, null);
		if (c.is("GET feed/popular")) return list(p -> !p.likers.isEmpty(), Comparator.comparingInt((Post p) -> -p.likers.size()));
		if (c.is("GET feed/featured")) return list(p -> rebooms(p) > 0, Comparator.comparingInt((Post p) -> -rebooms(p)));
		if (c.is("GET feed/category")) return list(p -> String.valueOf(c.p("category_id")).equals(p.category), null);
		if (c.is("GET feed/new_activity_count")) return counts();
		if (c.is("GET feed/activity.html")) return activityPage();
		if (c.is("GET questions/unanswered")) {
			String id = account(c.p("user_id")).id;
			Predicate<Post> queue = p -> QUESTION.equals(p.type) && p.answerId == null && p.askedId.equals(id) && me != null && me.id.equals(id);
			return c.p("page") != null ? page(num("page"), sorted(queue), this::item) : byDate(queue);
		}
		if (c.is("GET questions/answered")) {
			String id = account(c.p("user_id")).id;
			return byDate(p -> ANSWER.equals(p.type) && p.userId.equals(id));
		}
		if (c.is("POST questions/bulk_create")) return ask();
		if (c.is("POST items/s3signature")) return signUploads(c.p("media_id"));
		if (c.is("GET items/*")) return item(post(c.args.get(0)));
		if (c.is("DELETE items/*")) return deletePost(post(c.args.get(0)));
		if (c.is("POST items/*/configure")) return c.p("item[question_id]") != null ? answer(post(c.args.get(0))) : configure(c.args.get(0));
		if (c.is("GET items/*/likes")) return page(num("page"), accounts(post(c.args.get(0)).likers), this::user);
		if (c.is("POST items/*/likes")) {
			Post p = post(c.args.get(0));
			if (p.likers.add(me().id)) event("like", p.userId, p, null);
			return item(p);
		}
		if (c.is("DELETE items/*/likes/1")) {
			Post p = post(c.args.get(0));
			p.likers.remove(me().id);
			return item(p);
		}
		if (c.is("POST items/*/retweet")) return reboom(post(c.args.get(0)));
		if (c.is("POST items/*/flags")) {
			post(c.args.get(0)).flaggers.add(me().id);
			return status("ok", "Thanks, the item was flagged.");
		}
		if (c.is("POST items/*/comments")) return addComment(post(c.args.get(0)));
		if (c.is("DELETE items/*/comments/*")) return deleteComment(post(c.args.get(0)), c.args.get(1));
		if (c.is("GET messages")) return messages();
		if (c.is("POST messages")) return sendMessage();
		if (c.is("POST messages/*/delete")) {
			for (Msg m : d.msgs) {
				if (m.id.equals(c.args.get(0)) && convo(m.convoId).participants.contains(me().id)) m.hiddenFor.add(me.id);
			}
			return status("ok", "deleted");
		}
		if (c.is("POST conversations/*/delete")) {
			Convo v = convo(c.args.get(0));
			v.clearedAt.put(me().id, d.postTime());
			return status("ok", "deleted");
		}
		throw new Fail(404, "not_found", "No such route: " + c.method + " " + c.path);
	}

	// ---- accounts

	private Object login() {
		String name = String.valueOf(c.p("user[email]")).trim();
		for (Account a : d.accounts.values()) {
			if ((name.equalsIgnoreCase(a.username) || name.equalsIgnoreCase(a.email)) && a.password != null && a.password.equals(c.p("user[password]"))) {
				return user(a, a);
			}
		}
		throw new Fail(401, "invalid_login", "Invalid username or password.");
	}

	private Object signup() {
		String provider = c.p("auth[provider]"), uid = c.p("auth[uid]") != null ? c.p("auth[uid]") : c.p("auth[token]");
		if (provider != null) {
			for (Account a : d.accounts.values()) {
				Map<String, String> auth = a.auths.get(provider);
				if (auth != null && uid != null && uid.equals(auth.get("uid"))) {
					auth.putAll(authFields("auth["));
					return user(a, a);
				}
			}
		}
		Account a = new Account();
		a.id = d.newId();
		a.username = c.p("user[username]");
		if (provider != null && (a.username == null || a.username.isEmpty())) a.username = provider + a.id.substring(16);
		a.email = blankToNull(c.p("user[email]"));
		a.name = blankToNull(c.p("user[name]"));
		a.password = c.p("user[password]");
		checkUsername(a, a.username);
		checkEmail(a, a.email);
		if (provider == null && (a.email == null || a.password == null || a.password.length() < 6)) {
			throw new Fail(422, "invalid", a.email == null ? "Email can't be blank." : "Password is too short (minimum is 6 characters).");
		}
		if (provider != null) {
			Map<String, String> auth = authFields("auth[");
			auth.put("uid", uid);
			a.auths.put(provider, auth);
		}
		a.token = d.secret();
		d.accounts.put(a.id, a);
		return user(a, a);
	}

	private Map<String, String> authFields(String prefix) {
		Map<String, String> fields = new HashMap<String, String>();
		for (Map.Entry<String, String> e : c.params.entrySet()) {
			if (e.getKey().startsWith(prefix)) fields.put(e.getKey().substring(prefix.length(), e.getKey().length() - 1), e.getValue());
		}
		return fields;
	}

	private Object storeToken() {
		Map<String, String> fields = new HashMap<String, String>();
		for (Map.Entry<String, String> e : c.params.entrySet()) fields.put(e.getKey().replaceAll(".*\\[|\\]", ""), e.getValue());
		me().auths.put(String.valueOf(fields.get("provider")), fields);
		return user(me);
	}

	private void checkUsername(Account a, String name) {
		if (name == null || !name.matches("\\w{1,30}")) throw new Fail(422, "invalid", "Username can only use letters, numbers and underscores.");
		Account other = d.account(name);
		if (other != null && other != a) throw new Fail(422, "taken", "Username has already been taken.");
	}

	private void checkEmail(Account a, String email) {
		if (email == null) return;
		if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(422, "invalid", "Email is invalid.");
		for (Account u : d.accounts.values()) {
			if (u != a && email.equalsIgnoreCase(u.email)) throw new Fail(422, "taken", "Email has already been taken.");
		}
	}

	private Object updateUser(Account a) {
		if (a != me()) throw new Fail(403, "forbidden", "You can only edit your own profile.");
		Map<String, String> f = authFields("user[");
		if (f.containsKey("username")) checkUsername(a, f.get("username"));
		if (f.containsKey("email")) checkEmail(a, blankToNull(f.get("email")));
		for (Map.Entry<String, String> e : f.entrySet()) {
			String v = blankToNull(e.getValue());
			switch (e.getKey()) {
			case "username": a.username = v; break;
			case "email": a.email = v; break;
			case "name": a.name = v; break;
			case "location": a.location = v; break;
			case "website": a.website = v; break;
			case "bio": a.bio = v; break;
			case "gender": a.gender = v == null ? 0 : Integer.parseInt(v); break;
			case "birthday": a.birthday = parseDate(v); break;
			case "notification_settings": a.notificationSettings = Long.parseLong(v); break;
			case "require_approval": a.requireApproval = "1".equals(v) || "true".equals(v); break;
			case "public_pm": a.publicPm = "1".equals(v) || "true".equals(v); break;
			default: break;
			}
		}
		for (Map.Entry<String, Data.Raw> e : c.files.entrySet()) {
			String kind = e.getKey().equals("user[cover]") ? "cover" : "avatar", key = kind + "_" + d.newId();
			d.files.put(key, e.getValue());
			if (kind.equals("cover")) a.cover = c.base + "/uploads/" + key;
			else a.avatar = c.base + "/uploads/" + key;
		}
		return user(a, a);
	}

	private List<Account> searchUsers() {
		List<Account> found = new ArrayList<Account>();
		for (Account a : d.accounts.values()) {
			for (String term : String.valueOf(c.p("q")).toLowerCase(Locale.US).split(",")) {
				term = term.trim();
				if (!term.isEmpty() && !blocks(a) && (term.equalsIgnoreCase(a.email) || a.username.toLowerCase(Locale.US).contains(term)
						|| a.name != null && a.name.toLowerCase(Locale.US).contains(term)) && !found.contains(a)) {
					found.add(a);
				}
			}
		}
		return found;
	}

	private List<Account> friends(String provider, String ids) {
		List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
		List<Account> found = new ArrayList<Account>();
		for (Account a : d.accounts.values()) {
			if (a.auths.containsKey(provider) && wanted.contains(a.auths.get(provider).get("uid")) && !blocks(a)) found.add(a);
		}
		return found;
	}

	/** follow, unfollow, approve, ignore, subscribe, unsubscribe, block, unblock: the caller acting on u; answers u. */
	private Object relate(Account u, String action) {
		Account self = me();
		if (u == self) throw new Fail(422, "invalid", "You can't do that to yourself.");
		if (blocks(u) && !action.startsWith("un") && !action.equals("block")) {
			throw new Fail(403, "blocked", "You can't " + action + " this user.");
		}
		switch (action) {
		case "follow":
			if (u.requireApproval && !self.following.contains(u.id)) {
				if (self.requested.add(u.id)) event("request", u.id, null, null);
			} else if (self.following.add(u.id)) {
				event("follow", u.id, null, null);
			}
			break;
		case "unfollow":
			self.following.remove(u.id);
			self.requested.remove(u.id);
			break;
		case "approve":
			if (!u.requested.remove(self.id)) throw new Fail(422, "invalid", "This user has not asked to follow you.");
			u.following.add(self.id);
			event("approve", u.id, null, null);
			break;
		case "ignore":
			u.requested.remove(self.id);
			break;
		case "subscribe":
			if (self.subscriptions.add(u.id)) event("subscribe", u.id, null, null);
			break;
		case "unsubscribe":
			self.subscriptions.remove(u.id);
			break;
		case "block":
			self.blocked.add(u.id);
			for (Account[] pair : new Account[][] { { self, u }, { u, self } }) {
				pair[0].following.remove(pair[1].id);
				pair[0].requested.remove(pair[1].id);
				pair[0].subscriptions.remove(pair[1].id);
			}
			break;
		default:
			self.blocked.remove(u.id);
		}
		return user(u);
	}

	// ---- items

	private Object configure(String id) {
		Account self = me();
		Post p = d.posts.get(id);
		if (p != null && !p.userId.equals(self.id)) throw new Fail(403, "forbidden", "This item belongs to someone else.");
		if (p == null) {
			p = new Post();
			p.id = id;
			p.userId = self.id;
			p.created = d.postTime();
			p.code = Long.toString(d.posts.size() + 1000L, 36) + id.substring(Math.max(0, id.length() - 3));
			d.posts.put(id, p);
		}
		p.body = blankToNull(c.p("item[body]"));
		p.category = blankToNull(c.p("categories"));
		ObjectNode media = BackendServer.M.createObjectNode();
		for (Map.Entry<String, String> e : c.params.entrySet()) {
			Matcher m = MEDIA_KEY.matcher(e.getKey());
			if (!m.matches() || e.getValue().isEmpty()) continue;
			if (m.group(1).matches("width|height|movie_width|movie_height|audio_duration|has_movie|.*size") && e.getValue().matches("-?\\d{1,18}")) {
				media.put(m.group(1), Long.parseLong(e.getValue()));
			} else {
				media.put(m.group(1), e.getValue());
			}
		}
		if (media.has("_id")) {
			String key = media.get("_id").asText();
			media.put("full_url", c.base + "/uploads/" + key + ".gif");
			media.put("thumb_url", c.base + "/uploads/" + key + "_thumb.jpg");
			if (media.path("has_movie").asInt() == 1) media.put("movie_url", c.base + "/uploads/" + key + ".mp4");
			p.media = media;
		}
		mentions(p.body, p);
		return item(p);
	}

	private Object signUploads(String mediaId) {
		if (mediaId == null || !mediaId.matches("[\\w-]+")) throw new Fail(422, "invalid", "A media id is needed.");
		me();
		ObjectNode o = BackendServer.M.createObjectNode();
		o.put("media_id", mediaId);
		String[][] parts = { { "thumbnail", "_thumb.jpg", "image/jpeg" }, { "small", "_small.jpg", "image/jpeg" },
				{ "full", ".gif", "image/gif" }, { "movie", ".mp4", "video/mp4" } };
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		for (String[] part : parts) {
			String key = mediaId + part[1], auth = "GB " + d.secret();
			d.uploadAuth.put(key, auth);
			ObjectNode h = o.putObject(part[0]);
			h.put("url", c.base + "/uploads/" + key);
			h.put("content_type", part[2]);
			h.put("authorization", auth);
			h.put("date", http.format(new Date()));
		}
		return o;
	}

	private Object deletePost(Post p) {
		if (!p.userId.equals(me().id)) throw new Fail(403, "forbidden", "You can only delete your own items.");
		d.posts.values().removeIf(o -> o == p || p.id.equals(o.originalId));
		for (Post q : d.posts.values()) {
			if (p.id.equals(q.answerId)) q.answerId = null;
		}
		return status("ok", "Item deleted.");
	}

	private Object reboom(Post p) {
		Post original = p.originalId != null ? post(p.originalId) : p;
		Post r = new Post();
		r.id = d.newId();
		r.userId = me().id;
		r.originalId = original.id;
		r.body = blankToNull(c.p("body"));
		r.created = d.postTime();
		r.code = Long.toString(d.posts.size() + 1000L, 36);
		d.posts.put(r.id, r);
		event("reboom", original.userId, original, null);
		mentions(r.body, r);
		return status("ok", "Reboomed.");
	}

	private Object addComment(Post p) {
		String body = blankToNull(c.p("comment[body]"));
		if (body == null) throw new Fail(422, "invalid", "Comment can't be blank.");
		Note n = new Note();
		n.id = d.newId();
		n.userId = me().id;
		n.body = body;
		p.comments.add(n);
		event("comment", p.userId, p, body);
		mentions(body, p);
		return comment(n);
	}

	private Object deleteComment(Post p, String id) {
		for (Note n : p.comments) {
			if (n.id.equals(id)) {
				if (!n.userId.equals(me().id) && !p.userId.equals(me.id)) throw new Fail(403, "forbidden", "You can't delete this comment.");
				p.comments.remove(n);
				return status("ok", "Comment deleted.");
			}
		}
		throw new Fail(404, "not_found", "No such comment.");
	}

	private Object ask() {
		Account self = me();
		String body = blankToNull(c.p("body"));
		if (body == null) return status("error", "Question can't be blank."); // a status reply: AskQuestionTask shows its message
		List<Account> asked = new ArrayList<Account>();
		for (String name : String.valueOf(c.p("users")).split("[\\s,@]+")) {
			Account u = d.account(name);
			if (name.isEmpty()) continue;
			if (u == null) return status("error", "No user named " + name + ".");
			if (!blocks(u) && u != self && !asked.contains(u)) asked.add(u);
		}
		if (asked.isEmpty()) return status("error", "Ask at least one other user.");
		for (Account u : asked) {
			Post q = new Post();
			q.id = d.newId();
			q.type = QUESTION;
			q.userId = self.id;
			q.askedId = u.id;
			q.anonymous = "1".equals(c.p("anonymous"));
			q.body = body;
			q.created = d.postTime();
			d.posts.put(q.id, q);
			event("question", u.id, null, body);
		}
		return status("ok", "Asked " + asked.size() + (asked.size() == 1 ? " user." : " users."));
	}

	private Object answer(Post q) {
		if (!QUESTION.equals(q.type) || !q.askedId.equals(me().id)) throw new Fail(403, "forbidden", "This question was not asked to you.");
		if (q.answerId != null) throw new Fail(422, "invalid", "You already answered this question.");
		Post a = new Post();
		a.id = d.newId();
		a.type = ANSWER;
		a.userId = me.id;
		a.questionId = q.id;
		a.title = q.body;
		a.body = blankToNull(c.p("item[body]"));
		a.created = d.postTime();
		a.code = Long.toString(d.posts.size() + 1000L, 36);
		d.posts.put(a.id, a);
		q.answerId = a.id;
		event("answer", q.userId, a, a.body);
		return item(a);
	}

	// ---- messages

	private Object messages() {
		Account self = me();
		Date since = parseDate(c.p("since"));
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : d.msgs) {
			Convo v = d.convos.get(m.convoId);
			Date cleared = v.clearedAt.get(self.id);
			if (v.participants.contains(self.id) && !m.hiddenFor.contains(self.id) && (cleared == null || m.created.after(cleared))
					&& (since == null || !m.created.before(since)) && (c.p("conversation_id") == null || c.p("conversation_id").equals(v.id))) {
				list.add(0, m);
			}
		}
		// read and cleared marks are stamped on the clock messages get their times from, so they order exactly
		if (c.p("conversation_id") != null) convo(c.p("conversation_id")).readAt.put(self.id, d.postTime());
		return page(num("page"), list, this::message);
	}

	private Object sendMessage() {
		Account self = me();
		Convo v;
		if (c.p("conversation_id") != null) {
			v = convo(c.p("conversation_id"));
		} else {
			List<String> people = new ArrayList<String>();
			people.add(self.id);
			for (String r : String.valueOf(c.p("recipients")).split("[\\s,]+")) {
				Account u = d.account(r);
				if (u == null) throw new Fail(422, "invalid", "No such recipient.");
				if (!people.contains(u.id)) people.add(u.id);
			}
			if (people.size() < 2) throw new Fail(422, "invalid", "Choose someone to send to.");
			v = null;
			for (Convo o : d.convos.values()) {
				if (o.participants.size() == people.size() && o.participants.containsAll(people)) v = o;
			}
			if (v == null) {
				v = new Convo();
				v.id = d.newId();
				v.participants = people;
				d.convos.put(v.id, v);
			}
		}
		for (String id : v.participants) {
			Account u = d.accounts.get(id);
			if (u != self && !canMessage(u)) throw new Fail(403, "forbidden", "You can't send messages to " + u.username + ".");
		}
		Msg m = new Msg();
		m.id = d.newId();
		m.convoId = v.id;
		m.senderId = self.id;
		m.body = c.p("body") != null ? c.p("body") : "";
		m.created = d.postTime();
		for (String k : Data.Msg.MEDIA) m.media.put(k, blankToNull(c.p(k)));
		d.msgs.add(m);
		return message(m);
	}

	// ---- news

	private Object counts() {
		Account self = me();
		Date since = parseDate(c.p("since"));
		int mine = 0, followings = 0;
		for (Event e : d.events) {
			if (since != null && !e.at.after(since)) continue;
			if (e.userId.equals(self.id)) mine++;
			else if (self.following.contains(e.actorId)) followings++;
		}
		ObjectNode o = BackendServer.M.createObjectNode();
		o.put("mentions_count", mine);
		o.put("followings_count", followings);
		o.put("total_news_count", mine + followings);
		return o;
	}

	private Object activityPage() {
		StringBuilder h = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>body{font-family:sans-serif;margin:0}li{padding:10px;border-bottom:1px solid #ddd;list-style:none}"
				+ "li.new{background:#fff8e0}small{color:#888}</style></head><body><ul style=\"padding:0;margin:0\">");
		if (me == null) return h.append("<li>Log in to see your news.</li></ul></body></html>").toString();
		boolean following = "following".equals(c.p("show"));
		Date since = parseDate(c.p("since"));
		SimpleDateFormat shown = new SimpleDateFormat("MMM d, HH:mm", Locale.US);
		int n = 0;
		for (int i = d.events.size() - 1; i >= 0 && n < 50; i--) {
			Event e = d.events.get(i);
			if (following ? !me.following.contains(e.actorId) || e.userId.equals(me.id) : !e.userId.equals(me.id)) continue;
			Account actor = d.accounts.get(e.actorId), target = d.accounts.get(e.userId);
			if (actor == null || target == null || blocks(actor)) continue;
			n++;
			h.append("<li").append(since == null || e.at.after(since) ? " class=\"new\">" : ">").append(link("users/" + actor.id, "@" + actor.username)).append(' ');
			String whose = following ? "@" + target.username + "'s" : "your";
			switch (e.type) {
			case "like": h.append("liked ").append(link("items/" + e.postId, whose + " GIF")); break;
			case "comment": h.append("commented on ").append(link("items/" + e.postId, whose + " GIF")); break;
			case "reboom": h.append("reboomed ").append(link("items/" + e.postId, whose + " GIF")); break;
			case "mention": h.append("mentioned ").append(following ? "@" + target.username : "you").append(" in ").append(link("items/" + e.postId, "a post")); break;
			case "follow": h.append("started following ").append(following ? "@" + target.username : "you"); break;
			case "request": h.append("asked to follow ").append(following ? "@" + target.username : "you"); break;
			case "approve": h.append("approved ").append(whose).append(" follow request"); break;
			case "subscribe": h.append("subscribed to ").append(following ? "@" + target.username : "you"); break;
			case "question": h.append("asked ").append(following ? "@" + target.username : "you").append(" a question"); break;
			default: h.append("answered ").append(link("items/" + e.postId, whose + " question")); break;
			}
			if (e.text != null) h.append(": &ldquo;").append(html(e.text)).append("&rdquo;");
			h.append("<br/><small>").append(shown.format(e.at)).append("</small></li>");
		}
		if (n == 0) h.append("<li>No news yet.</li>");
		return h.append("</ul></body></html>").toString();
	}

	private static String link(String path, String text) {
		return "<a href=\"phoenix://" + path + "\">" + html(text) + "</a>";
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void event(String type, String toUserId, Post p, String text) {
		if (me == null || me.id.equals(toUserId)) return;
		Event e = new Event();
		e.type = type;
		e.actorId = me.id;
		e.userId = toUserId;
		e.postId = p == null ? null : p.id;
		e.text = text;
		d.events.add(e);
	}

	private void mentions(String text, Post p) {
		if (text == null) return;
		Matcher m = MENTION.matcher(text);
		while (m.find()) {
			Account u = d.account(m.group(1));
			if (u != null && !u.id.equals(p.userId) && !u.blocked.contains(me.id)) event("mention", u.id, p, text); // the owner hears of it already
		}
	}

	// ---- lookups and rules

	private Account me() {
		if (me == null) throw new Fail(401, "unauthorized", "Please log in first.");
		return me;
	}

	private Account account(String idOrName) {
		Account a = d.account(idOrName);
		if (a == null) throw new Fail(404, "not_found", "User not found.");
		return a;
	}

	private Post post(String id) {
		Post p = d.posts.get(id);
		if (p == null || !visible(p)) throw new Fail(404, "not_found", "This item is not available.");
		return p;
	}

	private Convo convo(String id) {
		Convo v = d.convos.get(id);
		if (v == null || !v.participants.contains(me().id)) throw new Fail(404, "not_found", "No such conversation.");
		return v;
	}

	/** Either side blocks the other. */
	private boolean blocks(Account u) {
		return me != null && (u.blocked.contains(me.id) || me.blocked.contains(u.id));
	}

	private boolean canMessage(Account u) {
		return !blocks(u) && (u.publicPm || u.following.contains(me.id));
	}

	private boolean visible(Post p) {
		Account owner = d.accounts.get(p.userId);
		if (blocks(owner) || me != null && p.flaggers.contains(me.id)) return false;
		if (QUESTION.equals(p.type)) return me != null && (me.id.equals(p.askedId) || me.id.equals(p.userId));
		if (p.originalId != null && !d.posts.containsKey(p.originalId)) return false;
		return !owner.requireApproval || me != null && (me == owner || me.following.contains(owner.id));
	}

	private int rebooms(Post p) {
		int n = 0;
		for (Post o : d.posts.values()) {
			if (p.id.equals(o.originalId)) n++;
		}
		return n;
	}

	private String searchText(Post p) {
		Post shown = p.originalId != null ? d.posts.get(p.originalId) : p;
		StringBuilder s = new StringBuilder().append(p.body).append(' ').append(p.title).append(' ').append(d.accounts.get(p.userId).username);
		if (shown.media != null) s.append(' ').append(shown.media.path("audio_track_name").asText()).append(' ').append(shown.media.path("audio_artist_name").asText());
		return s.toString().toLowerCase(Locale.US);
	}

	private List<Account> followers(Account u) {
		List<Account> list = new ArrayList<Account>();
		for (Account a : d.accounts.values()) {
			if (a.following.contains(u.id)) list.add(a);
		}
		return list;
	}

	private List<Account> subscribers(Account u) {
		List<Account> list = new ArrayList<Account>();
		for (Account a : d.accounts.values()) {
			if (a.subscriptions.contains(u.id)) list.add(a);
		}
		return list;
	}

	private List<Account> accounts(Iterable<String> ids) {
		List<Account> list = new ArrayList<Account>();
		for (String id : ids) {
			if (d.accounts.containsKey(id)) list.add(d.accounts.get(id));
		}
		return list;
	}

	// ---- lists

	private List<Post> sorted(Predicate<Post> which) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : d.posts.values()) {
			if (which.test(p) && visible(p)) list.add(p);
		}
		list.sort(Comparator.comparing((Post p) -> p.created).reversed());
		return list;
	}

	/** A page of items older than `before` (inclusive, whole seconds: the client sends the last item's time minus one), newest first. */
	private Object byDate(Predicate<Post> which) {
		Date before = parseDate(c.p("before"));
		List<Post> list = sorted(which);
		if (before != null) list.removeIf(p -> p.created.after(before));
		return page(1, list, this::item);
	}

	/** The bare-array feeds (popular, featured, public, category): up to 50 public, non-question items. */
	private Object list(Predicate<Post> which, Comparator<Post> order) {
		List<Post> list = sorted(p -> which.test(p) && !QUESTION.equals(p.type) && !d.accounts.get(p.userId).requireApproval);
		if (order != null) Collections.sort(list, order);
		ArrayNode a = BackendServer.M.createArrayNode();
		for (Post p : list.subList(0, Math.min(50, list.size()))) a.add(item(p));
		return a;
	}

	private <T> ObjectNode page(int page, List<T> all, Function<T, JsonNode> render) {
		int pages = (all.size() + PAGE - 1) / PAGE;
		page = Math.max(1, page);
		ObjectNode o = BackendServer.M.createObjectNode(), paging = o.putObject("paging");
		paging.put("current", page);
		paging.put("next", page < pages ? page + 1 : 0);
		paging.put("previous", page - 1);
		paging.put("pagesize", PAGE);
		paging.put("total_entries", all.size());
		paging.put("total_pages", pages);
		ArrayNode data = o.putArray("data");
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) data.add(render.apply(all.get(i)));
		return o;
	}

	private int num(String name) {
		return c.p(name) != null && c.p(name).matches("\\d{1,9}") ? Integer.parseInt(c.p(name)) : 1;
	}

	// ---- JSON

	ObjectNode user(Account u) {
		return user(u, me);
	}

	private ObjectNode user(Account u, Account viewer) {
		ObjectNode o = BackendServer.M.createObjectNode();
		o.put("_id", u.id);
		o.put("username", u.username);
		for (String[] kv : new String[][] { { "name", u.name }, { "avatar", u.avatar }, { "cover", u.cover }, { "website", u.website },
				{ "bio", u.bio }, { "location", u.location }, { "birthday", u.birthday == null ? null : date(u.birthday) } }) {
			if (kv[1] != null) o.put(kv[0], kv[1]);
		}
		o.put("created_at", date(u.created));
		o.put("gender", u.gender);
		o.put("followings_count", u.following.size());
		o.put("followers_count", followers(u).size());
		o.put("subscriber_count", subscribers(u).size());
		int items = 0;
		for (Post p : d.posts.values()) {
			if (p.userId.equals(u.id) && !QUESTION.equals(p.type)) items++;
		}
		o.put("items_count", items);
		o.put("is_official", u.official);
		o.put("require_approval", u.requireApproval);
		o.put("public_pm", u.publicPm);
		o.put("anonymous_ask", u.anonymousAsk);
		if (viewer == u) {
			if (u.email != null) o.put("email", u.email);
			o.put("authentication_token", u.token);
			o.put("notification_settings", u.notificationSettings);
			if (u.device != null) o.put("device_token", u.device);
		} else if (viewer != null) {
			int r = (u.following.contains(viewer.id) ? 0x01 : 0) | (u.requested.contains(viewer.id) ? 0x02 : 0) | (u.blocked.contains(viewer.id) ? 0x04 : 0)
					| (viewer.following.contains(u.id) ? 0x400 : 0) | (viewer.requested.contains(u.id) ? 0x800 : 0) | (viewer.blocked.contains(u.id) ? 0x1000 : 0);
			o.put("relationship", r);
			o.put("is_subscribed_by_me", viewer.subscriptions.contains(u.id));
			o.put("can_message", canMessage(u));
		}
		return o;
	}

	ObjectNode item(Post p) {
		ObjectNode o = BackendServer.M.createObjectNode();
		o.put("_id", p.id);
		// a question is shown in the asked user's queue, with the asker's name (none when anonymous) as its title
		o.put("user", user(d.accounts.get(QUESTION.equals(p.type) ? p.askedId : p.userId)));
		if (p.body != null) o.put("body", p.body);
		String title = QUESTION.equals(p.type) ? (p.anonymous ? "" : d.accounts.get(p.userId).username) : p.title;
		if (title != null) o.put("title", title);
		o.put("type", p.type != null ? p.type : p.originalId != null ? "reboom" : "gif");
		if (p.code != null) o.put("code", p.code);
		o.put("created_at", date(p.created));
		o.put("likes_count", p.likers.size());
		o.put("comments_count", p.comments.size());
		o.put("retweets_count", rebooms(p));
		o.put("liked_by_me", me != null && p.likers.contains(me.id));
		ArrayNode comments = o.putArray("comments");
		for (Note n : p.comments) comments.add(comment(n));
		ArrayNode likers = o.putArray("first_likers");
		for (Account a : accounts(p.likers)) {
			if (likers.size() < 5) likers.add(user(a));
		}
		ArrayNode medias = o.putArray("medias");
		if (p.media != null) medias.add(p.media);
		if (p.category != null) o.putArray("categories").add(p.category);
		if (p.originalId != null) o.put("original", item(d.posts.get(p.originalId)));
		return o;
	}

	private ObjectNode comment(Note n) {
		ObjectNode o = BackendServer.M.createObjectNode();
		o.put("_id", n.id);
		o.put("body", n.body);
		o.put("created_at", date(n.created));
		o.put("user", user(d.accounts.get(n.userId)));
		return o;
	}

	private ObjectNode message(Msg m) {
		Convo v = d.convos.get(m.convoId);
		ObjectNode o = BackendServer.M.createObjectNode(), conversation = BackendServer.M.createObjectNode();
		o.put("_id", m.id);
		o.put("body", m.body);
		o.put("conversation_id", m.convoId);
		o.put("sender_id", m.senderId);
		o.put("created_at", date(m.created));
		for (Map.Entry<String, String> e : m.media.entrySet()) {
			if (e.getValue() != null && e.getValue().matches("\\d{1,9}")) o.put(e.getKey(), Integer.parseInt(e.getValue()));
			else if (e.getValue() != null) o.put(e.getKey(), e.getValue());
		}
		conversation.put("_id", v.id);
		conversation.put("created_at", date(v.created));
		Date read = me == null ? null : v.readAt.get(me.id);
		for (Msg other : d.msgs) {
			// read_at is given only while messages from others came after it (the client shows those as unread)
			if (me != null && other.convoId.equals(v.id) && !other.senderId.equals(me.id) && (read == null || other.created.after(read))) {
				conversation.put("read_at", date(read != null ? read : new Date(0)));
			}
		}
		ArrayNode people = conversation.putArray("participants");
		for (String id : v.participants) people.add(user(d.accounts.get(id)));
		o.put("conversation", conversation);
		return o;
	}

	static ObjectNode status(String status, String message) {
		ObjectNode o = BackendServer.M.createObjectNode();
		o.put("status", status);
		o.put("message", message);
		return o;
	}

	static String date(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/** ISO-8601, with or without fractions or an offset (none means UTC). */
	static Date parseDate(String s) {
		if (s == null || s.isEmpty()) return null;
		try {
			return Date.from(OffsetDateTime.parse(s).toInstant());
		} catch (RuntimeException e) {
			try {
				return Date.from(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC));
			} catch (RuntimeException again) {
				throw new Fail(422, "invalid", "Not a date: " + s);
			}
		}
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().isEmpty() ? null : s;
	}
}
