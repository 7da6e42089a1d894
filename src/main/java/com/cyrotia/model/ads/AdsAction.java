/*
 * Plain bean for one action of an ad campaign, with getters and setters only and no checks, so any
 * field may be null or zero until it is set.
 */
package com.cyrotia.model.ads;

/** An action of an ad campaign (a coupon, a link). */
public class AdsAction {

    private String id;
    /**
     * Uses long like AdsCampaign's id; as a primitive it reads 0, not null, until set.
     */
    private long campaignId;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
