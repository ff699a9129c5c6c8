package bytes;

/** A run of bytes {@code data[pos..limit)} linked into a buffer's circular list. */
final class BufferSegment {
  final byte[] data;
  int pos;
  int limit;
  /** True if another buffer or byte sequence also references {@code data}. */
  boolean shared;
  /** True if this segment owns {@code data} and may append to it. */
  boolean owner;
  BufferSegment next;
  BufferSegment prev;

  BufferSegment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /** Inserts {@code segment} right after this one and returns it. */
  BufferSegment push(BufferSegment segment) {
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }
}
