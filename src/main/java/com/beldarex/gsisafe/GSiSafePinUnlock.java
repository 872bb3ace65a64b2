/*
 * Resets a blocked PIN with the PUK: submit checks the PUK, then checks that the new PIN has at
 * least four characters and matches its confirmation, then unblocks and verifies it. On PUK
 * failures it shows a message for failures one to nine, and on the tenth it moves to
 * GSiSafePukLock. onCreate wires the OK button and a key listener on the confirmation field to
 * this logic.
 */
package com.beldarex.gsisafe;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class GSiSafePinUnlock extends GSiBaseActivity {

    GSiSafe safe = null;
	EditText pukEdit = null;
    EditText newPinEdit = null;
    EditText confirmPinEdit = null;
    private Button okButton;   
    TextView pinErrorNote = null;
    TextView pinErrorDetail = null;

    /* Check the PUK and set the new PIN; after ten PUK failures go to the PUK lock screen */
    void submit() {
        String puk = pukEdit.getText().toString();
        String newPin = newPinEdit.getText().toString();
        String confirmPin = confirmPinEdit.getText().toString();
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (puk.length() > 0) {
            // A return value of 0 from checkPuk is treated as a correct PUK; any other value takes
            // the failure branch.
            if (safe.checkPuk(puk) == 0) {
                // Length above 3 means a new PIN needs at least four characters; "123" is rejected
                // and "1234" passes to the match check.
                if (newPin.length() > 3) {
                    if (newPin.equals(confirmPin)) {
                        // The new PIN is checked right after unblocking, then this screen closes.
                        safe.unblockPin(puk, newPin);
                        safe.checkPin(newPin);
                        finish();
                    } else {
                        pinErrorNote.setText(R.string.TK_SAFE_NEWKEY_NOT_THESAME_PPI);
                        findViewById(R.id.error).startAnimation(shake);
                    }
                } else {
                    pinErrorNote.setText(R.string.TK_SAFE_NEWKEY_SIZE_ERROR_PPI);
                    findViewById(R.id.error).startAnimation(shake);
                }
            } else {
                pinErrorDetail.setText(R.string.TK_COMMON_ERRORSHOW_PUKATTENTION_FMW);
                // The count comes from the safe after the failed check, so the first wrong PUK
                // gives 1 and the first message.
                int pukFailures = safe.getErrorCount();
                pukEdit.startAnimation(shake);
                switch (pukFailures) {
                    case 1:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_1TIMEPUKERROR_FMW);
                        break;
                    case 2:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_2TIMEPUKERROR_FMW);
                        break;
                    case 3:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_3TIMEPUKERROR_FMW);
                        break;
                    case 4:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_4TIMEPUKERROR_FMW);
                        break;
                    case 5:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_5TIMEPUKERROR_FMW);
                        break;
                    case 6:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_6TIMEPUKERROR_FMW);
                        break;
                    case 7:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_7TIMEPUKERROR_FMW);
                        break;
                    case 8:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_8TIMEPUKERROR_FMW);
                        break;
                    case 9:
                        pinErrorNote.setText(R.string.TK_COMMON_ERRORSHOW_9TIMEPUKERROR_FMW);
                        break;
                    // The tenth failure closes this screen and opens the PUK lock screen; counts
                    // above ten match no case and change no text.
                    case 10: {
                        Intent intent = new Intent();
                        intent.setClass(this, GSiSafePukLock.class);
                        finish();
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // All three fields are cleared after every submit, whatever the outcome, so nothing
        // entered is left on screen.
        pukEdit.setText("");
        newPinEdit.setText("");
        confirmPinEdit.setText("");
    }

    void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(confirmPinEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	safe  = (GSiSafe)getApplication();

		setContentView(R.layout.pin_unlock);      
        
        okButton = (Button) findViewById(R.id.Button_ok);
        pukEdit = (EditText) findViewById(R.id.pukValue);
        newPinEdit = (EditText) findViewById(R.id.newpwdValue);
        confirmPinEdit = (EditText) findViewById(R.id.cfnpwdValue);
        pinErrorNote = (TextView) findViewById(R.id.pin_err);
        // Both message views start empty, so old text from the layout is never shown.
        pinErrorNote.setText("");
        pinErrorDetail = (TextView) findViewById(R.id.pin_detail);
        pinErrorDetail.setText("");
	        
        okButton.setOnClickListener(new UnlockClickListener(this));
	    confirmPinEdit.setOnKeyListener(new PinUnlockKeyListener(this));
	    
	}
}
