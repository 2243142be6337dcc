/*
 * Models a user profile and also keeps the app's signed-in user as static state. getCurrentUser
 * loads that user lazily from a private JSON file through loadCurrentUserFromDisk and fromJson,
 * saveToDisk writes a subset of fields back under the same key names, and deleteCurrentUser
 * removes both the file and the in-memory copy. fromJson reads a streaming JSON object field by
 * field and registers any user with an id and username in UserCache. notificationSettings is a
 * bitmask in which a set bit means that notification is off. copyFrom and merge update a user in
 * place from another instance, and writeToParcel and the Parcel constructor carry a subset of
 * fields in one fixed order.
 */
package com.dranodex.gifboom.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.util.UserCache;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonProperty;

public class User implements Parcelable {

    /**
     * Stored under the key _id in JSON, both by fromJson and by saveToDisk.
     */
    @JsonProperty("_id")
    private String id;
    private String username;
    private String avatar;
    private int followingsCount;
    private int followersCount;
    private int itemsCount;
    @JsonProperty("relationship")
    private int relationship;
    private String authenticationToken;
    private String name;
    private String bio;
    private String website;
    private String location;
    private String email;
    private Date birthday;
    private Date createdAt;
    private int age;
    private int gender;
    private boolean verified;
    @JsonProperty("is_official")
    private boolean official;
    private String extra;
    private String cover;
    private int score;
    private boolean hidden;
    private boolean restricted;
    private int subscriberCount;
    private boolean requireApproval;
    private boolean publicPm;
    private boolean canMessage;
    private boolean subscribedByMe;
    /**
     * Bitmask in which a set bit turns that notification off; 0 means every notification is on.
     */
    private long notificationSettings;
    private boolean anonymousAsk;

