package com.cyrotia.audioguide.json;

import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

/**
 * Shows an ads action (a coupon) as a labelled image in the coupon strip. The action may be null
 * when no coupon matched; then id, name and image are null too.
 */
public class ActionWrapper implements ILabelledImage {

    private final AdsAction action;
    private String id;
    private String name;
    private String img;

    public ActionWrapper(AdsAction action) {
        this.action = action;
        if (action != null) {
            this.id = action.getId();
            this.name = action.getName();
            this.img = action.getImg();
        }
    }

    public AdsAction getAction() { return action; }

    @Override
    public String getId() { return id; }

    @Override
    public void setId(String id) { this.id = id; }

    @Override
    public String getName() { return name; }

    @Override
    public void setName(String name) { this.name = name; }

    @Override
    public String getImg() { return img; }

    @Override
    public void setImg(String img) { this.img = img; }
}
