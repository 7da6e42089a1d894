package model;

/** A synced object that binds a view of the app to content; it carries no id or destination. */
public class ViewBinding {
}
