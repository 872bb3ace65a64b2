/*
 * Shows the SD card's name and its total, used and free space in megabytes with a usage bar, and
 * lets a recognized card be renamed. refreshSdInfo reads app.isCardReady, app.getCardName and
 * StatFs figures for the card path; it runs in onCreate and again when a card is inserted. The
 * edit button, visible only for a ready card, opens a rename dialog whose listeners are given this
 * activity, and the back button finishes.
 */
package com.beldarex.gsisafe;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GSiSafeSDInfo extends GSiBaseActivity implements View.OnClickListener
{
	GSiSafe app = null;
	private TextView nameLabel = null;
	TextView nameValue = null;
	private TextView totalValue = null;
	private TextView usedValue = null;
	private TextView freeValue = null;
	
	private ProgressBar volumeBar = null;
	private Button editButton = null;
	private Button backButton = null;
	
	/**
	 * Result of app.isCardReady at the last refresh; decides whether the edit button shows and
	 * which name label is used.
	 */
	private boolean isGsiCard = false;
	/**
	 * Built anew on each edit click and kept in fields, together with its text field, so the
	 * listeners given this activity can reach them.
	 */
	AlertDialog editDialog = null;
	EditText nameEdit = null;
	
	/**
	 * Needs nameEdit, so it can only be called after the edit dialog has been built in onClick.
	 */
	void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void refreshSdInfo()
	{
		isGsiCard = app.isCardReady();
		
		if (isGsiCard)
		{
			editButton.setVisibility(Button.VISIBLE);
		}
		else
		{
			editButton.setVisibility(Button.GONE);
		}
		backButton.setVisibility(Button.VISIBLE);
		
		if (isGsiCard)
		{
			nameLabel.setText(R.string.TK_COMMON_SDINFO_SDNAME_FWM);
		}
		else
		{
			nameLabel.setText(R.string.TK_COMMON_SDINFO_NOTGSISDCARD_FMW);
			
		}
		String sdName = app.getCardName();
		nameValue.setText(sdName);
		
		String filePath = app.findSdCardPath();
		
		if (filePath == "")
		{
			filePath = Environment.getExternalStorageDirectory().getPath();
		}
		
		if (filePath != "")
		{
			StatFs fs = new StatFs(filePath);
			
			// Doubles keep block count times block size from overflowing int; 1,000,000 blocks of
			// 4096 bytes give 4,096,000,000 bytes, shown as 3906.25 MB.
			double blockSize = fs.getBlockSize();
			double availableBlocks = fs.getAvailableBlocks();
			double totalBlocks = fs.getBlockCount();
			
			// Compute results
			Double total = (totalBlocks * blockSize) / (1024 * 1024);
			Double available = (availableBlocks * blockSize) / (1024 * 1024);
			Double used = ((totalBlocks - availableBlocks) * blockSize) / (1024 * 1024);
			
			String cap = String.format("%4.2f MB", total);
			String avail = String.format("%4.2f MB", available);
			String use = String.format("%4.2f MB", used);
			
			totalValue.setText(cap);
			usedValue.setText(use);
			freeValue.setText(avail);
			// The bar works in whole megabytes; intValue drops the fraction, so 3906.25 becomes
			// 3906.
			volumeBar.setMax(total.intValue());
			volumeBar.setProgress(used.intValue());
		}
	}
	
	/**
	 * Refreshes the display before the base class handles the insertion.
	 */
	@Override
	protected final void onSDCardInserted()
	{
		this.refreshSdInfo();
		super.onSDCardInserted();
	}
	
	/**
	 * Edit opens a rename dialog seeded with the displayed name; its text field gets
	 * SdInfoRenameKeyListener and its buttons SdInfoRenameConfirmListener and
	 * SdInfoDismissListener. Back closes the screen; clicks on other views are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_edit:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				View entryView = inflater.inflate(R.layout.edit_sdname_entry, null);
				nameEdit = (EditText) entryView.findViewById(R.id.edit);
				nameEdit.setText(nameValue.getText());
				nameEdit.setOnKeyListener(new SdInfoRenameKeyListener(this));
				editDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
						R.string.TK_SAFE_SETSDNAME_SK).setView(entryView).setPositiveButton(R.string.TK_SAFE_OK_SK,
						new SdInfoRenameConfirmListener(this, entryView)).setNegativeButton(R.string.TK_SAFE_CANCEL_SK,
						new SdInfoDismissListener(this)).create();
				editDialog.show();
				break;
			}
			case R.id.btn_back:
				finish();
				break;
			default:
					;
		}
	}
	
	/**
	 * Binds the views and click listeners, then fills them once through refreshSdInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (GSiSafe) getApplication();
		setContentView(R.layout.sdinfo);
		nameLabel = (TextView) findViewById(R.id.nameLabel);
		nameValue = (TextView) findViewById(R.id.nameValue);
		totalValue = (TextView) findViewById(R.id.totalValue);
		usedValue = (TextView) findViewById(R.id.usedValue);
		freeValue = (TextView) findViewById(R.id.freeValue);
		
		volumeBar = (ProgressBar) findViewById(R.id.volumeBar);
		editButton = (Button) findViewById(R.id.btn_edit);
		backButton = (Button) findViewById(R.id.btn_back);
		
		editButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		this.refreshSdInfo();
	}
}
