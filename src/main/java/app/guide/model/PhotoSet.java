/*
 * Holds mobile, thumb and tablet URLs of one image, set directly or derived from a single URL by
 * its size suffix.
 */
package app.guide.model;

import util.StringUtils;

public final class PhotoSet {

    public String mobileUrl;
    public String thumbUrl;
    public String tabletUrl;

    public PhotoSet() {

    }
    
    public PhotoSet(String url) {
		this.setFromUrl(url);
	}

    /**
     * With only two URLs the tablet variant reuses the mobile URL.
     */
    public PhotoSet( String mobileUrl, String thumbUrl) {
        this.mobileUrl = mobileUrl;
        this.thumbUrl = thumbUrl;
        this.tabletUrl = mobileUrl;
    }
    
    public PhotoSet( String mobileUrl, String thumbUrl, String tabletUrl) {
        this.mobileUrl = mobileUrl;
        this.thumbUrl = thumbUrl;
        this.tabletUrl = tabletUrl;
    }
    
    /**
     * Whichever suffix is found first, in the order mobile, thumb, tablet, marks the given URL and
     * is replaced to get the other two.
     */
    public final void setFromUrl(String url) {
		if(url.contains("-mobile.")) {
			mobileUrl = url;
			tabletUrl = url.replace("-mobile.", "-tablet.");
			thumbUrl = url.replace("-mobile.", "-thumb.");
		}
		else if(url.contains("-thumb.")) {
			thumbUrl = url;
			mobileUrl = url.replace("-thumb.", "-mobile.");
			tabletUrl = url.replace("-thumb.", "-tablet.");
		}
		else if(url.contains("-tablet.")) {
			tabletUrl = url;
			thumbUrl = url.replace("-tablet.", "-thumb.");
			mobileUrl = url.replace("-tablet.", "-mobile.");
		}
		else {
			// No suffix: splits at the last dot, so photo.jpg gives photo-mobile.jpg,
			// photo-thumb.jpg and photo-tablet.jpg.
			int lastDot = url.lastIndexOf(".");
			String baseImg = url.substring(0, lastDot);
			String ext = url.substring(lastDot);
			mobileUrl = StringUtils.join(baseImg, "-mobile", ext);
			thumbUrl = StringUtils.join(baseImg, "-thumb", ext);
			tabletUrl = StringUtils.join(baseImg, "-tablet", ext);
		}
	}

}
