/*
 * Feeds fixed JSON replies to ApiClient's page parsers and to the User and Item readers, then
 * checks the model objects they build. It also checks how the parsers share state through
 * ItemCache and UserCache: parsing an id again updates the cached instance in place. The message
 * parse and drafts depend on the current user that me() sets. The draft test round-trips an Item
 * through a Parcel to check that every field an upload needs survives.
 */
package com.dranodex.gifboom.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dranodex.gifboom.util.ItemCache;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.UploadStatus;
import com.dranodex.gifboom.util.UserCache;
import com.dranodex.gifboom.widget.AnimateDirection;

import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JSON shaped as notes/api.md gives it, fed to the parse paths ApiClient hands server replies to.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiParsingTest {

	/**
	 * Paging says next page 2 of 21, with 41 entries. The first item carries an original,
	 * comments, likers and one media with audio, and its extra field holds a nested object and
	 * array that the parse must get past. The second item is a question.
	 */
	private static final String ITEM_PAGE = "{\"paging\":{\"current\":1,\"next\":2,\"previous\":0,\"pagesize\":2,"
			+ "\"total_entries\":41,\"total_pages\":21},\"data\":["
			+ "{\"_id\":\"i1\",\"user\":{\"_id\":\"u1\",\"username\":\"ann\"},\"body\":\"\",\"code\":\"k1\","
			+ "\"created_at\":\"2013-05-01T12:34:56Z\",\"likes_count\":3,\"comments_count\":1,\"retweets_count\":2,"
			+ "\"liked_by_me\":true,\"extra\":{\"a\":[1,2]},"
			+ "\"comments\":[{\"_id\":\"c1\",\"body\":\"nice\",\"created_at\":\"2013-05-01T12:40:00Z\","
			+ "\"user\":{\"_id\":\"u2\",\"username\":\"bob\"}}],"
			+ "\"first_likers\":[{\"_id\":\"u2\",\"username\":\"bob\",\"avatar\":\"http://h/b.png\"}],"
			+ "\"medias\":[{\"_id\":\"m1\",\"full_url\":\"http://h/m1.gif\",\"thumb_url\":\"http://h/m1.jpg\","
			+ "\"movie_url\":\"http://h/m1.mp4\",\"width\":160,\"height\":120,\"audio_url\":\"http://h/s.m4a\","
			+ "\"audio_track_name\":\"Song\",\"audio_artist_name\":\"Band\",\"audio_source_url\":\"http://store/s\"}],"
			+ "\"original\":{\"_id\":\"i0\",\"user\":{\"_id\":\"u3\",\"username\":\"cat\"},\"body\":\"first!\","
			+ "\"created_at\":\"2013-05-01T10:00:00Z\"}},"
			+ "{\"_id\":\"q1\",\"user\":{\"_id\":\"u1\",\"username\":\"ann\"},\"title\":\"bob\",\"body\":\"Why?\","
			+ "\"type\":\"question\",\"created_at\":\"2013-05-01T11:00:00Z\"}]}";

	/**
	 * Each call builds a fresh parser that has not read any token yet, so the parse methods start
	 * from the top of the text.
	 */
	private static JsonParser parser(String json) throws Exception {
		return new JsonFactory().createJsonParser(json);
	}

	/**
	 * Makes u1 (ann) the current user for tests whose results depend on who is signed in.
	 */
	private static User me() throws Exception {
		User me = User.fromJson(parser("{\"_id\":\"u1\",\"username\":\"ann\",\"authentication_token\":\"tok\"}"));
		User.setCurrentUser(me);
		return me;
	}

	@Test
	public void itemPageGivesPagingItemsAndSharedCachedCopies() throws Exception {
		// The paging object becomes the page's meta and the data array its items.
		ListResponse<Item> page = ApiClient.parseItemPage(parser(ITEM_PAGE));
		assertEquals(2, page.getMeta().getNextPage());
		assertEquals(41, page.getMeta().getTotalCount());
		assertEquals(2, page.getData().size());

		Item reboom = page.getData().get(0);
		assertEquals("ann", reboom.getUser().getUsername());
		assertTrue(reboom.isRebroadcast());
		assertEquals("cat", reboom.getOriginal().getUser().getUsername());
		// The reboom's own body is empty, so its display text is the original's body, "first!".
		assertEquals("first!", reboom.getDisplayText());
		// 1367411696000 is the created_at string read as UTC, counted in milliseconds.
		assertEquals(1367411696000L, reboom.getCreatedAt().getTime());
		assertEquals(3, reboom.getLikesCount());
		assertEquals(1, reboom.getCommentCount());
		assertEquals(2, reboom.getRetweetsCount());
		assertTrue(reboom.isLikedByMe());
		assertEquals("bob", reboom.getComments().get(0).getUser().getUsername());
		// Each parsed comment points back to the very item instance that contains it.
		assertSame(reboom, reboom.getComments().get(0).getItem());
		assertEquals("http://h/b.png", reboom.getFirstLikers().get(0).getAvatar());
		// Preview is the media's full_url and media URL is its thumb_url, as these expectations
		// pin them.
		assertEquals("http://h/m1.gif", reboom.getMediaPreview());
		assertEquals("http://h/m1.jpg", reboom.getMediaUrl());
		assertTrue(reboom.hasMediaSource());
		assertEquals(160, reboom.getPrimaryMedia().getWidth());
		assertEquals("Song", reboom.getPrimaryMedia().getTrackName());
		assertEquals("http://store/s", reboom.getPrimaryMedia().getBuyUrl());
		// A parsed server item has no upload in progress, so its state is NONE.
		assertEquals(UploadStatus.NONE, reboom.getState());
		assertFalse(reboom.isUnanswered());

		Item question = page.getData().get(1);
		assertTrue(question.isUnanswered());
		assertFalse(question.isAnswer());

		// Comment and reboom screens find the item in the cache; a refresh updates that same copy.
		assertSame(reboom, ItemCache.getInstance().getItem("i1"));
		// The pinned flag is set locally so the re-parse below can show what a refresh does to it.
		reboom.setPinned(true);
		// The same JSON with likes_count raised from 3 to 4, so a changed count proves that the
		// cached copy was updated.
		Item refreshed = ApiClient.parseItemPage(parser(ITEM_PAGE.replace("\"likes_count\":3", "\"likes_count\":4"))).getData().get(0);
		assertSame(reboom, refreshed);
		assertEquals(4, reboom.getLikesCount());
		// A refresh resets pinned to false instead of keeping the local value.
		assertFalse(reboom.isPinned());
	}

	@Test
	public void emptyBareArrayFeedEndsTheList() throws Exception {
		// The bare-array feeds call Item.fromJson first with the parser on the array's start.
		JsonParser jp = parser("[]");
		// nextToken puts the parser on the opening bracket. fromJson must then meet the closing
		// bracket and return null, not an item.
		jp.nextToken();
		assertNull(Item.fromJson(jp));
	}

	@Test
	public void loginUserAndUserPage() throws Exception {
		// relationship 1024 is bit 0x400; notification_settings 5 has bits 1 and 4 set; links is
		// nested data the parse must skip.
		User user = User.fromJson(parser("{\"_id\":\"u9\",\"username\":\"zed\",\"authentication_token\":\"t9\","
				+ "\"created_at\":\"2013-05-01T12:34:56Z\",\"relationship\":1024,\"followers_count\":7,"
				+ "\"notification_settings\":5,\"links\":{\"x\":[1]}}"));
		assertEquals("t9", user.getAuthenticationToken());
		assertEquals(1367411696000L, user.getCreatedAt().getTime());
		assertEquals(7, user.getFollowersCount());
		// A set bit turns a notification off.
		assertFalse(user.isNotificationEnabled(NotificationType.COMMENT));
		assertTrue(user.isNotificationEnabled(NotificationType.FOLLOW));
		// Enabling COMMENT clears bit 1 and disabling MESSAGE sets bit 32, so 5 becomes 4 and then
		// 4 | 32 = 36.
		user.setNotificationEnabled(NotificationType.COMMENT, true);
		user.setNotificationEnabled(NotificationType.MESSAGE, false);
		assertEquals(4 | 32, user.getNotificationSettings());

		// A short copy of the user (an item's author) merges into the cached profile.
		User.fromJson(parser("{\"_id\":\"u9\",\"username\":\"zed\",\"avatar\":\"http://h/z.png\"}"));
		// The cache keeps one user per id. The short copy adds the avatar, and the token from the
		// first parse stays.
		User cached = UserCache.getInstance().getUser("u9");
		assertEquals("http://h/z.png", cached.getAvatarUrl());
		assertEquals("t9", cached.getAuthenticationToken());

		// Page 3 of 3, with next 0 and two users in the data array.
		ListResponse<User> page = ApiClient.parseUserPage(parser("{\"paging\":{\"current\":3,\"next\":0,\"previous\":2,"
				+ "\"pagesize\":20,\"total_entries\":42,\"total_pages\":3},\"data\":[{\"_id\":\"u1\",\"username\":\"ann\"},"
				+ "{\"_id\":\"u2\",\"username\":\"bob\"}]}"));
		assertEquals(2, page.getData().size());
		assertEquals("bob", page.getData().get(1).getUsername());
		// next 0: the list shows "all loaded".
		assertEquals(0, page.getMeta().getNextPage());
	}

	@Test
	public void messagePageResolvesSenderRecipientAndConversation() throws Exception {
		// With ann (u1) signed in, the recipient and the other participant are worked out relative
		// to her.
		me();
		ListResponse<Message> page = ApiClient.parseMessagePage(parser("{\"paging\":{\"current\":1,\"next\":0,"
				+ "\"previous\":0,\"pagesize\":20,\"total_entries\":1,\"total_pages\":1},\"data\":[{\"_id\":\"m1\","
				+ "\"body\":\"hi\",\"conversation_id\":\"c9\",\"sender_id\":\"u2\",\"created_at\":\"2013-05-01T12:34:56Z\","
				+ "\"conversation\":{\"_id\":\"c9\",\"participants\":[{\"_id\":\"u2\",\"username\":\"bob\"},"
				+ "{\"_id\":\"u1\",\"username\":\"ann\"}]}}]}"));
		Message message = page.getData().get(0);
		assertEquals("hi", message.getBody());
		assertEquals("bob", message.getSender().getUsername());
		// The JSON has no recipient id. With u2 sending and u1 signed in, the recipient comes out
		// as u1.
		assertEquals("u1", message.getRecipientId());
		assertEquals(4, message.getStatus());
		Conversation conversation = message.getConversation();
		assertEquals("c9", conversation.getConversationId());
		assertEquals(2, conversation.getParticipants().length);
		// The JSON lists u2 before u1, yet the joined ids are expected as u1,u2.
		assertEquals("u1,u2", conversation.getParticipantIds());
		// The other participant is the one who is not the current user u1.
		assertEquals("u2", conversation.getOtherParticipantId());
	}

	@Test
	public void draftTravelsToTheUploadServiceWhole() throws Exception {
		me();
		// Needs the current user from me(), who becomes the draft's author (u1 after the round
		// trip).
		Item draft = Item.createDraft();
		draft.setState(UploadStatus.UPLOADING);
		draft.setBody("caption");
		draft.getExtras().put("share_to_twitter", "1");
		draft.getCategories().add(Category.getAllCategories().get(3));
		GifData gif = new GifData();
		gif.setFrames(new ArrayList<String>(Arrays.asList("/f0.jpg", "/f1.jpg")));
		gif.setDirection(AnimateDirection.REVERSE);
		draft.setGif(gif);

		Parcel parcel = Parcel.obtain();
		// writeParcelable records the class name, so reading back needs a class loader that can
		// find Item.
		parcel.writeParcelable(draft, 0);
		// Rewinds to the start; without this the read would begin after the written data.
		parcel.setDataPosition(0);
		Item copy = parcel.readParcelable(Item.class.getClassLoader());
		// Recycled only after the copy has been read out.
		parcel.recycle();

		// createDraft gives a 32-character id. That id, the media id, the categories and the gif
		// settings must all survive the parcel.
		assertEquals(32, copy.getItemId().length());
		assertEquals(draft.getItemId(), copy.getItemId());
		assertEquals(draft.getPrimaryMedia().getMediaId(), copy.getPrimaryMedia().getMediaId());
		assertEquals("u1", copy.getUser().getId());
		assertEquals(UploadStatus.UPLOADING, copy.getState());
		assertEquals("caption", copy.getBody());
		assertEquals("1", copy.getExtras().get("share_to_twitter"));
		// Categories are compared by id, the value the round trip has to keep.
		assertEquals(draft.getCategories().get(0).getId(), copy.getCategories().get(0).getId());
		assertEquals(Arrays.asList("/f0.jpg", "/f1.jpg"), copy.getGif().getFrames());
		assertEquals(AnimateDirection.REVERSE, copy.getGif().getDirection());
		// The gif file name is the item id plus .gif, so a matching id points the copy at the
		// draft's file.
		assertTrue(copy.getGifPath(null).endsWith(draft.getItemId() + ".gif"));
	}
}
