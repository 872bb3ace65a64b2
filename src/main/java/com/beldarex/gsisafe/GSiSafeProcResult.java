/*
 * Lists each processed item with its success flag, using intent extras: PROC_ITEM holds source
 * paths, PROC_Target holds output paths, and PROC_RESULT holds a boolean per index. In encrypt
 * mode it builds one thumbnail per item. If any item succeeded, it shows a progress dialog and
 * hands the existing source paths and their MIME types to MediaHelper.scanFiles with
 * FileDeleteCallback. scanTargets does the same for the output paths. The processedNames and
 * processedPaths lists and deleteIndex are shared by both passes, and each pass resets them.
 */
package com.beldarex.gsisafe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarex.async.ThumbnailHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GSiSafeProcResult extends GSiBaseListActivity {
    
	private ArrayList items = null;
	ArrayList targets = null;
	boolean results[] = null;
	private ResultListAdapter adapter = null;
	/**
	 * Thumbnails are stored by item index; a null entry marks an item with no image or no
	 * thumbnail.
	 */
	private ArrayList thumbnails = new ArrayList();
	private WeakReference contextRef;

	/* Related to media scanning */
    ProgressDialog progressDialog;
    Handler handler = new ProcResultHandler(this);  
    /**
     * Reset to 0 before each scan pass; the callbacks take it as their starting position.
     */
    int deleteIndex = 0;
    private FileOpCallback deleteCallback = new FileDeleteCallback(this);
    /**
     * processedNames holds MIME types, not file names, at the same index as the path in
     * processedPaths.
     */
    ArrayList<String> processedNames = new ArrayList<String>();
    ArrayList<String> processedPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.proc_result);
        
        /*Set Title */
        TextView title = (TextView) findViewById(R.id.Title);
        ImageView titleText = (ImageView)findViewById(R.id.TopBar);
        if (((GSiSafe)getApplication()).encryptMode) {
            title.setText(R.string.TK_SAFE_SUCCESS_ENCRYPT_MLT);
            titleText.setImageResource(R.drawable.en_result_text);
        } else {
            title.setText(R.string.TK_SAFE_SUCCESS_DECRYPT_MLT);
            titleText.setImageResource(R.drawable.de_result_text);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        items = bundle.getStringArrayList("PROC_ITEM");
        targets = bundle.getStringArrayList("PROC_Target");
        results =  bundle.getBooleanArray("PROC_RESULT");
        
        // An empty item list triggers a return to the function selector.
        if (items.size() == 0) {
            returnToSelector();
        } 

        adapter = new ResultListAdapter(this, items, results);
        setListAdapter(adapter);
        
        ImageButton btnConfirm = (ImageButton) findViewById(R.id.Result_ConfirmBtn);
        btnConfirm.setOnClickListener(new ProcResultClickListener(this));

        contextRef = new WeakReference(getApplicationContext());
		thumbnails.clear();
		boolean delIcon = false;

		// Items, results and (in encrypt mode) thumbnails are all indexed by i, so results needs
		// at least as many entries as items.
		for (int i=0; i<items.size(); i++) {
			// Remember whether any item was processed successfully
			delIcon |= results[i];
			// Thumbnails are looked up only in encrypt mode; in decrypt mode the list stays empty.
			if (((GSiSafe)getApplication()).encryptMode) {
				// Look up the media thumbnail for the item
	 			Context context = getApplicationContext();
				Uri fullimg = ThumbnailHelper.findImageUri(new File(items.get(i).toString()).getAbsolutePath(), (Context) contextRef.get());
				if (fullimg != null) {
					Uri thumb = ThumbnailHelper.findThumbnail(fullimg, context);
					if (thumb != null) {
						// Scale the thumbnail to 48 density-independent pixels
						int targetSize = (int) (MediaFileUtils.getDensity(context) * 48.0);
						Bitmap thumbMap = MediaFileUtils.decodeSampledUri(thumb, targetSize, targetSize, context);
						thumbnails.add(thumbMap);
					} else {
						thumbnails.add(null);
					}
				} else {
					thumbnails.add(null);
				}
			}
		}
		adapter.setThumbnails(thumbnails);
		adapter.notifyDataSetInvalidated();
		// The progress dialog cannot be cancelled; the first scan pass starts only if at least one
		// item succeeded.
		if (delIcon) {
	        deleteIndex = 0;
	        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.TK_SAFE_DELETE_PPLI), true, false);
	        deleteSelected(items, results);
		}
	}
	
	/**
	 * Only sources that succeeded and still exist on disk are collected, so the path and type
	 * arrays passed on stay the same length and order.
	 */
	private void deleteSelected(ArrayList pathArray, boolean pathResults[]) {
	   	processedNames.clear();
    	processedPaths.clear();
    	
	    for (int i=0; i<pathArray.size(); i++) {
	        if (pathResults[i]) {
	            File myFile = new File(pathArray.get(i).toString());
	            if (myFile.exists()) {
	                String mimeType = MediaFileUtils.getMimeTypeFromName(myFile.getPath());
	                processedNames.add(mimeType);
	                processedPaths.add(myFile.getPath());
	            }
	        }
	    }
	    // Both lists become arrays of equal length, and deleteCallback is told when the scan
	    // progresses.
	    MediaHelper.scanFiles(getApplicationContext(), processedPaths.toArray(new String[processedPaths.size()]), 
                processedNames.toArray(new String[processedNames.size()]), deleteCallback);
	}

	/* Scan the successfully processed target files */
	void scanTargets() {
	   	processedNames.clear();
    	processedPaths.clear();

	    for (int i=0; i<targets.size(); i++) {
	        if (results[i]) {
	            File myFile = new File(targets.get(i).toString());
	            if (myFile.exists()) {
	                String mimeType = MediaFileUtils.getMimeTypeFromName(myFile.getPath());
	                processedNames.add(mimeType);
	                processedPaths.add(myFile.getPath());
	            }
	        }
	    }
	    deleteIndex = 0;
	    // Unlike the source pass, progress here goes to a new ProcResultProgressCallback.
	    MediaHelper.scanFiles(getApplicationContext(), processedPaths.toArray(new String[processedPaths.size()]),
                processedNames.toArray(new String[processedNames.size()]), new ProcResultProgressCallback(this));
	}

	final void returnToSelector() {
		Intent intent = new Intent();
		intent.setClass(GSiSafeProcResult.this, GSiFunctionSelector.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing selector to the front and closes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  
        setContentView(R.layout.proc_result);
        TextView title = (TextView) findViewById(R.id.Title);
        ImageView titleText = (ImageView)findViewById(R.id.TopBar);
        if (((GSiSafe)getApplication()).encryptMode) {
            title.setText(R.string.TK_SAFE_SUCCESS_ENCRYPT_MLT);
            titleText.setImageResource(R.drawable.en_result_text);
        } else {
            title.setText(R.string.TK_SAFE_SUCCESS_DECRYPT_MLT);
            titleText.setImageResource(R.drawable.de_result_text);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        items = bundle.getStringArrayList("PROC_ITEM");
        targets = bundle.getStringArrayList("PROC_Target");
        results =  bundle.getBooleanArray("PROC_RESULT");
        
        if (items.size() == 0) {
            returnToSelector();
        } 
        adapter = new ResultListAdapter(this, items, results);
        setListAdapter(adapter);
        
        ImageButton btnConfirm = (ImageButton) findViewById(R.id.Result_ConfirmBtn);
        btnConfirm.setOnClickListener(new ProcResultConfigChangeClickListener(this));
	}
}
