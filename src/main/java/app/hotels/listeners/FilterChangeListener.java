package app.hotels.listeners;

/** Told when an item of a filter list is tapped: it flips the item's selection. */
public interface FilterChangeListener {

    void toggleVisibility(ListItem listItem);
}
