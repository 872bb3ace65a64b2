/*
 * Runs the encryption or decryption of the application's queued files through the bound
 * GSiSafeService and shows progress with image digits, bars and an animation. onCreate registers
 * ProcessingBroadcastReceiver for the encrypt and decrypt actions and binds the service.
 * encryptFile and decryptFile each check the current file, then either record it as failed or
 * start a worker thread for it. Entries go in through addPendingFile and get their result from
 * markFileResult, which always writes the newest entry, so the two calls must be paired in that
 * order. When onResume finds the last file done, finishProcess hands procItems, procTargets and
 * procResults to GSiSafeProcResult; cancelling and SD card removal go through dialogs.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.gsisafe.security.android.IGSiSafeService;

import java.io.File;
import java.util.ArrayList;

public class GSiSafeProcessing extends GSiBaseActivity
{
	
	
	/**
	 * Digit images indexed by digit value 0 to 9; showCount picks from it for both the
	 * current-file and the total counters.
	 */
	private static final int[] countDigits =
	{
			R.drawable.count_0, R.drawable.count_1, R.drawable.count_2, R.drawable.count_3, R.drawable.count_4, R.drawable.count_5,
			R.drawable.count_6, R.drawable.count_7, R.drawable.count_8, R.drawable.count_9
	};

	/**
	 * Percent last drawn by showSmallCounter; onConfigurationChanged passes it back in after the
	 * layout is rebuilt.
	 */
	int lastPercent=0;
	
	/**
	 * Digit images 0 to 9 for the three-digit total-percent counter drawn by showSmallCounter.
	 */
	private static final int[] wDigits = {
		R.drawable.w0,R.drawable.w1,R.drawable.w2,R.drawable.w3,R.drawable.w4,
		R.drawable.w5,R.drawable.w6,R.drawable.w7,R.drawable.w8,R.drawable.w9
	};
	
	/**
	 * Nine stages, indices 0 to 8, chosen by showBigPercent from the share of files done.
	 */
	private static final int[] percentImages =
	{
		R.drawable.p0, R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7,
		R.drawable.p8
	};
	
	/**
	 * Application object set in onCreate; holds the file list, current index, output directory,
	 * total size and encryptMode that the rest of the class reads.
	 */
	GSiSafe app = null;
	
	private TextView titleView = null;
	
	TextView completedView = null;
	private ProgressBar nowProgressBar = null;
	private TextView nowProgressText = null;
	private ProgressBar totalProgressBar = null;
	private TextView totalProgressText = null;
	private ImageButton cancelButton = null;
	
	private ImageView smallPercentView = null;
	private ImageView fileDigit1 = null;
	private ImageView fileDigit2 = null;
	private ImageView fileDigit3 = null;
	private ImageView fileDigit4 = null;
	private ImageView totalDigit1 = null;
	private ImageView totalDigit2 = null;
	private ImageView totalDigit3 = null;
	private ImageView totalDigit4 = null;
	private ImageView bigPercentView = null;

	private ImageView smallDigit1=null;
	private ImageView smallDigit2=null;
	private ImageView smallDigit3=null;
	
	/**
	 * Registered in onCreate. Being null also marks that the receiver and the service binding were
	 * already released, which onDestroy relies on.
	 */
	private BroadcastReceiver progressReceiver = null;
	
	/**
	 * Remote interface of the bound service; encryptFile and decryptFile only log while it is
	 * null, and it is cleared after each unbind.
	 */
	IGSiSafeService service = null;
	
	private ServiceConnection serviceConnection = new ProcessingServiceConnection(this);
	
	Handler handler = new ProcessingEventHandler(this);
	
	/**
	 * Expected output size of the file in progress, from getEncryptedFileSize or
	 * getDecryptedFileSize; kept across recreation through the saved instance state.
	 */
	long currentBytes = 0;
	/**
	 * Bytes of the files already finished; updateProgress adds the current file's progress to it
	 * to get the total percent.
	 */
	long processedBytes = 0;
	
	/**
	 * Source paths in processing order; procTargets holds the matching output paths and
	 * procResults the outcome at the same position.
	 */
	private ArrayList procItems = null;
	ArrayList procTargets = null;
	private boolean procResults[] = null;
	
	/**
	 * Last-modified time of the newest entry's target when the entry was added, 0 if there was no
	 * file then. A failed target is deleted only if it changed since, so this run wrote it.
	 */
	private long targetModified = 0;
	
	/**
	 * Starts at -1, which no percent equals, so the first showSmallCounter call always draws.
	 */
	int currentPercent=-1;
	
	/**
	 * Splits a 0 to 100 percent into tens and units and redraws only when the value changed. For
	 * 57, digit two shows 5 and digit three 7; for 7, digits one and two are hidden; 100 gives
	 * tens 10 and is drawn as 1, 0, 0.
	 */
	private void showSmallCounter(int percent)
	{
		if(currentPercent!= percent)
		{
			currentPercent = percent;
			int first = percent/10;
			int second = percent%10;
				
			if(first==10)
			{
				smallDigit1.setImageResource(wDigits[1]);
				smallDigit2.setImageResource(wDigits[0]);
				smallDigit3.setImageResource(wDigits[0]);
				smallDigit1.setVisibility(View.VISIBLE);
				smallDigit2.setVisibility(View.VISIBLE);
			}
			else if(first>0)
			{
				smallDigit2.setImageResource(wDigits[first]);
				smallDigit2.setVisibility(View.VISIBLE);
				smallDigit3.setImageResource(wDigits[second]);
			}
			else
			{
				smallDigit1.setVisibility(View.GONE);
				smallDigit2.setVisibility(View.GONE);
				smallDigit3.setImageResource(wDigits[second]);
			}
			lastPercent = percent ;
		}
	}
	
	void showBigPercent(int index, int max)
	{
		// max * 100 / 8 is integer arithmetic, then divided by 100f, giving about one eighth of
		// max. For max 16 that is 2.0, so index 8 picks image 4 and index 16 image 8; index equal
		// to max lands on 8 for any max of 1 or more.
		int pos = (int) (index / (max * 100 / 8 / 100f));
		bigPercentView.setImageResource(percentImages[pos]);
	}
	
	/**
	 * Splits count into four decimal digits, so it handles 0 to 9999. For example, 1234 gives 1,
	 * 2, 3, 4. The units digit is always shown; the other digits are hidden when they are leading zeros.
	 */
	void showCount(int count, boolean total)
	{
		
		int countF1 = count / 1000;
		int countF2 = (count % 1000) / 100;
		int countF3 = (count % 100) / 10;
		int countF4 = (count % 10);
		
		if(total)
		{
			totalDigit4.setImageResource(countDigits[countF4]);
		}
		else
		{
			fileDigit4.setImageResource(countDigits[countF4]);
		}

		// Leading zeros are hidden from the thousands digit downwards, so a zero digit disappears
		// only when every digit above it is zero too.
		if (countF1 > 0)
		{
			if(total)
			{
				totalDigit1.setImageResource(countDigits[countF1]);
				totalDigit1.setVisibility(View.VISIBLE);
			}	
			else
			{
				fileDigit1.setImageResource(countDigits[countF1]);
				fileDigit1.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			(total ? totalDigit1 : fileDigit1).setVisibility(View.GONE);
		}
		// Hundreds stay visible whenever a thousands digit exists, so 1005 shows 1, 0, 0, 5.
		if (countF2 > 0 || countF1 > 0)
		{
			if(total)
			{
				totalDigit2.setImageResource(countDigits[countF2]);
				totalDigit2.setVisibility(View.VISIBLE);
			}
			else
			{
				fileDigit2.setImageResource(countDigits[countF2]);
				fileDigit2.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			(total ? totalDigit2 : fileDigit2).setVisibility(View.GONE);
		}
		// count >= 100 keeps a zero tens digit visible under a higher digit, so 105 shows 1, 0, 5
		// while 5 shows only 5.
		if (countF3 > 0 || count >= 100)
		{
			if(total)
			{
				totalDigit3.setImageResource(countDigits[countF3]);
				totalDigit3.setVisibility(View.VISIBLE);
			}
			else
			{
				fileDigit3.setImageResource(countDigits[countF3]);
				fileDigit3.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			(total ? totalDigit3 : fileDigit3).setVisibility(View.GONE);
		}
	}
	
	/**
	 * processed and total are the current file's bytes. The file percent is processed * 100 /
	 * total, or 100 when total is 0 or less. The overall percent adds processedBytes and divides
	 * by app.getTotalSize as a float: with 400 bytes done before, 100 now and a total of 1000, it
	 * gives 50.
	 */
	void updateProgress(long processed, long total)
	{
		Integer nowPersent = 0;
		if (total > 0)
		{
			nowPersent = (int) (processed * 100 / total);
		}
		else
		{
			nowPersent = 100;
		}
		
		nowProgressBar.setProgress(nowPersent);
		nowProgressText.setText(nowPersent.toString() + "%");
		
		Integer totalPersent = 0;
		float totalSize = app.getTotalSize();
		long doneSize = processedBytes + processed;
		if (totalSize > 0)
		{
			totalPersent = (int) (doneSize * 100 / totalSize);
		}
		else
		{
			totalPersent = 100;
		}
		totalProgressBar.setProgress(totalPersent);
		showSmallCounter(totalPersent);
		totalProgressText.setText(totalPersent.toString() + "%");
	}
	
	/**
	 * Accepts a name only if it is non-empty, has no directory part and is not . or ..; a/b fails
	 * because its getName is b. decryptFile uses it so the header name lands directly in the
	 * output directory.
	 */
	private static boolean isPlainFileName(String name)
	{
		return name.length() > 0 && name.equals(new File(name).getName()) && !".".equals(name)
				&& !"..".equals(name);
	}
	
	/**
	 * Appends one entry and records the target's last-modified time now, which File.lastModified
	 * gives as 0 when the file does not exist. markFileResult must follow for this same entry
	 * before the next one is added.
	 */
	void addPendingFile(String src, String dst)
	{
		procItems.add(src);
		procTargets.add(dst);
		targetModified = new File(dst).lastModified();
	}
	
	/**
	 * Applies to the most recently added entry. procResults is sized once to the file count in
	 * onCreate, so there can be at most that many entries. A failed file's target is deleted if it
	 * was written after the entry was added; a file that was already there is kept.
	 */
	void markFileResult(boolean result)
	{
		int last = procItems.size() - 1;
		procResults[last] = result;
		if (!result)
		{
			File file = new File((String) procTargets.get(last));
			// A changed time means the target was created or rewritten after addPendingFile; a
			// target that already existed and was left untouched keeps its time and is not
			// deleted.
			if (file.exists() && file.lastModified() != targetModified)
			{
				if (file.delete())
				{
					Log.d("GSiSafe", file.getPath() + " deleted!");
				}
				else
				{
					Log.d("GSiSafe", file.getPath() + " delete fail");
				}
			}
		}
	}
	
	/**
	 * Empties procTargets from the front before any confirmation is given; procItems and
	 * procResults are left as they are.
	 */
	void cancelProcess()
	{
		// Delete every output file written so far
		while (!procTargets.isEmpty())
		{
			File file = new File((String) procTargets.get(0));
			if (file.exists())
			{
				file.delete();
				Log.d("GSiSA", "cancel: delete file " + file.getPath());
			}
			procTargets.remove(0);
		}
		
		// The dialog text follows the mode of the run, encryption or decryption.
		int message = app.encryptMode ? R.string.TK_SAFE_ENCRYPT_CANCEL_PPI : R.string.TK_SAFE_DECRYPT_CANCEL_PPI;
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
		dialog.setContentView(R.layout.my_dialog_2);
		// Not cancelable, so the dialog closes only through its buttons or
		// BackKeyDismissListener.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new BackKeyDismissListener(this));
		
		TextView dialogMSG = (TextView) dialog.findViewById(R.id.dMessage);
		dialogMSG.setText(message);
		
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dwarn_text);
		dialogTitle.setText(R.string.TK_SAFE_ATTENTION_PPT);
		ImageButton btnConfirm = (ImageButton) dialog.findViewById(R.id.dConfirm);
		btnConfirm.setOnClickListener(new StopProcessConfirmListener(this, dialog));
		
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.dCancel);
		btnCancel.setOnClickListener(new ExitDialogClickListener(this, dialog));
		
		dialog.show();
	}
	
	/**
	 * Looks up every view in the current layout; it must run after each setContentView, since
	 * references from an earlier layout point at views no longer shown. It reads app.encryptMode,
	 * so app must be set first.
	 */
	private void bindViews()
	{
		titleView = (TextView) findViewById(R.id.Title);
		completedView = (TextView) findViewById(R.id.completed);
		nowProgressBar = (ProgressBar) findViewById(R.id.now_progress_bar);
		nowProgressBar.setVisibility(View.VISIBLE);
		nowProgressText = (TextView) findViewById(R.id.now_progress);
		totalProgressBar = (ProgressBar) findViewById(R.id.total_progress_bar);
		totalProgressText = (TextView) findViewById(R.id.total_progress);
		smallPercentView = (ImageView)findViewById(R.id.Small_percent);
		cancelButton = (ImageButton)findViewById(R.id.Pro_CancelBtn);
		ImageView titleImage = (ImageView)findViewById(R.id.process_title);
		if(app.encryptMode)
		{
			titleImage.setImageResource(R.drawable.en_process_text);
		}
		else
		{
			titleImage.setImageResource(R.drawable.de_process_text);
		}
		
		fileDigit1 = (ImageView)findViewById(R.id.File_1);
		fileDigit2 = (ImageView)findViewById(R.id.File_2);
		fileDigit3 = (ImageView)findViewById(R.id.File_3);
		fileDigit4 = (ImageView)findViewById(R.id.File_4);
		
		totalDigit1 =(ImageView)findViewById(R.id.Total_1);
		totalDigit2 =(ImageView)findViewById(R.id.Total_2);
		totalDigit3 =(ImageView)findViewById(R.id.Total_3);
		totalDigit4 =(ImageView)findViewById(R.id.Total_4);
		
		bigPercentView = (ImageView)findViewById(R.id.Big_percent);
		
		smallDigit1 = (ImageView)findViewById(R.id.sm1);
		smallDigit2 = (ImageView)findViewById(R.id.sm2);
		smallDigit3 = (ImageView)findViewById(R.id.sm3);
		
		ImageView bottomBar = (ImageView)findViewById(R.id.process_BottomBar);
		bottomBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears the application's file list, makes the output directory the new root path and resets
	 * the output directory to the SD card path, then opens GSiSafeProcResult with the three result
	 * lists.
	 */
	final void finishProcess()
	{
		GSiSafe app = (GSiSafe) getApplication();
		app.clearFileList();
		app.rootPath = app.getOutputDir();
		app.setOutputDir(app.findSdCardPath());
		
		Drawable d = smallPercentView.getDrawable();
		// Exact class comparison, so only a plain AnimationDrawable is stopped, not a subclass.
		if (d.getClass().equals(AnimationDrawable.class))
		{
			((AnimationDrawable) d).stop();
		}
		
		Intent intent = new Intent();
		intent.setClass(this, GSiSafeProcResult.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("PROC_ITEM", procItems);
		bundle.putStringArrayList("PROC_Target", procTargets);
		bundle.putBooleanArray("PROC_RESULT", procResults);
		intent.putExtras(bundle);
		
		// finish comes before startActivity, so this screen does not stay on the back stack under
		// the result screen.
		finish();
		
		startActivity(intent);

	}
	
	/**
	 * Unlike the cancel dialog, this one keeps the default cancelable setting and has no key
	 * listener; both buttons pass the dialog to their listeners.
	 */
	final void showSdRemovedDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
		dialog.setContentView(R.layout.my_dialog_2);
		
		TextView dialogMSG = (TextView) dialog.findViewById(R.id.dMessage);
		dialogMSG.setText(R.string.TK_SDCARD_REMOVE_FMW);
		
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dwarn_text);
		dialogTitle.setText(R.string.TK_SAFE_ATTENTION_PPT);
		ImageButton btnConfirm = (ImageButton) dialog.findViewById(R.id.dConfirm);
		btnConfirm.setOnClickListener(new SdRemovedConfirmListener(this, dialog));
		
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.dCancel);
		btnCancel.setOnClickListener(new SdRemovedCancelListener(this, dialog));
		
		dialog.show();
	}
	
	void backToFunctionSelector()
	{
		Intent intent = new Intent();
		intent.setClass(this, GSiFunctionSelector.class);
		// CLEAR_TOP closes every activity above an existing GSiFunctionSelector in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
	}
	
	private void unregisterProgressReceiver()
	{
		// The null check makes repeat calls do nothing, and the cleared field is what onDestroy
		// later tests.
		if (progressReceiver != null)
		{
			unregisterReceiver(progressReceiver);
			progressReceiver = null;
		}
	}
	
	/**
	 * Acts only while the service is connected: asks it to stop the request matching encryptMode,
	 * then releases the receiver and binding and shows the card-removed dialog. A RemoteException
	 * is logged and the teardown still goes ahead.
	 */
	@Override
	protected final void onSDCardRemoved()
	{
		Log.d("GSiSA", "SDCard removed");
		if (service != null)
		{
			try
			{
				if (app.encryptMode)
				{
					service.stopEncryptionRequest();
				}
				else
				{
					service.stopDecryptionRequest();
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				Log.d("GSiSA", "StopProcess fail");
			}
			unregisterProgressReceiver();
			unbindService(serviceConnection);
			// Nulled after unbinding; progressReceiver, now null, keeps onDestroy from unbinding a second time.
			service = null;
			showSdRemovedDialog();
		}
	}
	
	/**
	 * Handles the current file unless isLastFile is true. An unreadable source advances the index,
	 * is recorded as failed and returns false; otherwise the output size is fetched and
	 * EncryptRunnable runs on a new thread while the method returns true at once. With no service
	 * it returns true and records nothing.
	 */
	public final boolean encryptFile()
	{
		if (!app.isLastFile())
		{
			String src = app.getCurrentFile();
			File fileSrc = new File(src);
			boolean ok = true;
			// Target is the output directory plus the source name plus .gsf, so photo.jpg becomes
			// <output dir>/photo.jpg.gsf.
			String dstPath = app.getOutputDir() + '/' + fileSrc.getName() + ".gsf";
			File fileDst = new File(dstPath);
			if (!fileSrc.canRead())
			{
				Log.d("GSiSafe", fileSrc.getPath() + " can not be read");
				ok = false;
			}
			if (!ok)
			{
				app.nextIndex();
				addPendingFile(src, dstPath);
				markFileResult(false);
				return false;
			}
			if (service != null)
			{
				try
				{
					// If this call throws, currentBytes keeps its value from the previous file and
					// the thread still starts.
					currentBytes = service.getEncryptedFileSize(src);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				new Thread(new EncryptRunnable(this, fileSrc, fileDst)).start();
			}
			else
			{
				Log.d("GSiSA", "there is no service!");
				return true;
			}
		}
		else
		{
			Log.d("GSiSA", "all has done");
		}
		return true;
	}
	
	/**
	 * A file is decrypted only if checkFileId returns 0, isGSISafeEncryptedFile is true, and
	 * readHeaderString gives a plain file name. Otherwise it is recorded as failed with target "<output dir>/tmp", and the
	 * method returns false.
	 */
	public final boolean decryptFile()
	{
		if (!app.isLastFile())
		{
			if (service == null)
			{
				Log.d("GSiSA", "there is no service!");
				return true;
			}
			String src = app.getCurrentFile();
			File fileSrc = new File(src);
			boolean ok = true;
			String origName = "";
			try
			{
				// All three checks run even after one fails; ok stays true only if none of them
				// clears it.
				int entryId = service.checkFileId(src);
				if (entryId != 0)
				{
					Log.d("GSiSA", "file id not correct!");
					ok = false;
				}
				
				if (!service.isGSISafeEncryptedFile(src))
				{
					Log.d("GSiSA", "file not encrypted by GSiSafe");
					ok = false;
				}
				
				origName = service.readHeaderString(src);
				if (origName == null)
				{
					Log.d("GSiSA", "get orginal name fail");
					ok = false;
					// A failed entry's target, <output dir>/tmp, is deleted by markFileResult only
					// if it changed after addPendingFile, so a tmp file that was already there
					// stays.
					origName = "tmp";
				}
				else if (!isPlainFileName(origName))
				{
					Log.d("GSiSA", "orginal name not valid");
					ok = false;
					origName = "tmp";
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				ok = false;
				origName = "tmp";
			}
			
			String dst = app.getOutputDir() + '/' + origName;
			File fileDst = new File(dst);
			if (!ok)
			{
				app.nextIndex();
				addPendingFile(src, dst);
				markFileResult(false);
				return false;
			}
			
			try
			{
				// As in encryptFile, a failure here leaves currentBytes from the previous file and
				// the thread still starts.
				currentBytes = service.getDecryptedFileSize(src);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			new Thread(new DecryptRunnable(this, fileSrc, fileDst)).start();
		}
		else
		{
			Log.d("GSiSA", "all has done");
		}
		
		return true;
	}
	

	/**
	 * Rebuilds the layout in place: new views are bound, the animation restarted and the file
	 * counters and eighth image redrawn from app state. The cancel button gets
	 * ProcessingStopClickListener here, not the ProcessingCancelClickListener set in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.process);
		bindViews();
		smallPercentView.setImageResource(R.anim.percent_ani);
		AnimationDrawable smallAnimation = (AnimationDrawable) smallPercentView.getDrawable();
		smallAnimation.start();
		
		showCount(app.getIndex(), false);
		showCount(app.getFileCount(), true);
		showBigPercent(app.getIndex(), app.getFileCount());
		showSmallCounter(lastPercent);
		
		cancelButton.setOnClickListener(new ProcessingStopClickListener(this));
	
	}
    
	/**
	 * app must be set before bindViews, which reads it. procResults is sized to the file count,
	 * which caps how many entries markFileResult can record.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (GSiSafe) getApplication();
		setContentView(R.layout.process);
		bindViews();
	

		if (progressReceiver == null)
		{
			progressReceiver = new ProcessingBroadcastReceiver(this);
		}
		
		// Four actions each for encryption and decryption: stop, complete, size and fail.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.beldarex.safe.android.stopencryption");
		filter.addAction("com.beldarex.safe.android.encryptcomplete");
		filter.addAction("com.beldarex.safe.android.encryptedsize");
		filter.addAction("com.beldarex.safe.android.encryptfail");
		
		filter.addAction("com.beldarex.safe.android.stopdecryption");
		filter.addAction("com.beldarex.safe.android.decryptcomplete");
		filter.addAction("com.beldarex.safe.android.decryptedsize");
		filter.addAction("com.beldarex.safe.android.decryptfail");
		registerReceiver(progressReceiver, filter);
		
		Intent intent = new Intent(this, GSiSafeService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		if (procItems == null)
		{
			procItems = new ArrayList();
		}
		if (procTargets == null)
		{
			procTargets = new ArrayList();
		}
		if (procResults == null)
		{
			procResults = new boolean[((GSiSafe) getApplication()).getFileCount()];
		}
		
		cancelButton.setOnClickListener(new ProcessingCancelClickListener(this));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// progressReceiver is already null after onSDCardRemoved, which has released the receiver and the
		// binding itself. Otherwise both are held from onCreate, whether or not the service is
		// connected.
		if (progressReceiver != null)
		{
			unregisterProgressReceiver();
			unbindService(serviceConnection);
			service = null;
		}
	}
	
	/**
	 * Consumes the back key so processing cannot be left that way; every other key gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按下的如果是BACK
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the byte counters written by onSaveInstanceState under the same keys.
		processedBytes = savedInstanceState.getLong("PROCESSED");
		currentBytes = savedInstanceState.getLong("CURRENT");
	}
	
	/**
	 * When every file is done it forces 100 percent and hands off to the result screen; the
	 * counters below are still updated, showing for example 3/10 after three of ten files.
	 */
	@Override
	protected void onResume()
	{
		if (app.isLastFile())
		{
			updateProgress(1, 1);
			this.finishProcess();
		}
		completedView.setText(app.getIndex() + "/" + app.getFileCount());
		
		this.showCount(app.getIndex(), false);
		this.showCount(app.getFileCount(), true);
		showBigPercent(app.getIndex(),app.getFileCount());
		super.onResume();
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putLong("PROCESSED", processedBytes);
		outState.putLong("CURRENT", currentBytes);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Restarts the percent animation on every focus change, whether focus was gained or lost, by
	 * loading it afresh into the view.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i("GSiSafe", "GSiSafeProcessing WindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		smallPercentView.setImageResource(R.anim.percent_ani);
		AnimationDrawable smallAnimation = (AnimationDrawable) smallPercentView.getDrawable();
		smallAnimation.start();
	}
}
