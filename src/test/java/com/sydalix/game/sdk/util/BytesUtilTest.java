/*
 * Checks little-endian decoding: {1, 2} gives 1 + 2·256 = 513, and four 0xFF bytes give an
 * unsigned 4294967295.
 */
package com.sydalix.game.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BytesUtilTest {

  @Test
  public void decodesLittleEndian() {
    assertEquals(513, BytesUtil.littleEndianBytesToInt(new byte[] {0x01, 0x02}));
    assertEquals(4294967295L, BytesUtil.littleEndianBytesToLong(new byte[] {-1, -1, -1, -1}));
  }
}
