/*
 * Supplies the default card type's constants; its serial uses all eight bytes page 0 allows, and
 * its command bytes differ from AlternateBackend's only in the third byte.
 */
package com.beldarex.sa.keycard.incomm.backend;

import java.io.File;

/**
 * The card type KeycardStore uses by default.
 */
public final class DefaultBackend implements CardBackend {

  @Override
  public String getFolderName() {
    return "SAKEY" + File.separator;
  }

  @Override
  public String getCommandFileName() {
    return "CMD.BIN";
  }

  @Override
  public String getResponseFilePattern() {
    // Sequence number 0x05 gives RSP05.BIN.
    return "RSP#?.BIN";
  }

  @Override
  public String getSerialNumber() {
    return "SAKEY001";
  }

  @Override
  public String getUserName() {
    return "gsisafe";
  }

  @Override
  public byte[] getCommandBytes() {
    return new byte[]{0x53, 0x41, 0x01, 0x00};
  }

  @Override
  public String getDefaultName() {
    return "GSi Card";
  }
}
