/*
 * A Gson deserializer that chooses the concrete Post subclass for each JSON object. It reads
 * "post_type" through PostType.fromName, defaulting to Text when the key is absent, and switches
 * on the result to pick a class. It then parses through deserializeAs, which falls back to
 * BaseResult and finally to null when parsing throws.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class PostTypeDeserializer implements JsonDeserializer<Post> {
    /**
     * A failure parsing as clazz is retried as BaseResult, and a second failure returns null. A
     * malformed post therefore gives null instead of propagating the exception.
     */
    private <T> Post deserializeAs(JsonDeserializationContext context, JsonElement json, Class<T> clazz) {
        try {
            return context.deserialize(json, clazz);
        } catch (Exception e) {
            try {
                return context.deserialize(json, BaseResult.class);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    @Override
    public Post deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws IllegalStateException for an array or primitive element, and that
        // happens before any fallback applies.
        JsonObject object = json.getAsJsonObject();
        PostType type = PostType.Text;
        JsonElement element = object.get("post_type");
        if (element != null) {
            String s = element.getAsString();
            type = PostType.fromName(s);
        }
        Post post;
        // Text and every type without its own case go to the default branch and parse as
        // BaseResult.
        switch (type) {
            case Image:
                post = deserializeAs(context, json, ImageContent.class);
                break;
            case Poll:
                post = deserializeAs(context, json, PollPost.class);
                break;
            case File:
                // File posts parse as AttachmentsHolder and group suggestions as GroupListHolder,
                // so the target class names differ from the enum names.
                post = deserializeAs(context, json, AttachmentsHolder.class);
                break;
            case SharedPost:
                post = deserializeAs(context, json, SharedPost.class);
                break;
            case Media:
                post = deserializeAs(context, json, MediaPost.class);
                break;
            case GroupSuggestion:
                post = deserializeAs(context, json, GroupListHolder.class);
                break;
            case Documentation:
                post = deserializeAs(context, json, Document.class);
                break;
            default:
                post = deserializeAs(context, json, BaseResult.class);
                break;

        }

        return post;
    }
}
