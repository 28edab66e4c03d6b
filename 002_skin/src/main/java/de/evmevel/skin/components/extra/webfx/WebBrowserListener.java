/*
 * Callbacks from WebBrowser, each delivered on the Swing event thread: title, status text,
 * location, load progress and failure, and events fired by page scripts.
 */
package de.evmevel.skin.components.extra.webfx;

public interface WebBrowserListener
{
    public void titleChanged(String title);

    public void statusChanged(String status);

    public void urlChanged(String url);

    public void loadingProgressChanged(int value);

    public void loadingError(String url, String errorMessage);

    public void webEventFired(String event, String param);
}
