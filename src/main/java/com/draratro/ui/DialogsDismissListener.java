/*
 * Removes the destroyed dialog from Dialogs.DIALOGS by identity; break ends the loop right after
 * the removal.
 */
package com.draratro.ui;

final class DialogsDismissListener implements DialogView$OnDismissListener {
	
	@Override
	public void onDismiss(DialogView dialog) {
		for (DialogView entry : Dialogs.DIALOGS) {
			if (entry != null && entry == dialog) {
				Dialogs.DIALOGS.remove(entry);
				break;
			}
		}
	}

}
