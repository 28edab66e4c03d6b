/*
 * Declares two callbacks: one takes a message name and the other takes no arguments.
 */
package de.evmevel.skin.interfaces;

public interface IWebBrowser {

	public void fireJSMessage(String name);

	public void fireUrlLoaded();
}
