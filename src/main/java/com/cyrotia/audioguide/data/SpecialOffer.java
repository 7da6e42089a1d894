/*
 * Carries a shop's special offer between screens as a Parcelable. It is built with the no-argument
 * constructor and setters. writeToParcel flattens its seven fields, and CREATOR rebuilds them
 * through the protected Parcel constructor, so those two methods must agree on field order and
 * types.
 */
package com.cyrotia.audioguide.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop's special offer (a discount in percent). The offer screens fill in the amount and
 * currency the guest pays and how long the coupon stays valid, then hand it on in the
 * "specialOffer" extra.
 */
public class SpecialOffer implements Parcelable {

    private String shopId;
    private String title;
    private String image;
    private int discout;
    private float amount;
    private String currrency;
    private long validMilliseconds;

    public SpecialOffer() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, an int, a float, a string,
     * then a long; reading one out of place would shift every later value.
     */
    protected SpecialOffer(Parcel in) {
        shopId = in.readString();
        title = in.readString();
        image = in.readString();
        discout = in.readInt();
        amount = in.readFloat();
        currrency = in.readString();
        validMilliseconds = in.readLong();
    }

    /**
     * Android uses this to rebuild offers read back from a Parcel; newArray returns an array of
     * the given size holding nulls.
     */
    public static final Creator<SpecialOffer> CREATOR = new Creator<SpecialOffer>() {
        @Override
        public SpecialOffer createFromParcel(Parcel in) { return new SpecialOffer(in); }

        @Override
        public SpecialOffer[] newArray(int size) { return new SpecialOffer[size]; }
    };

    /**
     * flags are ignored. A new field needs a matching write here and read in the Parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeInt(discout);
        dest.writeFloat(amount);
        dest.writeString(currrency);
        dest.writeLong(validMilliseconds);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() { return 0; }

    public String getShopId() { return shopId; }

    public void setShopId(String shopId) { this.shopId = shopId; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public int getDiscout() { return discout; }

    public void setDiscout(int discout) { this.discout = discout; }

    public float getAmount() { return amount; }

    public void setAmount(float amount) { this.amount = amount; }

    public String getCurrrency() { return currrency; }

    public void setCurrrency(String currrency) { this.currrency = currrency; }

    public long getValidMilliseconds() { return validMilliseconds; }

    public void setValidMillisecond(long validMilliseconds) { this.validMilliseconds = validMilliseconds; }
}
