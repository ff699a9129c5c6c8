/*
 * Tests a byte string built over a linked buffer against a flat ByteSequence of the same bytes.
 * The constructor splits "Hello, wörld" over three segments with a leading offset in the first and
 * trailing bytes in the last, then each test checks byte access, encodings, equality, ranges,
 * slicing and writing back across the segment borders.
 */
package bytes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public final class SegmentedByteStringTest {
  // "Hello, wörld": "ö" is 2 bytes, so n = 13. The first segment starts at pos 2 and the last
  // holds 3 extra bytes that the string must not include.
  private static final byte[] BYTES = "Hello, wörld".getBytes(UTF_8);
  private static final int N = BYTES.length;
  /**
   * A copy, so no test can alter the expected bytes through the flat sequence.
   */
  private static final ByteSequence FLAT = new ByteSequence(BYTES.clone());

  private final SegmentBuffer buffer = new SegmentBuffer();
  private final SegmentedByteString s;

  public SegmentedByteStringTest() {
    append("xxHel".getBytes(UTF_8), 2); // "Hel"
    append("lo, w".getBytes(UTF_8), 0); // "lo, w"
    append("\u00f6rld!!!".getBytes(UTF_8), 0); // "örld" + "!!!"
    s = new SegmentedByteString(buffer, N);
  }

  private void append(byte[] data, int pos) {
    BufferSegment segment = new BufferSegment(data, pos, data.length, false, true);
    if (buffer.head == null) {
      // A single segment links to itself in both directions, which makes the list circular.
      buffer.head = segment.next = segment.prev = segment;
    } else {
      buffer.head.prev.push(segment);
    }
    // Counts the trailing bytes too: 3 + 5 + 8 = 16, while the string takes N = 13.
    buffer.size += data.length - pos;
  }

  @Test public void getByteAcrossBorders() {
    assertEquals(N, s.size());
    for (int i = 0; i < N; i++) assertEquals("at " + i, BYTES[i], s.getByte(i));
    // Both -1 and N fall just outside the string, and N is still inside the buffer, so the check
    // must use the string's size, not the buffer's.
    for (int pos : new int[] {-1, N}) {
      try {
        s.getByte(pos);
        fail("getByte(" + pos + ")");
      } catch (ArrayIndexOutOfBoundsException expected) {
      }
    }
  }

  @Test public void flatFormsMatch() {
    assertArrayEquals(BYTES, s.toByteArray());
    assertEquals("Hello, wörld", s.utf8());
    assertEquals(FLAT.hex(), s.hex());
    assertEquals(FLAT.base64(), s.base64());
    assertEquals(FLAT.toString(), s.toString());
    assertEquals(FLAT.reverse(), s.reverse());
    assertEquals("HELLO, W\u00f6RLD", s.toAsciiUppercase().utf8());
  }

  @Test public void equalsAndHashCode() {
    assertTrue(s.equals(FLAT));
    assertTrue(FLAT.equals(s));
    assertEquals(FLAT.hashCode(), s.hashCode());
    assertEquals(FLAT.hashCode(), s.hashCode()); // Cached.
    byte[] changed = BYTES.clone();
    changed[N - 1]++;
    assertNotEquals(s, new ByteSequence(changed));
    assertNotEquals(new ByteSequence(changed), s);
    assertNotEquals(s, new ByteSequence("Hello, wörld!".getBytes(UTF_8)));
  }

  @Test public void rangeEqualsAcrossBorders() {
    // Offsets 1..10 span all three segments.
    assertTrue(s.rangeEquals(1, FLAT, 1, 10));
    assertTrue(s.rangeEquals(2, "llo, w\u00f6".getBytes(UTF_8), 0, 8));
    assertTrue(s.rangeEquals(0, new ByteSequence("__Hello".getBytes(UTF_8)), 2, 5));
    // The ranges differ only at offset 7, where the string has "w".
    assertFalse(s.rangeEquals(2, "llo, W".getBytes(UTF_8), 0, 6));
    assertFalse(s.rangeEquals(2, new ByteSequence("llo, W".getBytes(UTF_8)), 0, 6));
    // Out of range: the clamped "!" bytes are not part of the string.
    assertFalse(s.rangeEquals(N - 3, "rld!".getBytes(UTF_8), 0, 4));
    assertFalse(s.rangeEquals(N - 3, new ByteSequence("rld!".getBytes(UTF_8)), 0, 4));
    assertFalse(s.rangeEquals(-1, BYTES, 0, 1));
    // Four bytes from a 3-byte array must give false, not throw.
    assertFalse(s.rangeEquals(0, "Hel".getBytes(UTF_8), 0, 4));
  }

  @Test public void substring() {
    // Bytes 3 to 9: "lo, w" plus the two bytes of "ö".
    assertEquals("lo, w\u00f6", s.substring(3, 10).utf8());
    assertEquals(FLAT, s.substring(0, N));
    try {
      s.substring(0, N + 1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test(expected = ArrayIndexOutOfBoundsException.class)
  public void rejectsByteCountPastBuffer() {
    // buffer.size is 16, so 17 asks for more than the buffer holds.
    new SegmentedByteString(buffer, (int) buffer.size + 1);
  }

  @Test public void sharesSegmentsAndWritesThemBack() {
    // Building s marks each segment shared; the loop walks the ring once from head.
    for (BufferSegment seg = buffer.head; ; seg = seg.next) {
      assertTrue(seg.shared);
      if (seg.next == buffer.head) break;
    }
    SegmentBuffer out = new SegmentBuffer();
    s.writeTo(out);
    assertEquals(N, out.size);
    assertSame(buffer.head.data, out.head.data); // Not copied.
    assertTrue(out.head.shared && out.head.prev.shared);
    // The write keeps the first segment's start offset rather than repacking the bytes.
    assertEquals(2, out.head.pos);
    assertEquals(out.head, out.head.prev.next);
    assertEquals(out.head.prev.limit - out.head.prev.pos, 5); // Clamped: "örld".
    assertArrayEquals(BYTES, new SegmentedByteString(out, N).toByteArray());
  }
}
