package app.rss;

/**
 * One parsed feed entry. description and imageUrl are null, the texts empty, when the feed gives none.
 */
public final class RssItem {

    public String title;

    public String link;

    public String description;

    public String pubDate;

    public String imageUrl;
}
