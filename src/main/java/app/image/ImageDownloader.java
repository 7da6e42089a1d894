package app.image;

import app.audio.SpeechCallback;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.tasks2.DispatchRunnable;
import app.typecache.ItemList;
import app.util.AppUtils2;

import cache.PartnerCancelListener;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import com.squareup.picasso.j;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import crashlog.FileLogger;

import image.ImageLoadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.SAXException;

import guide.player.PoiPlayer;

import svg.AttrCondition;
import svg.AttrOp;
import svg.ChildMessage;
import svg.Combinator;
import svg.CssReader;
import svg.CssRule;
import svg.CssSelector;
import svg.FavoriteClickListener;
import svg.ImageLoadException;
import svg.MediaType;
import svg.ResultMessage;
import svg.RootMessage;
import svg.RouteMapListener;
import svg.SimpleSelector;

import toolbar.VisitAdapter;

/**
 * One object serves several unrelated callbacks. Each method casts target to the type it needs
 * (PoiPlayer, VisitAdapter, CommonServicesListFragment, MediaType, Handler or
 * AnimationEndListener), so an instance may only be used through the callbacks that match the
 * object it was built with.
 */
public final class ImageDownloader implements SpeechCallback, Callback, MenuPresenter.Callback {
    public boolean busy;
    public Object target;

    public ImageDownloader(Object obj) {
        this.target = obj;
    }

    public ImageDownloader(Object obj, boolean busy) {
        this.target = obj;
        this.busy = busy;
    }

    /**
     * A null stream is rejected here rather than failing later when the stream is used.
     */
    public ImageDownloader(InputStream stream, boolean busy) {
        if (stream == null) {
            throw new IllegalArgumentException("Stream may not be null.");
        }
        this.target = stream;
        this.busy = busy;
    }

    public ImageDownloader(AnimationEndListener listener, boolean busy) {
        this(listener);
        this.busy = busy;
    }

    public ImageDownloader(boolean busy, String target) {
        this.busy = busy;
        this.target = target;
    }

    public ImageDownloader() {
    }

