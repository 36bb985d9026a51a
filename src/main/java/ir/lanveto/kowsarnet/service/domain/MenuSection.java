/*
 * Menu block from JSON: a title, an icon and a list of items. Each item carries a color, an icon,
 * a title, a type and a url, all as strings.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuSection {

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("items")
    private List<MenuItem2> items;

    /**
     * This is null when the JSON omits "items".
     */
    public List<MenuItem2> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Static nested, so Gson builds items without an outer MenuSection instance. The type key is
     * parsed but has no getter.
     */
    public static class MenuItem2 {


        @SerializedName("color")
        private String color;

        @SerializedName("icon")
        private String icon;


        @SerializedName("title")
        private String title;

        @SerializedName("type")
        private String type;


        @SerializedName("url")
        private String url;

        public String getColor() {
            return color;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        /**
         * A plain string with no parsing or validation here.
         */
        public String getUrl() {
            return url;
        }
    }

}
