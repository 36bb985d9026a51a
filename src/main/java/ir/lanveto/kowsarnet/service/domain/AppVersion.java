/*
 * Holds the server's description of an app release, filled by Gson through the @SerializedName
 * keys. It carries a download url, a version name, a required flag and four distribution channels.
 * Each channel has a link, an id and a req flag. There are no setters, so values come only from
 * deserialization. Two instances count as equal when their version names match, ignoring case.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @SerializedName("url")
    private String downloadURL;

    @SerializedName("id")
    private int id;

    /**
     * Each channel repeats the same three-key pattern: link_X, id_X and req_X.
     */
    @SerializedName("link_bazaar")
    private String linkBazaar;

    @SerializedName("id_bazaar")
    private int idBazaar;

    @SerializedName("req_bazaar")
    private boolean reqBazaar;

    @SerializedName("link_play")
    private String linkPlay;

    @SerializedName("id_play")
    private int idPlay;

    @SerializedName("req_play")
    private boolean reqPlay;

    @SerializedName("link_myket")
    private String linkMyket;

    @SerializedName("id_myket")
    private int idMyket;

    @SerializedName("req_myket")
    private boolean reqMyket;

    @SerializedName("link_direct")
    private String linkDirect;

    @SerializedName("id_direct")
    private int idDirect;

    @SerializedName("req_direct")
    private boolean reqDirect;

    @SerializedName("version")
    private String versionName;

    /**
     * Mapped from the JSON key "required" and read through isUpdateForce().
     */
    @SerializedName("required")
    private boolean isUpdateForce;

    @SerializedName("is_market_verified")
    private boolean isMarketVerify;

    @SerializedName("market_url")
    private String marketUrl;

    public String getDownloadUrl() {
        return downloadURL;
    }

    public int getId() {
        return id;
    }

    public int getIdBazaar() {
        return idBazaar;
    }

    public int getIdDirect() {
        return idDirect;
    }

    public int getIdMyket() {
        return idMyket;
    }

    @Override
    public boolean equals(Object o) {
        // Compares version names ignoring case, so "2.0-Beta" equals "2.0-beta". The other
        // object's name is the receiver, so if that name is null this throws NullPointerException.
        return o instanceof AppVersion && ((AppVersion) o).getVersionName().equalsIgnoreCase(this.getVersionName());
    }

    public int getIdPlay() {
        return idPlay;
    }

    public String getLinkBazaar() {
        return linkBazaar;
    }

    public String getLinkDirect() {
        return linkDirect;
    }

    public String getLinkMyket() {
        return linkMyket;
    }

    public String getLinkPlay() {
        return linkPlay;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isReqBazaar() {
        return reqBazaar;
    }

    public boolean isReqDirect() {
        return reqDirect;
    }

    public boolean isReqMyket() {
        return reqMyket;
    }

    public boolean isReqPlay() {
        return reqPlay;
    }

    public boolean isUpdateForce() {
        return isUpdateForce;
    }
}
