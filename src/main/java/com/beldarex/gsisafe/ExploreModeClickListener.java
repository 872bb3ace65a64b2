/*
 * Click handler for explore mode buttons: the view's Integer tag picks the operation. Tags 0 and 1
 * both open GSiSafeMixedExplore, with the tag value stored under KEY_OP and any stream URIs from
 * the selector's own launching intent stored under KEY_URIS. Any other tag value starts nothing.
 */
package com.beldarex.gsisafe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

final class ExploreModeClickListener implements View.OnClickListener {
    final GSiFunctionSelector selector;
    
	ExploreModeClickListener(GSiFunctionSelector gsiFunctionSelector) {
		this.selector = gsiFunctionSelector;
	}
    
    @Override
	public final void onClick(View v) {
    	Object tag = v.getTag();
    	// The view tag must be an Integer; a missing or differently typed tag throws on this cast.
    	int op = ((Integer)tag).intValue();
    	Intent intent = null;
    	switch (op) {
    	case 0:
    		intent = new Intent();
    		intent.setClass(selector, GSiSafeMixedExplore.class);
    		Bundle bundle0 = new Bundle();
    		ArrayList uris0 = GSiFunctionSelector.getStreamUris(selector.getIntent());
    		// KEY_URIS is added only for a non-null, non-empty list, so an empty list leaves the
    		// key out entirely.
    		if (uris0 != null && uris0.size() > 0) {
    			bundle0.putParcelableArrayList("KEY_URIS", uris0);
    		}
    		bundle0.putInt("KEY_OP", 0);
    		intent.putExtras(bundle0);
    		selector.startActivity(intent);
    		break;
    	case 1:
    		intent = new Intent();
    		intent.setClass(selector, GSiSafeMixedExplore.class);
    		Bundle bundle1 = new Bundle();
    		ArrayList uris1 = GSiFunctionSelector.getStreamUris(selector.getIntent());
    		if (uris1 != null && uris1.size() > 0) {
    			bundle1.putParcelableArrayList("KEY_URIS", uris1);
    		}
    		bundle1.putInt("KEY_OP", 1);
    		intent.putExtras(bundle1);
    		selector.startActivity(intent);
    		break;
		}
	}
}
