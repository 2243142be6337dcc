/*
 * Reads a status and message reply by streaming JSON tokens, keeping only those two fields.
 */
package com.dranodex.gifboom.model;

import com.dranodex.gifboom.util.TextLinkUtils;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResponse {

    private String status;
    public String getStatus() {
        return status;
    }

    private String message;
    public String getMessage() {
        return message;
    }

    @SneakyThrows
    public static StatusResponse parse(JsonParser jp) throws JsonParseException {
        // Stays null until a field name is seen, so an empty object {} yields null rather than an
        // empty response.
        StatusResponse model = null;
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            // Only FIELD_NAME tokens are acted on. The opening START_OBJECT, whose name is null at
            // the root, is passed over.
            JsonToken value = jp.getCurrentToken();
            if (key != null && value == JsonToken.FIELD_NAME) {
                if (key != null && model == null) {
                    model = new StatusResponse();
                }
                jp.nextToken(); // move past the key name
                if ("status".equals(key)) {
                    model.status = TextLinkUtils.nullableText(jp);
                } else if ("message".equals(key)) {
                    model.message = TextLinkUtils.nullableText(jp);
                } else {
                    // Unwanted values are skipped whole: skipChildren jumps to the matching end of
                    // an object or array and does nothing for a scalar. A nested object's
                    // END_OBJECT therefore cannot end the loop early.
                    jp.skipChildren();
                }
            }
        }
        return model;
    }
}
