/*
 * Opens the file read-only as an AssetFileDescriptor spanning startOffset and length, but only
 * while status is 0. The public fields must be set before openDescriptor is called. When the
 * status is not 0, or when the file cannot be opened, it returns null.
 */
package app.storage;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileAssetHandle {
    public long length;
    public long position;
    public final File file;
    /**
     * Default start offset that is passed to AssetFileDescriptor unless the caller sets another.
     */
    public long startOffset = -1L;
    public int status;

    public FileAssetHandle(File file) {
        this.file = file;
    }

    public final AssetFileDescriptor openDescriptor() {
        if (status == 0) {
            try {
                var descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(descriptor, startOffset, length);
            } catch (FileNotFoundException e) {
                // A missing file is only logged; the caller sees null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
