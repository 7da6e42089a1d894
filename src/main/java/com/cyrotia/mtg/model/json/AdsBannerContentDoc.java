package com.cyrotia.mtg.model.json;

import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.Language;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An advertisement (banner, offer or marker) as the server sends it.
 */
public class AdsBannerContentDoc {


	public String campaignId;
	public int weight;
	public String landing;
	public String type;
	public String title;
	public List<String> tags;
	public List<String> tagKeys;
	public String adsNodeId;
	public List<AdsAction> adsActions;
	public String speType;
	public List<String> targetIds;
	public LandingPage landingPage;
	public String bannerImageAttachmentId;
	public Languages languages = new Languages();

	/** The page an advertisement with landing "node" opens. */
	public static class LandingPage {
		public String title;
		public String description;
		public String attachmentId;
	}

	/** The destination languages an advertisement is shown in (include) or hidden from (exclude). */
	public static class Languages {
		public Set<Language> include = new HashSet<Language>();
		public Set<Language> exclude = new HashSet<Language>();
	}
}
