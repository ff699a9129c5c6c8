package bytes;

/** Bytes held as a circular, doubly-linked list of segments. */
final class SegmentBuffer {
  /** The first segment, or null if the buffer is empty. */
  BufferSegment head;
  long size;
}
