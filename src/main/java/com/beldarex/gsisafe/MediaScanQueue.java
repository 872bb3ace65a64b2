/*
 * Feeds a list of files to a MediaScannerConnection one at a time. Connecting starts the first
 * scan, and each completed scan reports to the optional callback and then starts the next one;
 * after the last path the connection is closed. The connection field must be set before the
 * connect callback arrives.
 */
package com.beldarex.gsisafe;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanQueue implements MediaScannerConnection.MediaScannerConnectionClient {
    MediaScannerConnection connection;
    final FileOpCallback callback;
    final String[] paths;
    final String[] mimeTypes;
    /**
     * Position of the next path to scan; it only advances in scanNext.
     */
    int index;

    MediaScanQueue(String[] paths, String[] mimeTypes, FileOpCallback callback) {
        this.paths = paths;
        this.mimeTypes = mimeTypes;
        this.callback = callback;
    }

    public final void onMediaScannerConnected() {
        this.scanNext();
    }

    public final void onScanCompleted(String path, Uri uri) {
        if(this.callback != null) {
            this.callback.onFileHandled(path, uri);
        }

        this.scanNext();
    }

    // Scans the next queued path, or disconnects once every path was scanned.
    private void scanNext() {
        if(this.index >= this.paths.length) {
            // With an empty paths array, this disconnect happens straight after connecting.
            this.connection.disconnect();
        } else {
            // When mimeTypes is not null, it must have at least as many entries as paths. When it
            // is null, every path is scanned with a null type.
            String mimeType = this.mimeTypes != null?this.mimeTypes[this.index]:null;
            String path = this.paths[this.index++];
            this.connection.scanFile(path, mimeType);
        }

    }
}
