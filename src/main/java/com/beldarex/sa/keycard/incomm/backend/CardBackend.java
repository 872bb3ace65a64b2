/*
 * Describes one card type to KeycardStore through constant getters only, so the size and form
 * rules below hold only through the values each implementation returns.
 */
package com.beldarex.sa.keycard.incomm.backend;

/**
 * A card type as KeycardStore sees it: the folder and files it talks through and the fixed values
 * every command block carries.
 */
public interface CardBackend {

  // folder under the card directory, ending with File.separator
  String getFolderName();

  /**
   * Name of the command file inside getFolderName().
   */
  String getCommandFileName();

  // response file name, '#' and '?' standing for the two hex digits of the sequence number
  String getResponseFilePattern();

  // leading bytes of page 0, at most 8
  String getSerialNumber();

  // copied to offset 256 of each command block, at most 256 bytes
  String getUserName();

  // copied to offset 100 of each command block
  byte[] getCommandBytes();

  // name written to the card when the stored one is not valid UTF-8
  String getDefaultName();
}
