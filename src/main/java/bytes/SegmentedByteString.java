/*
 * Presents the first bytes of a segmented buffer as one immutable byte sequence without copying
 * them. The constructor keeps a reference to each segment's array and builds a directory of where
 * each segment's bytes start and end. getByte and both rangeEquals overloads binary-search that
 * directory to find the segment holding a position, then walk forward segment by segment.
 * Operations that need contiguous bytes (text encodings, case changes, reverse, substring,
 * toString) first flatten everything into a new ByteSequence through toByteArray. writeTo hands
 * the same arrays back to a buffer as new shared segments.
 */
package bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteSequence {
  /**
   * One backing array per segment, in buffer order; the arrays are the buffer's own, not copies.
   */
  final transient byte[][] segments;
  /**
   * First half holds each segment's cumulative end offset within this string; second half holds
   * where that segment's bytes start in its array. For segments of 3, 5 and 2 bytes starting at
   * array positions 10, 0 and 4, the directory is [3, 8, 10, 10, 0, 4].
   */
  final transient int[] directory;

  /**
   * Takes exactly byteCount bytes from the head of the buffer, so the last segment used may be
   * only partly covered.
   */
  SegmentedByteString(SegmentBuffer buffer, int byteCount) {
    super(null);
    ByteChecks.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // First pass only counts segments so both arrays can be sized exactly; an empty segment would
    // add a zero-length directory entry that breaks the binary search.
    for (BufferSegment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    offset = 0;
    int segmentIndex = 0;
    for (BufferSegment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentIndex] = s.data;
      offset += s.limit - s.pos;
      // The last segment may hold more bytes than requested; clamping makes the final cumulative
      // offset equal byteCount, which size() then returns.
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentIndex] = offset;
      directory[segments.length + segmentIndex] = s.pos;
      // Marks each referenced segment as shared, because this object now points at its array.
      s.shared = true;
      segmentIndex++;
    }
  }

  /** Returns the index of the segment that contains the byte at {@code pos}. */
  private int segmentIndex(int pos) {
    // Searching for pos + 1 makes a byte at a segment's last index hit that segment's end offset
    // exactly. With ends [3, 8, 10], pos 2 searches 3 and finds index 0. Pos 3 searches 4, misses
    // and gets insertion point 1, so it falls in the next segment.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteSequence toByteString() {
    return new ByteSequence(toByteArray());
  }

  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override public ByteSequence toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override public ByteSequence toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  @Override public ByteSequence reverse() {
    return toByteString().reverse();
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public byte getByte(int pos) {
    ByteChecks.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    // Subtracting the previous segment's end gives the position within the segment. With the
    // example directory, pos 4 maps to segment 1 at array index 4 - 3 + 0 = 1.
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  @Override public int hashCode() {
    // A cached value of zero is treated as not yet computed.
    int result = this.cachedHash;
    if (result != 0) return result;

    // Hash byte by byte across all segments.
    result = 1;
    int segmentCount = segments.length;
    for (int s = 0, pos = 0; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int segmentPos = directory[segmentCount + s];
      int segmentLimit = directory[s];
      // The loop limit is the segment's start plus its byte count (end offset minus previous end),
      // so a clamped final segment stops at byteCount.
      for (int i = segmentPos, limit = segmentLimit - pos + segmentPos; i < limit; i++) {
        result = 31 * result + segment[i];
      }
      pos = segmentLimit;
    }
    this.cachedHash = result;
    return result;
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    for (int s = 0, pos = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int segmentLimit = directory[s];
      // Copies each segment's byte count, its end offset minus the running position, into the
      // result at the running position.
      System.arraycopy(segments[s], segmentPos, result, pos, segmentLimit - pos);
      pos = segmentLimit;
    }
    return result;
  }

  @Override void writeTo(SegmentBuffer buffer) {
    int pos = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int segmentLimit = directory[s];
      int byteCount = segmentLimit - pos;
      // Each new segment points at the same backing array and range; no bytes are copied.
      BufferSegment segment = new BufferSegment(
          segments[s], segmentPos, segmentPos + byteCount, true, false);
      // An empty buffer gets a one-element circular list. Otherwise the segment is pushed after
      // head.prev, the current tail, which preserves order.
      if (buffer.head == null) {
        segment.prev = segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      pos = segmentLimit;
    }
    buffer.size += pos;
  }

  @Override public boolean rangeEquals(int offset, ByteSequence other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) return false;

    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      // This reduces to directory[segment] - offset: the bytes left in the current segment from
      // offset, capped by what remains to compare. Every step after the first begins at a segment
      // start.
      int stepSize = Math.min(byteCount, segmentOffset + (directory[segment] - segmentOffset)
          - offset);
      int segmentPos = directory[segments.length + segment] + (offset - segmentOffset);
      // Compares by delegating to the other sequence's byte-array overload, one segment slice at a
      // time.
      if (!other.rangeEquals(otherOffset, segments[segment], segmentPos, stepSize)) return false;

      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
      segment++;
    }

    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Rejects out-of-range offsets on either side with false instead of throwing.
    if (offset < 0 || offset > size() - byteCount ||
        otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int stepSize = Math.min(byteCount, segmentOffset + (directory[segment] - segmentOffset)
          - offset);
      int segmentPos = directory[segments.length + segment] + (offset - segmentOffset);
      if (!ByteChecks.arrayRangeEquals(
          segments[segment], segmentPos, other, otherOffset, stepSize)) {
        return false;
      }
      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
      segment++;
    }

    return true;
  }

  @Override public ByteSequence substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteSequence) {
      ByteSequence that = (ByteSequence) o;
      // Compares against any ByteSequence, segmented or not, by size and then content.
      if (that.size() == size() && rangeEquals(0, that, 0, size())) {
        return true;
      }
    }
    return false;
  }

  @Override public String toString() {
    return toByteString().toString();
  }
}
