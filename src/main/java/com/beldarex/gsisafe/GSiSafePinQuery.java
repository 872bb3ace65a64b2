/*
 * Handles PIN entry for the safe: each failed PIN check bumps a failure count kept in the
 * "GSiSafePref" preferences. After enough failures it stores a lockout end time, shows dialog 110
 * and disables input until a LockoutTimer runs out. When the application's own attempt count
 * reaches three, it hands over to GSiSafePinUnlock for PUK entry. onPause cancels the timer and
 * onResume rebuilds the lock from the stored end time, so a lockout survives leaving and
 * returning. The static activeDialog value decides which of the two dialogs may be created.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class GSiSafePinQuery extends GSiBaseActivity {

    GSiSafe safe = null;
    EditText passwordEdit = null;
    ImageView loginHint = null;
    TextView pinErrorNote = null;
    TextView pinErrorDetail = null;
    ImageButton loginButton;
    private final int maxAttempts = 3;
    /**
     * Holds at most one running countdown; startLockout, onCreateDialog and onPause cancel it
     * before it is replaced or the screen is paused.
     */
    private CountDownTimer lockTimer = null;
    /**
     * Set when dialog 110 is built; clearLockDialog drops the reference again.
     */
    Dialog lockDialog = null;
    /**
     * Start index of the first digit run found by findDigitRange, or -1; digitEnd holds the
     * matching end index.
     */
    int digitStart = -1;
    int digitEnd = -1;
    /**
     * Static, so it is shared by every instance of this screen: 0 means no dialog, 100 the
     * default-password dialog, 110 the lockout dialog.
     */
    static int activeDialog = 0;

    /* Locate the first run of digits in the given text */
    void findDigitRange(String text) {
        // Both ends are reset on each call and stay -1 when the text has no digit. digitEnd is the
        // index just past the run, as setSpan takes it.
        digitStart = -1;
        digitEnd = -1;
        char[] chars = text.toCharArray();
        // Worked example: for "PIN 12a", digitStart becomes 4 at '1' and digitEnd becomes 6 at
        // 'a'. If the digit run reaches the end of the text, digitEnd stays -1.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(chars[i]) && digitStart < 0) {
                digitStart = i;
            }
            // digitEnd < 0 keeps the first non-digit after the run, so later digit runs are
            // ignored.
            if (digitStart >= 0 && digitEnd < 0 && !Character.isDigit(chars[i])) {
                digitEnd = i;
            }
        }
    }

    /* Verify the entered PIN; on repeated failures lock input for a while, after three go to PUK entry */
    boolean checkPassword() {
        // An empty entry skips all checks and returns false without counting a failure.
        String password = passwordEdit.getText().toString();
        if (password.length() > 0) {
            // On success the stored failure count is reset to 0 and the SD serial is recorded
            // before the screen finishes; true is returned only on this path.
            if (((GSiSafe) getApplication()).checkPin(password)) {
                getSharedPreferences("GSiSafePref", MODE_PRIVATE).edit().putInt("GSiSafeErrCnt", 0).commit();
                ((GSiSafe) getApplication()).recordSdSerial();
                finish();
                return true;
            }

            // The stored count survives restarts and is separate from the application's attempt
            // count read below.
            SharedPreferences prefs = getSharedPreferences("GSiSafePref", MODE_PRIVATE);
            int failedLoginCount = prefs.getInt("GSiSafeErrCnt", 0) + 1;
            prefs.edit().putInt("GSiSafeErrCnt", failedLoginCount).commit();
            // The count sets the lock length: the third stored failure locks for 60000 ms (one
            // minute), and the fourth or any later failure locks for 300000 ms (five minutes). The
            // end time is saved before the timer starts, so onResume can restore it.
            if (failedLoginCount > 3) {
                getSharedPreferences("GSiSafePref", MODE_PRIVATE).edit()
                        .putLong("GSiSafeNextAvailable", System.currentTimeMillis() + 300000L).commit();
                activeDialog = 110;
                showDialog(110);
                startLockout(300000);
            } else if (failedLoginCount > 2) {
                getSharedPreferences("GSiSafePref", MODE_PRIVATE).edit()
                        .putLong("GSiSafeNextAvailable", System.currentTimeMillis() + 60000L).commit();
                activeDialog = 110;
                showDialog(110);
                startLockout(60000);
            }

            // The on-screen message comes from the application's attempt count, not from the
            // preference count above.
            int pinFailures = ((GSiSafe) getApplication()).getAttemptCount();
            // One or two failures shake the field and show the matching warning; at three or more
            // the PUK screen replaces this one.
            if (pinFailures < 3) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                passwordEdit.startAnimation(shake);
                if (pinFailures == 1) {
                    pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_1TIMEPINERROR_FMW);
                    pinErrorDetail.setText(R.string.TK_COMMON_ERRORSHOW_ATTENTION_FMW);
                } else if (pinFailures == 2) {
                    pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_2TIMEPINERROR_FMW);
                    pinErrorDetail.setText(R.string.TK_COMMON_ERRORSHOW_ATTENTION_FMW);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, GSiSafePinUnlock.class);
                finish();
                startActivity(intent);
                Log.d("GSiSafe", "goto PUK view");
            }
        }
        return false;
    }

    /**
     * Disables the field and the button before starting the countdown. The timer is handed this
     * activity and the remaining milliseconds.
     */
    final void startLockout(int remaining) {
        // Cancelling first keeps a second timer from running alongside the old one.
        if (lockTimer != null) lockTimer.cancel();
        passwordEdit.setEnabled(false);
        passwordEdit.setFocusableInTouchMode(false);
        passwordEdit.setFocusable(false);
        loginButton.setEnabled(false);
        lockTimer = new LockoutTimer(GSiSafePinQuery.this, remaining);
        lockTimer.start();
    }

    void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(((EditText) findViewById(R.id.password_edit)).getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    void clearLockDialog() {
        lockDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_query);
        safe = (GSiSafe) getApplication();
        loginButton = (ImageButton) findViewById(R.id.LoginBtn);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordEdit.setTextColor(Color.parseColor("#000000"));
        pinErrorNote = (TextView) findViewById(R.id.pin_error_note);
        pinErrorDetail = (TextView) findViewById(R.id.pin_error_detail);
        loginHint = (ImageView) findViewById(R.id.login_hint);
        
        loginButton.setOnClickListener(new LoginClickListener(this));
        passwordEdit.setOnKeyListener(new PasswordKeyListener(this));
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	ImageButton button;
    	ImageView image;

    	// While another dialog is active, any other id gets null, so only one of the two dialogs
    	// is shown at a time.
    	if (activeDialog > 0 && activeDialog != id) return dialog;
        // Every dialog build stops the countdown; onResume or checkPassword starts it again when
        // needed.
        if (lockTimer != null) lockTimer.cancel();
    	
    	if (id == 100) {
            dialog = new Dialog(this);
            // Window.FEATURE_NO_TITLE has to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
            dialog.setContentView(R.layout.my_dialog_1);
            button = (ImageButton) dialog.findViewById(R.id.dConfirm);
            
            TextView message = (TextView) dialog.findViewById(R.id.dMessage);
            message.setText(R.string.TK_SAFE_DEFAULT_PASSWD);
            
            TextView warnText = (TextView) dialog.findViewById(R.id.dwarn_text);
            warnText.setText(R.string.TK_SAFE_ATTENTION_PPT);
            
            button.setOnClickListener(new DefaultPasswordConfirmListener(this));
    	} else if (id == 110) {
            // Kept in the lockDialog field as well as returned, so other code can reach the open
            // lock dialog.
            lockDialog = new Dialog(this);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
            lockDialog.setContentView(R.layout.my_dialog_1);
            image = (ImageView) lockDialog.findViewById(R.id.dConfirm);
            image.setImageResource(R.drawable.leave_normal);
            image.setBackgroundResource(R.drawable.leavebtn_selector);
            
            TextView warnText = (TextView) lockDialog.findViewById(R.id.dwarn_text);
            warnText.setText(R.string.TK_SAFE_ATTENTION_PPT);
            
            button = (ImageButton) lockDialog.findViewById(R.id.dConfirm);
            button.setOnClickListener(new LockoutConfirmListener(this));
            
            dialog = lockDialog;
    	}
		
    	return dialog;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the timer stops here; the stored end time still drives the lock on resume.
		if(lockTimer != null) {
		    lockTimer.cancel();
		}
	}

	/* Check the number of failed attempts has exceeded limit and lockout period has not yet expired */
	@Override
	protected void onResume() {

		super.onResume();

		// The default-password notice is shown only when no other dialog is already active.
		if (((GSiSafe) getApplication()).isDefaultPinMode() && activeDialog == 0) {
            activeDialog = 100;
			showDialog(100);
		} else {
		    (((GSiSafe) getApplication())).recordSdSerial();
            SharedPreferences prefs = getSharedPreferences("GSiSafePref", MODE_PRIVATE);
            // One is added to the stored count here, so the lock returns when at least two
            // failures are stored and the saved end time is still in the future.
            int failedLoginCount = prefs.getInt("GSiSafeErrCnt", 0) + 1;
            long currentTime = System.currentTimeMillis();
            // With no saved end time the default is now, so the comparison below fails and no lock
            // is applied.
            long loginAvailableTime = prefs.getLong("GSiSafeNextAvailable", currentTime);
            // The cast to int holds the remaining milliseconds; a five-minute lock is at most
            // 300000.
            if (failedLoginCount > 2 && currentTime < loginAvailableTime) {
                activeDialog = 110;
                showDialog(110);
                startLockout((int) (loginAvailableTime - currentTime));
            } else if (activeDialog == 110) {
                // Reached when the lock has expired while its dialog was marked active: input is
                // enabled again, dialog 110 is removed and activeDialog returns to 0.
                pinErrorDetail.setText("");
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.setEnabled(true);
                passwordEdit.requestFocus();
                loginButton.setEnabled(true);
                removeDialog(110);
                activeDialog = 0;
            }
		} 
	}
}
