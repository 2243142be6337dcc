/*
 * Models one comment on an item, filled either by Jackson data binding or by the streaming parse
 * method, and passed between Android components as a Parcelable. canBeManagedBy decides whether a
 * user may manage the comment, based on the comment's author, its item's owner and the user's
 * verified flag.
 */
package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.JsonUtils;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Parcelable {

    @JsonProperty("_id")
    private String id;
    private String body;
    private Date createdAt;
    private User user;
    private Item item;

    /**
     * Returns false for a null user; otherwise it returns true for a verified user, the comment's
     * author or the item's owner, matched by id. The comment's user and item must be set, and
     * since neither parse nor the Parcel supplies item, setItem must be called first.
     */
    public boolean canBeManagedBy(final User user) {
        return user != null && (user.isVerified() || this.user.getId().equals(user.getId())
                || item.getUser().getId().equals(user.getId()));
    }

    public String getBody() {
        return body;
    }

    @JsonProperty("_id")
    public String getId() {
        return id;
    }

    public Item getItem() {
        return item;
    }

    public User getUser() {
        return user;
    }

    public void setItem(final Item item) {
        this.item = item;
    }

    /**
     * Reads fields until the closing END_OBJECT, so the parser must already be on or just past the
     * comment's START_OBJECT. The Comment is created at the first field name, so an empty object
     * returns null.
     */
    public static Comment parse(JsonParser jp) throws JsonParseException, IOException {
        Comment comment = null;

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            final String name = jp.getCurrentName();
            final JsonToken token = jp.getCurrentToken();

            if (name != null && token == JsonToken.FIELD_NAME) {
                if (name != null && comment == null) comment = new Comment();

                // Moves onto the field's value. For unknown fields, skipChildren then jumps past a
                // nested object or array so its inner fields are not read as comment fields.
                jp.nextToken();

                if ("_id".equals(name)) {
                	comment.id = JsonUtils.nullableText(jp);
                } else if ("body".equals(name)) {
                    comment.body = JsonUtils.nullableText(jp);
                } else if ("created_at".equals(name)) {
                    comment.createdAt = DateParser.parse(JsonUtils.nullableText(jp));
                } else if ("user".equals(name)) {
                    comment.user = User.fromJson(jp);
                } else {
                    jp.skipChildren();
                }
            }
        }
        return comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Comment() {
        super();
    }

    /**
     * createdAt must be non-null here, and item is not written.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(body);
        dest.writeLong(createdAt.getTime());
        dest.writeParcelable(user, flags);
    }

    Comment(final Parcel source) {
        id = source.readString();
        body = source.readString();
        createdAt = new Date(source.readLong());
        user = source.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(final Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(final int size) {
            return new Comment[size];
        }
    };

}
