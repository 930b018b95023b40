/*
 * Listener contract with one no-argument callback, the counterpart of Observable's registration
 * methods.
 */
package com.elrivan.bcr.observers;

public interface Observer {

	public void onNotify();
}
