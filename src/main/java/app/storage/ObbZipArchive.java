package app.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The content of one or more expansion (.obb) zip files as one archive. A later file's entries
 * replace an earlier file's entries of the same name. Each entry is a FileAssetHandle: its file,
 * the offset and length of its data and its compression method (0 = stored, which can be opened
 * as a file descriptor).
 */
public class ObbZipArchive {

	public HashMap<String, FileAssetHandle> entries = new HashMap<String, FileAssetHandle>();
	/** Entry names by their directory ("" for the top level). */
	public HashMap<String, List<String>> directories = new HashMap<String, List<String>>();
	private final HashMap<String, ZipFile> zipFiles = new HashMap<String, ZipFile>();

	/** Reads the entry table of the zip file at path and adds its entries. */
	public void addArchive(String path) throws IOException {
		File file = new File(path);
		ZipFile zip = new ZipFile(file);
		zipFiles.put(path, zip);
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			// End of central directory: signature 0x06054b50 within the last 64 KiB + 22 bytes.
			long scanStart = Math.max(0, raf.length() - 65557);
			byte[] tail = new byte[(int) (raf.length() - scanStart)];
			raf.seek(scanStart);
			raf.readFully(tail);
			int eocd = -1;
			for (int i = tail.length - 22; i >= 0; i--) {
				if (le32(tail, i) == 0x06054b50) {
					eocd = i;
					break;
				}
			}
			if (eocd < 0) {
				throw new IOException("Not a zip file: " + path);
			}
			int count = le16(tail, eocd + 10);
			long cdOffset = le32(tail, eocd + 16) & 0xffffffffL;
			long cdSize = le32(tail, eocd + 12) & 0xffffffffL;
			byte[] cd = new byte[(int) cdSize];
			raf.seek(cdOffset);
			raf.readFully(cd);
			byte[] local = new byte[30];
			int p = 0;
			for (int n = 0; n < count; n++) {
				int method = le16(cd, p + 10);
				long compressed = le32(cd, p + 20) & 0xffffffffL;
				int nameLen = le16(cd, p + 28);
				int extraLen = le16(cd, p + 30);
				int commentLen = le16(cd, p + 32);
				long localOffset = le32(cd, p + 42) & 0xffffffffL;
				String name = new String(cd, p + 46, nameLen, "UTF-8");
				p += 46 + nameLen + extraLen + commentLen;

				raf.seek(localOffset);
				raf.readFully(local);
				FileAssetHandle handle = new FileAssetHandle(file);
				handle.status = method;
				handle.length = compressed;
				handle.startOffset = localOffset + 30 + le16(local, 26) + le16(local, 28);
				entries.put(name, handle);

				int slash = name.lastIndexOf('/', name.endsWith("/") ? name.length() - 2 : name.length() - 1);
				String dir = slash < 0 ? "" : name.substring(0, slash);
				List<String> names = directories.get(dir);
				if (names == null) {
					names = new ArrayList<String>();
					directories.put(dir, names);
				}
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
	}

	/** The entry's content, or null when the archive has no such entry. */
	public InputStream openStream(String name) throws IOException {
		FileAssetHandle handle = entries.get(name);
		if (handle == null) {
			return null;
		}
		ZipFile zip = zipFiles.get(handle.file.getPath());
		ZipEntry entry = zip.getEntry(name);
		return entry == null ? null : zip.getInputStream(entry);
	}

	private static int le16(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
	}

	private static int le32(byte[] b, int i) {
		return le16(b, i) | le16(b, i + 2) << 16;
	}
}
