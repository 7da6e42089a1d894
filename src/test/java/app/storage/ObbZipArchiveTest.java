/*
 * Writes a zip with one deflated and one stored entry, opens it as an expansion archive and reads
 * it back two ways. The deflated entry is read through a stream; the stored entry is read straight
 * from the file at the offset and length the archive records.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Expansion archives as ZipAccessProvider reads them: entry streams and stored-entry offsets. */
public class ObbZipArchiveTest {

	@Test
	public void readsDeflatedAndStoredEntriesAndTheStoredDataOffset() throws Exception {
		File zip = File.createTempFile("main.1.test", ".obb");
		byte[] audio = "stored audio bytes".getBytes(StandardCharsets.UTF_8);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/media/a.txt"));
			out.write("deflated text".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
			ZipEntry stored = new ZipEntry("assets/audio/b.mp3");
			// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// rejects it.
			stored.setMethod(ZipEntry.STORED);
			stored.setSize(audio.length);
			CRC32 crc = new CRC32();
			crc.update(audio);
			stored.setCrc(crc.getValue());
			out.putNextEntry(stored);
			out.write(audio);
			out.closeEntry();
		}
		ObbZipArchive archive = new ObbZipArchive();
		archive.addArchive(zip.getPath());

		try (InputStream in = archive.openStream("assets/media/a.txt")) {
			assertEquals("deflated text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// A name not in the archive gives null instead of throwing.
		assertNull(archive.openStream("assets/media/missing.txt"));

		// The handle's offset points at the entry's raw bytes in the file; since the entry is
		// stored uncompressed, reading length bytes from there gives back the original data.
		FileAssetHandle handle = archive.entries.get("assets/audio/b.mp3");
		assertEquals(0, handle.status);
		byte[] read = new byte[(int) handle.length];
		try (RandomAccessFile raf = new RandomAccessFile(zip, "r")) {
			raf.seek(handle.startOffset);
			raf.readFully(read);
		}
		assertArrayEquals(audio, read);
		// The two entry paths lie in different folders, and the archive records two directories
		// for them.
		assertEquals(2, archive.directories.size());
	}
}
