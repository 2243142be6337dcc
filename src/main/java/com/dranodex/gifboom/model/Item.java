/*
 * Holds one post, either read from the server or made locally as a draft, and keeps every screen
 * on the same copy of it. fromJson and notifyChanged both merge into ItemCache by id, and
 * sendReloadBroadcast tells listeners to redraw. copyFrom replaces the server fields wholesale,
 * while upload state, progress, extras, categories and gif stay with the instance. Media URLs come
 * from the first entry of medias, and local file paths are built from the item id under the gifs
 * directory.
 */
package com.dranodex.gifboom.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.ItemCache;
import com.dranodex.gifboom.util.StorageUtils;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.util.UploadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A post: a GIF (with optional MP4 and music) from a user, a reboom of another item (original), a
 * question waiting for its answer (type "question") or an answered question (type "answer").
 * state, pinned, hidden, progress, extras, categories and gif are local: they belong to drafts
 * and uploads and never come from the server. A pinned item is left out of the feed lists.
 */
public class Item implements Parcelable {

	private String itemId;
	private User user;
	private Item original;
	private String body;
	private String title;
	/**
	 * isAnswer and isUnanswered compare against this value; any other type is neither.
	 */
	private String type;
	private String code;
	private Date createdAt;
	private int likesCount;
	private int commentsCount;
	private int retweetsCount;
	private boolean likedByMe;
	/**
	 * Each comment points back to this item through setItem, which is called while parsing and
	 * again after unparceling.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private ArrayList<User> firstLikers = new ArrayList<User>();
	private ArrayList<Media> medias = new ArrayList<Media>();

	/**
	 * Starts at NONE. writeToParcel writes its name, so it must not be null.
	 */
	private UploadStatus state = UploadStatus.NONE;
	private boolean pinned;
	private boolean hidden;
	private int progress;
	/**
	 * Parceled as a count followed by key and value pairs.
	 */
	private Map<String, String> extras = new HashMap<String, String>();
	private List<Category> categories = new ArrayList<Category>();
	private GifData gif;

	public Item() {
	}

	/**
	 * A new local item of the current user, with one media, ready for export and upload. Both
	 * ids are made here: the server accepts them at configure time.
	 */
	public static Item createDraft() {
		Item item = new Item();
		// The ids are random, so a draft has an id before the server knows it, and its file paths
		// can be built at once.
		item.itemId = TextLinkUtils.randomId();
		// The draft belongs to whoever is signed in when it is made.
		item.user = User.getCurrentUser();
		item.createdAt = new Date();
		Media media = new Media();
		media.mediaId = TextLinkUtils.randomId();
		// With this single media, getPrimaryMedia returns it, and the URL getters read from it.
		item.medias.add(media);
		return item;
	}

