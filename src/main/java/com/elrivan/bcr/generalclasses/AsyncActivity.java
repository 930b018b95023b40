/*
 * Declares callbacks for showing a loading or text progress dialog and dismissing it.
 */
package com.elrivan.bcr.generalclasses;

public interface AsyncActivity {
	public void dismissProgressDialog();
	public void showLoadingProgressDialog();
	public void showProgressDialog(CharSequence text);
}
