package cache;

import java.io.InputStream;

/**
 * An empty stream handed back for a media file that is not on the device yet: callers test for it
 * with instanceof and start loading the file in the background.
 */
public class CacheStream extends InputStream {

	@Override
	public int read() {
		return -1;
	}
}
