/*
 * Holds one command for FileKeyCard: the command byte, slot index, per-attempt nonce and optional
 * payload.
 */
package com.beldarex.sa.keycard.cipher;

/* 命令帧类  */
final class CommandFrame{
	final FileKeyCard owner;
	CommandFrame(FileKeyCard owner){
		this.owner=owner;
		this.nonce=null;		
	}
	public byte command;
	public byte index;
	public byte[] nonce;
	public byte[] payload;
}
