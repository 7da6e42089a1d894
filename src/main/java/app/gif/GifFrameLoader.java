/*
 * Plays a GIF one frame at a time. loadNextFrame moves the decoder to the next index and starts a
 * Glide request whose result goes into a DelayTarget built on the main-thread handler.
 * onFrameReady makes that frame current, updates every registered GifDrawable and calls
 * loadNextFrame again. The started, loading and cleared flags gate this loop. A frame that arrives
 * while stopped waits in pendingFrame, and any frame being replaced is sent back through the
 * handler as message 2.
 */
package app.gif;

import R0.n_2;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import l1.m_2;

public final class GifFrameLoader {
    public final RequestManager requestManager;
    public final Handler handler;
    public final S0.a_2 bitmapPool;
    public final O0.d_2 gifDecoder;
    public RequestBuilder requestBuilder;
    public final ArrayList callbacks;
    public boolean loading;
    public boolean started;
    public boolean cleared;
    public Bitmap firstFrame;
    public DelayTarget nextFrame;
    public DelayTarget pendingFrame;
    public int bitmapSize;
    public int width;
    public int height;
    public DelayTarget currentFrame;

    public GifFrameLoader(Glide glideRef, O0.d_2 decoder,
                          int targetWidth, int targetHeight, Bitmap firstFrame) {
        // Messages sent through this handler, including the code-2 messages below, are handled on
        // the main thread by FrameLoaderCallback.
        Handler mainHandler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback(this));
        S0.a_2 bitmapPool = glideRef.a;
        ContextWrapper contextWrapper =
                glideRef.c;
        RequestManager manager =
                Glide.with(contextWrapper.getBaseContext());
        RequestBuilder bitmapRequest = Glide.with(contextWrapper.getBaseContext()).j();
        n_2 strategy = n_2.b;
        // The base options, including the target size, are built once here; each frame request
        // below adds its own options on top of this builder.
        RequestBuilder requestBuilder = bitmapRequest.a(((h1.h_2) ((h1.h_2)
                ((h1.h_2) new h1.h_2().e(strategy)).s()).o()).h(targetWidth, targetHeight));
        this.callbacks = new ArrayList();
        this.requestManager = manager;
        this.handler = mainHandler;
        this.bitmapPool = bitmapPool;
        this.requestBuilder = requestBuilder;
        this.gifDecoder = decoder;
        X0.c_2 noTransformation = X0.c_2.b;
        // This must run after requestBuilder is assigned, because setFrameTransformation adds to
        // the builder stored in that field.
        this.setFrameTransformation(noTransformation, firstFrame);

	}

	public final void loadNextFrame() {
		// Returning while a request is in flight keeps at most one frame load running at a time.
		if (!started || loading)
			return;
		// A frame that finished while playback was stopped is delivered now, and no new decode is
		// started.
		if (pendingFrame != null) {
			DelayTarget frame = pendingFrame;
			pendingFrame = null;
			onFrameReady(frame);
			return;
		}

		loading = true;

		O0.d_2 decoder = gifDecoder;
		O0.b_2 header = decoder.l;
		int delay = 0;

		// Delay of the current frame; -1 when its index is out of range
		int n = header.c;
		// The delay stays 0 when the header has no frames or the index is still negative. For
		// example, index 2 of 5 frames uses entry 2's delay.
		if (n > 0 && decoder.k >= 0) {
			int idx = decoder.k;
			if (idx >= 0 && idx < n) {
				delay = ((O0.a_2) header.e.get(idx)).i;
			} else {
				delay = -1;
			}
		}

		long now = SystemClock.uptimeMillis();
		// The delay belongs to the frame shown now, read before the index advances, so the next
		// frame becomes due once the current one's delay has passed.
		long _frameReadyAt = now + delay;

		// The index wraps around the frame count: with 5 frames, 4 becomes 0, and a starting index
		// of -1 also becomes 0.
		int nextIndex = (decoder.k + 1) % decoder.l.c;
		decoder.k = nextIndex;

		nextFrame = new DelayTarget(handler, nextIndex, _frameReadyAt);

		// The shared builder gets a new option object holding a fresh Math.random() value, and the
		// decoder is passed to A.
		RequestBuilder request = requestBuilder.a((h1.h_2) (new h1.h_2()).n(new k1.d_2(Math.random()))).A(decoder);
		// The result goes to nextFrame, which carries the frame index and the time it is due.
		request.y(nextFrame, null, request, l1.f_2.a);
	}

	/**
	 * Takes a finished frame and either discards it, parks it or shows it, then keeps the loop
	 * going.
	 */
	public final void onFrameReady(DelayTarget frame) {
		// Loading is cleared first so that the loadNextFrame call at the end can start another
		// request.
		loading = false;

		// After clearing, the frame is passed straight back as message 2 and is never shown.
		if (cleared) {
			handler.obtainMessage(2, frame).sendToTarget();
			return;
		}

		// While stopped, the frame is kept, and loadNextFrame hands it over once playback is
		// running again.
		if (!started) {
			pendingFrame = frame;
			return;
		}

		// Only a frame whose g is set replaces the current one; otherwise the loop simply
		// continues.
		if (frame.g != null) {
			// The initial bitmap is handed to bitmapPool.d and dropped the first time a decoded
			// frame takes over.
			if (firstFrame != null) {
				bitmapPool.d(firstFrame);
				firstFrame = null;
			}

			DelayTarget previous = currentFrame;
			currentFrame = frame;

			for (int i = callbacks.size() - 1; i >= 0; i--) {
				GifDrawable cb = (GifDrawable) callbacks.get(i);
				// Walk up to the outermost drawable callback
				Drawable.Callback d = cb.getCallback();
				while (d instanceof Drawable) d = ((Drawable) d).getCallback();
				// If the chain of callbacks ends in null, the drawable is stopped and redrawn
				// once.
				if (d == null) {
					cb.stop();
					cb.invalidateSelf();
				} else {
					cb.invalidateSelf();
					GifFrameLoader outer = (GifFrameLoader) cb.a.b;
					DelayTarget curr = outer.currentFrame;
					int cur = (curr != null) ? curr.e : -1;
					// The counter f grows each time the last frame is current. With 5 frames,
					// showing index 4 adds one.
					if (cur == outer.gifDecoder.l.c - 1) {
						cb.f++;
					}
					// A g of -1 means no limit. With g = 2, the drawable stops when the last frame
					// is reached for the second time.
					if (cb.g != -1 && cb.f >= cb.g) {
						cb.stop();
					}
				}
			}

			// The replaced frame is released only after every callback has switched to the new
			// one.
			if (previous != null) {
				handler.obtainMessage(2, previous).sendToTarget();
			}
		}

		loadNextFrame();
	}

	/**
	 * Both arguments must be non-null. The transformation is applied to every later frame request,
	 * and target becomes the frame shown until the first decoded frame arrives.
	 */
	public final void setFrameTransformation(P0.n_2 transformation, Bitmap target) {
		l1.f_2.c(transformation, "Argument must not be null");
		l1.f_2.c(target, "Argument must not be null");

		this.firstFrame = target;
		this.requestBuilder = this.requestBuilder.a(
				(new h1.h_2()).p(transformation, true));

		this.bitmapSize = m_2.c(target);
		this.width = target.getWidth();
		this.height = target.getHeight();
	}
}
