/*
 * Lets the user change the PIN using old, new and confirm fields. submitPinChange checks the old
 * PIN with the application and requires a new PIN of at least four characters, typed the same way
 * twice. On success it changes and re-checks the PIN and clears the stored failure count. Failures
 * raise a count in the "GSiSafePref" preferences; from the third failure on, a lockout deadline is
 * saved and startLockout disables input, and onResume restores a lockout that is still running.
 * The caller gets RESULT_OK after the success dialog or RESULT_CANCELED from the lockout dialog.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class GSiSafePinChange extends GSiBaseActivity {

    /**
     * Read from the "MODE_KEY" extra in onCreate; GSiSafeFileSelector passes 1.
     */
    private int mode = 0;
	
	private final int maxAttempts = 3;
	ImageButton confirmButton;
	/**
	 * Holds the lockout dialog (id 110) so onResume can dismiss it once the lockout is over.
	 */
	Dialog dialog = null;

	
	EditText oldPinEdit;
	EditText newPinEdit;
	EditText confirmPinEdit;
	TextView errorText;
	TextView detailText;
	ImageView oldPinHint;
	ImageView newPinHint;
	ImageView confirmPinHint;
	
	
	/**
	 * Set by findDigitRange to the index of the first digit and of the first non-digit after it,
	 * each -1 when absent.
	 */
	int firstDigitIndex = -1;
	int lastDigitIndex = -1;

	GSiSafe app = null;

	private CountDownTimer lockoutTimer = null;

	/**
	 * Cancels any running countdown first, so only one timer drives the lockout, then disables all
	 * three fields and the confirm button before starting a new countdown of duration
	 * milliseconds.
	 */
	final void startLockout(int duration) {
		if (lockoutTimer != null)
			lockoutTimer.cancel();
		
		this.oldPinEdit.setEnabled(false);
		this.oldPinEdit.setFocusableInTouchMode(false);
		this.oldPinEdit.setFocusable(false);
		newPinEdit.setEnabled(false);
		newPinEdit.setFocusableInTouchMode(false);
		newPinEdit.setFocusable(false);
		confirmPinEdit.setEnabled(false);
		confirmPinEdit.setFocusableInTouchMode(false);
		confirmPinEdit.setFocusable(false);
		confirmButton.setEnabled(false);
		lockoutTimer = new PinChangeCountdownTimer(this, duration);
		lockoutTimer.start();
	}

	/**
	 * Every path ends by clearing all three fields, so nothing typed survives a submission; an
	 * empty old PIN does nothing except clear them.
	 */
	void submitPinChange() {
		String oldPin = oldPinEdit.getText().toString();
		String newPin = newPinEdit.getText().toString();
		String confirmPin = confirmPinEdit.getText().toString();
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		if (oldPin.length() > 0) {
			// verifyPin returns 0 on success. On success, the stored failure count is reset and the
			// default PIN mode ends before the result dialog appears.
			if (app.verifyPin(oldPin) == 0) {
				// A length over 3 means at least four characters: "1234" passes, while "123" shows
				// dialog 103.
				if (newPin.length() > 3) {
					if (newPin.equals(confirmPin)) {
						app.changePin(oldPin, newPin);
						app.checkPin(newPin);
						getSharedPreferences("GSiSafePref", MODE_PRIVATE).edit().putInt("GSiSafeErrCnt", 0).commit();
						((GSiSafe) getApplication()).endDefaultPinMode();
						showDialog(101);
					} else {
						errorText.setText(R.string.TK_SAFE_NEWKEY_NOT_THESAME_PPI);
						findViewById(R.id.error).startAnimation(shake);
						showDialog(102);
					}
				} else {
					errorText.setText(R.string.TK_SAFE_NEWKEY_SIZE_ERROR_PPI);
					findViewById(R.id.error).startAnimation(shake);
					showDialog(103);
				}
			} else {
				SharedPreferences prefs = getSharedPreferences("GSiSafePref", MODE_PRIVATE);
				// This count lives in GSiSafePref and is separate from app.getAttemptCount().
				// GSiSafeNextAvailable is saved so the lockout survives leaving the screen, and
				// onResume reads it back.
				int errCnt = prefs.getInt("GSiSafeErrCnt", 0) + 1;
				prefs.edit().putInt("GSiSafeErrCnt", errCnt).commit();
				// lock input for 5 minutes after the fourth failure, 1 minute after the third
				if (errCnt > 3) {
					getSharedPreferences("GSiSafePref", MODE_PRIVATE).edit()
							.putLong("GSiSafeNextAvailable", System.currentTimeMillis() + 300000L).commit();
					// For example, a stored count of 2 becomes 3 and locks for 60000 ms, and a
					// stored 3 becomes 4 and locks for 300000 ms; every failure after that again
					// locks for 300000 ms.
					showDialog(110);
					startLockout(300000);
				} else if (errCnt > 2) {
					getSharedPreferences("GSiSafePref", MODE_PRIVATE).edit()
							.putLong("GSiSafeNextAvailable", System.currentTimeMillis() + 60000L).commit();
					showDialog(110);
					startLockout(60000);
				}
				// The message follows the application's own attempt count: 1 and 2 show a warning,
				// 3 finishes this screen and opens PIN unlock, and other values leave the error
				// text as it was.
				int pinErrors = app.getAttemptCount();
				oldPinEdit.startAnimation(shake);
				switch (pinErrors) {
				case 1:
					errorText.setText(R.string.TK_COMMON_ERRORSHOW_1TIMEPINERROR_FMW);
					break;
				case 2:
					errorText.setText(R.string.TK_COMMON_ERRORSHOW_2TIMEPINERROR_FMW);
					break;
				case 3:
					Intent intent = new Intent();
					intent.setClass(this, GSiSafePinUnlock.class);
					finish();
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
		oldPinEdit.setText("");
		newPinEdit.setText("");
		confirmPinEdit.setText("");
	}

	/**
	 * Scans the text once. For "ab12c3", firstDigitIndex becomes 2 and lastDigitIndex 4 (the 'c');
	 * for "123", the first is 0 and the last stays -1, because no non-digit follows.
	 */
	void findDigitRange(String text) {
		firstDigitIndex = -1;
		lastDigitIndex = -1;
		char[] chars = text.toCharArray();
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(chars[i]) && firstDigitIndex < 0) {
				firstDigitIndex = i;
			}
			if (firstDigitIndex >= 0 && lastDigitIndex < 0 && !Character.isDigit(chars[i])) {
				lastDigitIndex = i;
			}
		}
	}

	/**
	 * Hides the soft keyboard through confirmPinEdit's window token; it is called before an
	 * Enter-key submission.
	 */
	void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(confirmPinEdit.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}

	void finishWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GSiSafe) getApplication();			
		setContentView(R.layout.pin_change);

		Bundle bundle = getIntent().getExtras();
		// getExtras is read without a null check, so an extras bundle is expected at launch.
		this.mode = bundle.getInt("MODE_KEY");
		confirmButton = (ImageButton) findViewById(R.id.Setting_confirmBtn);
		oldPinEdit = (EditText) findViewById(R.id.pwdValue);
		newPinEdit = (EditText) findViewById(R.id.newpwdValue);
		confirmPinEdit = (EditText) findViewById(R.id.cfnpwdValue);
		oldPinEdit.setTextColor(Color.parseColor("#000000"));
		newPinEdit.setTextColor(Color.parseColor("#000000"));
		confirmPinEdit.setTextColor(Color.parseColor("#000000"));
		
		errorText = (TextView) findViewById(R.id.pin_err);
		errorText.setText("");
		detailText = (TextView) findViewById(R.id.pin_detail);
		detailText.setText("");
		
		oldPinHint = (ImageView) findViewById(R.id.pwdValue_hint);
		newPinHint = (ImageView) findViewById(R.id.newpwdValue_hint);
		confirmPinHint = (ImageView) findViewById(R.id.cfnpwdValue_hint);

		oldPinEdit.requestFocus();
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						submitPinChange();
					}

		});

		// Enter on the confirm field submits only on key down, so the matching key up does not
		// submit twice; the event is consumed.
		confirmPinEdit.setOnKeyListener(new android.view.View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								hideKeyboard();
								submitPinChange();
								return true;
							}
						}
						return false;
					}
		});

		oldPinEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Each watcher reruns findDigitRange on its field's text after every edit, so the
			// digit indexes describe whichever field changed last.
			public void afterTextChanged(Editable s) {
				findDigitRange(s.toString());
				if (TextUtils.isEmpty(s)||s.length()<4){
					oldPinHint.setVisibility(View.GONE);
				}else{
					oldPinHint.setVisibility(View.GONE);
				} 
				
			}
		});
		
		newPinEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void afterTextChanged(Editable s) {
				findDigitRange(s.toString());
				if (TextUtils.isEmpty(s)){
					newPinHint.setVisibility(View.GONE);
				}else{	
					newPinHint.setVisibility(View.GONE);
				}
						
			}
			
		});
		confirmPinEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void afterTextChanged(Editable s) {
				findDigitRange(s.toString());
				if (TextUtils.isEmpty(s)){
					confirmPinHint.setVisibility(View.GONE);
				}else{	
					confirmPinHint.setVisibility(View.GONE);
				}
						
			}
			
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// When a dialog is shown through showDialog, the framework calls this once per id and
		// reuses the result, so the dialog field is set the first time 110 is shown.
		if (id == 110) {
			dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
	        dialog.setContentView(R.layout.my_dialog_1);
	        ImageView dConfirmIV = (ImageView) dialog.findViewById(R.id.dConfirm);
	        dConfirmIV.setImageResource(R.drawable.leave_normal);
	        dConfirmIV.setBackgroundResource(R.drawable.leavebtn_selector);
	        TextView dtext = (TextView) dialog.findViewById(R.id.dwarn_text);
	        dtext.setText(R.string.TK_SAFE_ATTENTION_PPT);
	        ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dConfirm);
	        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	// Leaving the lockout dialog closes the whole screen with RESULT_CANCELED.
	            	finishWithCancel();
	            }
	        });
	        return dialog;
		}
		
		final Dialog tempDialog = new Dialog(this);
        tempDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tempDialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
        tempDialog.setContentView(R.layout.my_dialog_1);
        TextView dMessage = (TextView) tempDialog.findViewById(R.id.dMessage);
        TextView dtext = (TextView) tempDialog.findViewById(R.id.dwarn_text);
        dtext.setText(R.string.TK_SAFE_ATTENTION_PPT);
        ImageButton confirmBtn = (ImageButton) tempDialog.findViewById(R.id.dConfirm);
        // 100 ends the default PIN mode, 101 finishes with RESULT_OK, and 102 and 103 clear the new
        // and confirm fields so they can be entered again.
        if (id == 100) {
	        dMessage.setText(R.string.TK_SAFE_DEFAULT_PASSWD_BEFORE_CHANGEPIN);
	        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(View v) {
	            	((GSiSafe) getApplication()).endDefaultPinMode();
	            	tempDialog.dismiss();
	            }
	        });
        } else if (id == 101) {
            // On screens denser than the baseline, the success message uses the small text style
            // in black.
            if(getResources().getDisplayMetrics().density > 1.0f){
            	dMessage.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Small);
            	dMessage.setTextColor(getResources().getColor(R.color.black));
            }
        	dMessage.setText(R.string.TK_SAFE_DEFAULT_PASSWD_AFTER_CHANGEPIN);
        	confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                	tempDialog.dismiss();
                	finishWithOk();
                }
            });
        } else if (id == 102) {
        	dMessage.setText(R.string.TK_SAFE_NEWKEY_NOT_THESAME_PPI);
        	confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                	newPinEdit.setText("");
                	confirmPinEdit.setText("");
                	newPinHint.setVisibility(View.GONE);
                	confirmPinHint.setVisibility(View.GONE);

                	
                	tempDialog.dismiss();
                }
            });
        } else if (id == 103) {
        	dMessage.setText(R.string.TK_SAFE_NEWKEY_SIZE_ERROR_PPI);
        	confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                	newPinEdit.setText("");
                	confirmPinEdit.setText("");
                	newPinHint.setVisibility(View.GONE);
                	confirmPinHint.setVisibility(View.GONE);

                	
                	tempDialog.dismiss();
                }
            });
        }
		return tempDialog;
	}

	@Override
	protected void onDestroy() {
		if (lockoutTimer != null)
			lockoutTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In the default PIN mode, only the notice shown before a PIN change appears.
		if (((GSiSafe) getApplication()).isDefaultPinMode())
			showDialog(100);
		else {
			((GSiSafe) getApplication()).recordSdSerial();
			SharedPreferences prefs = getSharedPreferences("GSiSafePref", MODE_PRIVATE);
			// One is added to the stored count for the test below, so a stored count of 2 or more
			// with a deadline still ahead re-enters the lockout.
			int errCnt = prefs.getInt("GSiSafeErrCnt", 0);
			errCnt++;
			long now = System.currentTimeMillis();
			// With no saved deadline, the default is now, so now < nextAvailable is false and no
			// lockout starts.
			long nextAvailable = prefs.getLong("GSiSafeNextAvailable", now);
			if (errCnt > 2 && now < nextAvailable) {
				showDialog(110);
				// The remaining time becomes the countdown: a deadline 40000 ms ahead restarts the
				// lockout for 40000 ms.
				startLockout((int) (nextAvailable - now));
			} else if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