    /**
     * Process-wide signed-in user, null until set or loaded; getCurrentUser fills it from disk on
     * demand and deleteCurrentUser clears it.
     */
    private static User currentUser;

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }

    /**
     * Returns the same action whatever id is passed, so every user's reload goes out on one action
     * and receivers compare the id extra.
     */
    public static String getUserIdAction(String id) {
        return "com.dranodex.gifboom.userid";
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it. The extras
     * carry this user's id and withToast under the user_need_reload key.
     */
    public void broadcastReload(Context context, boolean withToast) {
        Intent intent = new Intent();
        intent.setAction(User.getUserIdAction(getId()));
        intent.putExtra("com.dranodex.gifboom.userid", getId());
        intent.putExtra("com.dranodex.gifboom.user_need_reload", withToast);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Changes only the in-memory user; the file on disk changes only through saveToDisk or
     * deleteCurrentUser.
     */
    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * If the file is absent or rejected, the field stays null, so every later call reads the disk
     * again until a valid file appears or a user is set.
     */
    public static User getCurrentUser() {
        if (currentUser == null) {
            currentUser = loadCurrentUserFromDisk();
        }

        return currentUser;
    }


    /**
     * Returns true with the in-memory user cleared when the file is deleted or was never there.
     * When delete fails it returns false and keeps the in-memory user, so isLoggedIn can still
     * report true.
     */
    public static boolean deleteCurrentUser() {
        File f = App.getAppContext().getFileStreamPath("current_user_x.json");
        if (f.exists()) {
            if (f.delete()) {
                currentUser = null;
                return true;
            }
        } else {
            currentUser = null;
            return true;
        }
        return false;
    }


    /**
     * Needs both a user and its token; a user loaded from disk always has a token, but one passed
     * to setCurrentUser is not checked.
     */
    public static boolean isLoggedIn() {
        return getCurrentUser() != null && getCurrentUser().getAuthenticationToken() != null;
    }


    /**
     * Returns null when the file is missing, when the parsed user lacks an id, token or username,
     * or when parsing throws; an empty file also ends in null. It does not store the result in
     * currentUser itself.
     */
    public static User loadCurrentUserFromDisk() {

        User user = null;
        try {
            File f = App.getAppContext().getFileStreamPath("current_user_x.json");
            if (f.exists()) {
                JsonParser jp = new JsonFactory().createJsonParser(f);
                user = User.fromJson(jp);

                // Make sure the file is not corrupted
                if (user.getId() == null ||
                        user.getAuthenticationToken() == null ||
                        user.getUsername() == null) {
                    return null;
                }
            }

            return user;

        } catch (Exception e) {
            // The exception is logged and swallowed; user is still null here, since only the parse
            // assigns it.
            Log.e("User", "Failed to get user from disk", e);
        }
        return user;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPublicPm() {
        return publicPm;
    }

    public boolean isCanMessage() {
        return canMessage;
    }

    public String getCover() {
        return cover;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public boolean isSubscribedByMe() {
        return subscribedByMe;
    }

    public long getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * Passing false sets the item's bits in notificationSettings; passing true clears them.
     * Example: settings 0b0110 with flag 0b0010 and enabled true gives 0b0100.
     */
    public void setNotificationSetting(NotificationItem item, boolean enabled) {
        long flag = item.getValue();
        if (!enabled) {
            notificationSettings = notificationSettings | flag;
        } else {
            notificationSettings = notificationSettings & ~flag;
        }
    }

    /**
     * True when none of the item's bits are set. Example: settings 0b0100 with item 0b0100 masks
     * to 4, so false; with item 0b0010 it masks to 0, so true.
     */
    public boolean isNotificationOn(NotificationItem item) {
        return (notificationSettings & item.getValue()) <= 0;
    }

    /**
     * A set bit turns the notification off.
     */
    public boolean isNotificationEnabled(NotificationType type) {
        // Example: settings 0b0110 with a type of value 0b0011 masks to 0b0010, so it reports
        // disabled although the type's low bit is clear.
        return (notificationSettings & type.getValue()) == 0;
    }

    /**
     * Uses the same bit rule as setNotificationSetting: true clears the type's bits, false sets
     * them.
     */
    public void setNotificationEnabled(NotificationType type, boolean enabled) {
        setNotificationSetting(type, enabled);
    }

    public User() {
    }

    /**
     * Reads only the id, avatar, name and username columns; every other field keeps its default.
     */
    public static User fromCursor(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getString(cursor.getColumnIndex("id")));
        user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        user.setName(cursor.getString(cursor.getColumnIndex("name")));
        user.setUsername(cursor.getString(cursor.getColumnIndex("username")));

        return user;
    }

    /**
     * Reads tokens until the object's END_OBJECT or the end of input, so the parser may start on
     * the START_OBJECT or just before it. verified, hidden, restricted, extra and score are never
     * read here and keep their defaults.
     */
    @SneakyThrows
    public static User fromJson(JsonParser jp) throws JsonParseException {

        User user = null;

        // An input that ends early (an empty file) gives null, which ends the loop too.
        while (jp.nextToken() != JsonToken.END_OBJECT && jp.getCurrentToken() != null) {
            String name = jp.getCurrentName();
            JsonToken token = jp.getCurrentToken();
            if (name == null || token != JsonToken.FIELD_NAME) {
                continue;
            }

            if (name != null && user == null) {
                user = new User();
            }

            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
            if ("_id".equals(name)) {
                user.id = TextLinkUtils.nullableText(jp);
            } else if ("username".equals(name)) {
                user.username = TextLinkUtils.nullableText(jp);
            } else if ("name".equals(name)) {
                user.name = TextLinkUtils.nullableText(jp);
            } else if ("avatar".equals(name)) {
                user.avatar = TextLinkUtils.nullableText(jp);
            } else if ("cover".equals(name)) {
                user.cover = TextLinkUtils.nullableText(jp);
            } else if ("is_official".equals(name)) {
                user.official = jp.getValueAsBoolean();
            } else if ("website".equals(name)) {
                user.website = TextLinkUtils.nullableText(jp);
            } else if ("bio".equals(name)) {
                user.bio = TextLinkUtils.nullableText(jp);
            } else if ("location".equals(name)) {
                user.location = TextLinkUtils.nullableText(jp);
            } else if ("email".equals(name)) {
                user.email = TextLinkUtils.nullableText(jp);
            } else if ("birthday".equals(name)) {
                // Both dates pass through nullableText before DateParser, unlike Message.fromJson,
                // which hands DateParser the raw text.
                user.birthday = DateParser.parse(TextLinkUtils.nullableText(jp));
            } else if ("created_at".equals(name)) {
                user.createdAt = DateParser.parse(TextLinkUtils.nullableText(jp));
            } else if ("age".equals(name)) {
                user.age = jp.getValueAsInt();
            } else if ("gender".equals(name)) {
                user.gender = jp.getValueAsInt();
            } else if ("authentication_token".equals(name)) {
                user.authenticationToken = TextLinkUtils.nullableText(jp);
            } else if ("followings_count".equals(name)) {
                user.followingsCount = jp.getValueAsInt();
            } else if ("followers_count".equals(name)) {
                user.followersCount = jp.getValueAsInt();
            } else if ("items_count".equals(name)) {
                user.itemsCount = jp.getValueAsInt();
            } else if ("subscriber_count".equals(name)) {
                user.subscriberCount = jp.getValueAsInt();
            } else if ("relationship".equals(name)) {
                user.relationship = jp.getValueAsInt();
            } else if ("require_approval".equals(name)) {
                user.requireApproval = jp.getValueAsBoolean();
            } else if ("public_pm".equals(name)) {
                  user.publicPm = jp.getValueAsBoolean();
            } else if ("can_message".equals(name)) {
                user.canMessage = jp.getValueAsBoolean();
            } else if ("is_subscribed_by_me".equals(name)) {
                user.subscribedByMe = jp.getValueAsBoolean();
            } else if ("notification_settings".equals(name)) {
                // Read as a long so that bits above 31 of the mask survive.
                user.notificationSettings = jp.getValueAsLong();
            } else if ("anonymous_ask".equals(name)) {
                user.anonymousAsk = jp.getValueAsBoolean();
            } else {
                // Skips nested objects or arrays whole so their END_OBJECT can't end this loop
                // early.
                jp.skipChildren();
            }
        }

        // Only users with both an id and a username are put in UserCache; partial objects are
        // returned but not cached.
        if (user.getId() != null && user.getUsername() != null) {
            UserCache.getInstance().putUser(user.getId(), user);
        }

        return user;
    }

    /**
     * Writes this user's fields under the same keys fromJson reads, so the next load sees them.
     * Fields such as email, birthday, age and gender are not written and come back as defaults.
     * loadCurrentUserFromDisk rejects a file without an id, username or token, so saving a user
     * that lacks one leaves a file that loads as null. Failures are only logged.
     */
    public void saveToDisk() {
        try {
            // openFileOutput without MODE_APPEND truncates an existing file, so each save replaces
            // the previous one.
            FileOutputStream out = App.getAppContext().openFileOutput("current_user_x.json", Context.MODE_PRIVATE);
            JsonFactory jsonFactory = new JsonFactory();
            JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8);
            jsonGenerator.writeStartObject(); // {
            jsonGenerator.writeStringField("_id", this.id);
            jsonGenerator.writeStringField("username", this.username);
            jsonGenerator.writeStringField("authentication_token", this.authenticationToken);
            jsonGenerator.writeStringField("name", this.name);
            jsonGenerator.writeStringField("avatar", this.avatar);
            // The 'Z' is a quoted literal in the pattern. The formatter uses the device's default
            // time zone. A user without a creation date gets created_at null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            String createdAt = this.createdAt == null ? null : dateFormat.format(this.createdAt);
            jsonGenerator.writeStringField("created_at", createdAt);
            jsonGenerator.writeStringField("bio", this.bio);
            jsonGenerator.writeStringField("website", this.website);
            jsonGenerator.writeStringField("location", this.location);
            jsonGenerator.writeNumberField("followers_count", this.followersCount);
            jsonGenerator.writeNumberField("followings_count", this.followingsCount);
            jsonGenerator.writeNumberField("items_count", this.itemsCount);
            jsonGenerator.writeNumberField("subscriber_count", this.subscriberCount);
            // Saved so that notification toggles outlive a restart once the file is read back
            // through fromJson.
            jsonGenerator.writeNumberField("notification_settings", this.notificationSettings);
            jsonGenerator.writeBooleanField("anonymous_ask", this.anonymousAsk);

            jsonGenerator.close(); // important: will force flushing of output, close underlying output stream
        } catch (Exception e) {
            Log.e("User", "Faile to save user to disk", e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }


    public int getFollowersCount() {
        return followersCount;
    }


    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getCreatedAt() {
        return createdAt;
    }


    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isOfficial() {
        return official;
    }


    public boolean isAnonymousAsk() {
        return anonymousAsk;
    }


    public boolean isRequireApproval() {
        return requireApproval;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Uses name unless it is null or empty. Example: name "" and username "u1" gives "u1".
     */
    public String getDisplayName() {
        return (name != null && name.length() > 0) ? name : username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.username);
        out.writeString(this.avatar);
        out.writeInt(this.followingsCount);
        out.writeInt(this.followersCount);
        out.writeInt(this.itemsCount);
        out.writeInt(this.relationship);
        out.writeString(this.authenticationToken);
        out.writeString(this.name);
        out.writeString(this.bio);
        out.writeString(this.website);
        out.writeLong(this.birthday == null ? 0 : this.birthday.getTime());
        out.writeLong(this.createdAt == null ? 0 : this.createdAt.getTime());
        out.writeInt(this.age);
        out.writeInt(this.gender);
        // Five flags travel as one array in this index order, and the reader unpacks the same
        // indexes.
        boolean[] bools = new boolean[5];
        bools[0] = this.verified;
        bools[1] = this.official;
        bools[2] = this.hidden;
        bools[3] = this.restricted;
        bools[4] = this.requireApproval;
        out.writeBooleanArray(bools);
        out.writeString(this.cover);
        out.writeInt(this.subscriberCount);
        out.writeLong(this.notificationSettings);
    }

    /**
     * Retrieving User objects from Parcels
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    // Constructor that takes a Parcel and gives you an object populated with its values
    User(Parcel source) {
        this.id = source.readString();
        this.username = source.readString();
        this.avatar = source.readString();
        this.followingsCount = source.readInt();
        this.followersCount = source.readInt();
        this.itemsCount = source.readInt();
        this.relationship = source.readInt();
        this.authenticationToken = source.readString();
        this.name = source.readString();
        this.bio = source.readString();
        this.website = source.readString();
        // There is no zero check here, so a null date written as 0 comes back as new Date(0)
        // rather than null.
        this.birthday = new Date(source.readLong());
        this.createdAt = new Date(source.readLong());
        this.age = source.readInt();
        this.gender = source.readInt();
        // readBooleanArray fills a caller-made array whose length must equal the five written.
        boolean[] bools = new boolean[5];
        source.readBooleanArray(bools);
        this.verified = bools[0];
        this.official = bools[1];
        this.hidden = bools[2];
        this.restricted = bools[3];
        this.requireApproval = bools[4];
        this.cover = source.readString();
        this.subscriberCount = source.readInt();
        this.notificationSettings = source.readLong();
    }

    /**
     * Overwrites this user with the other's values, nulls included, except that id,
     * authenticationToken and extra keep this user's value when the other's is null; anonymousAsk
     * is not copied at all. Example: copying a user without a token onto the signed-in user keeps
     * its token.
     */
    public void copyFrom(User other) {
        if (other.id != null)
            id = other.id;
        username = other.username;
        name = other.name;
        bio = other.bio;
        website = other.website;
        location = other.location;
        email = other.email;
        birthday = other.birthday;
        createdAt = other.createdAt;
        age = other.age;
        gender = other.gender;
        verified = other.verified;
        official = other.official;
        if (other.authenticationToken != null)
            authenticationToken = other.authenticationToken;
        if (other.extra != null) {
            extra = other.extra;
        }

        avatar = other.avatar;
        cover = other.cover;
        followingsCount = other.followingsCount;
        followersCount = other.followersCount;
        itemsCount = other.itemsCount;
        subscriberCount = other.subscriberCount;
        score = other.score;
        hidden = other.hidden;
        restricted = other.restricted;
        relationship = other.relationship;
        requireApproval = other.requireApproval;
        publicPm = other.publicPm;
        canMessage = other.canMessage;
        subscribedByMe = other.subscribedByMe;
        notificationSettings = other.notificationSettings;
    }

    /**
     * Like copyFrom, but text and date fields the other user lacks (null) keep this user's value,
     * so a short user object, such as an item's author, leaves a cached profile's texts in place.
     */
    public void merge(User other) {
        // The old texts and dates are saved first because copyFrom overwrites them with the
        // other's nulls.
        String oldUsername = username, oldName = name, oldBio = bio, oldWebsite = website;
        String oldLocation = location, oldEmail = email, oldAvatar = avatar, oldCover = cover;
        Date oldBirthday = birthday, oldCreatedAt = createdAt;
        copyFrom(other);
        // Each null after the copy is restored from the saved value. Example: this user has bio
        // "hi" and the other has bio null, so bio stays "hi"; numbers and flags always take the
        // other's values.
        if (username == null) username = oldUsername;
        if (name == null) name = oldName;
        if (bio == null) bio = oldBio;
        if (website == null) website = oldWebsite;
        if (location == null) location = oldLocation;
        if (email == null) email = oldEmail;
        if (avatar == null) avatar = oldAvatar;
        if (cover == null) cover = oldCover;
        if (birthday == null) birthday = oldBirthday;
        if (createdAt == null) createdAt = oldCreatedAt;
    }
}
