/*
 * Holds one card request and its outcome while KeycardStore runs it. The constructor used fixes
 * the request type (identification, page read or sector write) and its inputs. The store then
 * fills in the sequence, index, response, balance and limit as the command executes. Fields left
 * at -1 or null mean unset.
 */
package com.beldarex.sa.keycard.incomm;

final class CardCommand {

    /**
     * Request code, one of the constants below; KeycardStore writes it into the command block and
     * picks its response handling by it. Every constructor replaces the -1.
     */
    private int type = -1;
    private byte[] response = null;
    private byte[] data = null;
    private int page = -1;
    private int sector = -1;
    /**
     * For READ, the sequence number of the file that holds the page data; the store sets it to the
     * command's own sequence plus one.
     */
    private int index = -1;
    private int sequence = -1;
    private boolean finished = false;
    private int balance = -1;
    private int limit = -1;
    final KeycardStore owner;
    public static final int READ = 8;
    public static final int WRITE = 11;
    public static final int GET_IDENTIFICATION = 0;
    public static final int FORCE_ACCEPT = 9;
    public static final int BALANCE = 3;

    public CardCommand(KeycardStore owner) {
        this.owner = owner;
        this.type = GET_IDENTIFICATION;
    }

    public CardCommand(KeycardStore owner, int page) {
        this.owner = owner;
        this.type = READ;
        this.page = page;
    }

    /**
     * data is kept by reference; the store later copies it into a 512-byte block and fails the
     * command if it is longer than 510 bytes.
     */
    public CardCommand(KeycardStore owner, int sector, byte[] data) {
        this.owner = owner;
        this.type = WRITE;
        this.sector = sector;
        this.data = data;
    }

    public final int getType() {
        return type;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setResponse(byte[] response) {
        this.response = response;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final byte[] getResponse() {
        return response;
    }

    public final void setBalance(int balance) {
        this.balance = balance;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getPage() {
        return page;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final int getSector() {
        return sector;
    }

    public final int getIndex() {
        return index;
    }

    public final int getSequence() {
        return sequence;
    }

    public final boolean isFinished() {
        return finished;
    }
}