	/**
	 * Reads one item object up to its END_OBJECT, in the pattern of User.fromJson. Returns null
	 * for an empty object, or when the enclosing array ends before an object starts (an empty
	 * bare-array feed). An item with an id goes through ItemCache, so every screen shares one
	 * instance per id and the cached copy is what is returned.
	 */
	@SneakyThrows
	public static Item fromJson(JsonParser jp) throws JsonParseException {
		Item item = null;
		JsonToken token;
		while ((token = jp.nextToken()) != JsonToken.END_OBJECT) {
			// A null token means the input has ended. END_ARRAY means no further object starts in
			// the enclosing array. Both stop the loop.
			if (token == null || token == JsonToken.END_ARRAY) {
				break;
			}
			String name = jp.getCurrentName();
			// Only FIELD_NAME tokens start an entry; the opening START_OBJECT and any other tokens
			// are passed over.
			if (name == null || token != JsonToken.FIELD_NAME) {
				continue;
			}
			// The item is created on the first field only, so an empty object leaves it null.
			if (item == null) {
				item = new Item();
			}

			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
			if ("_id".equals(name)) {
				item.itemId = TextLinkUtils.nullableText(jp);
			} else if ("user".equals(name)) {
				item.user = User.fromJson(jp);
			} else if ("original".equals(name)) {
				// Recursive: the original is parsed, and cached by its own id, in the same way.
				item.original = Item.fromJson(jp);
			} else if ("body".equals(name)) {
				item.body = TextLinkUtils.nullableText(jp);
			} else if ("title".equals(name)) {
				item.title = TextLinkUtils.nullableText(jp);
			} else if ("type".equals(name)) {
				item.type = TextLinkUtils.nullableText(jp);
			} else if ("code".equals(name)) {
				item.code = TextLinkUtils.nullableText(jp);
			} else if ("created_at".equals(name)) {
				item.createdAt = DateParser.parse(TextLinkUtils.nullableText(jp));
			} else if ("likes_count".equals(name)) {
				// getValueAsInt gives 0 for a value it cannot read as a number, so a null count
				// reads as 0.
				item.likesCount = jp.getValueAsInt();
			} else if ("comments_count".equals(name)) {
				item.commentsCount = jp.getValueAsInt();
			} else if ("retweets_count".equals(name)) {
				item.retweetsCount = jp.getValueAsInt();
			} else if ("liked_by_me".equals(name)) {
				item.likedByMe = jp.getValueAsBoolean();
			} else if ("comments".equals(name)) {
				// Comments that Comment.parse returns as null are dropped, and each kept comment
				// is linked to this item.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Comment comment = Comment.parse(jp);
					if (comment != null) {
						comment.setItem(item);
						item.comments.add(comment);
					}
				}
			} else if ("first_likers".equals(name)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					item.firstLikers.add(User.fromJson(jp));
				}
			} else if ("medias".equals(name)) {
				// Entries are appended to the list made by the field initializer, so a freshly
				// parsed item holds only the media the JSON lists.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					item.medias.add(Media.fromJson(jp));
				}
			} else {
				jp.skipChildren();
			}
		}

		if (item != null && item.itemId != null) {
			// An item without an _id skips the cache and is returned exactly as parsed.
			item = ItemCache.getInstance().mergeItem(item.itemId, item);
		}
		return item;
	}

	/**
	 * Takes over what the server says about the item, and the pinned flag, so an item listed
	 * again is shown again. The other local fields are kept.
	 */
	public void copyFrom(Item other) {
		// A null id on the other item does not erase this one's id, so a cached entry keeps its
		// key.
		if (other.itemId != null)
			itemId = other.itemId;
		user = other.user;
		original = other.original;
		body = other.body;
		title = other.title;
		type = other.type;
		code = other.code;
		createdAt = other.createdAt;
		likesCount = other.likesCount;
		commentsCount = other.commentsCount;
		retweetsCount = other.retweetsCount;
		likedByMe = other.likedByMe;
		// Lists are shared by reference, not copied, so a later change to one item's comments,
		// likers or media also shows in the other.
		comments = other.comments;
		firstLikers = other.firstLikers;
		medias = other.medias;
		pinned = other.pinned;
	}

	/**
	 * Local broadcast with the action "com.dranodex.gifboom.itemid", which the feeds and the
	 * item screens listen to; they redraw when reload is true.
	 */
	public void sendReloadBroadcast(Activity activity, boolean reload) {
		// The same string serves both as the action and as the key of the id extra.
		Intent intent = new Intent("com.dranodex.gifboom.itemid");
		intent.putExtra("com.dranodex.gifboom.itemid", itemId);
		intent.putExtra("com.dranodex.gifboom.item_need_reload", reload);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * After a change made on this screen: the cached item takes it over, then the others redraw.
	 */
	public void notifyChanged(Activity activity, boolean reload) {
		if (itemId != null) {
			// Without an id there is no cache entry to merge into, but the broadcast is still
			// sent.
			ItemCache.getInstance().mergeItem(itemId, this);
		}
		sendReloadBroadcast(activity, reload);
	}

	private String getLocalPath(String extension) {
		// For example, itemId "abc" with ".gif" gives the file abc.gif inside the gifs directory.
		return new File(StorageUtils.getGifsDir(), itemId + extension).getAbsolutePath();
	}

	/**
	 * The local thumbnail (first frame) of a draft, GifBoom/gifs/<itemId>.jpg.
	 */
	public String getJpgPath(Context context) {
		return getLocalPath(".jpg");
	}

	public String getGifPath(Context context) {
		return getLocalPath(".gif");
	}

	public String getMp4Path(Context context) {
		return getLocalPath(".mp4");
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getId() {
		return itemId;
	}

	public UploadStatus getState() {
		return state;
	}

	public void setState(UploadStatus state) {
		this.state = state;
	}

	public User getUser() {
		return user;
	}

	public Item getOriginal() {
		return original;
	}

	/**
	 * Any item with an original counts as a reboom, whatever its type.
	 */
	public boolean isRebroadcast() {
		return original != null;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	/**
	 * Reads the same field as getCommentsCount.
	 */
	public int getCommentCount() {
		return commentsCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentsCount = commentCount;
	}

	public int getRetweetsCount() {
		return retweetsCount;
	}

	public ArrayList<Media> getMedias() {
		return medias;
	}

	public void setMedias(ArrayList<Media> medias) {
		this.medias = medias;
	}

	public Media getPrimaryMedia() {
		// Returns null when there is no media, so the three URL getters below return null rather
		// than throwing.
		return medias == null || medias.isEmpty() ? null : medias.get(0);
	}

	/**
	 * The GIF's URL.
	 */
	public String getMediaPreview() {
		Media media = getPrimaryMedia();
		return media == null ? null : media.fullUrl;
	}

	/**
	 * The thumbnail's URL.
	 */
	public String getMediaUrl() {
		Media media = getPrimaryMedia();
		return media == null ? null : media.thumbUrl;
	}

	/**
	 * The MP4's URL.
	 */
	public String getMediaSource() {
		Media media = getPrimaryMedia();
		return media == null ? null : media.movieUrl;
	}

	public boolean hasMediaSource() {
		String source = getMediaSource();
		// An empty string counts as having no MP4.
		return source != null && source.length() > 0;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The body, or for a reboom without a caption of its own the original's body.
	 */
	public String getDisplayText() {
		// For example, a reboom whose body is "" shows its original's body. The original's getBody
		// is used, not its display text, so the fallback goes only one level deep.
		if ((body == null || body.length() == 0) && original != null) {
			return original.getBody();
		}
		return body;
	}

	public boolean isLikedByMe() {
		return likedByMe;
	}

	public void setLikedByMe(boolean likedByMe) {
		this.likedByMe = likedByMe;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Extra form fields sent when the upload is configured (sharing targets and their tokens).
	 */
	public Map<String, String> getExtras() {
		return extras;
	}

	/**
	 * The short-link code of the item's web page.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Upload progress in percent.
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public GifData getGif() {
		return gif;
	}

	public void setGif(GifData gif) {
		this.gif = gif;
	}

	public ArrayList<User> getFirstLikers() {
		return firstLikers;
	}

	public String getType() {
		return type;
	}

	/**
	 * An answered question, shown as a Q&A row.
	 */
	public boolean isAnswer() {
		return "answer".equals(type);
	}

	/**
	 * A question still waiting for its answer, shown in the question queue.
	 */
	public boolean isUnanswered() {
		return "question".equals(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match Item(Parcel). pinned and hidden are not parceled.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(itemId);
		out.writeParcelable(user, flags);
		out.writeParcelable(original, flags);
		out.writeString(body);
		out.writeString(title);
		out.writeString(type);
		out.writeString(code);
		// -1 marks a null date, and the Parcel constructor turns it back into null.
		out.writeLong(createdAt == null ? -1 : createdAt.getTime());
		out.writeInt(likesCount);
		out.writeInt(commentsCount);
		out.writeInt(retweetsCount);
		out.writeInt(likedByMe ? 1 : 0);
		// The enum constant's name is written and read back through valueOf.
		out.writeString(state.name());
		out.writeInt(progress);
		out.writeTypedList(medias);
		out.writeTypedList(comments);
		out.writeTypedList(firstLikers);
		out.writeTypedList(categories);
		// The count goes first so the reader knows how many key and value pairs follow.
		out.writeInt(extras.size());
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			out.writeString(entry.getKey());
			out.writeString(entry.getValue());
		}
		out.writeParcelable(gif, flags);
	}

	/**
	 * Package-private and reached through CREATOR. Every read must follow writeToParcel's order
	 * exactly.
	 */
	Item(Parcel source) {
		itemId = source.readString();
		// Class loaders are passed so the nested parcelables can be rebuilt; Item's own loader
		// serves the recursive original.
		user = source.readParcelable(User.class.getClassLoader());
		original = source.readParcelable(Item.class.getClassLoader());
		body = source.readString();
		title = source.readString();
		type = source.readString();
		code = source.readString();
		long created = source.readLong();
		createdAt = created == -1 ? null : new Date(created);
		likesCount = source.readInt();
		commentsCount = source.readInt();
		retweetsCount = source.readInt();
		likedByMe = source.readInt() == 1;
		state = UploadStatus.valueOf(source.readString());
		progress = source.readInt();
		medias = source.createTypedArrayList(Media.CREATOR);
		comments = source.createTypedArrayList(Comment.CREATOR);
		// Each comment is pointed at this new instance, as fromJson does.
		for (Comment comment : comments) {
			comment.setItem(this);
		}
		firstLikers = source.createTypedArrayList(User.CREATOR);
		categories = source.createTypedArrayList(Category.CREATOR);
		for (int count = source.readInt(); count > 0; count--) {
			// put's arguments are evaluated left to right, so the key is read before its value,
			// matching the write order.
			extras.put(source.readString(), source.readString());
		}
		gif = source.readParcelable(GifData.class.getClassLoader());
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
