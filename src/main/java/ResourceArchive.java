/*
 * Loads a packed resource archive into memory and serves its entries by name as images, strings,
 * streams or byte arrays. The stream holds three four-byte integers (total length, index length,
 * entry count), then the index, then the entry data. parseIndex turns the index into parallel
 * arrays of names, sizes and data offsets. Lookups go through indexOf, and readEntry copies an
 * entry out and decodes it with the LZSS routine when it begins with COMPRESSED_MAGIC.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive
{
  public static final byte[] COMPRESSED_MAGIC = { 10, 11, 12, 33 };
  public static final byte[] STORED_MAGIC = { 10, 11, 12, 46 };
  private byte[][] names;
  private short[] sizes;
  /**
   * Offsets are positions inside data, not inside the original stream.
   */
  public int[] offsets;
  public byte[] data;
  private int indexLength;
  private int fileCount;
  private int totalLength;
  public boolean loaded;
  private static final int HEADER_SIZE = 12;

  /**
   * Any failure, including a missing resource, is swallowed and leaves loaded false.
   */
  public ResourceArchive(String path)
  {
    try
    {
      // The archive's own class finds the resource in the MIDlet's jar on any host; String's class
      // looks only at the runtime's own module on Java 9 and later.
      InputStream stream = getClass().getResourceAsStream(path);
      load(stream);
      stream.close();
    }
    catch (Exception e)
    {
    }
  }

  public ResourceArchive()
  {
  }

  public void load(InputStream stream)
  {
    if (stream == null)
      return;
    try
    {
      // readFully, since one read may return fewer bytes than asked for.
      DataInputStream in = new DataInputStream(stream);
      byte[] buff = new byte[4];
      in.readFully(buff);
      totalLength = ArkGameCanvas.readInt(buff);
      in.readFully(buff);

      indexLength = ArkGameCanvas.readInt(buff);
      in.readFully(buff);

      fileCount = ArkGameCanvas.readInt(buff);
      byte[] indexData = new byte[indexLength];
      in.readFully(indexData);
      parseIndex(indexData);
      // data holds everything after the 12-byte header and the index; a totalLength of 1000 with
      // an indexLength of 88 leaves 900 bytes.
      data = new byte[totalLength - indexLength - HEADER_SIZE];
      in.readFully(data);
      loaded = true;
    } catch (IOException e) {
      loaded = false;
    }
  }

  /**
   * Drops the tables so the memory can be reclaimed; lookups need a new load afterwards.
   */
  public void clear() {
    names = null;
    sizes = null;
    offsets = null;
    data = null;
    System.gc();
  }

  public Image getImage(String name) {
    int i = indexOf(name);
    if (i == -1) {
      return null;
    }
    try {
      return Image.createImage(data, offsets[i], sizes[i]);
    }
    catch (Exception e)
    {
      e.printStackTrace(); }
    return null;
  }

  public String getString(String name)
  {
    int i = indexOf(name);
    if (i == -1) {
      return null;
    }
    return getStringAt(i);
  }

  public String getStringAt(int index) {
    return ArkGameCanvas.decodeUtf8(data, offsets[index], sizes[index]);
  }

  /**
   * Returns null if reading or decoding the entry throws.
   */
  public InputStream openStream(String name) {
    try {
      byte[] entry = readEntry(name);
      return new ByteArrayInputStream(entry);
    } catch (Exception e) {
    }
    return null;
  }

  public byte[] readEntry(String name)
  {
    int i = indexOf(name);
    System.out.println("index = " + i);
    byte[] entry = new byte[sizes[i]];
    System.arraycopy(data, offsets[i], entry, 0, entry.length);
    // Classification of the entry: 0 compressed, 1 unmarked, 2 stored.
    int j = 0;
    ByteArrayInputStream inputStream = new ByteArrayInputStream(entry);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      byte[] magic = new byte[4];
      inputStream.read(magic);
      // The first three bytes are shared by both markers, so any mismatch there marks the entry as
      // unmarked.
      for (int k = 2; k >= 0; k--) {
        if (magic[k] != COMPRESSED_MAGIC[k]) {
          j = 1;
        }
      }

      // The fourth byte chooses between the compressed and stored markers.
      if ((j == 0) && (magic[3] != COMPRESSED_MAGIC[3])) {
        if (magic[3] == STORED_MAGIC[3])
          j = 2;
        else {
          j = 1;
        }
      }

      // Only compressed entries are decoded; stored and unmarked ones come back as the plain copy,
      // marker bytes included.
      if (j == 0) {
        // The four marker bytes were already consumed, so decoding starts at the fifth byte of the
        // entry.
        decompress(inputStream, outputStream, 0, 1);
        entry = outputStream.toByteArray();
      }
    } catch (Exception e) {
    }
    return entry;
  }

  // LZSS decoder with a 4096-byte ring buffer
  public final int decompress(ByteArrayInputStream in, ByteArrayOutputStream out, int written, int unused)
  {
    int windowSize = 4096;
    int maxMatch = 18;
    int threshold = 2;
    int state = 0;
    int flags = 0;
    int pos = 0;
    int copied = 0;
    int matchLength = 0;
    int matchOffset = 0;
    // The extra maxMatch - 1 bytes give room past the ring end, although positions are wrapped
    // with windowSize - 1.
    byte[] window = new byte[windowSize + maxMatch - 1];
    int count = 0;
    if (state == 0) {
      // Writing starts at 4096 - 18 = 4078.
      pos = windowSize - maxMatch;
      flags = 0;
    }
    while (true) {
      // A back-reference copies matchLength + 1 bytes, wrapping reads around the 4096-byte ring.
      if ((state == 2) && (copied <= matchLength)) {
        byte b = window[matchOffset + copied & windowSize - 1];
        window[pos++] = b;
        out.write(b);
        written++;

        pos &= windowSize - 1;
        copied++;

        count++;
        continue;
      }
      // A flag byte is stored with 0xFF00 above it, so bit 8 stays set for eight shifts and a new
      // flag byte is read after every eight tokens.
      if (((flags >>>= 1) & 0x100) == 0) {
        int read;
        if ((read = in.read()) == -1) {
          break;
        }
        flags = read | 0xFF00;
      }

      // A set flag bit means one literal byte; a clear bit means a two-byte back-reference.
      if ((flags & 1) == 1) {
        int read;
        if ((read = in.read()) != -1) {
          window[pos++] = (byte)read;
          pos &= windowSize - 1;
          out.write((byte)read);
          written++;

          count++;
          state = 1;
          continue;
        }
      }
      else {
        int low;
        int high;
        if (((low = in.read()) != -1) && ((high = in.read()) != -1)) {
          // The offset takes all 8 bits of the first byte plus the high nibble of the second as
          // bits 8 to 11; bytes 0x34, 0x56 give offset 0x534 and matchLength 6 + 2 = 8, so 9 bytes
          // are copied.
          matchOffset = low | (high & 0xF0) << 4;
          matchLength = (high & 0xF) + threshold;
          copied = 0;
          state = 2;
          continue;
        }
      }
      // Input that ends in the middle of a token ends decoding.
      break;
    }
    // Returns the number of bytes produced, or -1 when none were.
    return count == 0 ? -1 : count;
  }

  /**
   * The name is trimmed, then compared without its first character, so "/bg.png" finds a stored
   * "bg.png".
   */
  public int indexOf(String name) {
    byte[] nameBytes = name.trim().getBytes();
    for (int i = 0; i < offsets.length; i++) {
      if (matches(i, nameBytes)) {
        return i;
      }
    }
    return -1;
  }

  private boolean matches(int index, byte[] nameBytes) {
    // The lookup name must be exactly one byte longer than the stored name.
    if (nameBytes.length - 1 != names[index].length) {
      return false;
    }
    for (int i = 1; i < nameBytes.length; i++) {
      if (nameBytes[i] != names[index][(i - 1)])
        return false;
    }
    return true;
  }

  private boolean nameEquals(int index, String name)
  {
    String str = "";
    try
    {
      str = new String(names[index], "ISO_8859_1");
      str = "/" + str;
    } catch (Exception e) {
    }
    if (str.compareTo(name) != 0) {
      return false;
    }
    return true;
  }

  private void parseIndex(byte[] indexData) {
    names = new byte[fileCount][];
    offsets = new int[fileCount];
    sizes = new short[fileCount];

    int i = 0;
    int j = 0;
    int k = 0;

    for (int n = 0; n < indexData.length; n++)
      if (((indexData[n] == 13) || (n == indexData.length - 1)) && 
        (n - i - 4 > 0)) {
        // Each record is a four-byte size followed by the name, ended by byte 13 or by the end of
        // the index. The size is cast to short, so entries must stay under 32768 bytes. Offsets
        // are running sums in record order.
        sizes[j] = (short)(indexData[(i + 0)] << 24 | indexData[(i + 1)] << 16 | indexData[(i + 2)] << 8 | indexData[(i + 3)] & 0xFF);

        offsets[j] = k;
        k += sizes[j];
        // A record ending at byte 13 excludes that byte from the name, while one ending at the
        // last index byte keeps it; a record at 0 ending with 13 at 10 has a 6-byte name.
        int nameLength = indexData[n] == 13 ? n - i - 4 : n - i - 3;
        names[j] = new byte[nameLength];
        for (int c = 0; c < nameLength; c++) {
          names[j][c] = indexData[(i + 4 + c)];
        }
        i = n + 1;
        j++;
      }
  }

  /**
   * Removes every '/' and '.', so "/img/a.png" becomes "imgapng".
   */
  public static String normalizeName(String name)
  {
    String str = "";
    for (int i = 0; i < name.length(); i++) {
      if ((name.charAt(i) != '/') && (name.charAt(i) != '.'))
      {
        str = str + name.charAt(i);
      }
    }
    return str;
  }
}
