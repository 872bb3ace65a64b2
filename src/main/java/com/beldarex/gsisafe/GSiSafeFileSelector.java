/*
 * Shows the non-directory files of one directory as a multiple-choice list and sends the checked
 * ones to encryption or decryption. A tap on encrypt or decrypt sets the application's mode.
 * checkRegistrationAndProceed then requires a ready card and a bound service before
 * processSelectedFiles filters the names, stores full paths in the application and starts the
 * screen that the application's safe state calls for. List positions index straight into
 * fileNames, which backs the adapter, so checked positions and names stay in step. The state field
 * decides what onResume does: 0 reads "KEY_URIS" from the launching intent and checks the matching
 * names, while any other value re-runs processSelectedFiles once the PIN is verified.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class GSiSafeFileSelector extends GSiBaseListActivity implements
		View.OnClickListener {
	/**
	 * Holds names only, in the order loadDirectory adds them; the adapter displays this same list,
	 * so position i in the ListView is fileNames.get(i).
	 */
	private ArrayList fileNames = null;
	private ArrayAdapter fileAdapter = null;
	private GSiSafe app = null;
	/**
	 * Read from the "KEY_STATE" extra in onCreate, set to 0 by openFileExplorer and back to 1 by
	 * processSelectedFiles; onResume branches on it.
	 */
	private int state = 1;
	/**
	 * The directory being listed; loadDirectory may replace it with an existing ancestor, and
	 * processSelectedFiles prefixes it to each checked name.
	 */
	private String currentPath = "";
	private TextView pathView;
	private Button encryptButton;
	private Button decryptButton;
	private Button markAllButton;
	private Button markNoneButton;

	FadeToast messageBanner = null;

	/**
	 * The last orientation seen by onConfigurationChanged. It starts at 0, the value of
	 * Configuration.ORIENTATION_UNDEFINED, so the first call with a real orientation always
	 * reloads the list.
	 */
	int orientation = 0;

	/**
	 * If the path is missing, this climbs to parent directories until one exists, and shows and
	 * lists that ancestor, which becomes currentPath. Directories are left out, and an unreadable
	 * directory (listFiles returns null) gives an empty list.
	 */
	private void loadDirectory(String path) {
		// walk up until an existing directory is found
		while (true) {
			File file = new File(path);
			if (file.exists() == true) {

				break;
			} else {
				Log.d("GSiSafe", new StringBuilder(String.valueOf(path
						.toString())).append("not exist!").toString());
				path = file.getParent();
			}
		}
		// Saved after the walk, so later reloads and the paths built in processSelectedFiles use
		// the directory actually shown.
		currentPath = path;
		pathView.setText(path);
		fileNames.clear();
		File files[] = new File(path).listFiles();
		if (files != null) {
			// File sorts by abstract path name, so within one directory the names come out in name
			// order.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++)
				if (files[i].isDirectory() == false)
					fileNames.add(files[i].getName());
		}
		// The adapter wraps fileNames itself, so notifying it is enough to redraw; no new adapter
		// is needed.
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks or unchecks positions 0 through fileNames.size() - 1, which covers every row because
	 * the adapter shows exactly fileNames.
	 */
	private void setAllChecked(boolean check) {
		ListView list = getListView();
		for (int i = 0; i < fileNames.size(); i++)
			list.setItemChecked(i, check);

	}

	/**
	 * Marks state 0 before leaving, so when this screen resumes, onResume looks for "KEY_URIS"
	 * instead of re-running processSelectedFiles. The explorer is started with "KEY_STATE" 1.
	 */
	final void openFileExplorer() {
		state = 0;
		Intent intent = new Intent();
		intent.setClass(this, GSiSafeFileExplore.class);
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_STATE", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Acts as the gate for both buttons and for the URI path in onResume; work continues into
	 * processSelectedFiles only when the card is ready and the service is bound.
	 */
	final void checkRegistrationAndProceed() {

		if (!app.isCardReady()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
            dialog.setContentView(R.layout.my_dialog_2);
            TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
            dMessage.setText(R.string.TK_SAFE_PLZ_INSERT_GSICARD_READABLE_CONFIRM_PPI);
            TextView dtext = (TextView) dialog.findViewById(R.id.dwarn_text);
            dtext.setText(R.string.TK_SAFE_ATTENTION_PPT);
            ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dConfirm);
            // Confirming here ends the whole process, while cancel only closes the dialog and
            // leaves the selection as it was.
            confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            ImageButton cancelBtn = (ImageButton) dialog.findViewById(R.id.dCancel);
            cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

		} else if (!app.isServiceBound()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
            dialog.setContentView(R.layout.my_dialog_1);
            TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
            dMessage.setText(R.string.TK_SAFE_REGIST_MSG);
            TextView dtext = (TextView) dialog.findViewById(R.id.dwarn_text);
            dtext.setText(R.string.TK_SAFE_ERROR_PPT);
            ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dConfirm);
            confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
		} else {
			processSelectedFiles();
		}
	}

	/**
	 * The output directory follows the mode: the SD card for encryption, the system root for
	 * decryption. Encryption keeps only names not ending in ".gsf" and decryption keeps only
	 * ".gsf" names, with case ignored. Any checked file of the other kind sets skippedFiles. Each path
	 * is currentPath + "/" + name, e.g. "/sdcard" and "a.txt" give "/sdcard/a.txt".
	 */
	private void processSelectedFiles() {
		// Reset to 1 so that a later onResume takes the PIN-verified branch rather than the
		// "KEY_URIS" branch.
		state = 1;
		if(app.isEncryptMode()){
			app.setOutputDir(app.getSdCardPath());
		}
		else{
			app.setOutputDir(app.getSystemRoot());
		}

		boolean isNeedEncode = app.encryptMode;

		// The array is keyed by list position, matching the index i used into fileNames below; a
		// position that was never checked reads as false.
		SparseBooleanArray markedItems = getListView()
				.getCheckedItemPositions();
		ArrayList list = new ArrayList<String>();
		String dirPrefix = (new StringBuilder(String.valueOf(currentPath)))
				.append("/").toString();
		boolean skippedFiles = false;

		if (isNeedEncode) {
			for (int i = 0; i < fileNames.size(); i++)
				if (markedItems.get(i)) {
					if (((String) fileNames.get(i)).toLowerCase().endsWith(
							".gsf") != true) {
						String fileName = (new StringBuilder(String
								.valueOf(dirPrefix))).append(
								(String) fileNames.get(i)).toString();
						list.add(fileName);
					} else {
						skippedFiles = true;
					}
				}

		} else {
			for (int i = 0; i < fileNames.size(); i++)
				if (markedItems.get(i)) {
					if (((String) fileNames.get(i)).toLowerCase().endsWith(
							".gsf") == true) {
						String fileName = (new StringBuilder(String
								.valueOf(dirPrefix))).append(
								(String) fileNames.get(i)).toString();
						list.add(fileName);
					} else {
						skippedFiles = true;
					}
				}
		}
		// Stored before the switch, so whichever screen starts next finds the list already in the
		// application, even when the list is empty.
		app.setFileList(list);
		// Routes by safe state: 0 opens the PUK lock screen, 1 the PIN unlock screen, 2 either
		// warns about skipped files or opens the file explorer, and 3 a PIN screen; other values
		// do nothing.
		switch (app.getSafeState()) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(this, GSiSafePukLock.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent();
			intent2.setClass(this, GSiSafePinUnlock.class);
			startActivity(intent2);
			break;
		case 2:
			// When files of the wrong kind are checked, the explorer is not opened. A non-zero
			// file count gives a warning, a zero count asks the user to select files, and both
			// branches return.
			if (skippedFiles == true) {
				if (app.getFileCount() > 0) {
					int dialogMessage;
					if (isNeedEncode)
						dialogMessage = R.string.TK_SAFE_ENCRYPT_FILE_NOTHANDLE_PPI;
					else
						dialogMessage = R.string.TK_SAFE_DECRYPT_FILE_NOTHANDLE_PPI;
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
                    dialog.setContentView(R.layout.my_dialog_2);
                    TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
                    dMessage.setText(dialogMessage);
                    TextView dtext = (TextView) dialog.findViewById(R.id.dwarn_text);
                    dtext.setText(R.string.TK_SAFE_ATTENTION_PPT);
                    // Confirm only closes this warning; the cancel button, wired below, kills the
                    // process.
                    ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dConfirm);
                    confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ImageButton cancelBtn = (ImageButton) dialog.findViewById(R.id.dCancel);
                    cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    dialog.show();
                    return;
				} else {
					int dialogMessage;
					if(isNeedEncode)
						dialogMessage = R.string.TK_SAFE_PLZ_ENCRYPT_PPI;
					else
						dialogMessage = R.string.TK_SAFE_PLZ_DECRYPT_PPI;
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
                    dialog.setContentView(R.layout.my_dialog_1);
                    TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
                    dMessage.setText(dialogMessage);
                    TextView dtext = (TextView) dialog.findViewById(R.id.dwarn_text);
                    dtext.setText(R.string.TK_SAFE_ATTENTION_PPT);
                    ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dConfirm);
                    confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
				}
			} else {
				openFileExplorer();
			}
			break;
		case 3:
			
			Intent queryIntent = new Intent();
            
			// Chooses by the remainder modulo 20. For example, 39 gives 19 and opens the PIN
			// change screen with "MODE_KEY" 1, while 40 gives 0 and opens the PIN query screen.
			if(app.getStatusCode() % 20 == 19){
			
			queryIntent.setClass(this, GSiSafePinChange.class);
			Bundle modeBundle = new Bundle();
			modeBundle.putInt("MODE_KEY", 1);
			queryIntent.putExtras(modeBundle);
			}
			else{
			
			queryIntent.setClass(this, GSiSafePinQuery.class);
			}
			
			startActivity(queryIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses indexOfValue(true) rather than size, because the checked-positions array can hold false
	 * entries for rows that were checked and then unchecked.
	 */
	private boolean hasCheckedItems() {
		ListView fileList = getListView();
		SparseBooleanArray markedItems = fileList.getCheckedItemPositions();
		return markedItems.indexOfValue(true) >= 0;
	} 

	/**
	 * Shown when encrypt or decrypt is tapped with no row checked; closing it returns to the list
	 * unchanged.
	 */
	private void showSelectFileWarning() {
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dialog_1);
        TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
        dMessage.setText(R.string.TK_SAFE_PLZ_SELECT_FILE_PPI);
        TextView dtext = (TextView) dialog.findViewById(R.id.dwarn_text);
        dtext.setText(R.string.TK_SAFE_ATTENTION_PPT);
        ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dConfirm);
        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
	}

	@Override
	protected final void onSDCardInserted() {
		// Reloads before the superclass handling, so the list reflects what is now readable at
		// currentPath.
		loadDirectory(currentPath);
		super.onSDCardInserted();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enc:
			if (hasCheckedItems() == true) {
				app.setEncryptMode(true);
				checkRegistrationAndProceed();
			}else
				showSelectFileWarning();
			break;
		case R.id.btn_dec:
			if (hasCheckedItems() == true) {
				app.setEncryptMode(false);
				checkRegistrationAndProceed();
			}else
				showSelectFileWarning();
			break;
		case R.id.btn_markall:
			setAllChecked(true);
			break;
		case R.id.btn_marknone:
			setAllChecked(false);
			break;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		
		// Only an actual orientation change rebuilds the list and adapter; other configuration
		// changes go straight to the superclass.
		if(orientation != config.orientation){
			orientation = config.orientation;
			// Fast scroll is off while the list is reloaded and a fresh adapter over the same
			// fileNames is set, and turned back on afterwards.
			getListView().setFastScrollEnabled(false);
			fileNames.clear();
			loadDirectory(currentPath);
			fileAdapter = new ArrayAdapter(this, R.layout.file_sel, fileNames);
			setListAdapter(fileAdapter);
			getListView().setFastScrollEnabled(true);
		}
		
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		File dir;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_selector);
		pathView = (TextView) findViewById(R.id.Path);
		pathView.setSelected(true);
		encryptButton = (Button) findViewById(R.id.btn_enc);
		decryptButton = (Button) findViewById(R.id.btn_dec);
		markAllButton = (Button) findViewById(R.id.btn_markall);
		markNoneButton = (Button) findViewById(R.id.btn_marknone);
		encryptButton.setOnClickListener(this);
		decryptButton.setOnClickListener(this);
		markAllButton.setOnClickListener(this);
		markNoneButton.setOnClickListener(this);

		messageBanner = new FadeToast(this);

		app = (GSiSafe) getApplication();
		currentPath = app.rootPath;
		// Decrypt is offered only when the canonical root path starts with the SD card path. With
		// no SD path the button is hidden, and if getCanonicalPath throws, the raw root path is
		// compared instead.
		String sdPath = app.findSdCardPath();
		dir = new File(currentPath);
		String path = currentPath;
		try {
			path = dir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (sdPath == null || path.startsWith(sdPath) != true) {
			decryptButton.setVisibility(View.GONE);
		} else {
			decryptButton.setVisibility(View.VISIBLE);
		}
		encryptButton.setVisibility(View.VISIBLE);
		markAllButton.setVisibility(View.VISIBLE);
		markNoneButton.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		// getExtras is read without a null check, so this activity expects to be started with an
		// extras bundle carrying "KEY_STATE".
		state = bundle.getInt("KEY_STATE");
		fileNames = new ArrayList<String>();
		fileAdapter = new ArrayAdapter(this, R.layout.file_sel, fileNames);
		setListAdapter(fileAdapter);

		ListView fileList = getListView();
		fileList.setItemsCanFocus(false);
		// Multiple choice lets the checked-positions array used by processSelectedFiles and
		// hasCheckedItems hold several rows at once.
		fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	protected void onListItemClick(ListView fileList, View view,
			int position, long id) {
		// Any tap on a row hides the banner message first.
		if (messageBanner != null)
			messageBanner.hide();
		super.onListItemClick(fileList, view, position, id);
	}

	@Override
	protected void onPause() {
		if (messageBanner != null)
			messageBanner.hide();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so files created or removed elsewhere appear, and currentPath
		// may move up to an existing ancestor.
		loadDirectory(currentPath);
		if (state == 0) {
			Bundle bundle = getIntent().getExtras();
			ArrayList scannedUri = null;
			// Reads the same key that GSiSafeLoading uses when it forwards shared or opened URIs.
			scannedUri = bundle.getParcelableArrayList("KEY_URIS");

			if (scannedUri != null && scannedUri.size() > 0) {
				ListView fileList = getListView();
				// Each name is compared, ignoring case, with the file name of the first URI, and
				// every match is checked.
				for (int j = 0; j < fileNames.size(); j++) {
					String fileName = ((String) fileNames.get(j))
							.toLowerCase();
					String uriPath = ((Uri) scannedUri.get(0)).getPath();
					File file = new File(uriPath);
					if (fileName.compareToIgnoreCase(file.getName()) == 0)
						fileList.setItemChecked(j, true);
				}
				// The extra is removed before proceeding so a later resume in state 0 does not
				// handle the same URIs again; URIs arriving this way always go to decryption.
				getIntent().removeExtra("KEY_URIS");
				app.setEncryptMode(false);
				checkRegistrationAndProceed();
			} else {
				// With no URIs, state 0 only shows a hint and waits for the user to check files.
				messageBanner.showMessage(
						getString(R.string.TK_SAFE_MARK_INFO), false);
			}
		} else if(app.isPinVerified()) {
			// Re-runs processing after a PIN screen returns, using the same checked rows and mode
			// as before.
			processSelectedFiles();
		}
		super.onResume();
	}

}
