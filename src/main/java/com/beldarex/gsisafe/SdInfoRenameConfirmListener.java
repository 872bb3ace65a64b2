/*
 * Rename dialog confirm handler that reads the edit field in the given view, saves it as the card
 * name and shows it in nameValue.
 */
package com.beldarex.gsisafe;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class SdInfoRenameConfirmListener implements DialogInterface.OnClickListener {
	SdInfoRenameConfirmListener(GSiSafeSDInfo info, View view) {
		super();
		this.info = info;
		this.view = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// There is no length check here, so an empty name is stored as well.
		String newName = ((EditText)view.findViewById(R.id.edit)).getText().toString();
		info.app.setCardName(newName);

		info.nameValue.setText(newName);
	}

	private final View view;
	final GSiSafeSDInfo info;
}
