/*
 * Describes a file attached to a request, with a separate name.
 */
package app.sync.datatools;

import java.io.File;

public final class Attachment {
    public File file;
    public String name;
}
