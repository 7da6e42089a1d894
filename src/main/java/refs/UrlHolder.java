package refs;

/** The page address a background job picked, handed to the UI thread. */
public final class UrlHolder {
    public String url;
}
