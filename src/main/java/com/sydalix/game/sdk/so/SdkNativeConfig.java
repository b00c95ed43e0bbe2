package com.sydalix.game.sdk.so;

public class SdkNativeConfig {

  /**
   * Base64 of the X.509 public key; its private half encrypts a channel's agentgame.
   */
  public static final String RSA_CUSTOM_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8yNI8zuIRY1G+4Z77nk5RPdquivcepgmqji5xCPhgvPHUxTGCrC9OWm0QwaF97cmG3bwpDr/UPZwUKa+DrDI51ft8YWinErQuw1Q/A2sXL5Ei/w1SeYz4HxTgvARsKmqG/6ldT1ttiFKrQiWs5NzVInUbdTgeHnSIbEfY36azyQIDAQAB";
}
