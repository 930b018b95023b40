/*
 * Contract for a subject that registers and unregisters observers and notifies them.
 */
package com.elrivan.bcr.observers;

public interface Observable
{
	public void addObserver(Observer observer);
	public void removeObserver(Observer observer);
	public void notifyAllObservers();
}
