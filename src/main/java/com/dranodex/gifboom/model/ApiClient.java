/*
 * Wraps the app's REST endpoints, plus two iTunes lookups, as static calls that build a URL, send
 * parameters through RestClient and stream the JSON reply. Each endpoint fills a parameter map and
 * passes it through get, post, put or delete to request and then send. On HTTP 200, send returns a
 * Jackson parser placed before the first token; for any other status it throws ApiException via
 * handleError. The parser then goes to a model's fromJson or parse method, or to one of the page
 * parsers here, which walk a wrapper object with optional "paging" and "data" keys into a
 * ListResponse. Every request goes through newRequest, where the gifboom.server system property
 * can swap the host.
 */
package com.dranodex.gifboom.model;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.HttpMethod;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.Pagination;
import com.dranodex.gifboom.util.RestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;

public class ApiClient {
	
	private static final String BASE_URL = "https://api.photoapp.example/v1";
	
	/**
	 * Plain concatenation with no slash handling, so paths must start with "/": "/feed/popular"
	 * yields BASE_URL followed by /feed/popular.
	 */
	private static String buildUrl(final String path) {
		return String.format("%s%s", BASE_URL, path);
	}
	
	/**
	 * Shared public mapper: underscored JSON names map to camel-case properties (error_code to
	 * errorCode), and unknown JSON keys are ignored instead of failing the read. Within this class
	 * it is used only to read error bodies, after the static block below has configured it.
	 */
	public static ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.setPropertyNamingStrategy(new PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy());
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	/**
	 * Always ends by throwing ApiException, so callers never continue past it. For a non-null body
	 * with a status below 500, it reads the body as ErrorResponse, stamps the real HTTP status on
	 * it and throws that. A null body, a 5xx status or a body that fails to parse falls through to
	 * a generic 500 error. For example, a 422 reply with {"error":"invalid"} throws that error
	 * with status 422, while a 502 HTML page throws the generic one.
	 */
	private static void handleError(RestClient client, String content) throws ApiException {
		if (content != null && client.getStatusCode() < 500) {
			try {
				ErrorResponse error = mapper.readValue(content, mapper.getTypeFactory().constructType(ErrorResponse.class));
				error.setStatus(client.getStatusCode());
				// ApiException is unchecked, so none of the catch clauses below intercept it; it
				// leaves the method directly.
				throw new ApiException(error);
			} catch (JsonParseException e) {
				// Ignored
			} catch (JsonMappingException e) {
				// Ignored
			} catch (IOException e) {
				// Ignored
			}
		}
		// Reached only when no structured error could be thrown; these values equal the
		// ErrorResponse constructor's own defaults.
		ErrorResponse error = new ErrorResponse();
		error.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
		error.setError("error");
		error.setMessage(App.getAppContext().getResources().getString(R.string.error_generic_server_error));
		throw new ApiException(error);
	}
	
	/**
	 * Shorthand for send with no files and no headers.
	 */
	private static JsonParser request(String url, Map<String, String> data, HttpMethod method) {
		return send(url, data, null, null, method);
	}
	
