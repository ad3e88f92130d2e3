/*
 * Builds small archives in memory in the layout ResourceArchive.load reads and checks the lookups
 * on them: index, stored bytes, LZSS-packed bytes, empty entries and unknown names. Every archive
 * is fed through trickle, so load has to handle reads that return a single byte.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The scene archive's layout: index, stored entries, LZSS entries and unknown names. */
public class ResourceArchiveTest {

	/**
	 * Each index record is the body's length as an int, its name as ISO-8859-1 bytes and a byte 13
	 * terminator. The header is the total size, the index size and the entry count; bodies follow
	 * back to back in index order.
	 */
	static ResourceArchive archive(String[] names, byte[][] bodies) throws Exception {
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(index);
		for (int i = 0; i < names.length; i++) {
			out.writeInt(bodies[i].length);
			out.write(names[i].getBytes("ISO-8859-1"));
			out.write(13);
			data.write(bodies[i]);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(all);
		// The three header ints take 12 bytes, so the total covers the header, the index and the
		// data.
		head.writeInt(12 + index.size() + data.size());
		head.writeInt(index.size());
		head.writeInt(names.length);
		head.write(index.toByteArray());
		head.write(data.toByteArray());
		ResourceArchive archive = new ResourceArchive();
		archive.load(trickle(all.toByteArray()));
		return archive;
	}

	/** A stream that gives at most one byte a read, as a slow resource stream may. */
	static InputStream trickle(byte[] bytes) {
		return new ByteArrayInputStream(bytes) {
			public int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	public void readsIndexStoredAndCompressedEntries() throws Exception {
		byte[] text = "你好".getBytes("UTF-8");
		byte[] stored = { 10, 11, 12, 46, 'x', 'y' };
		// three literals, then a match of offset 4078 and length 1 + 2, copied one byte longer
		byte[] packed = { 10, 11, 12, 33, 0x07, 'a', 'b', 'c', (byte) 0xEE, (byte) 0xF1 };
		ResourceArchive archive = archive(new String[] { "a.s", "b.bin", "c.bin", "e.s" },
				new byte[][] { text, stored, packed, {} });
		assertTrue(archive.loaded);
		assertEquals(1, archive.indexOf("/b.bin"));
		// Bodies are stored in order, so entry 1 starts right after entry 0's bytes.
		assertEquals(text.length, archive.offsets[1]);
		assertEquals("你好", archive.getString("/a.s"));
		// An empty entry gives an empty string, while an unknown name gives null from every
		// lookup.
		assertEquals("", archive.getString("/e.s"));
		assertArrayEquals(stored, archive.readEntry("/b.bin"));
		assertEquals("abcabca", new String(archive.readEntry("/c.bin"), "ISO-8859-1"));
		assertEquals(-1, archive.indexOf("/d.s"));
		assertNull(archive.getString("/d.s"));
		assertNull(archive.openStream("/d.s"));
		assertNull(archive.getImage("/d.png"));
	}

	@Test
	public void aMissingResourceLeavesItUnloaded() {
		// A resource that cannot be found leaves loaded false instead of throwing.
		assertFalse(new ResourceArchive("/none.pak").loaded);
		assertTrue(new ResourceArchive("/bm.pak").loaded);
	}
}
