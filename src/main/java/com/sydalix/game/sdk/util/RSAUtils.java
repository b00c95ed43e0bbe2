package com.sydalix.game.sdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

  /**
   * Decrypts Base64 data that was encrypted with the private half of the given Base64 X.509
   * public key.
   */
  public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
    byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
    PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.DECRYPT_MODE, key);
    return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
  }
}
