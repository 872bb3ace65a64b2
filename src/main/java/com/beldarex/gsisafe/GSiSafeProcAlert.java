/*
 * Shows a single success screen after encryption or decryption, titled by the application's
 * encryptMode flag. goToResult forwards the same intent extras to GSiSafeProcResult, and the back
 * key is consumed so this screen can only be left that way.
 */
package com.beldarex.gsisafe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GSiSafeProcAlert extends GSiBaseActivity {

    /**
     * The file list is cleared and rootPath is set before the result screen opens, so it starts
     * from the output directory.
     */
    void goToResult() {
        GSiSafe app = (GSiSafe) getApplication();
        app.clearFileList();
        // The output directory becomes rootPath before the result screen starts.
        app.rootPath = app.getOutputDir();
        Intent intent = new Intent();
        intent.setClass(this, GSiSafeProcResult.class);
        // The extras are copied unchanged, so the result screen reads the same PROC_ITEM,
        // PROC_Target and PROC_RESULT values.
        intent.putExtras(getIntent().getExtras());
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.proc_alert);
        
        /*Set Title */
        TextView title = (TextView) findViewById(R.id.Title);
        if (((GSiSafe)getApplication()).encryptMode) {
            title.setText(R.string.TK_COMMON_SUCCESS_ENCRYPT_FMW);
        } else {
            title.setText(R.string.TK_COMMON_SUCCESS_DECRYPT_FMW);
        }
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        boolean results[] =  bundle.getBooleanArray("PROC_RESULT");
        
        ImageView statusImg = (ImageView) findViewById(R.id.statusImg);
        statusImg.setBackgroundColor(getResources().getColor(R.color.background));
        statusImg.setImageResource(R.drawable.success_big);
        
        Button btnNext = (Button) findViewById(R.id.Button_next);
        btnNext.setOnClickListener(new ProcAlertClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){    
            // Returning true consumes the back key, so it never reaches the default handling that
            // would close the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
