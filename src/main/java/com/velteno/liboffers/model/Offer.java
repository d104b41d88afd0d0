package com.velteno.liboffers.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velteno.liboffers.session.assetlistprovider.AssetListProvider;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One offer as the offer server describes it (JSON), with the image data downloaded for it.
 * Offers are equal when their ids are.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Serializable {

    public enum OfferType { OFFER_TYPE_HREF, OFFER_TYPE_GOOGLEPLAY, OFFER_TYPE_AMAZON, OFFER_TYPE_UNKNOWN }

    private Long id;
    private String type;
    private String href;
    private String affiliateRedirectUrl;
    private String transitionType;
    private String splitGroup;
    private Double weightedPriority;
    private String image;
    private String imageName;

    private transient List<String> imageBundles;
    private transient AssetListProvider assetListProvider;
    private transient byte[] bitmapData;

    public Long getId() { return id; }

    public String getType() { return type; }

    /** The type as an enum: "href", "googleplay" and "amazon" are known, anything else is unknown. */
    public OfferType getOfferType() {
        if ("href".equals(type)) return OfferType.OFFER_TYPE_HREF;
        if ("googleplay".equals(type)) return OfferType.OFFER_TYPE_GOOGLEPLAY;
        if ("amazon".equals(type)) return OfferType.OFFER_TYPE_AMAZON;
        return OfferType.OFFER_TYPE_UNKNOWN;
    }

    public String getHref() { return href; }

    public String getAffiliateRedirectUrl() { return affiliateRedirectUrl; }

    public String getTransitionType() { return transitionType; }

    public String getSplitGroup() { return splitGroup; }

    public Double getWeightedPriority() { return weightedPriority; }

    public void setWeightedPriority(Double weightedPriority) { this.weightedPriority = weightedPriority; }

    /** The URL of the offer's image. */
    public String getImage() { return image; }

    public String getImageName() { return imageName; }

    /** The URLs of the images that the offer shows. */
    public List<String> getImageBundles() { return imageBundles; }

    public void setImageBundles(List<String> imageBundles) { this.imageBundles = imageBundles; }

    public AssetListProvider getAssetListProvider() { return assetListProvider; }

    public void setAssetListProvider(AssetListProvider assetListProvider) { this.assetListProvider = assetListProvider; }

    public byte[] getBitmapData() { return bitmapData; }

    public void setBitmapData(byte[] bitmapData) { this.bitmapData = bitmapData; }

    /** Keeps the downloaded data of the offer's image; data for other URLs is ignored. */
    public void imageDownloadedForUrl(Context context, byte[] imageData, String imageUrl) {
        if (imageUrl != null && imageUrl.equals(image)) {
            bitmapData = imageData;
        }
    }

    /** The offer's image, decoded afresh from its data each time, so none is kept. */
    public Bitmap getPurgableBitmap() {
        return bitmapData == null ? null : BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
    }

    /** An offer can be shown once its image has arrived. */
    public boolean readyToDisplay() {
        return bitmapData != null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Offer && id != null && id.equals(((Offer) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Offer[" + id + " " + type + " " + href + "]";
    }
}
