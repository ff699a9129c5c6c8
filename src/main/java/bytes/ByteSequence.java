/*
 * Wraps a byte array as an immutable value and derives text forms (UTF-8, Base64, lower-case hex),
 * ASCII case changes, reversed copies and slices from it. Each transform builds a new array and a
 * new instance, or returns this when nothing would change, so data is never written after
 * construction. Comparisons go through the argument's rangeEquals, and hashCode matches
 * Arrays.hashCode, so an instance whose bytes are laid out differently can still equal a flat one
 * and hash the same.
 */
package bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** An immutable sequence of bytes. */
class ByteSequence {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  /** Never modified, and never handed out without copying. */
  final byte[] data;
  /** 0 means "not computed". */
  transient int cachedHash;

  ByteSequence(byte[] data) {
    this.data = data;
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  /** Returns the bytes as lower-case hex. */
  public String hex() {
    char[] result = new char[data.length * 2];
    int c = 0;
    for (byte b : data) {
      // The shift keeps the sign, so the mask is needed: byte 0xF3 (-13) >> 4 is -1, and & 0xf
      // gives 15, which is 'f'; the low nibble gives 3, so the pair is "f3".
      result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
      result[c++] = HEX_DIGITS[b & 0xf];
    }
    return new String(result);
  }

  public ByteSequence toAsciiLowercase() {
    return mapAscii('A', 'Z', 'a' - 'A');
  }

  public ByteSequence toAsciiUppercase() {
    return mapAscii('a', 'z', 'A' - 'a');
  }

  /** Shifts bytes in {@code [from, to]} by {@code delta}; returns this if none are. */
  private ByteSequence mapAscii(char from, char to, int delta) {
    byte[] result = null;
    for (int i = 0; i < data.length; i++) {
      byte b = data[i];
      // Bytes are signed, so every byte of a multi-byte UTF-8 character is negative and falls
      // outside both ASCII ranges; "ö" stays as is when the rest is upper-cased.
      if (b < from || b > to) continue;
      // The array is copied only at the first byte that changes, so input with no letters in range
      // costs no copy.
      if (result == null) result = data.clone();
      result[i] = (byte) (b + delta);
    }
    return result == null ? this : new ByteSequence(result);
  }

  public ByteSequence reverse() {
    byte[] result = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      result[i] = data[data.length - 1 - i];
    }
    return new ByteSequence(result);
  }

  public int size() {
    return data.length;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  /** Same as {@link Arrays#hashCode(byte[])}, so subclasses can match it segment by segment. */
  @Override public int hashCode() {
    int result = cachedHash;
    // A hash of 0 is not cached and is recomputed on each call.
    if (result != 0) return result;
    return cachedHash = Arrays.hashCode(data);
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /** Appends these bytes to {@code buffer} as one shared segment. */
  void writeTo(SegmentBuffer buffer) {
    // Marking the segment shared and not owned keeps the buffer from appending into this array,
    // which other sequences may hold.
    BufferSegment segment = new BufferSegment(data, 0, data.length, true, false);
    if (buffer.head == null) {
      segment.prev = segment.next = segment;
      buffer.head = segment;
    } else {
      // head.prev is the tail of the circular list, so pushing after it appends at the end.
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  public boolean rangeEquals(int offset, ByteSequence other, int otherOffset, int byteCount) {
    // Swaps the roles so the other sequence walks its own bytes against this flat array.
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Out-of-range offsets or counts give false rather than an exception.
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && ByteChecks.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  public ByteSequence substring(int beginIndex, int endIndex) {
    if (beginIndex < 0) throw new IllegalArgumentException("beginIndex < 0");
    if (endIndex > data.length) {
      throw new IllegalArgumentException("endIndex > size(): " + endIndex + " > " + data.length);
    }
    if (endIndex < beginIndex) throw new IllegalArgumentException("endIndex < beginIndex");
    if (beginIndex == 0 && endIndex == data.length) return this;
    return new ByteSequence(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ByteSequence)) return false;
    ByteSequence that = (ByteSequence) o;
    return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
  }

  @Override public String toString() {
    return "[size=" + data.length + " hex=" + hex() + "]";
  }
}
