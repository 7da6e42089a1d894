/*
 * Plain bean pairing a node id with a campaign id, with no check on either value.
 */
package com.cyrotia.model.ads;

/** A node an ad campaign shows on. */
public class AdsNode {

    private String id;
    private String nodeId;
    /**
     * Primitive long like the campaign ids of AdsCampaign and AdsAction, so it reads 0 until set.
     */
    private long campaignId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }
}
