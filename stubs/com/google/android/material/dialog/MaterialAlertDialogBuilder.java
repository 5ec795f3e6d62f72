// Stand-in for material's MaterialAlertDialogBuilder, which the registry serves only as an AAR whose resources do not
// compile here: builds an androidx AlertDialog (a platform AlertDialog) with the title, message, buttons and cancel listener.
package com.google.android.material.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class MaterialAlertDialogBuilder {
	private final Context context;
	private CharSequence title;
	private CharSequence message;
	private final CharSequence[] buttonTexts = new CharSequence[3];
	private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
	private DialogInterface.OnCancelListener onCancelListener;

	public MaterialAlertDialogBuilder(Context context) {
		this.context = context;
	}

	public MaterialAlertDialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public MaterialAlertDialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public MaterialAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		return setButton(0, text, listener);
	}

	public MaterialAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		return setButton(1, text, listener);
	}

	public MaterialAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		return setButton(2, text, listener);
	}

	public MaterialAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.onCancelListener = listener;
		return this;
	}

	private MaterialAlertDialogBuilder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
		this.buttonTexts[index] = text;
		this.buttonListeners[index] = listener;
		return this;
	}

	/**
	 * Material's builder also applies its own theme overlay and dialog background; this dialog
	 * keeps the context's theme.
	 */
	public AlertDialog create() {
		AlertDialog dialog = new AlertDialog(this.context);
		dialog.setTitle(this.title);
		dialog.setMessage(this.message);
		int[] whichButtons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
		for (int i = 0; i < 3; i++) {
			if (this.buttonTexts[i] != null) {
				dialog.setButton(whichButtons[i], this.buttonTexts[i], this.buttonListeners[i]);
			}
		}
		dialog.setOnCancelListener(this.onCancelListener);
		return dialog;
	}
}
