/*
 * Holds three static geometry and text helpers: deleting text around a collapsed cursor, a
 * corner-based overlap test for rectangles, and recursive splitting of a point tree. It also has
 * small instance implementations of several library callback interfaces. Most instance methods
 * either pass straight through to the platform (bitmap creation and recycling) or do nothing. The
 * signature check e() calls a() to collect fingerprint bytes for a package, then compares the
 * given token with one built from those bytes. The only per-instance state is the final `type`,
 * and only create() reads it.
 */
package app.trust;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;

import androidx.browser.trusted.TrustedWebActivityDisplayMode;
import androidx.emoji2.text.w_2;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import app.bitmap.BitmapPool;
import app.decode.DecodeCallbacks;
import app.engine.PooledResource;
import app.imagecache.CacheFileStore;
import app.imagecache.DigestKeyHasher;
import app.imageload.CacheKey;
import app.imageload.DigestUpdater;
import app.input.EditorConnection;
import app.pool.PoolFactory;
import app.prefs.PreferenceStore;
import geo.index.SpatialNode;
import geo.shape.BoundedShape;
import geo.shape.Coordinate2;
import geo.shape.Point2;
import model.loader.ModelLoader;
import model.loader.ModelLoaderFactory;
import model.loader.ModelLoaderRegistry;
import model.loader.StringOrUrlLoader;
import model.loader.UrlModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class PermissionCallback implements DigestUpdater, PoolFactory, BitmapPool, CacheFileStore, ModelLoaderFactory,
        DecodeCallbacks, TrustedWebActivityDisplayMode, androidx.browser.trusted.h_2, androidx.customview.widget.c_2,
        androidx.customview.widget.d_2 {

    public static PermissionCallback sInstance;

    /**
     * Set once by a constructor and read only by create(). The no-argument constructor leaves it
     * at 0.
     */
    public final int type;

    /**
     * Passes straight through to HotelInfoPreferences.getUserId() and returns its value unchanged.
     */
    public static String getUserId() {
        String selectedGuideId = HotelInfoPreferences.getUserId();
        return selectedGuideId;
    }

    public PermissionCallback(int type) {
        this.type = type;
    }

    public PermissionCallback() {
        // With type 0, create() takes its SHA-256 hasher branch, not the PooledResource branch.
        this.type = 0;
        TreeMap treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        treeMap.clear();
    }

    /**
     * Deletes text around a collapsed selection, widening the range to cover whole emoji spans.
     */
    public static boolean deleteEmojiAround(EditorConnection connection, Editable text, int before, int after, boolean isVerticalCursor) {
        int start;
        int end;
        // Runs only with non-null text, non-negative counts and a collapsed selection (start ==
        // end, neither -1). Otherwise the method falls through to return false without touching
        // the text.
        if (text != null && before >= 0 && after >= 0 && (start = Selection.getSelectionStart(text)) != -1 && (end = Selection.getSelectionEnd(text)) != -1 && start == end) {
            // In this branch `before` and `after` count code points, not chars. A surrogate pair
            // counts as one, and a broken pair on either side cancels the whole delete.
            if (isVerticalCursor) {
                // Walk backwards by code points; an unpaired surrogate invalidates the range
                int remainingChars = before;
                int c = start;
                int n = text.length();
                if (c < 0 || n < c || remainingChars < 0) {
                    start = -1;
                } else {
                    boolean waitingForHigh = false;
                    while (true) {
                        // Example: text "a😀b" is stored as a, high, low, b. With the cursor at 3
                        // and before = 1, index 2 (low) sets waitingForHigh, and index 1 (high)
                        // uses up the count, so start = 1.
                        if (remainingChars == 0) {
                            start = c;
                            break;
                        }
                        c--;
                        if (c < 0) {
                            // Running out of text is fine unless a low surrogate was just seen
                            // with no high surrogate before it. In that case the range is invalid.
                            start = waitingForHigh ? -1 : 0;
                            break;
                        }
                        char ch = text.charAt(c);
                        if (waitingForHigh) {
                            if (!Character.isHighSurrogate(ch)) {
                                start = -1;
                                break;
                            }
                            remainingChars--;
                            waitingForHigh = false;
                        } else if (!Character.isSurrogate(ch)) {
                            remainingChars--;
                        } else if (Character.isHighSurrogate(ch)) {
                            start = -1;
                            break;
                        } else {
                            waitingForHigh = true;
                        }
                    }
                }
                // Walk forwards by code points; an unpaired surrogate invalidates the range
                int chars2 = after;
                int c2 = end;
                int n2 = text.length();
                if (c2 < 0 || n2 < c2 || chars2 < 0) {
                    end = -1;
                } else {
                    boolean waitingForLow = false;
                    while (true) {
                        if (chars2 == 0) {
                            end = c2;
                            break;
                        }
                        if (c2 >= n2) {
                            // If the end of the text is reached just after a high surrogate, the
                            // pair is incomplete, so the range is rejected (-1).
                            end = waitingForLow ? -1 : n2;
                            break;
                        }
                        char c3 = text.charAt(c2);
                        if (waitingForLow) {
                            if (!Character.isLowSurrogate(c3)) {
                                end = -1;
                                break;
                            }
                            chars2--;
                            c2++;
                            waitingForLow = false;
                        } else if (!Character.isSurrogate(c3)) {
                            chars2--;
                            c2++;
                        } else if (Character.isLowSurrogate(c3)) {
                            end = -1;
                            break;
                        } else {
                            // A high surrogate is stepped over without using up the count. Only
                            // the low surrogate that follows uses it up, so the pair counts as
                            // one.
                            c2++;
                            waitingForLow = true;
                        }
                    }
                }
                // Either walk can fail on an unpaired surrogate. Then nothing is deleted and false
                // is returned.
                if (start == -1 || end == -1) {
                    return false;
                }
            } else {
                // Here the counts are plain chars, clamped to [0, text.length()]. For example,
                // cursor 2 with before 5 gives start 0.
                start = Math.max(start - before, 0);
                end = Math.min(end + after, text.length());
            }
            // Deletion happens only if at least one w_2 span overlaps [start, end). With no such
            // span the method returns false even though a range was computed.
            w_2[] spansToRemove = text.getSpans(start, end, w_2.class);
            if (spansToRemove != null && spansToRemove.length > 0) {
                for (w_2 span : spansToRemove) {
                    int spanStart = text.getSpanStart(span);
                    int spanEnd = text.getSpanEnd(span);
                    // The range grows to the union with every overlapping span, so a span that is
                    // only partly inside the range is still removed whole.
                    start = Math.min(spanStart, start);
                    end = Math.max(spanEnd, end);
                }
                // These clamps keep the delete within [0, text.length()] whatever span offsets
                // were returned.
                int deleteStart = Math.max(start, 0);
                int deleteEnd = Math.min(end, text.length());
                // The delete is wrapped in beginBatchEdit/endBatchEdit on the connection.
                connection.beginBatchEdit();
                text.delete(deleteStart, deleteEnd);
                connection.endBatchEdit();
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a corner of {@code s2} lies in {@code s1}, or, unless reciprocal, a corner of {@code s1} lies in {@code s2}.
     */
    public static boolean isWithin(BoundedShape s1, BoundedShape s2, boolean reciprocal) {
        // Tests s2's two stored corners (bound, second) and its two mixed corners against s1. If
        // none is inside and reciprocal is false, it repeats the test once with the shapes
        // swapped, passing true so the recursion stops there. This catches s2 fully enclosing s1,
        // where none of s2's corners lie in s1.
        if (s1.contains((Point2) s2.bound) || s1.contains((Point2) s2.second) || s1.contains(new Point2(((Point2) s2.bound).x, ((Point2) s2.second).y)) || s1.contains(new Point2(((Point2) s2.second).x, ((Point2) s2.bound).y)) || (!reciprocal && isWithin(s2, s1, true))) {
            return true;
        }
        return false;
    }

    /**
     * Recursively splits nodes holding more than 500 points into two children, alternating the split axis.
     */
    public static void splitTree(SpatialNode node, boolean stripeX) {
        // Nodes with 500 or fewer points stay leaves. The threshold applies again to each child,
        // because the loop at the end recurses on them.
        if (node.pointCount() > 500) {
            BoundedShape s = node.bounds;
            int splitOffset2 = -1;
            if (stripeX) {
                // The split point is found by index from the middle of the x-ordered list. Values
                // within 1e-6 of the middle value count as equal.
                int middle = node.pointsByX.size() / 2;
                double coorMiddle = ((Coordinate2) node.pointsByX.get(middle)).getX().doubleValue();
                // Scans down for the first index whose x differs from the middle value. That index
                // ends the lower half, so all points tying with the middle go up. Example: xs
                // [1,2,2,2,3], middle 2: indexes 2 and 1 tie, index 0 differs, so splitOffset2 =
                // 0, lower = [1], upper = [2,2,2,3].
                for (int i = middle; i != -1; i--) {
                    if (Math.abs(((Coordinate2) node.pointsByX.get(i)).getX().doubleValue() - coorMiddle) > 1.0E-6d) {
                        splitOffset2 = i;
                        break;
                    }
                }
                if (splitOffset2 == -1) {
                    for (int i = middle + 1; i < node.pointsByX.size(); i++) {
                        if (Math.abs(((Coordinate2) node.pointsByX.get(i)).getX().doubleValue() - coorMiddle) > 1.0E-6d) {
                            splitOffset2 = i - 1;
                            break;
                        }
                    }
                    // All x values tie. If the y-ordered list spans more than 1e-6, the same node
                    // is split on y instead. Either way this call ends here, because that
                    // recursive call handles any children.
                    if (splitOffset2 == -1) {
                        int last = node.pointsByY.size() - 1;
                        if (Math.abs(((Coordinate2) node.pointsByY.get(last)).getY().doubleValue() - ((Coordinate2) node.pointsByY.get(0)).getY().doubleValue()) > 1.0E-6d) {
                            splitTree(node, false);
                        }
                        return;
                    }
                }
                // subList returns a view of the parent's list, so the children still hold those
                // points after the parent's fields are cleared below.
                List<Coordinate2> lowerBBCoors = node.pointsByX.subList(0, splitOffset2 + 1);
                // If every point down to index 0 ties with the middle, the tied points go to the
                // lower child instead and the split sits at their x. If all x values tie, the node
                // is split on y only, or stays a leaf when all points share one position.
                Double splitCoor = splitOffset2 >= 0 ? lowerBBCoors.get(splitOffset2).getX() : ((Point2) s.bound).x;
                List<Coordinate2> upperBBCoors = node.pointsByX.subList(splitOffset2 + 1, node.pointsByX.size());
                List lowerNpCoors = new ArrayList();
                // The same points are filtered from the y-ordered list, keeping y order, so each
                // child gets both orderings without re-sorting. Points exactly at splitCoor go to
                // the lower child, matching the index split above.
                for (Object p : node.pointsByY) {
                    if (((Coordinate2) p).getX().doubleValue() <= splitCoor.doubleValue()) {
                        lowerNpCoors.add(p);
                    }
                }
                List upperNpCoors = new ArrayList();
                for (Object p2 : node.pointsByY) {
                    if (((Coordinate2) p2).getX().doubleValue() > splitCoor.doubleValue()) {
                        upperNpCoors.add(p2);
                    }
                }
                // After this the node is an inner node: its points live only in its two children.
                node.pointsByX = null;
                node.pointsByY = null;
                node.children = new ArrayList(2);
                // The lower child spans from the parent's bound corner to splitCoor in x. The
                // upper child spans from splitCoor to the parent's second corner. The children
                // share the line x = splitCoor.
                node.children.add(new SpatialNode(new BoundedShape((Point2) s.bound, new Point2(splitCoor.doubleValue(), ((Point2) s.second).y)), lowerBBCoors, lowerNpCoors));
                node.children.add(new SpatialNode(new BoundedShape(new Point2(splitCoor.doubleValue(), ((Point2) s.bound).y), (Point2) s.second), upperBBCoors, upperNpCoors));
            } else {
                // Mirror of the x branch with the axes swapped. The fallback below splits on x
                // when all y values tie.
                int middle2 = node.pointsByY.size() / 2;
                double coorMiddle2 = ((Coordinate2) node.pointsByY.get(middle2)).getY().doubleValue();
                for (int i = middle2; i != -1; i--) {
                    if (Math.abs(((Coordinate2) node.pointsByY.get(i)).getY().doubleValue() - coorMiddle2) > 1.0E-6d) {
                        splitOffset2 = i;
                        break;
                    }
                }
                if (splitOffset2 == -1) {
                    for (int i = middle2 + 1; i < node.pointsByY.size(); i++) {
                        if (Math.abs(((Coordinate2) node.pointsByY.get(i)).getY().doubleValue() - coorMiddle2) > 1.0E-6d) {
                            splitOffset2 = i - 1;
                            break;
                        }
                    }
                    if (splitOffset2 == -1) {
                        int last = node.pointsByX.size() - 1;
                        if (Math.abs(((Coordinate2) node.pointsByX.get(last)).getX().doubleValue() - ((Coordinate2) node.pointsByX.get(0)).getX().doubleValue()) > 1.0E-6d) {
                            splitTree(node, true);
                        }
                        return;
                    }
                }
                List<Coordinate2> lowerBBCoors2 = node.pointsByY.subList(0, splitOffset2 + 1);
                Double splitCoor2 = splitOffset2 >= 0 ? lowerBBCoors2.get(splitOffset2).getY() : ((Point2) s.bound).y;
                List<Coordinate2> upperBBCoors2 = node.pointsByY.subList(splitOffset2 + 1, node.pointsByY.size());
                List lowerNpCoors2 = new ArrayList();
                for (Object p3 : node.pointsByX) {
                    if (((Coordinate2) p3).getY().doubleValue() <= splitCoor2.doubleValue()) {
                        lowerNpCoors2.add(p3);
                    }
                }
                List upperNpCoors2 = new ArrayList();
                for (Object p4 : node.pointsByX) {
                    if (((Coordinate2) p4).getY().doubleValue() > splitCoor2.doubleValue()) {
                        upperNpCoors2.add(p4);
                    }
                }
                node.pointsByX = null;
                node.pointsByY = null;
                node.children = new ArrayList(2);
                // Arguments are passed as (x-ordered, y-ordered), as in the x branch. That is why
                // the filtered list comes first here and the subList second.
                node.children.add(new SpatialNode(new BoundedShape((Point2) s.bound, new Point2(((Point2) s.second).x, splitCoor2.doubleValue())), lowerNpCoors2, lowerBBCoors2));
                node.children.add(new SpatialNode(new BoundedShape(new Point2(((Point2) s.bound).x, splitCoor2.doubleValue()), (Point2) s.second), upperNpCoors2, upperBBCoors2));
            }
            // Children alternate the split axis, so the tree cuts x, then y, then x, and so on
            // down each path.
            Iterator<SpatialNode> it = node.children.iterator();
            while (it.hasNext()) {
                splitTree(it.next(), !stripeX);
            }
        }
    }

    @Override
    public ArrayList a(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        // 64 is PackageManager.GET_SIGNATURES, so the returned PackageInfo has its signatures
        // array filled in.
        PackageInfo packageInfo = packageManager.getPackageInfo(str, 64);
        ArrayList arrayList = new ArrayList(packageInfo.signatures.length);
        for (Signature signature : packageInfo.signatures) {
            byte[] fingerprint = android.support.v4.media.session.a_2.e(signature);
            // If any single signature yields null, the whole result is null, not a partial list.
            // Callers such as e() then treat the check as failed.
            if (fingerprint == null) {
                return null;
            }
            arrayList.add(fingerprint);
        }
        return arrayList;
    }

    @Override
    public Bitmap createBitmap(int i, int i2, Bitmap.Config config) {
        return Bitmap.createBitmap(i, i2, config);
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    @Override
    public void recycleBitmap(Bitmap bitmap) {
        // Recycles the given bitmap at once, since this pool keeps no bitmaps to hand out again.
        bitmap.recycle();
    }

    @Override
    public void onTrimMemory(int i) {
    }

    @Override
    public void onBitmapReleased(BitmapPool bitmapPool, Bitmap bitmap) {
    }

    @Override
    public boolean e(String str, PackageManager packageManager, androidx.browser.trusted.d_2 token) throws PackageManager.NameNotFoundException, IOException {
        // When the token's b field is null, the method throws IllegalStateException at the end
        // instead of returning a result.
        token.b();
        String str2 = token.b;
        if (str2 != null) {
            if (str.equals(str2)) {
                // Reached only when the package name matches the token's. The fingerprints are
                // then read fresh from the PackageManager for that package.
                ArrayList signatureBytes = a(packageManager, str);
                if (signatureBytes != null) {
                    // Builds a token from the package name and the current fingerprint list, then
                    // compares it with the given token using equals.
                    return token.equals(androidx.browser.trusted.d_2.a(str, signatureBytes));
                }
                return false;
            }
            return false;
        }
        throw new IllegalStateException();
    }

    @Override
    public void onFlush() {
    }

    @Override
    public void onPoolClear() {
    }

    @Override
    public void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest) {
    }

    @Override
    public File getFile(CacheKey key) {
        // No cache files are stored, so every key gets null.
        return null;
    }

    @Override
    public void writeTo(CacheKey key, PreferenceStore preferenceStore) {
    }

    @Override
    public Bitmap createBitmapAlt(int i, int i2, Bitmap.Config config) {
        return Bitmap.createBitmap(i, i2, config);
    }

    @Override
    public ModelLoader buildModelLoader(ModelLoaderRegistry modelLoaderRegistry) {
        // Wraps the registry's UrlModel-to-InputStream loader in a StringOrUrlLoader, so string
        // and URL models are served through that loader.
        return new StringOrUrlLoader(modelLoaderRegistry.build(UrlModel.class, InputStream.class), 1);
    }

    @Override
    public Object create() {
        int i = this.type;
        // Type 11 gives a new PooledResource. Every other type, including 0 from the no-argument
        // constructor, gives a new SHA-256 hasher on each call.
        if (i == 11) {
            return new PooledResource();
        }
        try {
            return new DigestKeyHasher(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider is rethrown as an unchecked RuntimeException with the
            // cause kept, since create() cannot declare checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The bundle carries only the display-mode id, always 0, with no other keys.
        bundle.putInt("androidx.browser.trusted.displaymode.KEY_ID", 0);
        return bundle;
    }
}
