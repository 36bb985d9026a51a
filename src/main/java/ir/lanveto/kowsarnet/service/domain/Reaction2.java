/*
 * Six reaction kinds keyed by lowercase strings, with Android resources looked up by name at run
 * time. The icon is the mipmap resource "ic_" plus the value, the label is the string resource
 * named by the value, and the color is the color resource named by the value, all resolved in the
 * context's package. Each lookup catches any exception and falls back to 0 or an empty string.
 * valueFor maps a server string back to a constant through a static map.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum Reaction2 {

    @SerializedName("like")
    Like("like"),

    @SerializedName("love")
    Love("love"),

    @SerializedName("haha")
    Haha("haha"),

    @SerializedName("wow")
    Wow("wow"),

    @SerializedName("sad")
    Sad("sad"),

    @SerializedName("angry")
    Angry("angry");

    private final String value;

    Reaction2(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Example: Love looks up mipmap "ic_love"; getIdentifier returns 0 when no such resource
     * exists, so a missing icon also yields 0.
     */
    public int getIcon(Context context) {
        try {
            Resources resources = context.getResources();
            return resources.getIdentifier("ic_" + value.toLowerCase(), "mipmap", context.getPackageName());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }

    /**
     * A missing string resource gives identifier 0, getString then throws, and the catch turns
     * that into an empty label.
     */
    public String getLabel(Context context) {
        try {
            Resources resources = context.getResources();
            return resources.getString(resources.getIdentifier(value.toLowerCase(), "string", context.getPackageName()));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the resolved color int, or 0 when the color resource is missing or the lookup fails.
     */
    public int getLabelColor(Context context) {
        try {
            Resources resources = context.getResources();
            return ContextCompat.getColor(context,resources.getIdentifier(value.toLowerCase(), "color", context.getPackageName()));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }

    /**
     * Built once at class load from every constant's lowercase value.
     */
    private static final Map<String, Reaction2> map = new HashMap<>();

    static {
        for (Reaction2 m : Reaction2.values()) {
            map.put(m.value.toLowerCase(), m);
        }
    }

    /**
     * Exact, case-sensitive lookup: "love" gives Love, while "Love", an unknown string or null
     * gives null.
     */
    public static Reaction2 valueFor(String abbr) {
        return map.get(abbr);
    }
}
