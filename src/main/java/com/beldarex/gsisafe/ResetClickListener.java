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
		// selected mode.
		selector.backgroundView.setBackgroundResource(R.drawable.mainbg_cht);
		GSiFunctionSelector.startSelectedModeOf(selector);
	}
}
