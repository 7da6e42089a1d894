package model;

/** A synced grid item entry; it has neither id nor title. */
public class GridItemClickCallback {
}