	// ApiException is thrown without being declared
	@SneakyThrows
	private static JsonParser send(String url, Map<String, String> data, Map<String, String> files, Map<String, String> headers, HttpMethod method) {
		System.nanoTime();
		
		// The server override is applied when the client is created, before anything is added.
		// Params, files and headers are then copied in map iteration order, and a null map adds
		// nothing of that kind.
		RestClient client = newRequest(url);
		
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				client.addParam(entry.getKey(), entry.getValue());
			}
		}
		
		if (files != null) {
			for (Map.Entry<String, String> entry : files.entrySet()) {
				client.addFile(entry.getKey(), entry.getValue());
			}
		}
		
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				client.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		// Status and body are read only after execute, so every add call must come before this
		// line.
		client.execute(method);
		
		String content = client.getResponseBody();
		
		JsonParser parser = null;
		// Only exactly 200 counts as success; 201, 204 or any other status goes to handleError and
		// throws. On success the parser has not read any token yet, so each caller must call
		// nextToken itself.
		if (client.getStatusCode() == HttpURLConnection.HTTP_OK) {
			try {
				parser = new JsonFactory().createJsonParser(content);
			} catch (Exception e) {
				// Any failure creating the parser becomes an ApiException that carries the default
				// generic ErrorResponse and has the original exception as its cause.
				throw new ApiException(e);
			}
		} else {
			// Never returns normally, so the null parser is never handed back for a non-200 reply.
			ApiClient.handleError(client, content);
		}
		
		return parser;		
	}
	
	/*
	 * Networking helper methods.
	 */
	private static JsonParser get(final String url, final Map<String, String> data) {
		return request(url, data, HttpMethod.GET);
	}
	
	private static JsonParser post(final String url, final Map<String, String> data) {
		return request(url, data, HttpMethod.POST);
	}
	
	private static JsonParser put(final String url, final Map<String, String> data) {
		return request(url, data, HttpMethod.PUT);
	}
	
	private static JsonParser delete(final String url, final Map<String, String> data) {
		return request(url, data, HttpMethod.DELETE);
	}
	
	/*
	 * Pagination methods.
	 */
	@SneakyThrows
	public static Pagination parsePaging(JsonParser jp) throws JsonParseException {
		// Expects the parser to sit on the START_OBJECT of the paging object. Each pass reads a
		// field name and steps onto its value. The loop stops on the object's own END_OBJECT and
		// leaves the parser there, so the caller's loop goes on with the next sibling key.
		Pagination model = new Pagination();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();
			jp.nextToken(); // move past the key name
			if ("current".equals(key)) {
				// Each listed value is read with getIntValue, so these must be JSON numbers. Keys
				// not listed are ignored, and fields missing from the JSON are never set on the
				// model.
				model.setCurrent(jp.getIntValue());
			} else if ("next".equals(key)) {
				model.setNext(jp.getIntValue());
			} else if ("previous".equals(key)) {
				model.setPrevious(jp.getIntValue());
			} else if ("pagesize".equals(key)) {
				model.setPageSize(jp.getIntValue());
			} else if ("total_entries".equals(key)) {
				model.setTotalEntries(jp.getIntValue());
			} else if ("total_pages".equals(key)) {
				model.setTotalPages(jp.getIntValue());
			}
		}
		return model;
	}
	
	/*
	 * Items methods.
	 */
	@SneakyThrows
	public static ListResponse<Item> parseItemPage(JsonParser jp) throws JsonParseException {
		// Stays null when the reply has no "paging" key, so callers of this parser can get a null
		// meta.
		Pagination page = null;
		ArrayList<Item> data = new ArrayList<Item>();
		/* this is the object wrapper */ 				jp.nextToken(); // READ PAST THE FIRST START_OBJECT
		// Walks the top-level fields. After a nested parse the parser sits on that value's closing
		// token, so the next nextToken reaches the following key.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();
			/* this is the field name */ 				jp.nextToken();
			if ("paging".equals(key)) {
				page = parsePaging(jp);
			} else if ("data".equals(key)) {
				// Each nextToken lands on an element's first token, and Item.fromJson reads from
				// there. A null result stops filling the list early and keeps the items already
				// read.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Item item = Item.fromJson(jp);
					if (item == null) {
						break;
					}
					data.add(item);
				}
			}
		}
		ListResponse<Item> resp = new ListResponse<Item>();
		resp.setMeta(page);
		resp.setData(data);
		return resp;
	}
	
	public static ListResponse<Item> getHomeTimeline(Date before) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		// A null before leaves the parameter out entirely; otherwise DateParser formats it.
		if (before != null) {
			data.put("before", DateParser.format(before));
		}
		data.put("show", "feedonly");
		return parseItemPage(get(buildUrl("/feed/home_timeline"), data));
	}
	
	@SneakyThrows
	public static List<Item> getFeaturedFeed() throws JsonParseException {
		// This reader treats the reply as a bare array. It consumes tokens until END_ARRAY, hands
		// each position to Item.fromJson and stops at the first null item. No pagination is
		// returned.
		JsonParser jp = get(buildUrl("/feed/featured"), null);
		ArrayList<Item> data = new ArrayList<Item>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			Item item = Item.fromJson(jp);
			if (item == null) {
				break;
			}
			data.add(item);
		}
		return data;
	}
	
	@SneakyThrows
	public static List<Item> getPopularFeed() throws JsonParseException {
		// Same bare-array reading as getFeaturedFeed.
		JsonParser jp = get(buildUrl("/feed/popular"), null);
		ArrayList<Item> data = new ArrayList<Item>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			Item item = Item.fromJson(jp);
			if (item == null) {
				break;
			}
			data.add(item);
		}
		return data;
	}
	
	@SneakyThrows
	public static List<Item> getCategoryFeed(String category_id) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("category_id", category_id);
		// Same bare-array reading as getFeaturedFeed, with category_id sent as a parameter.
		JsonParser jp = get(buildUrl("/feed/category"), data);
		ArrayList<Item> list = new ArrayList<Item>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			Item item = Item.fromJson(jp);
			if (item == null) {
				break;
			}
			list.add(item);
		}
		return list;
	}
	
	public static ListResponse<Item> getLikesFeed(String user_id, Date before) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		if (before != null) {
			data.put("before", DateParser.format(before));
		}
		data.put("user_id", user_id);
		data.put("show", "feedonly");
		return parseItemPage(get(buildUrl("/feed/likes"), data));
	}
	
	@SneakyThrows
	public static List<Item> getPublicTimeline() throws JsonParseException {
		// Same bare-array reading as getFeaturedFeed.
		JsonParser jp = get(buildUrl("/feed/public_timeline"), null);
		ArrayList<Item> data = new ArrayList<Item>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			Item item = Item.fromJson(jp);
			if (item == null) {
				break;
			}
			data.add(item);
		}
		return data;
	}
	
	public static ListResponse<Item> getUserTimeline(String user_id, Date before) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		if (before != null) {
			data.put("before", DateParser.format(before));
		}
		data.put("user_id", user_id);
		data.put("show", "feedonly");
		return parseItemPage(get(buildUrl("/feed/user_timeline"), data));
	}
	
	public static ListResponse<Item> searchFeed(String query, Date before) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		if (before != null) {
			data.put("before", DateParser.format(before));
		}
		data.put("q", query);
		data.put("show", "feedonly");
		return parseItemPage(get(buildUrl("/feed/search"), data));
	}
	
	public static Integer getNewActivityCount(Date since) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		// since is formatted unconditionally, unlike the optional before parameters elsewhere in
		// this class.
		data.put("since", DateParser.format(since));
		NotificationCounts notifications = NotificationCounts.parse(get(buildUrl("/feed/new_activity_count"), data));
		// Only the mentions count is returned, and it becomes 0 when parsing yields no
		// NotificationCounts object.
		return notifications != null ? notifications.getMentionsCount() : Integer.valueOf(0);
	}
	
	/*
	 * Questions methods.
	 */
	public static ListResponse<Item> getUnansweredQuestions(String user_id, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		// Page-number paging: the int is sent as its decimal string, so 2 becomes "2".
		data.put("page", Integer.toString(page));
		data.put("user_id", user_id);
		return parseItemPage(get(buildUrl("/questions/unanswered"), data));
	}
	
	public static ListResponse<Item> getUnansweredQuestionsBefore(String user_id, Date before) throws JsonParseException {
		// Same endpoint as getUnansweredQuestions, but keyed by a time instead of a page number.
		Map<String, String> data = new HashMap<String, String>();
		if (before != null) {
			data.put("before", DateParser.format(before));
		}
		data.put("user_id", user_id);
		return parseItemPage(get(buildUrl("/questions/unanswered"), data));
	}
	
	public static ListResponse<Item> getAnsweredQuestions(String user_id, Date before) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		if (before != null) {
			data.put("before", DateParser.format(before));
		}
		data.put("user_id", user_id);
		return parseItemPage(get(buildUrl("/questions/answered"), data));
	}
	
	public static StatusResponse bulkCreateQuestions(Map<String, String> data) throws JsonParseException {
		return StatusResponse.parse(post(buildUrl("/questions/bulk_create"), data));
	}
	
	/*
	 * Authentication methods.
	 */
	public static User login(String username, String password) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		// The username is sent under the user[email] key; the bracketed keys are plain parameter
		// names.
		data.put("user[email]", username);
		data.put("user[password]", password);
		return User.fromJson(post(buildUrl("/login"), data));
	}
	
	public static StatusResponse clearToken(String provider) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("authentication[provider]", provider);
		return StatusResponse.parse(post(buildUrl("/authentications/clear_token"), data));
	}
	
	public static User storeToken(Map<String, String> data) throws JsonParseException {
		// The caller builds the whole parameter map, and it is posted unchanged.
		return User.fromJson(post(buildUrl("/authentications/store_token"), data));
	}
	
	/*
	 * MediaUrls methods.
	 */
	public static MediaUrls getS3Signature(Map<String, String> data) throws JsonParseException {
		return MediaUrls.parse(post(buildUrl("/items/s3signature"), data));
	}
	
	/*
	 * Users methods.
	 */
	public static ListResponse<User> searchUsers(String query, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("q", query);
		data.put("page", Integer.toString(page));
		// The path's id segment is the fixed string "1", not a caller value; the query and page go
		// as parameters.
		return parseUserPage(post(buildUrl(String.format("/users/%s/search", "1")), data));
	}
	
	public static User updateUser(String id, Map<String, String> data) throws JsonParseException {
		// The map goes into send's files slot, so each entry is added with addFile, and no plain
		// params are sent with this PUT.
		return User.fromJson(send(buildUrl(String.format("/users/%s", id)), null, data, null, HttpMethod.PUT));
	}
	
	public static User updateUserFields(String id, Map<String, String> data, Map<String, String> files) throws JsonParseException {
		// PUTs data as ordinary parameters to the same user path that updateUser uses.
		return User.fromJson(put(buildUrl(String.format("/users/%s", id)), data));
	}
	
	public static User createUser(Map<String, String> data) throws JsonParseException {
		return User.fromJson(post(buildUrl("/users"), data));
	}
	
	public static StatusResponse reportUser(String user_id, String reason) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("reason", reason);
		return StatusResponse.parse(post(buildUrl(String.format("/users/%s/report", user_id)), data));
	}
	
	public static StatusResponse registerDevice(String token) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("device_token", token);
		data.put("gcm", "1");
		return StatusResponse.parse(post(buildUrl("/c2dm"), data));
	}
	
	public static StatusResponse unregisterDevice() throws JsonParseException {
		// Unregistering sends a DELETE to the same path that registerDevice posts to, with no
		// parameters.
		return StatusResponse.parse(delete(buildUrl("/c2dm"), null));
	}
	
	public static User getUserById(String id) throws JsonParseException {
		return User.fromJson(get(buildUrl(String.format("/users/%s", id)), null));
	}
	
	public static ListResponse<User> getFacebookFriends(String facebook_ids) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("facebook_ids", facebook_ids);
		return parseUserPage(post(buildUrl("/users/facebook_friends"), data));
	}
	
	public static ListResponse<User> getTwitterFriends(String twitter_ids) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("twitter_ids", twitter_ids);
		return parseUserPage(post(buildUrl("/users/twitter_friends"), data));
	}

	public static User approveUser(String user_id) throws JsonParseException {
		// Each of these relationship actions POSTs with no parameters and reads the updated User
		// from the reply.
		return User.fromJson(post(buildUrl(String.format("/users/%s/approve", user_id)), null));
	}
	
	public static User ignoreUser(String user_id) throws JsonParseException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/ignore", user_id)), null));
	}
	
	public static User followUser(String user_id) throws JsonParseException, UnsupportedEncodingException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/follow", user_id)), null));
	}
	
	public static User unfollowUser(String user_id) throws JsonParseException, UnsupportedEncodingException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/unfollow", user_id)), null));
	}
	
	public static User subscribeUser(String user_id) throws JsonParseException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/subscribe", user_id)), null));
	}
	
	public static User unsubscribeUser(String user_id) throws JsonParseException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/unsubscribe", user_id)), null));
	}
	
	public static User blockUser(String user_id) throws JsonParseException, UnsupportedEncodingException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/block", user_id)), null));
	}
	
	public static User unblockUser(String user_id) throws JsonParseException, UnsupportedEncodingException {
		return User.fromJson(post(buildUrl(String.format("/users/%s/unblock", user_id)), null));
	}
	
	public static ListResponse<User> getFollowers(String user_id, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		return parseUserPage(get(buildUrl(String.format("/users/%s/followers", user_id)), data));
	}
	
	public static ListResponse<User> getFollowings(String user_id, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		return parseUserPage(get(buildUrl(String.format("/users/%s/followings", user_id)), data));
	}
	
	public static ListResponse<User> getSubscribers(String user_id, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		return parseUserPage(get(buildUrl(String.format("/users/%s/subscribers", user_id)), data));
	}
	
	public static ListResponse<User> getSubscriptions(String user_id, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		return parseUserPage(get(buildUrl(String.format("/users/%s/subscriptions", user_id)), data));
	}
	
	public static ListResponse<User> getTopUsers(int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		// Uses POST, unlike the other paged user lists here, which use GET.
		return parseUserPage(post(buildUrl("/users/top_users"), data));
	}
	
	@SneakyThrows
	public static ListResponse<User> parseUserPage(JsonParser jp) throws JsonParseException {
		// Same wrapper walk as parseItemPage, with User.fromJson for each data element.
		Pagination page = null;
		ArrayList<User> data = new ArrayList<User>();
		/* this is the object wrapper */ 				jp.nextToken(); // READ PAST THE FIRST START_OBJECT
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();
			/* this is the field name */ 				jp.nextToken();
			if ("paging".equals(key)) {
				page = parsePaging(jp);
			} else if ("data".equals(key)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					User user = User.fromJson(jp);
					if (user == null) {
						break;
					}
					data.add(user);
				}
			}
		}
		ListResponse<User> resp = new ListResponse<User>();
		resp.setMeta(page);
		resp.setData(data);
		return resp;
	}
	
	/*
	 * Messages method.
	 */
	public static ListResponse<Message> getMessages(String max_id, String conversation_id, int page, Date since) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		if (since != null) {
			// Fixed ISO-8601-style layout with a literal Z. Setting GMT makes that suffix true. A
			// new formatter is built on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			data.put("since", sdf.format(since));
		}
		// Left out of the request when null.
		if (conversation_id != null) {
			data.put("conversation_id", conversation_id);
		}
		return parseMessagePage(get(buildUrl("/messages"), data));
	}
	
	@SneakyThrows
	public static ListResponse<Message> parseMessagePage(JsonParser jp) throws JsonParseException {
		// Same wrapper walk as parseItemPage, with Message.fromJson for each data element.
		Pagination page = null;
		ArrayList<Message> data = new ArrayList<Message>();
		/* this is the object wrapper */ 				jp.nextToken(); // READ PAST THE FIRST START_OBJECT
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();
			/* this is the field name */ 				jp.nextToken();
			if ("paging".equals(key)) {
				page = parsePaging(jp);
			} else if ("data".equals(key)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Message message = Message.fromJson(jp);
					if (message == null) {
						break;
					}
					data.add(message);
				}
			}
		}
		ListResponse<Message> resp = new ListResponse<Message>();
		resp.setMeta(page);
		resp.setData(data);
		return resp;
	}
	
	public static Message postMessage(String conversation_id,
            						String body,
            						String recipients,
            						Map<String, String> additional_fields) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		// additional_fields is copied first, so the explicit arguments below replace same-named
		// keys: {"body":"a"} with body "b" sends body=b. A null argument leaves any value from
		// additional_fields in place.
		if (additional_fields != null) {
			data.putAll(additional_fields);
		}
		if (body != null) {
			data.put("body", body);
		}
		if (recipients != null) {
			data.put("recipients", recipients);
		}
		if (conversation_id != null) {
			data.put("conversation_id", conversation_id);
		}
		return Message.fromJson(post(buildUrl("/messages"), data));
	}
	
	public static StatusResponse deleteConversation(String conversation_id) throws JsonParseException {
		// Deletion is requested with a POST to a delete path, not an HTTP DELETE.
		return StatusResponse.parse(post(buildUrl(String.format("/conversations/%s/delete", conversation_id)), null));
	}
	
	public static StatusResponse deleteMessage(String message_id, String conversation_id) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("conversation_id", conversation_id);
		return StatusResponse.parse(post(buildUrl(String.format("/messages/%s/delete", message_id)), data));
	}
	
	/*
	 * Comments methods.
	 */
	@SneakyThrows
	public static Comment postComment(String item_id, Map<String, String> data) throws JsonParseException {
		return Comment.parse(post(buildUrl(String.format("/items/%s/comments", item_id)), data));
	}
	
	public static StatusResponse deleteComment(String item_id, String comment_id, Map<String, String> data) throws JsonParseException {
		// This one uses HTTP DELETE and still forwards data as parameters.
		return StatusResponse.parse(delete(buildUrl(String.format("/items/%s/comments/%s", item_id, comment_id)), data));
	}
	
	/*
	 * Items methods.
	 */
	public static Item getItem(String id) throws JsonParseException, UnsupportedEncodingException {
		return Item.fromJson(get(buildUrl("/items/" + id), null));
	}
	
	public static Item configureItem(String id, Map<String, String> data) throws JsonParseException {
		return Item.fromJson(post(buildUrl(String.format("/items/%s/configure", id)), data));
	}
	
	public static ListResponse<User> getItemLikes(String item_id, int page) throws JsonParseException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", Integer.toString(page));
		return parseUserPage(get(buildUrl(String.format("/items/%s/likes", item_id)), data));
	}
	
	public static Item likeItem(String item_id) throws JsonParseException {
		return Item.fromJson(post(buildUrl(String.format("/items/%s/likes", item_id)), null));
	}
	
	public static Item unlikeItem(String item_id) throws JsonParseException {
		// A DELETE on the item's likes path with a fixed trailing "1" and no parameters.
		return Item.fromJson(delete(buildUrl(String.format("/items/%s/likes/1", item_id)), null));
	}
	
	public static StatusResponse retweetItem(String item_id, Map<String, String> data) throws JsonParseException, UnsupportedEncodingException {
		return StatusResponse.parse(post(buildUrl(String.format("/items/%s/retweet", item_id)), data));
	}
	
	public static StatusResponse flagItem(String item_id, Map<String, String> data) throws JsonParseException {
		return StatusResponse.parse(post(buildUrl(String.format("/items/%s/flags", item_id)), data));
	}
	
	public static StatusResponse deleteItem(String item_id) throws JsonParseException {
		return StatusResponse.parse(delete(buildUrl("/items/" + item_id), null));
	}
	
	@SneakyThrows
	public static ArrayList<Music> searchMusic(String term) throws JsonParseException {
		// Calls the iTunes Search API with an absolute URL instead of buildUrl, but still goes
		// through send. A non-200 reply therefore throws ApiException, and the gifboom.server
		// override rewrites this host too. The anonymous HashMap subclass captures term, which
		// must be effectively final.
		JsonParser jp = get("https://itunes.apple.com/search", new HashMap<String, String>() {{
			put("entry", "song");
			put("limit", "20");
			put("term", term);
		}});
		ArrayList<Music> data = new ArrayList<Music>();
		/* this is the object wrapper */ 				jp.nextToken(); // READ PAST THE FIRST START_OBJECT
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();
			/* this is the field name */ 				jp.nextToken();
			if ("results".equals(key)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Music music = Music.fromJson(jp);
					if (music == null) {
						break;
					}
					data.add(music);
				}
			}
		}
		return data;
	}
	
	/**
	 * Returns the top-songs RSS feed as raw XML text. It drives RestClient directly and skips
	 * send, so a failed request never throws ApiException: any non-200 status returns null.
	 */
	public static String fetchTopSongs() throws UnsupportedEncodingException {
		RestClient req = newRequest("https://itunes.apple.com/US/rss/topsongs/limit=25/xml");
		req.execute(HttpMethod.GET);
		if (req.getStatusCode() == HttpURLConnection.HTTP_OK) {
			return req.getResponseBody();
		}
		return null;
	}

	/**
	 * When the gifboom.server property is set, it replaces the scheme and host and keeps the path:
	 * BASE_URL plus /feed/popular keeps /v1/feed/popular under the property's host. The property
	 * is used as a regex replacement string, so a $ or \ in it is interpreted.
	 */
	private static RestClient newRequest(String url) {
		String server = System.getProperty("gifboom.server");
		return new RestClient(server == null ? url : url.replaceFirst("^https?://[^/]+", server));
	}
}
