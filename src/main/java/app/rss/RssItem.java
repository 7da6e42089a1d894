package app.rss;

/**
 * One parsed feed entry. link, description and imageUrl are null when the feed gives none.
 */
public final class RssItem {

    public String title;

    public String link;

    public String description;

    public String pubDate;

    public String imageUrl;
}
