/*
 * Supplies the constants of a second card type, which differ from DefaultBackend's in the folder,
 * file names, serial, user name and the third command byte.
 */
package com.beldarex.sa.keycard.incomm.backend;

import java.io.File;

/**
 * The other card type: KeycardStore's mode 0 uses it, mode 3 tries it first.
 */
public final class AlternateBackend implements CardBackend {

  @Override
  public String getFolderName() {
    return "SAKEY2" + File.separator;
  }

  @Override
  public String getCommandFileName() {
    return "REQUEST.BIN";
  }

  @Override
  public String getResponseFilePattern() {
    // With sequence number 0x1A this pattern gives the response name ANS1A.BIN.
    return "ANS#?.BIN";
  }

  @Override
  public String getSerialNumber() {
    return "SAKEY002";
  }

  @Override
  public String getUserName() {
    return "gsisafe2";
  }

  @Override
  public byte[] getCommandBytes() {
    return new byte[]{0x53, 0x41, 0x02, 0x00};
  }

  @Override
  public String getDefaultName() {
    return "Key Card";
  }
}
