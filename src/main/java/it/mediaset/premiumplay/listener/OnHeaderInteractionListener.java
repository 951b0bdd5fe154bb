/*
 * Abstract callbacks for header buttons; only onLogoutButtonPressed receives an argument, a
 * PopupWindow.
 */
package it.mediaset.premiumplay.listener;

import android.widget.PopupWindow;

public abstract class OnHeaderInteractionListener {

	public abstract void onLoginButtonPressed();

	public abstract void onUserInfoButtonPressed();

	public abstract void onMenuButtonPressed();

	public abstract void onLogoPressed();


	public abstract void onLogoutButtonPressed(PopupWindow pw);

}
