package bytes;

/** Bounds and range helpers shared by the byte sequence classes. */
final class ByteChecks {
  private ByteChecks() {
  }

  /** Throws if {@code [offset, offset + byteCount)} is not within {@code [0, size]}. */
  static void checkOffsetAndCount(long size, long offset, long byteCount) {
    if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException(
          String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
    }
  }

  /** Returns true if the two ranges hold the same bytes. The caller checks the bounds. */
  static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (a[i + aOffset] != b[i + bOffset]) return false;
    }
    return true;
  }
}
