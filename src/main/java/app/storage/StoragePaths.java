/*
 * Builds a path fragment once, at class load, from the platform separator and the names Android
 * and data.
 */
package app.storage;

import java.io.File;
import util.StringUtils;

public abstract class StoragePaths {
    public static final String androidDataPath;

    static {
        StringBuilder builder = new StringBuilder();
        StringUtils.appendParts(builder, File.separator, "Android", File.separator, "data");
        // The appended trailing separator lets a following name be added directly.
        androidDataPath = builder.append(File.separator).toString();
    }
}
