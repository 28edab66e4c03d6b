/*
 * Embeds a JavaFX WebView in a Swing panel and bridges the two UI threads: engine work is queued
 * with Platform.runLater, and every engine notification reaches the WebBrowserListener through
 * SwingUtilities.invokeLater. The engine is created asynchronously during scene setup, so it is
 * null until that runnable has run; loadURL and executeScript queue their work behind it on the
 * same thread, which runs runnables in submission order. A JSBridge exposed as window.external
 * lets page scripts send named events back to the listener.
 */
package de.evmevel.skin.components.extra.webfx;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class WebBrowser extends JPanel {
	/**
	 * Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater calls in this
	 * class depend on.
	 */
	private final JFXPanel jfxPanel = new JFXPanel();
	private WebEngine engine;

	/**
	 * Invoked without a null check, so it must be non-null; every callback arrives on the Swing
	 * event thread.
	 */
	private WebBrowserListener listener;

	public WebBrowser(WebBrowserListener listener)
	{
		super(new BorderLayout());
		this.listener = listener;

		createScene();

		add(jfxPanel, BorderLayout.CENTER);
	}

	// create JavaFX scene and install listeners...
	private void createScene() {
		Platform.runLater(new Runnable() {
			public void run() {
				WebView view = new WebView();
				engine = view.getEngine();

				engine.titleProperty().addListener(new ChangeListener<String>() {
					// newValue is final so the Swing runnable reports the value from the moment of
					// change, not a later one.
					public void changed(ObservableValue<? extends String> observable, String oldValue, final String newValue)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								listener.titleChanged(newValue);
							}
						});
					}
				});

				engine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
					public void handle(final WebEvent<String> event)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								listener.statusChanged(event.getData());
							}
						});
					}
				});

				engine.locationProperty().addListener(new ChangeListener<String>() {
					public void changed(ObservableValue<? extends String> observable, String oldValue, final String newValue)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								listener.urlChanged(newValue);
							}
						});
					}
				});

				// workDone is -1 while the amount of work is unknown and is passed on as is;
				// intValue drops any fraction.
				engine.getLoadWorker().workDoneProperty().addListener(new ChangeListener<Number>() {
					public void changed(ObservableValue<? extends Number> observable, Number oldValue, final Number newValue)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								listener.loadingProgressChanged(newValue.intValue());
							}
						});
					}
				});

				engine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {
					@Override
					public void changed(ObservableValue<? extends Throwable> observable, Throwable oldValue,
							final Throwable newValue)
					{
						// Exception changes seen outside the FAILED state are not reported.
						if (engine.getLoadWorker().getState() == Worker.State.FAILED)
						{
							SwingUtilities.invokeLater(new Runnable() {
								public void run()
								{
									listener.loadingError(engine.getLocation(), (newValue != null) ? newValue.getMessage() : null);
								}
							});
						}
					}
				});

				// set external JS bridge...
				final JSBridge bridge = new JSBridge();
				JSObject jsobj = (JSObject) engine.executeScript("window");
				jsobj.setMember("external", bridge);

				// every loaded page gets a fresh window object, so the bridge is set again for each page
				engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
					public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
							Worker.State newValue)
					{
						if (newValue == Worker.State.SUCCEEDED)
						{
							JSObject window = (JSObject) engine.executeScript("window");
							window.setMember("external", bridge);
						}
					}
				});

				jfxPanel.setScene(new Scene(view));
			}
		});
	}

	// load the URL on the JavaFX thread...
	public void loadURL(final String url)
	{
		Platform.runLater(new Runnable() {
			public void run()
			{
				String tmp = toURL(url);
				if (tmp == null)
					tmp = toURL("http://" + url);
				engine.load(tmp);
			}
		});
	}

	// executes the JavaScript on the JavaFX thread...
	public void executeScript(final String script)
	{
		Platform.runLater(new Runnable() {
			public void run()
			{
				engine.executeScript(script);
			}
		});
	}

	/**
	 * Backslashes are escaped first so the backslashes added for quotes and line breaks are not
	 * doubled. Example: param it's gives method('it\'s');. A null param is concatenated as the
	 * text null, giving method('null');.
	 */
	public void executeScript(final String method, final String param)
	{
		// escape the parameter so it stays inside the single quoted JS string literal
		String escaped = (param != null)
				? param.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				: null;
		executeScript(method + "('" + escaped + "');");
	}

	// convert String to correct URL format...
	private static String toURL(String str)
	{
		try {
			return new URL(str).toExternalForm();
		}
		catch (MalformedURLException exception) {
			return null;
		}
	}

	/**
	 * Public so page scripts can call window.external.fireEvent(name, param); calls arrive on the
	 * JavaFX thread and are passed to the listener on the Swing thread.
	 */
	public class JSBridge
	{
		public void fireEvent(String name, String param)
		{
			final String eventName = name;
			final String eventParam = param;
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					listener.webEventFired(eventName, eventParam);
				}
			});
		}
	}

}
