/*
 * Reads a channel string from the installed APK. getChannel takes the central directory offset
 * from the end-of-central-directory record. If the APK Signing Block magic sits just before that
 * offset, it scans the block's ID-value pairs for ID 0x0102. Otherwise it decrypts a value from a
 * JSON entry under META-INF.
 */
package com.sydalix.game.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.sydalix.game.sdk.so.SdkNativeConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

@NotProguard
public class ChannelUtil {

  private static final String AGENT_FILE = "META-INF/gamechannel";
  private static final int AGENT_CODE_ID = 0x0102;
  private static final String TAG = "ChannelUtil";

  public static String getChannel(Context context){
    String channel = "";
    ZipFile zipFile = null;
    String sourceDir = context.getApplicationInfo().sourceDir;

    try {
      File f = new File(sourceDir);
      zipFile = new ZipFile(sourceDir);
      String comment = zipFile.getComment();
      // The EOCD is 22 fixed bytes plus the comment, counted in default-charset bytes, so it
      // starts commentLen + 22 bytes before the end of the file.
      int commentLen = TextUtils.isEmpty(comment) ? 0 : comment.getBytes().length;
      int fileFooterLen = 22;
      long fileLen = f.length();
      long eocdLength = commentLen + fileFooterLen;

      // The EOCD record holds the central directory offset; the signing block magic ends right before it
      long centralDirOffset = readLong(f, fileLen - eocdLength + 16);

      // Any other 16 bytes mean there is no signing block, so the META-INF entry is used instead.
      if (!readString(f, centralDirOffset - 16, 16).equals("APK Sig Block 42")){
        return getChannelFromMetaInf(zipFile);
      }

      // The block ends with its 8-byte size followed by the 16-byte magic, so the size sits 24
      // bytes before the central directory.
      long signBlockSizeOffset = centralDirOffset - 24;
      long signBlockSize = readLong(f, signBlockSizeOffset);

      // The stored size excludes the leading 8-byte size field; for example, size 100 read at
      // offset 976 puts the block start at 892 and its first pair at 900.
      long pairOffset = signBlockSizeOffset - signBlockSize + 16 + 8;

      int length = 0;
      long offset = 0;
      // Walk the ID-value pairs of the signing block looking for the channel entry
      do {
        // Each pair is an 8-byte length, a 4-byte ID and then the value, so the value starts 12
        // bytes in and spans length - 4 bytes.
        int pairLength = readInt(f, pairOffset);
        int id = readInt(f, pairOffset + 8);
        if (id == AGENT_CODE_ID){
          offset = pairOffset + 12;
          length = pairLength - 4;
        }
        // The length omits its own 8 bytes; a later pair with the same ID overwrites an earlier
        // match.
        pairLength = pairLength + 8;
        pairOffset = pairOffset + pairLength;
      } while(pairOffset < signBlockSizeOffset);
      // offset stays 0 when no pair matches, which leaves the empty string as the result.
      if (offset > 0){
        channel = readString(f, offset, length);
      }
    } catch (Exception e){
      e.printStackTrace();
    }finally {
      if (zipFile != null){
        try {
          zipFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return channel;
  }

  private static String getChannelFromMetaInf(ZipFile zipFile){
    InputStream in = null;
    try {
      ZipEntry zipEntry = zipFile.getEntry(AGENT_FILE);
      if (zipEntry != null) {
        in = zipFile.getInputStream(zipEntry);
        byte[] buff = new byte[(int) zipEntry.getSize()];
        new DataInputStream(in).readFully(buff);
        String agentGame = new String(buff, StandardCharsets.UTF_8);
        JSONObject gameObj = new JSONObject(agentGame);
        agentGame = gameObj.getString("agentgame");
        if(TextUtils.isEmpty(agentGame)){
          return "";
        }
        return new String(RSAUtils.decryptByPublicKey(agentGame.getBytes(), SdkNativeConfig.RSA_CUSTOM_PUBLIC_KEY), StandardCharsets.UTF_8);
      } else {
        return "";
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure here, including a missing agentgame key, returns null rather than an empty
      // string.
      return null;
    } finally {
      if (zipFile != null) {
        try {
          zipFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Opens a fresh stream on each call, skips to the absolute offset and reads length bytes.
   */
  private static byte[] read(File file, long offset, int length) throws IOException {
    FileInputStream fileInputStream = new FileInputStream(file);
    byte[] b = new byte[length];
    fileInputStream.skip(offset);
    fileInputStream.read(b, 0, length);
    fileInputStream.close();
    return b;
  }

  private static int readInt(File file, long offset) throws IOException {
    return BytesUtil.littleEndianBytesToInt(read(file, offset, 4));
  }

  private static long readLong(File file, long offset) throws IOException {
    return BytesUtil.littleEndianBytesToLong(read(file, offset, 4));
  }

  private static String readString(File file, long offset, int length) throws IOException{
    byte[] buffer = read(file, offset, length);
    return new String(buffer, StandardCharsets.UTF_8);
  }
}
