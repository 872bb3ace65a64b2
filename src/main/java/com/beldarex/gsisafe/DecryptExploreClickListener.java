/*
 * Starts the decrypt flow from the function selector: a click resets the background, packs any
 * stream URIs from the selector's own launch intent, and opens the explorer.
 */
package com.beldarex.gsisafe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Restores the main background, then opens the mixed explorer with KEY_OP 1. KEY_URIS is included
 * only when the intent carries URIs.
 */
final class DecryptExploreClickListener implements View.OnClickListener {
    final GSiFunctionSelector selector;
	DecryptExploreClickListener(GSiFunctionSelector gsiFunctionSelector) {
		this.selector = gsiFunctionSelector;
	}

	@Override
	public final void onClick(View v) {
		selector.backgroundView.setBackgroundResource(R.drawable.mainbg_cht);
		Intent intent = new Intent();
		intent.setClass(selector, GSiSafeMixedExplore.class);
		Bundle bundle = new Bundle();
		// Read from the selector's launch intent on every click; a null list and an empty list are
		// both left out of the bundle.
		ArrayList uris = GSiFunctionSelector.getStreamUris(selector.getIntent());
		if (uris != null && uris.size() > 0) {
			bundle.putParcelableArrayList("KEY_URIS", uris);
		}
		// The only value that differs from the encrypt listener, and it is set whether or not any
		// URIs were found.
		bundle.putInt("KEY_OP", 1);
		intent.putExtras(bundle);
		selector.startActivity(intent);
	}
}
