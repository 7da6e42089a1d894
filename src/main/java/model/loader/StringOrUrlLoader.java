/*
 * Adapts string or URL models to a wrapped loader. Kind 0 turns a string into a Uri and delegates
 * only if the wrapped loader handles that Uri. Any other kind wraps the URL in a SpanSizeLookup
 * and delegates unconditionally.
 */
package model.loader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

import options.LoadOptions;

public final class StringOrUrlLoader implements BaseBean {
    public final int kind;
    public final BaseBean loader;

    public StringOrUrlLoader(BaseBean loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override // model.loader.BaseBean
    public final ChatSession buildLoadData(Object model, int width, int height, LoadOptions options) {
        switch (this.kind) {
            case 0: {
                String path = (String) model;
                ChatSession loadData = null;
                Uri uri;
                if (TextUtils.isEmpty(path)) {
                    uri = null;
                } else if (path.charAt(0) == '/') {
                    uri = Uri.fromFile(new File(path));
                } else {
                    uri = Uri.parse(path);
                    // Strings without a scheme are treated as file paths.
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(new File(path));
                    }
                }
                if (uri != null && this.loader.handles(uri)) {
                    loadData = this.loader.buildLoadData(uri, width, height, options);
                }
                return loadData;
            }
            default:
                // The model must be a URL here; any other type fails the cast.
                return this.loader.buildLoadData(new SpanSizeLookup((URL) model), width, height, options);
        }
    }

    @Override // model.loader.BaseBean
    public final boolean handles(Object model) {
        // Accepts every model, yet kind 0 can still produce null load data.
        return true;
    }
}
