/*
 * Click listener that dismisses the dialog passed to its constructor each time the view it is
 * attached to is clicked.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
	private final Dialog dialog;
	final GSiSafeFileExplore explore;
	
	DismissClickListener(GSiSafeFileExplore fileExplore, Dialog dialog)
	{
		this.explore=fileExplore;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		this.dialog.dismiss();
	}
}
