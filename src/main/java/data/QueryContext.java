/*
 * Bundles an item list with the app state, data source and content resolver into one holder whose
 * four final references are fixed by the constructor.
 */
package data;

import datasource.DataSource;

import android.content.ContentResolver;

import java.util.ArrayList;

public final class QueryContext {
    public final AppState state;
    public final DataSource source;
    public final ContentResolver resolver;
    public final ArrayList items;

    public QueryContext(ArrayList items, AppState state, DataSource source, ContentResolver resolver) {
        this.state = state;
        this.source = source;
        this.resolver = resolver;
        this.items = items;
    }
}
