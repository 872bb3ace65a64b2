package com.beldarex.gsisafe;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final GSiFunctionSelector selector;
    
	ResetClickListener(GSiFunctionSelector gsiFunctionSelector) {
		this.selector = gsiFunctionSelector;
	}
	
	
	@Override
	public final void onClick(View v) {
		// Restores the main background that the press touch listeners replaced, then starts the
		// PIN screen for the safe state.
		selector.backgroundView.setBackgroundResource(R.drawable.mainbg_cht);
		GSiFunctionSelector.startPinActivity(selector);
	}
}
