/*
 * Shows a modal, fixed-size dialog saying the client runs in evaluation mode. It contains a header
 * image, an HTML pane with a homepage link and a mail link with prefilled subject and body, and
 * two buttons. Every action ends by hiding and disposing the dialog. Activating a link or pressing
 * the order button first opens the URL through show, which uses the applet context when an applet
 * was passed in and otherwise DesktopController.browseURL.
 */
package de.evmevel.skin.client.controller;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class EvaluationDialog extends JDialog
{
	private static final String HOMEPAGE = "www.vendor.example";
	private static final String EMAIL_ADDRESS = "info@vendor.example";
	private static final String EMAIL_SUBJECT = "Skin-Client Order";
	private static final String EMAIL_BODY = 
		"Hello!\n\n" +
		"I am interested in ordering a Skin-Client\n" +
		"[  ] licence for ___ users\n" +
		"[  ] licence for period of ___\n" +
		"[  ] licence for ___ sites\n" +
		"---\n" +
		"[  ] Please give me more information about the Skin-Client.\n";
	
	/**
	 * May be null; this decides how show opens URLs.
	 */
	private Applet applet;
	
	public EvaluationDialog(Frame owner, Applet applet)
	{
		super(owner, "Skin-Client", true);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent eve)
			{
				EvaluationDialog.this.setVisible(false);
				EvaluationDialog.this.dispose();
			}
		});
		
		this.applet = applet;
		
		// get the icon
		URL imageURL = getClass().getResource("schead.jpg");
		ImageIcon icon = null;
		// If the resource is missing, an empty icon is used so that the header label can still be
		// built.
		if(imageURL != null){
			icon = new ImageIcon(imageURL);
		}else{
			icon = new ImageIcon();
		}
		
		this.setSize(476, 251);
		this.setResizable(false);
		this.setLocationRelativeTo(null);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		String email = "";
		// Only spaces become %20 and newlines %0A; all other characters of the subject and body go
		// into the mailto query unchanged.
		email += "?subject=" + EMAIL_SUBJECT.replaceAll(" ", "%20");
		email += "&body=" + EMAIL_BODY.replaceAll(" ", "%20").replaceAll("\\n", "%0A");

		String labelText =
			"<p align='center'>" +
			"Skin-Client is running in evalution mode." +
			"<br></br>" +
			"For registration please order at " +
			"<a href='http://" + HOMEPAGE + "'>" + HOMEPAGE + "</a>" +
			"<br></br>" +
			"or send an e-mail to " +
			"<a href='mailto:" + EMAIL_ADDRESS + email + "'>" + EMAIL_ADDRESS + "</a>" +
			"</p>";
		
		// Must stay non-editable, because JEditorPane fires hyperlink events only in that state.
		final JEditorPane editor = new JEditorPane("text/html", labelText);
		editor.setEditable(false);
		editor.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent event)
			{
				// Reacts only to clicks; the hover ENTERED and EXITED events are ignored.
				if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					EvaluationDialog.this.show(event.getURL());
					EvaluationDialog.this.setVisible(false);
					EvaluationDialog.this.dispose();
				}
			}
		});
		
		// the continue button
		JButton btnContinue = new JButton("Continue Evaluation");
		btnContinue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				EvaluationDialog.this.setVisible(false);
				EvaluationDialog.this.dispose();
			}
		});
		
		// the order information button
		JButton btnOrderInfo = new JButton("Order Information");
		btnOrderInfo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					// If the URL cannot be built, the stack trace is printed and the dialog still
					// closes below.
					EvaluationDialog.this.show(new URL("http://" + HOMEPAGE));
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				EvaluationDialog.this.setVisible(false);
				EvaluationDialog.this.dispose();
			}
		});
		
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JLabel(icon), BorderLayout.NORTH);
		contentPane.add(editor, BorderLayout.CENTER);
		// One row with two cells, so the two buttons sit side by side at equal width.
		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.add(btnContinue);
		panel.add(btnOrderInfo);
		contentPane.add(panel, BorderLayout.SOUTH);
	}

	// launch a browser window with a given URL
	private void show(URL url){
		// With an applet the browser hosting it shows the page; otherwise the desktop browser or a
		// platform command is tried, and its boolean result is ignored.
		if(applet == null){
			// no applet context: open via desktop browser
			DesktopController.browseURL(url.toString());
		}else{
			// standard browser request
			this.applet.getAppletContext().showDocument(url);
		}
	}
	
}
