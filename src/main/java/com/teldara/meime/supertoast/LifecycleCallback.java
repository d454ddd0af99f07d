/*
 * Interface whose implementers supply two parameterless, void callbacks: onDisplayed and
 * onRemoved.
 */
package com.teldara.meime.supertoast;

public interface LifecycleCallback
{
	public void onDisplayed();
	
	public void onRemoved();
}
