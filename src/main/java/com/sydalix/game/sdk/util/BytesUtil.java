/*
 * Decodes little-endian byte arrays into int or long values, folding from the last byte down so
 * bytes[0] ends up least significant.
 */
package com.sydalix.game.sdk.util;

public class BytesUtil {

  public static int littleEndianBytesToInt(byte[] bytes){
    int result = 0;
    for(int i = bytes.length - 1; i >= 0; i--){
      // For example, {0x01, 0x02} yields 0x0201, which is 513.
      result = (result << 8) | (bytes[i] & 0xFF);
    }
    return result;
  }
  
  public static long littleEndianBytesToLong(byte[] bytes){
    long result = 0;
    for(int i = bytes.length-1; i >= 0; i--){
      result = (result << 8) | (bytes[i] & 0xFF);
    }
    return result;
  }
  
}
