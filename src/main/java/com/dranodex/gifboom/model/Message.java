/*
 * Holds one chat message and builds it from a streaming JSON object, a database cursor row or an
 * Android Parcel. fromJson fills the fields token by token and stamps the message with the current
 * user's id. It then walks the embedded conversation's participants to pick the sender and
 * recipient, and sets status by whether the current user is the sender. fromCursor reads the same
 * scalar fields by column name, and writeToParcel and the Parcel constructor must share one field
 * order. The conversation, sender and recipient objects are filled only by fromJson and the
 * setters; neither the cursor nor the parcel path carries them.
 */
package com.dranodex.gifboom.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.TextLinkUtils;

import java.util.Date;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * ignoreUnknown and the JsonProperty annotations act only when Jackson data binding maps this
 * class; fromJson below reads tokens itself and skips unknown keys on its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Parcelable {

    /**
     * The server key is _id; the accessors carry the same annotation and fromJson matches the
     * literal "_id", so a rename must change the annotations and that literal together.
     */
    @JsonProperty("_id")
    private String id;
    private String body;
    private String conversationId;
    /**
     * Null when unknown; writeToParcel stores a null date as 0 and the Parcel constructor turns 0
     * back into null.
     */
    private Date createdAt;
    private Date deletedAt;
    private String fullUrl;
    private String movieUrl;
    private String thumbUrl;
    private int width;
    private int height;
    private String item;
    private Conversation conversation;
    private String localPath;
    private String recipientId;
    private User recipient;
    private User sender;
    private String senderId;
    /**
     * fromJson sets 1 when the current user sent the message and 4 otherwise; fromCursor takes
     * whatever int the row holds.
     */
    private int status;
    /**
     * The id of the user who held this message when it was parsed, taken from the current user in
     * fromJson or from the user_id column in fromCursor.
     */
    private String userId;

    public Message() {
    }

    /**
     * Reads tokens until the object's END_OBJECT, so the parser may sit on the START_OBJECT or
     * just before it, and on return it sits on that END_OBJECT. SneakyThrows lets the parser's
     * checked IOException pass out undeclared.
     */
    @SneakyThrows
    public static Message fromJson(JsonParser jp) throws JsonParseException {

        Message message = null;

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            JsonToken token = jp.getCurrentToken();
            // Only FIELD_NAME tokens start a field; the leading START_OBJECT has no name and is
            // passed over here.
            if (name == null || token != JsonToken.FIELD_NAME) {
                continue;
            }

            // The message is made on the first field name, so a current user must exist at parse
            // time for its id to be read.
            if (name != null && message == null) {
                message = new Message();
                message.userId = User.getCurrentUser().getId();
            }

            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
            if ("_id".equals(name)) {
                message.id = TextLinkUtils.nullableText(jp);
            } else if ("body".equals(name)) {
                message.body = TextLinkUtils.nullableText(jp);
            } else if ("conversation_id".equals(name)) {
                message.conversationId = TextLinkUtils.nullableText(jp);
            } else if ("created_at".equals(name)) {
                message.createdAt = DateParser.parse(jp.getText());
            } else if ("deleted_at".equals(name)) {
                message.deletedAt = DateParser.parse(jp.getText());
            } else if ("full_url".equals(name)) {
                message.fullUrl = TextLinkUtils.nullableText(jp);
            } else if ("movie_url".equals(name)) {
                message.movieUrl = TextLinkUtils.nullableText(jp);
            } else if ("thumb_url".equals(name)) {
                message.thumbUrl = TextLinkUtils.nullableText(jp);
            } else if ("sender_id".equals(name)) {
                message.senderId = TextLinkUtils.nullableText(jp);
            } else if ("width".equals(name)) {
                // getValueAsInt gives 0 when the value can't be read as a number, so a missing or
                // non-numeric size leaves 0.
                message.width = jp.getValueAsInt();
            } else if ("height".equals(name)) {
                message.height = jp.getValueAsInt();
            } else if ("conversation".equals(name)) {
                // The parser is on the nested START_OBJECT here; Conversation.fromJson reads that
                // object, and conversationId still comes only from the conversation_id key.
                Conversation conversation = Conversation.fromJson(jp);
                message.setConversation(conversation);
            } else {
                // skipChildren jumps past a nested object or array so its inner END_OBJECT can't
                // end this loop; on a plain value it does nothing.
                jp.skipChildren();
            }
        }

        // Get the sender and recipient
        if (message.getConversation() != null) {
            // Each participant whose id differs from senderId becomes the recipient and the
            // matching one the sender, so the last non-sender in the array wins. Example:
            // participants [A, B] with senderId B give recipient A and sender B. senderId must be
            // set before this, or every participant counts as a recipient.
            User[] participants = message.getConversation().getParticipants();
            for(User participant: participants) {
                if (!participant.getId().equals(message.getSenderId())) {
                    message.setRecipient(participant);
                    message.setRecipientId(participant.getId());
                }
                else {
                    message.setSender(participant);
                    message.setSenderId(participant.getId());
                }
            }


        }

        // set the status
        if (User.getCurrentUser().getId().equals(message.getSenderId()))
            message.setStatus(1);
        else {

            // Received
            message.setStatus(4);
        }

        // The result has status 1 when the current user's id equals senderId and 4 otherwise; with
        // current user B and sender B as above, the status is 1.
        return message;
    }

    /**
     * Reads a row whose columns use the snake_case names below; conversation, sender and recipient
     * stay null.
     */
    public static Message fromCursor(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getString(cursor.getColumnIndex("id")));
        message.setBody(cursor.getString(cursor.getColumnIndex("body")));
        message.setConversationId(cursor.getString(cursor.getColumnIndex("conversation_id")));
        // Both dates are stored as epoch milliseconds and always become Date objects here, so a
        // stored 0 gives the epoch rather than null.
        message.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("created_at"))));
        message.setDeletedAt(new Date(cursor.getLong(cursor.getColumnIndex("deleted_at"))));
        message.setFullUrl(cursor.getString(cursor.getColumnIndex("full_url")));
        message.setMovieUrl(cursor.getString(cursor.getColumnIndex("movie_url")));
        message.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumb_url")));
        message.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        message.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        message.setItem(cursor.getString(cursor.getColumnIndex("item")));
        message.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
        message.setRecipientId(cursor.getString(cursor.getColumnIndex("recipient_id")));
        message.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
        message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        message.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));

        return message;
    }

    @JsonProperty("_id")
    public String getId() {
        return id;
    }

    @JsonProperty("_id")
    public void setId(String id) {
        this.id = id;
    }


    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }


    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.body);
        out.writeString(this.conversationId);
        out.writeLong(this.createdAt == null ? 0 : this.createdAt.getTime());
        out.writeLong(this.deletedAt == null ? 0 : this.deletedAt.getTime());
        out.writeString(this.fullUrl);
        out.writeString(this.movieUrl);
        out.writeString(this.thumbUrl);
        out.writeInt(this.width);
        out.writeInt(this.height);
        out.writeString(this.item);
        out.writeString(this.localPath);
        out.writeString(this.recipientId);
        out.writeString(this.senderId);
        out.writeInt(this.status);
        out.writeString(this.userId);
    }

    /**
     * Retrieving Message objects from Parcels
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Mirrors writeToParcel's order. A date is rebuilt only when its long is above 0, so a null
     * date written as 0 comes back as null.
     */
    Message(Parcel source) {

        this.id = source.readString();
        this.body = source.readString();
        this.conversationId = source.readString();
        long createdAt = source.readLong();
        if (createdAt > 0) {
            this.createdAt = new Date(createdAt);
        }
        long deletedAt = source.readLong();
        if (deletedAt > 0) {
            this.deletedAt = new Date(deletedAt);
        }
        this.fullUrl = source.readString();
        this.movieUrl = source.readString();
        this.thumbUrl = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
        this.item = source.readString();
        this.localPath = source.readString();
        this.recipientId = source.readString();
        this.senderId = source.readString();
        this.status = source.readInt();
        this.userId = source.readString();
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getRecipient() {
        return recipient;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Only replaces the object; conversationId, sender and recipient are not updated to match it.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

}
