package guide.player;

import app.guide.model.PoiMapItem;

/**
 * One entry of the playback queue: a poi or a text.
 */
public final class PlaybackItem {

    public PlaybackType type;
    public PlaybackPriority priority = PlaybackPriority.NORMAL;
    public PoiMapItem item;
    public String title;
    public String text;
}
