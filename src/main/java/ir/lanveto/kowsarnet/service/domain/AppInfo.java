/*
 * Describes one app entry from the server: package name, icon, title, download url, version and
 * flags for group, public, required and enabled. getStoreUrl turns the entry into a store link. It
 * picks the link from static build flags on ApiUrls, so the same entry can yield different links
 * in different builds.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import app.api.ApiUrls;

public class AppInfo {

    /**
     * Filled from package_name and returned by getPackageName, which the store links below append.
     */
    @SerializedName("package_name")
    private String pakage;

    @SerializedName("icon")
    private String icon;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("is_group")
    private boolean isGroup;

    @SerializedName("name")
    private String name;

    @SerializedName("is_public")
    private boolean isPublic;

    @SerializedName("required")
    private boolean required;

    @SerializedName("version")
    private int version;

    @SerializedName("enable")
    private boolean enable;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return pakage;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The flags are tested in order and the first true one wins. For example, with both
     * bazaarBuild and playBuild set, package "a.b" gives the cafebazaar link for "a.b". The direct
     * build and the case where no flag is set both return the raw url from the JSON unchanged,
     * which may be null.
     */
    public String getStoreUrl() {

        if (ApiUrls.bazaarBuild) {
            return "https://cafebazaar.ir/app/" + getPackageName();
        }else if (ApiUrls.myketBuild) {
            return "https://myket.ir/app/" + getPackageName();
        }else if(ApiUrls.playBuild){
            return "https://play.google.com/store/apps/details?id=" + getPackageName();
        } else if(ApiUrls.directBuild){
            return url;
        }else {
            return url;
        }
    }

    public int getVersion() {
        return version;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isPublic() {
        return isPublic;
    }
}
