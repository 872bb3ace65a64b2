/*
 * Groups the encrypt, decrypt and set-key buttons on one screen and sends the user to the PUK
 * lock, PIN unlock, PIN change or PIN query screen. The choice depends on the SD card, the key
 * card and the state reported by the shared GSiSafe application object. onCreate registers the
 * mount receiver and binds the safe service through that object. Each onResume with a bound
 * service runs startSelectedMode, which checks mount, card readiness and binding in that order
 * before acting on getSafeState. onActivityResult and the back key end in finishWithResult, which
 * unbinds, unregisters and finishes with RESULT_OK.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GSiFunctionSelector extends GSiBaseActivity {
    private static int[] lockIconIds = {R.drawable.ic_lock_lock, R.drawable.ic_menu_set_as};
    private static int[] labelIds = {R.string.TK_SAFE_MARK_ENCRYPT_PPI, R.string.TK_SAFE_MARK_DECRYPT_PPI};

    ImageView backgroundView;
    /**
     * Assigned in onCreate; onResume, startSelectedMode and onActivityResult all dereference it
     * and rely on onCreate having run first.
     */
    GSiSafe safeApp = null;
    View.OnClickListener clickListener = new ExploreModeClickListener(this);
    /**
     * Computed once in onCreate from the configuration at creation time; it is not updated later
     * by this class.
     */
    boolean isPortrait = false;
    private ImageButton encryptButton, decryptButton, setKeyButton;

    /* Collects the stream URIs passed with a SEND, SEND_MULTIPLE or VIEW intent. */
    static ArrayList getStreamUris(Intent intent) {
        // The result stays null when the action is none of the three, when a SEND or VIEW
        // intent carries neither extras nor data, or when SEND_MULTIPLE carries no extras.
        // Callers must handle a null list.
        ArrayList list = null;
        Bundle extras = intent.getExtras();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (extras != null || intent.getData() != null) {
                list = new ArrayList();
                // With any extras present, the stream extra is taken as is, even when it is absent
                // and so null. The intent data is used only when there are no extras at all.
                list.add(extras != null ? (Uri) extras.getParcelable(Intent.EXTRA_STREAM) : intent.getData());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            if (extras != null)
                list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Debug logging of the VIEW intent; it has no effect on the returned list.
            Log.d("GSiSafe", "TYPE = " + intent.getType());
            Log.d("GSiSafe", "getScheme = " + intent.getScheme());
            Log.d("GSiSafe", "toURI = " + intent.toURI());
            Log.d("GSiSafe", "getStringExtra = " + intent.getStringExtra(Intent.EXTRA_STREAM));
            Log.d("GSiSafe", "getData = " + intent.getData());
            if (extras != null || intent.getData() != null) {
                list = new ArrayList();
                Uri uri;
                // Unlike SEND, VIEW falls back to the intent data when there are no extras or the
                // stream extra is null. For example, a VIEW intent with data and no extras gives a
                // one-element list holding that data URI.
                if (extras == null || (uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM)) == null) {
                    uri = intent.getData();
                }
                list.add(uri);
            }
        }
        return list;
    }

    /**
     * Builds a titleless dialog on a transparent background from my_dialog_1. It shows the
     * insert-card message under the error title, and its only button closes it through
     * CancelDialogListener.
     */
    final void showNoCardDialog() {
        Dialog dialog = new Dialog(GSiFunctionSelector.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
        dialog.setContentView(R.layout.my_dialog_1);

        TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
        dMessage.setText(R.string.TK_SAFE_PLZ_INSERT_GSICARD_PPI);
        TextView dwarn_text = (TextView) dialog.findViewById(R.id.dwarn_text);
        dwarn_text.setText(R.string.TK_SAFE_ERROR_PPT);

        ImageButton dConfirm = (ImageButton) dialog.findViewById(R.id.dConfirm);

        dConfirm.setOnClickListener(new CancelDialogListener(this, dialog));

        dialog.show();
    }

    /* Opens the PUK lock, PIN unlock or PIN change screen depending on the safe state. */
    static void startPinActivity(GSiFunctionSelector selector) {
        // A screen is chosen only when the card is both mounted and ready; otherwise the no-card
        // dialog is shown instead.
        GSiSafe app = (GSiSafe) selector.getApplication();
        if (GSiSafe.isSdCardMounted() && app.isCardReady()) {
            int state = app.getSafeState();
            Intent intent = new Intent();
            // State 0 opens the PUK lock and state 1 the PIN unlock. Any other value, including 2
            // and 3, opens PIN change with MODE_KEY 0. For example, an unverified PIN (state 3)
            // leads here to PIN change, not to the PIN query used by startSelectedMode.
            switch (state) {
                case 0: {
                    intent.setClass(selector, GSiSafePukLock.class);
                    break;
                }
                case 1: {
                    intent.setClass(selector, GSiSafePinUnlock.class);
                    break;
                }
                default: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("MODE_KEY", 0);
                    intent.putExtras(bundle);
                    intent.setClass(selector, GSiSafePinChange.class);
                    break;
                }
            }
            // When the service is unbound, the prepared intent is dropped and a registration
            // message is shown. Otherwise request code 1 sends the result to onActivityResult,
            // where RESULT_OK finishes the selector.
            if (!app.isServiceBound()) {
                Dialog dialog = new Dialog(selector);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);

                dialog.setContentView(R.layout.my_dialog_1);
                TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
                dMessage.setText(R.string.TK_SAFE_REGIST_MSG);

                TextView dwarn_text = (TextView) dialog.findViewById(R.id.dwarn_text);
                dwarn_text.setText(R.string.TK_SAFE_ERROR_PPT);

                ImageButton dConfirm = (ImageButton) dialog.findViewById(R.id.dConfirm);
                dConfirm.setOnClickListener(new CloseDialogListener(selector, dialog));

                dialog.show();
            } else {
                selector.startActivityForResult(intent, 1);
            }
        } else {
            selector.showNoCardDialog();
        }
    }

    /**
     * disconnect also clears the application's PIN verification, so the next session must verify
     * again. The result is set before finish so the caller receives RESULT_OK.
     */
    private void finishWithResult() {
        GSiSafe app = (GSiSafe) this.getApplication();
        app.disconnect();
        app.unregisterMountReceiver();
        this.setResult(RESULT_OK);
        finish();
    }

    /**
     * Because isCardReady is false whenever the service is unbound, a mounted card with no bound
     * service lands in the card-ready dialog first.
     */
    final void startSelectedMode() {
        boolean isMounted = GSiSafe.isSdCardMounted();
        if (isMounted) {
            if (!safeApp.isCardReady()) {
                Dialog dialog = new Dialog(GSiFunctionSelector.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);
                dialog.setContentView(R.layout.my_dialog_2);
                TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
                dMessage.setText(R.string.TK_SAFE_PLZ_INSERT_GSICARD_READABLE_CONFIRM_PPI);

                TextView dwarn_text = (TextView) dialog.findViewById(R.id.dwarn_text);
                dwarn_text.setText(R.string.TK_SAFE_ATTENTION_PPT);

                ImageButton dConfirm = (ImageButton) dialog.findViewById(R.id.dConfirm);
                // my_dialog_2 has two buttons: confirm goes to SelectorConfirmListener and cancel
                // to FinishDialogListener.
                dConfirm.setOnClickListener(new SelectorConfirmListener(this, dialog));

                ImageButton dCancel = (ImageButton) dialog.findViewById(R.id.dCancel);
                dCancel.setOnClickListener(new FinishDialogListener(this, dialog));
                dialog.show();
            } else if (!safeApp.isServiceBound()) {
                Dialog dialog = new Dialog(GSiFunctionSelector.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.menu_transparent);

                dialog.setContentView(R.layout.my_dialog_1);
                TextView dMessage = (TextView) dialog.findViewById(R.id.dMessage);
                dMessage.setText(R.string.TK_SAFE_REGIST_MSG);

                TextView dwarn_text = (TextView) dialog.findViewById(R.id.dwarn_text);
                dwarn_text.setText(R.string.TK_SAFE_ERROR_PPT);

                ImageButton dConfirm = (ImageButton) dialog.findViewById(R.id.dConfirm);
                dConfirm.setOnClickListener(new DismissDialogListener(this, dialog));

                dialog.show();
            } else {
                // Only states 0, 1 and 3 start a screen. State 2 starts nothing and leaves the
                // three buttons on screen. State 3 uses request code 0 so onActivityResult can
                // check the PIN afterwards.
                switch (safeApp.getSafeState()) {
                    case 0: {
                        Intent intent = new Intent();
                        intent.setClass(this, GSiSafePukLock.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent();
                        intent.setClass(this, GSiSafePinUnlock.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent();
                        intent.setClass(this, GSiSafePinQuery.class);
                        startActivityForResult(intent, 0);
                        break;
                    }
                }
            }
        } else {
            showNoCardDialog();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // For the PIN query the result code is ignored: the selector finishes only if the PIN is
        // still unverified after the query returns.
        if (requestCode == 0) {
            if (!safeApp.isPinVerified()) {
                finishWithResult();
            }
        } else if (requestCode == 1) {
            // Any other result keeps the selector open; the onResume that follows runs
            // startSelectedMode again if the service is bound.
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeApp = (GSiSafe) this.getApplication();

        this.setContentView(R.layout.functiongrid);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        backgroundView = (ImageView) this.findViewById(R.id.functiongrid_bg);

        encryptButton = (ImageButton) findViewById(R.id.bt_enc);
        encryptButton.setOnTouchListener(new EncryptPressTouchListener(this));
        encryptButton.setOnClickListener(new EncryptExploreClickListener(this));

        decryptButton = (ImageButton) findViewById(R.id.bt_dec);
        decryptButton.setOnTouchListener(new DecryptPressTouchListener(this));
        decryptButton.setOnClickListener(new DecryptExploreClickListener(this));

        setKeyButton = (ImageButton) findViewById(R.id.bt_setkey);
        setKeyButton.setOnTouchListener(new SetKeyPressTouchListener(this));
        setKeyButton.setOnClickListener(new ResetClickListener(this));

    // bindService returns before a connection exists, so the onResume that follows this onCreate
    // may find the service unbound and skip startSelectedMode.
    GSiSafe app = (GSiSafe) this.getApplication();
    app.registerMountReceiver();
    app.connectService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
            // Back is consumed (true is returned) after unbinding and finishing; all other keys go
            // to the default handling.
            case KeyEvent.KEYCODE_BACK: {
                this.finishWithResult();
                break;
            }

            default: {
                res = super.onKeyDown(keyCode, event);
            }
        }

        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing needs a bound service; without one the screen just shows its buttons.
        if (safeApp.isServiceBound())
            startSelectedMode();
    }
}
