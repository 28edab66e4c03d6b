package de.evmevel.skin.client.controller;

import de.evmevel.skin.utils.SCOptionPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The <code>MessageConsole</code> class contains a text window to show exception and error message.<br>
 * It is showned during SkinClient abnormal termination.
 */
public class MessageConsole extends JDialog implements ActionListener
{
    private static final String CONTINUE_BUTTON = "Continue";
    private static final String EXIT_BUTTON = "Exit";
    private static final String SAVE_BUTTON = "Save";
    
	private JTextPane messagePane = new JTextPane();
	private JButton btnIgnor = new JButton(CONTINUE_BUTTON);
	private JButton btnClose = new JButton(EXIT_BUTTON);
	private JButton btnSave = new JButton(SAVE_BUTTON);
	private Date dErrorTime = new Date();

	private ControllerModel cntrModel;

	/**
	 * Create a message console dialog.
	 * @param text Message text
	 * @param exitOnly Show only the exit button
	 */
	public MessageConsole( String text, boolean exitOnly )
	{
		this( null, text, exitOnly );
	}
	
	/**
	 * Create a message console dialog for the given controller model.
	 * @param ctrModel Controller model, may be null
	 * @param text Message text
	 * @param exitOnly Show only the exit button
	 */
	public MessageConsole( ControllerModel ctrModel, String text, boolean exitOnly )
	{
		// The dialog is modal with a fresh hidden owner frame. setVisible(true) at the end of this
		// constructor blocks until the dialog is dismissed.
		super( new JFrame(), "Skin Client - Message Console", true );

		cntrModel = ctrModel;
		
		// use a bigger window for long messages
		if( text.length() > 500 )
		{
			setSize( 800, 600 );
		} else {
			setSize( 500, 300 );
		}

		setLocationRelativeTo( null );

		// put message text into console
		messagePane.setEditable( false );
		messagePane.setFocusable( false );
		messagePane.setText( text );

		btnClose.addActionListener( this );
		btnSave.addActionListener( this );

		Container c = getContentPane();
		c.setLayout( new BorderLayout() );
		JScrollPane mpScroller = new JScrollPane( messagePane );
		JPanel p = new JPanel();
		p.add( btnIgnor );
		p.add( btnClose );
		p.add( btnSave );
		c.add( p, BorderLayout.SOUTH );
		c.add( mpScroller, BorderLayout.CENTER );

		if( exitOnly )
		{
			// only show exit button
			btnIgnor.setVisible( false );
			// When exitOnly is set, the continue button is hidden and gets no listener. Enter then
			// triggers exit.
			getRootPane().setDefaultButton( btnClose );
		} else {
			
			// show continue button
			btnIgnor.addActionListener( this );
			getRootPane().setDefaultButton( btnIgnor );
		}

		setVisible( true );
	}

	/**
	 * Handler for actions on the message console buttons.
	 */
	public void actionPerformed( ActionEvent e )
	{
		Object cp = e.getSource();

		if( btnIgnor.equals( cp ) )
		{
			// let the message console continue
			dispose();
		}
		if( btnClose.equals( cp ) )
		{
			// let the message console close the application
			setVisible( false );
			dispose();

			// Without a controller model, Exit terminates the JVM directly.
			if( cntrModel != null )
			{
				cntrModel.getExecutor().stopController( null, true );
			} else {
				System.exit( 0 );
			}
		} else if ( btnSave.equals( cp ) )
		{
			// Saving keeps the dialog open.
			createErrorlogFile();
			// save message to local file, do NOT terminate
		}
	}
	
	/**
	 * Save message content to local file.
	 */
	private void createErrorlogFile()
	{
		String msg = messagePane.getText();
		// The file is written relative to the working directory, and its name comes from the time
		// the dialog was created, not the time of saving. Saving twice overwrites the same file.
		String logFileName = new SimpleDateFormat( "'Errorlog_'yyyy-MM-dd_HH.mm.ss'.txt'" ).format( dErrorTime );
		try
	    {
			FileOutputStream fos = new FileOutputStream( logFileName );
			PrintStream ps = new PrintStream( fos );
			ps.println( msg );
			ps.close();
			fos.close();
	    } catch( IOException ex )
	    {
			// If the file cannot be written, the message goes to stderr and no confirmation is
			// shown.
			System.err.println( msg );
	    	ex.printStackTrace();
	    	return;
	    }
		SCOptionPane.showMessageDialog( this, "Neue Datei \"" + logFileName + "\" angelegt.\nNachrichten sind in der Datei gespeichert.", "Skin Client - Message Console", JOptionPane.ERROR_MESSAGE );
	}
}