    /**
     * Three paths. Remote and not secure: download into the media directory, then retry from the
     * mirror under a temp name. Remote and secure: download into the REST cache. Otherwise: stream
     * straight from the URL, then fall back to a mirror path found in the container maps. busy is
     * set only when the request's placeholder is what gets returned.
     */
    public static Drawable loadDrawable(ImageDownloader instance, ImageLoadRequest request) {
        HttpURLConnection url = null;

        InputStream inputStream = null;
        Drawable drawable = request.placeholder;
        String path = request.path;
        if (request.remote) {
            if (!request.secure) {
                Objects.toString(request);
                try {
                    URL imageUrl = new URL(request.getUrl());
                    InputStream is = imageUrl.openStream();

                    String filepath = RemoteUrlAccessProvider.getMediaPath(path);
                    // The file name is the part after the last '/', so "img/a.png" is saved as
                    // "a.png". A path with no '/' or only a leading one is used whole.
                    int ix = path.lastIndexOf("/");
                    String fileName = ix > 0 ? path.substring(ix + 1) : path;

                    File file = AppUtils2.saveStreamToDir(is, filepath, fileName);
                    if (file != null) {
                        drawable = AppUtils2.loadDrawable(path, new FileInputStream(file), 0, 0);
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e);
                            }
                        }
                        return drawable;
                    } else {
                        // A failed save is not fatal: control continues to the mirror attempt
                        // below.
                        FileLogger.logError("ImgDowInThread", "Failed to create file " + filepath + File.separator + fileName);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!", e);
                }
                // The second attempt fetches a differently named copy and saves it under that temp
                // name, in the same media directory.
                String tempName = RemoteUrlAccessProvider.getTempName(path);

                try {
                    URL mirrorUrl = new URL("https://media.example/pub/" + tempName);
                    InputStream is = mirrorUrl.openStream();

                    String filepath = RemoteUrlAccessProvider.getMediaPath(path);
                    File file = AppUtils2.saveStreamToDir(is, filepath, tempName);
                    if (file != null) {
                        drawable = AppUtils2.loadDrawable(path, new FileInputStream(file), 0, 0);
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream 2", e);
                            }
                        }
                        return drawable;
                    } else {
                        FileLogger.logError("ImgDowInThread", "Failed to create file " + filepath + File.separator + tempName);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!", e);
                }
                // When both attempts fail, this path returns null, not the placeholder.
                return null;
            } else try {
                // With secure set, downloadToCache keeps the URL unchanged and caches under
                // RESTImageCache. Any failure there yields null.
                return downloadToCache(request, true);
            } catch (Exception e3) {
                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e3);
                return null;
            }
        } else {

            try {
                url = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // 10 s to connect and 15 s to read. Only a timeout or a refused connection returns
                // early; every other exception goes on to the mirror lookup.
                url.setConnectTimeout(10000);
                url.setReadTimeout(15000);

                inputStream = url.getInputStream();
                if (inputStream != null) {
                    return AppUtils2.loadDrawable(path, inputStream, 0, 0);

                }
            } catch (SocketTimeoutException | ConnectException e) {

                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e);
                // On a timeout the mirror is not tried. The placeholder, or null when there is
                // none, is returned at once.
                if (drawable != null) {
                    instance.busy = true;
                    return drawable;
                }

                return drawable;
            } catch (Exception e) {
                // other failures fall through to the media mirror below
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e);
                    }
                }

                if (url != null) {
                    url.disconnect();
                }
            }

            //fallback for image load failure
            HttpURLConnection httpUrlConnection = null;
            try {
                String spec = request.getUrl();
                String fileName = spec.substring(spec.lastIndexOf("/") + 1);
                AppDataContainer container = AppData.getInstance().getContainer();
                // Without loaded app data there is no mirror map, so the result is the placeholder
                // or null.
                if (container == null) {
                    if (drawable != null) {
                        instance.busy = true;
                        return drawable;
                    }
                    return drawable;
                }
                String mirrorPath = null;
                Map<String, String> hotelMediaUrls = container.hotelMediaUrls;
                if (hotelMediaUrls != null && hotelMediaUrls.containsKey(fileName)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(hotelMediaUrls.get(fileName));
                    stringBuilder.append(fileName);
                    mirrorPath = stringBuilder.toString();
                }
                // This check runs after the hotel map, so when both maps hold the file name the
                // city prefix wins. For example, prefix "c/7/" and "b.jpg" give "c/7/b.jpg".
                Map<String, String> cityMediaUrls = container.cityMediaUrls;
                if (cityMediaUrls != null && cityMediaUrls.containsKey(fileName)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(cityMediaUrls.get(fileName));
                    stringBuilder.append(fileName);
                    mirrorPath = stringBuilder.toString();
                }
                if (mirrorPath == null) {
                    if (drawable != null) {
                        instance.busy = true;
                        return drawable;
                    }
                    return drawable;
                }
                URL mirrorUrl = new URL("https://media.example/pub/" + mirrorPath);
                httpUrlConnection = (HttpURLConnection) mirrorUrl.openConnection();
                // The mirror gets shorter limits than the first attempt: 5 s to connect and 10 s
                // to read.
                httpUrlConnection.setConnectTimeout(5000);
                httpUrlConnection.setReadTimeout(10000);

                inputStream = httpUrlConnection.getInputStream();
                if (inputStream != null) {
                    return AppUtils2.loadDrawable(path, inputStream, 0, 0);

                }
                if (drawable != null) {
                    instance.busy = true;
                    return drawable;
                }
                return null;
            } catch (Exception e2) {
                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e2);
                if (drawable != null) {
                    instance.busy = true;
                    return drawable;
                }
                return null;
            } finally {

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e3) {
                        FileLogger.logErrorWithThrowable("ImgDowInThread", "On close stream", e3);
                    }
                }

                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
        }

    }

    /**
     * Downloads request.getUrl() into RESTImageCache under the directory part of request.path,
     * then decodes the saved file. Open and read errors propagate to the caller; a failed save
     * returns null.
     */
    public static BitmapDrawable downloadToCache(ImageLoadRequest request, boolean secure) throws IOException, ImageLoadException {

        String spec = request.getUrl();

        if (!secure) {
            spec = spec.replace("https", "http");
        }

        URL url = new URL(spec);
        InputStream is = url.openStream();

        String imagepath = request.path;
        int index = imagepath.lastIndexOf("/");
        // For path "hotels/12/pic.jpg" the file goes to <storage>/RESTImageCache/hotels/12 as
        // "pic.jpg". A path with no '/' is used both as the directory and as the name.
        String filepath = AppState.getStoragePath() +
                File.separator + "RESTImageCache" + File.separator + (index > 0 ? imagepath.substring(0, index) : imagepath);
        String imagename = index > 0 ? imagepath.substring(index + 1) : imagepath;

        // An empty path takes its name from the last segment of fallbackUrl and saves directly in
        // RESTImageCache. If fallbackUrl is null, the values above are kept.
        if (imagepath.isEmpty()) {
            String localizedPicUrl = request.fallbackUrl;
            if (localizedPicUrl != null) {
                int imgInd = localizedPicUrl.lastIndexOf("/");
                filepath = AppState.getStoragePath() + File.separator + "RESTImageCache";
                imagename = localizedPicUrl.substring(imgInd + 1);
            }
        }

        File file = AppUtils2.saveStreamToDir(is, filepath, imagename);
        if (file == null) {
            FileLogger.logError("ImgDowInThread", "Exception!!! Failed to create file " + filepath + File.separator + imagename);
            return null;
        }
        BitmapDrawable drawable = AppUtils2.loadDrawable(request.path, new FileInputStream(file), 0, 0);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!! On close stream", e);
            }
        }
        return drawable;
    }

    /**
     * Returns the node's position among its parent's children, found by identity. Returns -1
     * unless ancestors[ancestorsPos] is that same parent object, which includes a negative
     * ancestorsPos.
     */
    public static int siblingIndex(ArrayList<ResultMessage> ancestors, int ancestorsPos, ResultMessage node) {

        if (ancestorsPos >= 0 && ancestors.get(ancestorsPos) == node.parent) {
            int index = 0;
            for (ChildMessage child : node.parent.getChildren()) {
                if (child == node) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Reads a comma-separated list of media type names. Each name must equal a MediaType constant
     * exactly, or the whole stylesheet fails.
     */
    public static ArrayList parseMediaList(CssReader cssReader) throws SAXException {
        ArrayList arrayList = new ArrayList();
        while (!cssReader.atEnd()) {
            String parseMediaQuery = cssReader.readUntil(',');
            try {
                arrayList.add(MediaType.valueOf(parseMediaQuery));
            } catch (IllegalArgumentException e) {
                throw new SAXException("Invalid @media type list");
            }
            if (!cssReader.consumeComma()) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Matches a selector right to left for a node that is not itself in ancestors; ancestorsPos
     * points at the node's parent. Each part's combinator states how the node relates to the part
     * before it.
     */
    public static boolean matchesAncestors(CssSelector selector, int startPos, ArrayList<ResultMessage> ancestors, int ancestorsPos, ResultMessage node) {
        SimpleSelector nextPart = (SimpleSelector) selector.parts.get(startPos);
        if (!matchesSimpleSelector(nextPart, ancestors, ancestorsPos, node)) {
            return false;
        }
        if (nextPart.combinator == Combinator.DESCENDANT) {
            // A descendant combinator on the first part means every part has matched.
            if (startPos == 0) {
                return true;
            }
            // Any ancestor, from the parent up to the root, may satisfy the preceding part.
            for (; ancestorsPos >= 0; ancestorsPos--) {
                if (matchesSelector(selector, startPos - 1, ancestors, ancestorsPos)) {
                    return true;
                }
            }
            return false;
        } else if (nextPart.combinator == Combinator.CHILD) {
            // The preceding part must match the parent itself, which sits at ancestorsPos here.
            return matchesSelector(selector, startPos - 1, ancestors, ancestorsPos);
        } else {
            // Otherwise the preceding part must match the immediately previous sibling. A first
            // child (index 0) or a node with an unknown parent (-1) cannot match.
            int index = siblingIndex(ancestors, ancestorsPos, node);
            if (index > 0) {
                return matchesAncestors(selector, startPos - 1, ancestors, ancestorsPos, (ResultMessage) node.parent.getChildren().get(index - 1));
            }
            return false;
        }
    }

    /**
     * Same right-to-left match as matchesAncestors, but the node is ancestors[ancestorsPos], so
     * the parent sits one index lower.
     */
    public static boolean matchesSelector(CssSelector selector, int startPos, ArrayList<ResultMessage> ancestors, int ancestorsPos) {
        SimpleSelector nextPart = (SimpleSelector) selector.parts.get(startPos);
        ResultMessage node = ancestors.get(ancestorsPos);
        if (!matchesSimpleSelector(nextPart, ancestors, ancestorsPos, node)) {
            return false;
        }
        if (nextPart.combinator == Combinator.DESCENDANT) {
            if (startPos == 0) {
                return true;
            }
            // The index is decremented before each test, so the node never matches its own
            // preceding part. Reaching the root without a match fails.
            do {
                if (ancestorsPos <= 0) {
                    return false;
                }
                ancestorsPos--;
            } while (!matchesSelector(selector, startPos - 1, ancestors, ancestorsPos));
            return true;
        } else if (nextPart.combinator == Combinator.CHILD) {
            // The parent is one slot below the node in ancestors.
            return matchesSelector(selector, startPos - 1, ancestors, ancestorsPos - 1);
        } else {
            int index = siblingIndex(ancestors, ancestorsPos, node);
            if (index > 0) {
                return matchesAncestors(selector, startPos - 1, ancestors, ancestorsPos, (ResultMessage) node.parent.getChildren().get(index - 1));
            }
            return false;
        }
    }

    /**
     * Checks one compound part against one node. A part with no tag, attributes or pseudo-classes
     * matches any node.
     */
    public static boolean matchesSimpleSelector(SimpleSelector simpleSelector, ArrayList<ResultMessage> ancestors, int ancestorsPos, ResultMessage node) {
        if (simpleSelector.tag != null) {
            // Tag "g", in any case, matches only the root message type, whatever the class is
            // named.
            if (simpleSelector.tag.equalsIgnoreCase("G")) {
                if (!(node instanceof RootMessage)) {
                    return false;
                }
            } else if (!simpleSelector.tag.equals(node.getClass().getSimpleName().toLowerCase(Locale.US))) {
                return false;
            }
        }
        if (simpleSelector.attributes != null) {
            for (AttrCondition attr : simpleSelector.attributes) {
                String attrName = attr.name;
                String val = attr.value;
                // Only id and class conditions can succeed. Any other attribute name rejects the
                // node, and the operator is not consulted.
                if (attrName == "id") {
                    if (val.equals(node.id)) {
                        continue;
                    }
                    return false;
                } else if (attrName != "class") {
                    return false;
                } else {
                    List<String> classList = node.classes;
                    if (classList == null || !classList.contains(val)) {
                        return false;
                    }
                }
            }
        }
        if (simpleSelector.pseudoClasses != null) {
            for (String pseudo : simpleSelector.pseudoClasses) {
                // Only "first-child" is understood, and it means index 0 under a known parent. Any
                // other pseudo-class rejects the node.
                if (!pseudo.equals("first-child") || siblingIndex(ancestors, ancestorsPos, node) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onFinished() {
        ((PoiPlayer) this.target).playContent(this.busy);
    }

    /**
     * Network failure of the services request: it is only logged, and no retry or UI update
     * follows.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
        FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", iOException);
    }

    public boolean isBusy() {
        return this.busy;
    }

    @Override
    public void onItemDone(String str) {
    }

    @Override
    public void onItemStart(String str) {
    }

    /**
     * Opening the menu is always reported as handled.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        ((VisitAdapter) this.target).callback.onMenuOpened(108, menu);
        return true;
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        // Anything outside 200–299 is logged with the response message and leaves the cached
        // services untouched.
        if (code < 200 || code >= 300) {
            FileLogger.logError("CommonServicesListFragment", "Exception!!! " + response.message());
            return;
        }
        ResponseBody body = response.body();
        if (body != null) {
            InputStream inputStream = null;

            try {
                inputStream = body.byteStream();

                // The body must be a JSON array of ServiceData. A parse or write failure is logged
                // and the previous cache file reference is kept.
                ServiceData[] list = ResourceProvider.getInstance().parseJson(inputStream, ServiceData[].class);
                ResponseHolder<ServiceData> holder = new ResponseHolder<>(list);
                ((CommonServicesListFragment) this.target).cacheFile = CommonServicesListFragment.saveServicesCache(((CommonServicesListFragment) this.target), holder);
                CommonServicesListFragment.cachedDestinationId = PreferenceStore.instance.getCurrentLanguage();
                // The UI is only notified when this callback was created with busy set, and only
                // while the fragment still has an activity.
                if (this.busy) {
                    Activity activity = ((CommonServicesListFragment) this.target).parentActivity;
                    if (activity != null) {
                        try {
                            activity.runOnUiThread(new DispatchRunnable(this, 11));
                        } catch (Exception e) {

                            FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e);
                            return;
                        }
                    }
                }
            } catch (Exception e2) {
                FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e2);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        FileLogger.logErrorWithThrowable("CommonServicesListFragment", "Exception!!!", e);
                    }

                }
            }

        }
    }

    /**
     * Returns true for right-to-left, decided by the first strong character among the first count
     * chars. With no target, or with no strong character, it returns busy as the default. Throws
     * if text is null, count is negative or count is longer than text.
     */
    public boolean isRtl(CharSequence text, int count) {
        if (text == null || count < 0 || text.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        // target must be null or an AnimationEndListener; any other type fails this cast.
        if ((AnimationEndListener) this.target == null) {
            return isBusy();
        }
        // 0: right-to-left, 1: left-to-right, 2: no strong character seen yet
        int result = 2;
        // The scan stops at the first character that settles the direction.
        for (int i = 0; i < count && result == 2; i++) {
            byte directionality = Character.getDirectionality(text.charAt(i));
            ImageDownloader heuristic = DirectionHeuristics.defaultHeuristic;
            // Java directionality codes: 0 is left-to-right, 1 and 2 are right-to-left and Arabic,
            // 14 and 15 are the left-to-right embedding and override marks, 16 and 17 the
            // right-to-left ones. Codes 0, 14 and 15 fall through to the left-to-right result
            // below.
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    result = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        result = 0;
                        continue;
                    default:
                        result = 2;
                        continue;
                }
            }
            result = 1;
        }
        if (result != 0) {
            if (result != 1) {
                return isBusy();
            }
            return false;
        }
        return true;
    }

    public ItemList parseStylesheet(CssReader css) throws SAXException {
        ItemList ruleset = new ItemList(1);
        while (!css.atEnd()) {
            if (css.consume("<!--") || css.consume("-->")) {
                continue;
            }
            if (css.consume('@')) {
                String ident = css.readIdent();
                css.skipWhitespace();
                if (ident == null) {
                    throw new SAXException("Invalid '@' rule in <style> element");
                } else if (this.busy || !ident.equals("media")) {
                    Log.w("AndroidSVG CSSParser", "Ignoring @" + ident + " rule");
                    // Skips to the first ';' outside braces, or to the '}' that closes the rule's
                    // outermost block.
                    int braceCount = 0;
                    while (!css.atEnd()) {
                        int ch = css.readChar();
                        if (ch == 59 && braceCount == 0) {
                            break;
                        } else if (ch == 123) {
                            braceCount++;
                        } else if (ch == 125 && braceCount > 0 && --braceCount == 0) {
                            break;
                        }
                    }
                } else {
                    ArrayList mediaTypes = parseMediaList(css);
                    if (!css.consume('{')) {
                        throw new SAXException("Invalid @media rule: missing rule set");
                    }
                    css.skipWhitespace();
                    // target must be the MediaType currently being rendered.
                    MediaType type = (MediaType) this.target;
                    Iterator it = mediaTypes.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            // No listed type applies: the block is still parsed so the reader
                            // moves past it, but its rules are thrown away.
                            parseStylesheet(css);
                            break;
                        }
                        MediaType mediaType = (MediaType) it.next();
                        // busy stays set only while the matching block is parsed, so nested @
                        // rules inside it are ignored.
                        if (mediaType == MediaType.all || mediaType == type) {
                            this.busy = true;
                            ruleset.addAll(parseStylesheet(css));
                            this.busy = false;
                            break;
                        }
                    }
                    if (!css.consume('}')) {
                        throw new SAXException("Invalid @media rule: expected '}' at end of rule set");
                    }
                }
                css.skipWhitespace();
                continue;
            }
            String text = (String) css.text;
            String attr = null;
            ArrayList selectors;
            if (!css.atEnd()) {
                selectors = new ArrayList(1);
                CssSelector selector = new CssSelector();
                while (!css.atEnd() && !css.atEnd()) {
                    int pos = css.position;
                    ArrayList parts = selector.parts;
                    Combinator combinator = null;

                    // '>' and '+' are only read after a first part; a selector cannot start with a
                    // combinator.
                    if (parts != null && !parts.isEmpty()) {
                        if (css.consume('>')) {
                            combinator = Combinator.CHILD;
                            css.skipWhitespace();
                        } else if (css.consume('+')) {
                            combinator = Combinator.FOLLOWS;
                            css.skipWhitespace();
                        }
                    }
                    SimpleSelector simpleSelector = null;
                    if (css.consume('*')) {
                        simpleSelector = new SimpleSelector(combinator, null);
                    } else {
                        String tag = css.readIdent();
                        if (tag != null) {
                            simpleSelector = new SimpleSelector(combinator, tag);
                            // Specificity weights: tag +1, class, attribute or pseudo-class +100,
                            // id +10000. For example, "g.a#b" scores 1 + 100 + 10000 = 10101.
                            selector.specificity++;
                        }
                    }
                    while (!css.atEnd()) {
                        if (css.consume('.')) {
                            if (simpleSelector == null) {
                                simpleSelector = new SimpleSelector(combinator, (String) null);
                            }
                            String className = css.readIdent();
                            if (className == null) {
                                throw new SAXException("Invalid \".class\" selector in <style> element");
                            }
                            simpleSelector.addAttribute("class", AttrOp.EQUALS, className);
                            selector.specificity += 100;
                            continue;
                        }
                        if (css.consume('#')) {
                            if (simpleSelector == null) {
                                simpleSelector = new SimpleSelector(combinator, (String) null);
                            }
                            String id = css.readIdent();
                            if (id == null) {
                                throw new SAXException("Invalid \"#id\" selector in <style> element");
                            }
                            simpleSelector.addAttribute("id", AttrOp.EQUALS, id);
                            selector.specificity += 10000;
                        }
                        if (simpleSelector == null) {
                            break;
                        }
                        if (css.consume('[')) {
                            css.skipWhitespace();
                            String attrName = css.readIdent();
                            if (attrName == null) {
                                throw new SAXException("Invalid attribute selector in <style> element");
                            }
                            css.skipWhitespace();
                            AttrOp attrOp = null;
                            if (css.consume('=')) {
                                attrOp = AttrOp.EQUALS;
                            } else if (css.consume("~=")) {
                                attrOp = AttrOp.INCLUDES;
                            } else if (css.consume("|=")) {
                                attrOp = AttrOp.DASHMATCH;
                            }
                            if (attrOp != null) {
                                css.skipWhitespace();
                                if (!css.atEnd()) {
                                    attr = css.readQuoted();
                                    if (attr == null) {
                                        attr = css.readIdent();
                                    }
                                }
                                if (attr == null) {
                                    throw new SAXException("Invalid attribute selector in <style> element");
                                }
                                css.skipWhitespace();
                            }
                            if (!css.consume(']')) {
                                throw new SAXException("Invalid attribute selector in <style> element");
                            }
                            if (attrOp == null) {
                                attrOp = AttrOp.EXISTS;
                            }
                            simpleSelector.addAttribute(attrName, attrOp, attr);
                            selector.specificity += 100;
                            attr = null;
                            continue;
                        }
                        if (css.consume(':')) {
                            int pos2 = css.position;
                            if (css.readIdent() != null) {
                                if (css.consume('(')) {
                                    css.skipWhitespace();
                                    if (css.readIdent() != null) {
                                        css.skipWhitespace();
                                        if (!css.consume(')')) {
                                            // An unclosed "(…" undoes the whole pseudo-class: the
                                            // reader returns to the ':' and the part ends there.
                                            css.position = pos2 - 1;
                                            break;
                                        }
                                    }
                                }
                                // The stored pseudo text includes any argument, such as
                                // "lang(en)". Only bare "first-child" can match later.
                                String pseudo = text.substring(pos2, css.position);
                                if (simpleSelector.pseudoClasses == null) {
                                    simpleSelector.pseudoClasses = new ArrayList();
                                }
                                simpleSelector.pseudoClasses.add(pseudo);
                                selector.specificity += 100;
                            }
                        }
                        break;
                    }
                    // Nothing readable here: the reader is restored to before any combinator so
                    // the caller sees the original character.
                    if (simpleSelector == null) {
                        css.position = pos;
                        break;
                    }
                    if (selector.parts == null) {
                        selector.parts = new ArrayList();
                    }
                    selector.parts.add(simpleSelector);
                    // A comma closes the current selector; each selector of a group becomes its
                    // own rule.
                    if (css.consumeComma()) {
                        selectors.add(selector);
                        selector = new CssSelector();
                    }
                    attr = null;
                }
                ArrayList remainingParts = selector.parts;

                if (remainingParts != null && !remainingParts.isEmpty()) {
                    selectors.add(selector);
                }
            } else {
                selectors = null;
            }
            // No selector means this is not a rule, for example the closing '}' of an @media
            // block, so parsing stops.
            if (selectors == null || selectors.isEmpty()) {
                break;
            }
            if (!css.consume('{')) {
                throw new SAXException("Malformed rule block in <style> element: missing '{'");
            }
            css.skipWhitespace();
            // All selectors of one group share this single declaration object.
            FavoriteClickListener favoriteClickListener = new FavoriteClickListener();
            while (true) {
                String propertyName = css.readIdent();
                css.skipWhitespace();
                if (css.consume(':')) {
                    css.skipWhitespace();
                    String propertyValue = null;
                    if (!css.atEnd()) {
                        int start = css.position;
                        int ch = text.charAt(start);
                        int end = start;
                        // read up to ';', '}', '!' or a line break, leaving out trailing whitespace
                        for (; ch != -1 && ch != 59 && ch != 125 && ch != 33 && ch != 10
                                && ch != 13; ch = css.advance()) {
                            if (!j.h(ch)) {
                                end = css.position + 1;
                            }
                        }
                        // An empty value leaves propertyValue null, which ends in the
                        // malformed-rule exception below.
                        if (css.position > start) {
                            propertyValue = text.substring(start, end);
                        } else {
                            css.position = start;
                        }
                    }
                    if (propertyValue != null) {
                        css.skipWhitespace();
                        // "!important" is accepted and dropped; any other word after '!' is an
                        // error.
                        if (css.consume('!')) {
                            css.skipWhitespace();
                            if (!css.consume("important")) {
                                throw new SAXException("Malformed rule set in <style> element: found unexpected '!'");
                            }
                            css.skipWhitespace();
                        }
                        // The ';' is optional, so the last declaration may end directly at '}'.
                        css.consume(';');
                        RouteMapListener.addDeclaration(favoriteClickListener, propertyName, propertyValue);
                        css.skipWhitespace();
                        if (css.consume('}')) {
                            css.skipWhitespace();
                            Iterator it2 = selectors.iterator();
                            while (it2.hasNext()) {
                                CssRule cssRule = new CssRule();
                                cssRule.selector = (CssSelector) it2.next();
                                cssRule.style = favoriteClickListener;
                                if (ruleset.items == null) {
                                    ruleset.items = new ArrayList();
                                }
                                // The rule is inserted before the first one with strictly higher
                                // specificity. With existing specificities [1, 100, 10000], a new
                                // 100 goes at index 2, after the existing 100.
                                int i = 0;
                                while (true) {
                                    if (i >= ruleset.items.size()) {
                                        ruleset.items.add(cssRule);
                                        break;
                                    }
                                    if (((CssRule) ruleset.items.get(i)).selector.specificity > cssRule.selector.specificity) {
                                        ruleset.items.add(i, cssRule);
                                        break;
                                    }
                                    i++;
                                }
                            }
                            break;
                        }
                        if (!css.atEnd()) {
                            continue;
                        }
                    }
                }
                // Reached when a ':' or a value is missing, or when input ends before '}'.
                throw new SAXException("Malformed rule set in <style> element");
            }
        }
        return ruleset;
    }

    /**
     * busy marks a recycle in progress. A call made during one, or any call with immediate set, is
     * posted as message 1 to the Handler instead of recycling inline.
     */
    public synchronized void recycleBitmap(PartnerCancelListener partnerCancelListener, boolean immediate) {
        if (this.busy || immediate) {
            ((Handler) this.target).obtainMessage(1, partnerCancelListener).sendToTarget();
        } else {
            this.busy = true;
            partnerCancelListener.recycle();
            this.busy = false;
        }
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean closeAll) {
        // busy blocks re-entry if dismissing the popups closes this menu again, so the
        // panel-closed callback runs once per close.
        if (!this.busy) {
            this.busy = true;
            VisitAdapter addPartnerListAdapter = (VisitAdapter) this.target;
            addPartnerListAdapter.toolbar.view.dismissPopupMenus();
            addPartnerListAdapter.callback.onPanelClosed(108, menu);
            this.busy = false;
        }
    }

}
