/*
 * Runs the file-by-file loop of the processing activity from the numbered messages that
 * ProcessingBroadcastReceiver posts. Stop messages cancel the run and size messages update
 * progress. Complete or fail messages record the file's result, advance app's index, and then
 * either finish the run or start the next file. Once the activity is finishing, every message is
 * dropped, so nothing updates a closing screen.
 */
package com.beldarex.gsisafe;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ProcessingEventHandler extends Handler {
	ProcessingEventHandler(GSiSafeProcessing processing) {
		super();
		this.processing = processing;
	}

	public final void handleMessage(Message msg)
	{
		if(!processing.isFinishing()) {
			switch(msg.what)
			{
			case 1: // stopencryption
				Log.i("GSiSA", "Encrypt Stopped");
				processing.cancelProcess();
				break;
			case 2: // encryptedsize
				long size = ((Long)msg.obj).longValue();
				processing.updateProgress(size, processing.currentBytes);

				break;
			case 3: // encryptcomplete
				Log.i("GSiSA", "Encrypt Completed");

				processing.markFileResult(true);
				// Passing currentBytes as both arguments reports the file as fully done before its
				// bytes are added to processedBytes.
				processing.updateProgress(processing.currentBytes, processing.currentBytes);

				processing.processedBytes += processing.currentBytes;
				processing.app.nextIndex();
				
				// The counter shows index/count after the advance, for example 3/10 once the third
				// of ten files is done.
				processing.completedView.setText(new StringBuilder().append(processing.app.getIndex()).append("/").append(processing.app.getFileCount()).toString());
				processing.showCount(processing.app.getIndex(), false);
				processing.showCount(processing.app.getFileCount(), true);
				processing.showBigPercent(processing.app.getIndex(), processing.app.getFileCount());
				
				if(processing.app.isLastFile())
				{
					processing.finishProcess();
				}
				else
				{
					// encryptFile is called again until it returns true; the loop has no other
					// exit.
					while(!processing.encryptFile())
					{
						;
					}
					// isLastFile is checked again after the next file is started, and here the run
					// finishes only while the SD card is mounted.
					if(GSiSafe.isSdCardMounted() && processing.app.isLastFile())
					{
						processing.finishProcess();
					}
				}
				
				break;
			case 4: // encryptfail
				Log.i("GSiSA", "Encrypt fail");
				processing.markFileResult(false);
				processing.app.nextIndex();
				
				// If encryption fails while the SD card is unmounted, nothing more happens: no
				// next file starts and the run does not finish.
				if(GSiSafe.isSdCardMounted())
				{
					if(processing.app.isLastFile())
					{
						processing.finishProcess();
					}
					else
					{
						while(!processing.encryptFile())
						{
							;
						}
						if(processing.app.isLastFile())
						{
							processing.finishProcess();
						}
					}
				}
				break;
			case 5: // stopdecryption
				Log.i("GSiSA", "Decrypt Stopped");
				processing.cancelProcess();
				break;
			case 6: // decryptedsize
				long dsize = ((Long)msg.obj).longValue();
				processing.updateProgress(dsize, processing.currentBytes);

				break;
			case 7: // decryptcomplete
				Log.i("GSiSA", "Decrypt Completed");

				processing.markFileResult(true);
				processing.updateProgress(processing.currentBytes, processing.currentBytes);

				processing.processedBytes += processing.currentBytes;
				processing.app.nextIndex();
				
				processing.completedView.setText(new StringBuilder().append(processing.app.getIndex()).append("/").append(processing.app.getFileCount()).toString());
				processing.showCount(processing.app.getIndex(), false);
				processing.showCount(processing.app.getFileCount(), true);
				processing.showBigPercent(processing.app.getIndex(), processing.app.getFileCount());
				
				if(processing.app.isLastFile())
				{
					processing.finishProcess();
				}
				else
				{
					while(!processing.decryptFile())
					{
						;
					}

					// For decryption, a missing SD card shows the removal dialog instead of
					// finishing.
					if(!GSiSafe.isSdCardMounted())
					{
						processing.showSdRemovedDialog();
					}
					else
					{
						if(processing.app.isLastFile())
						{
							processing.finishProcess();
						}
					}
				}
				
				break;
			case 8: // decryptfail
				Log.i("GSiSA", "Decrypt fail");
				processing.markFileResult(false);
				processing.app.nextIndex();
				
				// Unlike an encryption failure, an unmounted card here shows the removal dialog
				// before anything else is done.
				if(!GSiSafe.isSdCardMounted())
				{
					processing.showSdRemovedDialog();
				}
				else
				{
					if(processing.app.isLastFile())
					{
						processing.finishProcess();
					}
					else
					{
						while(!processing.decryptFile())
						{
							;
						}
						if(processing.app.isLastFile())
						{
							processing.finishProcess();
						}
					}
				}
				break;
			}
		} else {
			Log.d("GSiSA", "got unhandled msg");
		}
	}

	final GSiSafeProcessing processing;
}
