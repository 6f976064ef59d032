package com.belvalio.app.lockscreen365.cb;

/**
 * Interface for button
 */
public interface IButton {

	/**
	 * When clicked on Ok button. Callback
	 */
	public void onOkButtonClick(Object source);
	
	/**
	 * When done with apply on action. Callback
	 */
	public void onApplyLockscreenbg(Object source);
	
}
