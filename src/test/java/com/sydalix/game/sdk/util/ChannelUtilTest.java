/*
 * Builds small APKs in memory and writes each to a temp file, then points the Robolectric
 * application's sourceDir at it so ChannelUtil.getChannel reads that file. One group of cases
 * hides the channel as an ID-value pair in an APK signing block placed before the central
 * directory. The other puts JSON in META-INF/gamechannel, whose agentgame value must decrypt. A
 * missing source gives an empty string, and a value that fails to decrypt gives null.
 */
package com.sydalix.game.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

  private static final String VECTOR = "GBQ8XuYAg+1eR2brXoWmXFC3Hckyeqd9hqqPjAoLek0mmL1GCOF+qr4m/egOtxuLoy3RIgauwDBd/rdALMkGxgr5wuv+HijVYitrFTbC+oXQt8hzGtKXx9k7vk0qA9FpVsVuvr0D15f1owrK7hxde8a/3bS8DUISOlf0/862CV0=";

  @Test
  public void readsChannelFromSigningBlock() throws Exception {
    // Only the pair with ID 0x0102 carries the channel; the 0x7109871a pair is skipped.
    assertEquals("oppo_02", channelOf(signed(zip(null), 0x7109871a, "sig", 0x0102, "oppo_02")));
    // Without a 0x0102 pair the result is empty, not null.
    assertEquals("", channelOf(signed(zip(null), 0x7109871a, "sig")));
  }

  @Test
  public void readsChannelFromMetaInf() throws Exception {
    assertEquals("huawei_01", channelOf(zip("{\"agentgame\":\"" + VECTOR + "\"}")));
    assertEquals("", channelOf(zip("{\"agentgame\":\"\"}")));
    assertEquals("", channelOf(zip(null)));
    // A value that fails to decrypt gives null, unlike the empty cases above.
    assertNull(channelOf(zip("{\"agentgame\":\"plain\"}")));
    // Large enough that the deflated entry inflates over several reads.
    byte[] noise = new byte[100000];
    // A fixed seed keeps the incompressible padding the same on every run.
    new Random(1).nextBytes(noise);
    String pad = Base64.getEncoder().encodeToString(noise);
    assertEquals("huawei_01", channelOf(zip("{\"agentgame\":\"" + VECTOR + "\",\"pad\":\"" + pad + "\"}")));
  }

  private static String channelOf(byte[] apk) throws Exception {
    File file = File.createTempFile("game", ".apk");
    file.deleteOnExit();
    Files.write(file.toPath(), apk);
    Context context = RuntimeEnvironment.getApplication();
    context.getApplicationInfo().sourceDir = file.getPath();
    return ChannelUtil.getChannel(context);
  }

  /** An APK with classes.dex and, when gameChannel is given, META-INF/gamechannel. */
  private static byte[] zip(String gameChannel) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("classes.dex"));
      zip.write(new byte[] {1, 2, 3});
      if (gameChannel != null) {
        zip.putNextEntry(new ZipEntry("META-INF/gamechannel"));
        zip.write(gameChannel.getBytes(StandardCharsets.UTF_8));
      }
    }
    return out.toByteArray();
  }

  /** Puts a signing block of the given ID-value pairs before the central directory. */
  private static byte[] signed(byte[] apk, Object... pairs) {
    ByteBuffer eocd = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN);
    // With no archive comment, the end-of-central-directory record is the last 22 bytes, and its
    // offset 16 holds where the central directory starts.
    int cdOffset = eocd.getInt(apk.length - 22 + 16);
    ByteBuffer block = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    block.putLong(0);
    for (int i = 0; i < pairs.length; i += 2) {
      byte[] value = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
      // Each pair is an 8-byte length covering the 4-byte ID and the value, so "sig" gets 7.
      block.putLong(4 + value.length).putInt((Integer) pairs[i]).put(value);
    }
    // One "sig" pair leaves position 23 (8 + 15), so size is 39, counting everything but the
    // leading size field.
    long size = block.position() + 16; // pairs, then the size again and the magic
    block.putLong(0, size).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
    int blockLength = block.position();
    ByteBuffer result = ByteBuffer.allocate(apk.length + blockLength).order(ByteOrder.LITTLE_ENDIAN);
    result.put(apk, 0, cdOffset).put(block.array(), 0, blockLength).put(apk, cdOffset, apk.length - cdOffset);
    // Moving the recorded directory offset past the block keeps the directory findable and leaves
    // the block directly before it.
    result.putInt(result.capacity() - 22 + 16, cdOffset + blockLength);
    return result.array();
  }
}
