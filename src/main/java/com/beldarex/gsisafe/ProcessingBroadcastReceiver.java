/*
 * Turns service broadcasts into numbered messages on the processing activity's handler for
 * ProcessingEventHandler. Messages 1 to 4 carry encryption stop, size, complete and fail, and 5 to
 * 8 carry the same events for decryption. Any action not listed here is ignored.
 */
package com.beldarex.gsisafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ProcessingBroadcastReceiver extends BroadcastReceiver {
	ProcessingBroadcastReceiver(GSiSafeProcessing processing) {
		super();
		this.processing = processing;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(action.equals("com.beldarex.safe.android.stopencryption"))
		{
			processing.handler.sendMessage(processing.handler.obtainMessage(1));
		}
		else if(action.equals("com.beldarex.safe.android.encryptcomplete"))
		{
			processing.handler.sendMessage(processing.handler.obtainMessage(3));
		}
		else if(action.equals("com.beldarex.safe.android.encryptfail"))
		{
			processing.handler.sendMessage(processing.handler.obtainMessage(4));
		}
		else if(action.equals("com.beldarex.safe.android.encryptedsize"))
		{
			// A missing size extra reads as 0, and the value travels as a Long in msg.obj.
			long size = intent.getLongExtra("size", 0L);
			
			// Removing any still-queued size message first leaves only the newest progress update
			// pending, so rapid size broadcasts do not pile up in the queue.
			processing.handler.removeMessages(2);
			processing.handler.sendMessage(processing.handler.obtainMessage(2, Long.valueOf(size)));
		}
		else if(action.equals("com.beldarex.safe.android.stopdecryption"))
		{
			processing.handler.sendMessage(processing.handler.obtainMessage(5));
		}
		else if(action.equals("com.beldarex.safe.android.decryptcomplete"))
		{
			processing.handler.sendMessage(processing.handler.obtainMessage(7));
		}
		else if(action.equals("com.beldarex.safe.android.decryptfail"))
		{
			processing.handler.sendMessage(processing.handler.obtainMessage(8));
		}
		else if(action.equals("com.beldarex.safe.android.decryptedsize"))
		{
			long dsize = intent.getLongExtra("size", 0L);
		
			// As with the encrypted size, only the newest decrypted size message stays queued.
			processing.handler.removeMessages(6);
			processing.handler.sendMessage(processing.handler.obtainMessage(6, Long.valueOf(dsize)));
		}
	}

	final GSiSafeProcessing processing;
}
