package de.evmevel.skin.components.extra.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

/**
 * An an implementation of a rich-text editor component, including a toolbar for setting fonts, sizes, alignments, etc.,
 * which reads/writes both in RTF as well as HTML.
 */
public class RTFEditor extends JPanel implements CaretListener
{

	/** Button icons. */
	private static Icon ICON_BOLD = null, ICON_ITALIC = null, ICON_UNDERLINE = null, ICON_LEFT = null, ICON_CENTER = null, ICON_RIGHT = null;
	static
	{
		try
		{
			// getResource returns null for a missing image, and the ImageIcon constructor then
			// throws; the catch leaves that icon and every later one null, so their buttons show
			// no image.
			ICON_BOLD = new ImageIcon(RTFEditor.class.getResource("/de/evmevel/skin/components/extra/editor/text_bold.png"));
			ICON_ITALIC = new ImageIcon(RTFEditor.class.getResource("/de/evmevel/skin/components/extra/editor/text_italic.png"));
			ICON_UNDERLINE = new ImageIcon(RTFEditor.class.getResource("/de/evmevel/skin/components/extra/editor/text_underline.png"));
			ICON_LEFT = new ImageIcon(RTFEditor.class.getResource("/de/evmevel/skin/components/extra/editor/text_align_left.png"));
			ICON_CENTER = new ImageIcon(RTFEditor.class.getResource("/de/evmevel/skin/components/extra/editor/text_align_center.png"));
			ICON_RIGHT = new ImageIcon(RTFEditor.class.getResource("/de/evmevel/skin/components/extra/editor/text_align_right.png"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** Toolbar item height. */
	private static final int TOOLBAR_ITEM_HEIGHT = 24;


	/** Editor component. */
	private JTextPane editor;
	/** Font toolbar. */
	private JToolBar toolbar;
	/** Font name combobox. */
	private JComboBox fontNameCB;
	/** Font size combobox. */
	private JComboBox fontSizeCB;
	/** Font separator. */
	private JToolBar.Separator sep1;
	/** Font bold button. */
	private JToggleButton boldBtn;
	/** Font italic button. */
	private JToggleButton italicBtn;
	/** Font underline button. */
	private JToggleButton ulBtn;
	/** Alignment separator. */
	private JToolBar.Separator sep2;
	/** Align left button. */
	private JToggleButton leftAlignBtn;
	/** Align center button. */
	private JToggleButton centerAlignBtn;
	/** Align right button. */
	private JToggleButton rightAlignBtn;
	/** Editor scroller. */
	private JScrollPane scroller;
	/** Bounding panel. */
	private JPanel boundingPanel;
	
	/* Internal fields */
	
	/** Last font size set by the user on the fontSizeCB. */
	private int lastFontSize = 0;
	/** Last font name set by the user on the fontNameCB. */
	private String lastFontName = "";
	
	/** Current content type: 1 for HTML, 2 for RTF. */
	private final int contentType;

	
	
	/**
	 * Constructor, creates a new RTF editor component.
	 * 
	 * @param contentType the type of content to set this editor to, 1 for HTML or 2 for RTF.
	 */
	public RTFEditor(int contentType)
	{
		super(new BorderLayout());
		// contentType is stored for clear(), which has to rebuild the same kind of document; any
		// value other than 2 is treated as HTML.
		this.contentType = contentType;
		
		// create gui components
		setupComponents(contentType);
		
		// setup document
		if (contentType == 2)
            editor.setDocument(new CorrectFontDocument());
        else
    		editor.setDocument(new HTMLDocument());

		// refresh gui
		caretUpdate(null);
	}
	
	
	
	/**
	 * Loads the data from the given input stream and populates the document content with it.
	 * 
	 * @param stream the input stream to load the data from.
	 * @throws Exception if an error occurred.
	 */
	protected void loadStream(InputStream stream) throws Exception
	{
		// get document to read/write to
		Document document = editor.getDocument();
		// get kit to save/load document
		EditorKit editorKit = editor.getEditorKit();

		// load data from stream to the document
		editorKit.read(stream, document, 0);
		
		// close the stream
		stream.close();
	}
	
	/**
	 * Loads the data from the given file.
	 * 
	 * @param file the file to load the data from.
	 * @return <i>true</i> if the load was successful, <i>false</i> otherwise.
	 */
	public boolean loadFile(File file)
	{
		try
		{
			loadStream(new FileInputStream(file));
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Loads the data from the given byte array.
	 * 
	 * @param bytes the bytes to load the data from.
	 * @return <i>true</i> if the load was successful, <i>false</i> otherwise.
	 */
	public boolean loadBytes(byte[] bytes)
	{
		try
		{
			loadStream(new ByteArrayInputStream(bytes));
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Loads the data from the given RTF string. <b>Caution !</b> The method assumes the text to contain only characters
	 * of US_ASCII encoding.
	 * 
	 * @param text the text that contains the rtf content we are loading into this component.
	 * @return <i>true</i> if the load was successful, <i>false</i> otherwise.
	 */
	public boolean loadString(String text)
	{
		try
		{
			// Characters outside US-ASCII become '?' during encoding, so non-ASCII text must
			// already be escaped inside the RTF.
			return loadBytes(text.getBytes("US-ASCII"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	/**
	 * Saves the data into the given output stream.
	 * 
	 * @param stream the output stream to write the component data to.
	 * @throws Exception if an error occurred.
	 */
	protected void saveStream(OutputStream stream) throws Exception
	{
		// get document to read/write from
		Document document = editor.getDocument();
		// get kit to save/load document
		EditorKit editorKit = editor.getEditorKit();

		// save the document to the stream
		editorKit.write(stream, document, 0, document.getLength());
		// Flush before close so buffered output reaches the stream even for streams whose close
		// does not flush.
		stream.flush();
		
		// close the stream
		stream.close();
	}
	
	/**
	 * Saves the data into the given file.
	 * 
	 * @param file the file to store the component data to.
	 * @return <i>true</i> if the save was successful, <i>false</i> otherwise.
	 */
	public boolean saveFile(File file)
	{
		try
		{
			saveStream(new FileOutputStream(file));
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
		
	/**
	 * Extracts the entire rtf data from this component into the returned byte-array.
	 * 
	 * @return the byte array containing the component data or <i>null</i> if some error occurred.
	 */
	public byte[] saveBytes()
	{
		byte[] data = null;
		
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			saveStream(stream);
			data = stream.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * Extracts the entire rtf data from this component into the returned string. <b>Caution !</b> The method assumes the 
	 * text to contain only characters of US_ASCII encoding.
	 * 
	 * @return the string that represents the component data or <i>null</i> if some error occurred.
	 */
	public String saveString()
	{
		String text = null;
		
		try
		{
			byte[] bytes = saveBytes();
			// If saveBytes failed it returned null, the String constructor throws, and the result
			// stays null.
			text = new String(bytes, "US-ASCII");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return text;
	}
	
	
	
	/**
	 * Sets the current font (for input of new text or text that is selected).
	 * 
	 * @param font the font to use as current for this component.
	 */
	public void setCurrentFont(Font font)
	{
		// A Font carries no underline flag here, so this overload always turns underline off.
		setCurrentFont(font.getFamily(), font.getSize(), font.isBold(), font.isItalic(), false);
	}
	
	/*
	 * Sets the current font.
	 */
	public void setCurrentFont(String fontFamily, int fontSize, boolean bold, boolean italic, boolean underlined)
	{
		// get set for the font
		SimpleAttributeSet fontSet = new SimpleAttributeSet();
		StyleConstants.setFontFamily(fontSet, fontFamily);
		StyleConstants.setFontSize(fontSet, fontSize);
		StyleConstants.setBold(fontSet, bold);
		StyleConstants.setItalic(fontSet, italic);
		StyleConstants.setUnderline(fontSet, underlined);

		// set the font for the selected text
		editor.setCharacterAttributes(fontSet, true);		
		
		// update the gui
		updateToolbarFont(fontFamily, fontSize, bold, italic, underlined);
	}

	/**
	 * Sets the current alignment (for input of new text or text that is selected).
	 * 
	 * @param alignment the alignment to set, choose between 0 (left), 1 (center) and 2 (right)
	 *
	 * @see StyleConstants for more details.
	 */
	public void setCurrentAlignment(int alignment)
	{
		// Values outside 0..2 fall back to left; the numbers follow StyleConstants ALIGN_LEFT,
		// ALIGN_CENTER and ALIGN_RIGHT, and ALIGN_JUSTIFIED (3) is therefore not reachable through
		// this method.
		if (alignment < 0 || alignment > 2)
			alignment = 0;
		
		// get set for the alignment
		SimpleAttributeSet alignSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(alignSet, alignment);

		// set the alignment for the selected text
		editor.setParagraphAttributes(alignSet, false);
		
		// update the gui
		updateToolbarAlign(alignment);
	}
	
	
	
	/**
	 * Clears all data from the editor component to 'empty'.
	 */
	public void clear()
	{
	    // A fresh document is installed rather than removing text, so character and paragraph
	    // attributes are reset too.
	    if (contentType == 2)
            editor.setDocument(new CorrectFontDocument());
        else
    		editor.setDocument(new HTMLDocument());
        
		// Setting a new document may not move the caret, so the toolbar is refreshed explicitly.
		caretUpdate(null);
	}
	
	
	
	/**
	 * Sets the (background) color of this text editor.
	 * 
	 * @param color the color to set for the background of this editor.
	 * 
	 * @see getTextBackground() to get the background color of the editor.
	 */
	public void setTextBackground(Color color)
	{
		editor.setBackground(color);
	}
	
	/**
	 * Gets the (background) color of this text editor.
	 * 
	 * @return the color of the background of this editor.
	 * 
	 * @see setTextBackground() to set the background color of the editor.
	 */
	public Color getTextBackground()
	{
		return editor.getBackground();
	}

	/**
	 * Sets the (foreground) color of this text editor. Note, that this might change all the text in the editor if 
	 * the default style of the document changes.
	 * 
	 * @param color the color to set for the foreground of this editor.
	 * 
	 * @see getTextForeground() to get the foreground color of the editor.
	 */
	public void setTextForeground(Color color)
	{
		editor.setForeground(color);
	}
	
	/**
	 * Gets the (foreground) color of this text editor.
	 * 
	 * @return the color of the foreground of this editor.
	 * 
	 * @see setTextForeground() to set the foreground color of the editor.
	 */
	public Color getTextForeground()
	{
		return editor.getForeground();
	}

	
	
	/**
	 * Sets the visibility state of the tool-bar.
	 * 
	 * @param visible <i>true</i> to make the tool-bar visible, <i>false</i> otherwise.
	 * 
	 * @see isToolbarVisible() to get the visibility of the tool-bar. 
	 */
	public void setToolbarVisible(boolean visible)
	{
		toolbar.setVisible(visible);	
	}
	
	/**
	 * Returns the visibility state of the tool-bar.
	 * 
	 * @return <i>true</i> if the tool-bar is visible, <i>false</i> otherwise.
	 * 
	 * @see setToolbarVisible() to set the visibility of the tool-bar. 
	 */
	public boolean isToolbarVisible()
	{
		return toolbar.isVisible();
	}
	
	
	
	/**
	 * Enables or disables the toolbar for all the main components.
	 * 
	 * @param enabled <i>true</i> to enable the toolbar, <i>false</i> to disable it.
	 */
	private void setToolbarEnabled(boolean enabled)
	{
		fontNameCB.setEnabled(enabled);
		fontSizeCB.setEnabled(enabled);
		boldBtn.setEnabled(enabled);
		italicBtn.setEnabled(enabled);
		ulBtn.setEnabled(enabled);
		leftAlignBtn.setEnabled(enabled);
		centerAlignBtn.setEnabled(enabled);
		rightAlignBtn.setEnabled(enabled);
	}
	
	/*
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		setToolbarEnabled(enabled);
		editor.setEnabled(enabled);
	}
	
	/*
	 * @see javax.swing.JComponent#isEnabled()
	 */
	public boolean isEnabled()
	{
		// Enabled state is taken from the text pane alone; the panel's own enabled flag is never
		// changed by setEnabled.
		return editor.isEnabled();
	}


	/**
	 * Enables or disables the entire component as 'read-only'. The toolbar is disabled, while the editor stays 
	 * enabled but not editable.
	 * 
	 * @param readOnly <i>true</i> if the component is in 'read-only' state, <i>false</i> otherwise.
	 */
	public void setReadOnly(boolean readOnly)
	{
		// Read-only keeps the text pane enabled so text can still be selected and copied, unlike
		// setEnabled(false).
		setToolbarEnabled(!readOnly);
		editor.setEditable(!readOnly);
	}
	
	/**
	 * Checks if the entire component is in 'read-only' state or not.
	 * 
	 * @return <i>true</i> if the component is in 'read-only' state, <i>false</i> otherwise.
	 */
	public boolean isReadOnly()
	{
		return !editor.isEditable();
	}
	
	
	
	/*
	 * Create the main components of this window.
	 */
	private void setupComponents(int contentType)
	{
		// main container panel
		boundingPanel = new JPanel(new BorderLayout());
		// The text pane sits in a BorderLayout panel inside the scroller, so it fills the viewport
		// width and height instead of shrinking to its content.
		scroller = new JScrollPane(boundingPanel);

		// main text area
		editor = new JTextPane();
		// Any value other than 1 selects RTF here, matching the constructor's document choice.
		editor.setContentType(contentType == 1 ? "text/html" : "text/rtf");
		editor.addCaretListener(this);
		boundingPanel.add(editor, BorderLayout.CENTER);
		
		// toolbar
		toolbar = new JToolBar();
		toolbar.setOpaque(false);
		toolbar.setFloatable(false);
		toolbar.setRollover(true);

		// font family combo
		Dimension h = new Dimension(150, TOOLBAR_ITEM_HEIGHT);
		fontNameCB = new JComboBox();
		fontNameCB.setFocusable(false);
		fontNameCB.setMaximumSize(h);
		fontNameCB.setMinimumSize(h);
		fontNameCB.setPreferredSize(h);
		// The font list is taken once at construction; fonts installed later do not appear.
		String[] installedFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i=0; i<installedFonts.length; i++)
			fontNameCB.addItem(installedFonts[i]);

		fontNameCB.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						fontNameChanged(e);
					}
				});
		toolbar.add(fontNameCB);

		// dummy to have a small space
		// just to look better in toolbar
		toolbar.add(new JLabel(" "));

		// font size combo
		h = new Dimension(50, TOOLBAR_ITEM_HEIGHT);
		// Sizes are strings because the combo's item is parsed back with Integer.parseInt in
		// fontSizeChanged.
		fontSizeCB = new JComboBox(new String[]{"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"});
		fontSizeCB.setFocusable(false);
		fontSizeCB.setMaximumSize(h);
		fontSizeCB.setMinimumSize(h);
		fontSizeCB.setPreferredSize(h);
		fontSizeCB.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						fontSizeChanged(e);
					}
				});
		toolbar.add(fontSizeCB);

		// toolbar separator
		sep1 = new JToolBar.Separator();
		sep1.setMinimumSize(new Dimension(6, 0));
		toolbar.add(sep1);

		// toolbar bold button
		h = new Dimension(TOOLBAR_ITEM_HEIGHT, TOOLBAR_ITEM_HEIGHT);
		boldBtn = new JToggleButton(ICON_BOLD);
		boldBtn.setFocusable(false);
		boldBtn.setMaximumSize(h);
		boldBtn.setMinimumSize(h);
		boldBtn.setPreferredSize(h);
		boldBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						boldBtnAction(e);
					}
				});
		toolbar.add(boldBtn);

		// toolbar italic button
		italicBtn = new JToggleButton(ICON_ITALIC);
		italicBtn.setFocusable(false);
		italicBtn.setMaximumSize(h);
		italicBtn.setMinimumSize(h);
		italicBtn.setPreferredSize(h);
		italicBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						italicBtnAction(e);
					}
				});
		toolbar.add(italicBtn);

		// toolbar underline button
		ulBtn = new JToggleButton(ICON_UNDERLINE);
		ulBtn.setFocusable(false);
		ulBtn.setMaximumSize(h);
		ulBtn.setMinimumSize(h);
		ulBtn.setPreferredSize(h);
		
		ulBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						ulBtnAction(e);
					}
				});
		toolbar.add(ulBtn);

		// toolbar separator
		sep2 = new JToolBar.Separator();
		sep2.setMinimumSize(new Dimension(6, 0));
		toolbar.add(sep2);

		// align left button
		leftAlignBtn = new JToggleButton(ICON_LEFT);
		leftAlignBtn.setFocusable(false);
		leftAlignBtn.setMaximumSize(h);
		leftAlignBtn.setMinimumSize(h);
		leftAlignBtn.setPreferredSize(h);
		leftAlignBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						leftAlignBtnAction(e);
					}
				});
		toolbar.add(leftAlignBtn);

		// align center button
		centerAlignBtn = new JToggleButton(ICON_CENTER);
		centerAlignBtn.setFocusable(false);
		centerAlignBtn.setMaximumSize(h);
		centerAlignBtn.setMinimumSize(h);
		centerAlignBtn.setPreferredSize(h);
		centerAlignBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						centerAlignBtnAction(e);
					}
				});
		toolbar.add(centerAlignBtn);

		// align right button
		rightAlignBtn = new JToggleButton(ICON_RIGHT);
		rightAlignBtn.setFocusable(false);
		rightAlignBtn.setMaximumSize(h);
		rightAlignBtn.setMinimumSize(h);
		rightAlignBtn.setPreferredSize(h);
		rightAlignBtn.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						rightAlignBtnAction(e);
					}
				});
		toolbar.add(rightAlignBtn);

		add(toolbar, BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
	}


	
	/*
	 * Called when the value in the fontNameCB changed.
	 */
	private void fontNameChanged(ActionEvent e)
	{
		String font = (String)fontNameCB.getSelectedItem();
		// The comparison with lastFontName filters out events caused by the toolbar refresh in
		// caretUpdate, so only a real user choice changes the text attributes.
		if (font != null && !font.equals(lastFontName))
		{
			lastFontName = font;
			
			// get set for the font
			SimpleAttributeSet fontSet = new SimpleAttributeSet();
			StyleConstants.setFontFamily(fontSet, font);

			// set the font for the selected text
			editor.setCharacterAttributes(fontSet, false);		
		}
	}

	/*
	 * Called when the value in the fontSizeCB changed.
	 */
	private void fontSizeChanged(ActionEvent e)
	{
		try
		{
			// The combo holds strings; a null selection parses as "null", throws, and is ignored,
			// so clearing the combo never changes the text.
			int newSize = Integer.parseInt(fontSizeCB.getSelectedItem() + "");
			if (newSize != lastFontSize)
			{
				lastFontSize = newSize;
				
				// get set for the font
				SimpleAttributeSet fontSet = new SimpleAttributeSet();
				StyleConstants.setFontSize(fontSet, newSize);

				// set the font for the selected text
				editor.setCharacterAttributes(fontSet, false);		
			}
		}
		catch (Exception ex)
		{
			/* ignore */
		}
	}
	
	/*
	 * Called when the boldBtn is clicked.
	 */
	private void boldBtnAction(ActionEvent e)
	{
		// get set for the font
		SimpleAttributeSet fontSet = new SimpleAttributeSet();
		StyleConstants.setBold(fontSet, boldBtn.isSelected());

		// set the font for the selected text
		editor.setCharacterAttributes(fontSet, false);
	}

	/*
	 * Called when the italicBtn is clicked.
	 */
	private void italicBtnAction(ActionEvent e)
	{
		// get set for the font
		SimpleAttributeSet fontSet = new SimpleAttributeSet();
		StyleConstants.setItalic(fontSet, italicBtn.isSelected());

		// set the font for the selected text
		editor.setCharacterAttributes(fontSet, false);
	}
	
	/*
	 * Called when the ulBtn is clicked.
	 */
	private void ulBtnAction(ActionEvent e)
	{
		// get set for the font
		SimpleAttributeSet fontSet = new SimpleAttributeSet();
		StyleConstants.setUnderline(fontSet, ulBtn.isSelected());

		// set the font for the selected text
		editor.setCharacterAttributes(fontSet, false);
	}
	
	/*
	 * Called when the leftAlignBtn is clicked.
	 */
	private void leftAlignBtnAction(ActionEvent e)
	{
		// The three align buttons are independent toggles, so exclusivity is kept by hand;
		// clicking an already selected button keeps it selected instead of toggling it off.
		leftAlignBtn.setSelected(true);
		centerAlignBtn.setSelected(false);
		rightAlignBtn.setSelected(false);
		
		// get set for the alignment
		SimpleAttributeSet alignSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(alignSet, StyleConstants.ALIGN_LEFT);

		// set the alignment for the selected text
		editor.setParagraphAttributes(alignSet, false);
	}
	
	/*
	 * Called when the centerAlignBtn is clicked.
	 */
	private void centerAlignBtnAction(ActionEvent e)
	{
		leftAlignBtn.setSelected(false);
		centerAlignBtn.setSelected(true);
		rightAlignBtn.setSelected(false);
		
		// get set for the alignment
		SimpleAttributeSet alignSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(alignSet, StyleConstants.ALIGN_CENTER);

		// set the alignment for the selected text
		editor.setParagraphAttributes(alignSet, false);
	}
	
	/*
	 * Called when the rightAlignBtn is clicked.
	 */
	private void rightAlignBtnAction(ActionEvent e)
	{
		leftAlignBtn.setSelected(false);
		centerAlignBtn.setSelected(false);
		rightAlignBtn.setSelected(true);
		
		// get set for the alignment
		SimpleAttributeSet alignSet = new SimpleAttributeSet();
		StyleConstants.setAlignment(alignSet, StyleConstants.ALIGN_RIGHT);

		// set the alignment for the selected text
		editor.setParagraphAttributes(alignSet, false);
	}
	
	/*
	 * Called when the caret changed.
	 */
	public void caretUpdate(CaretEvent e)
	{
		// Style flags start true and are ANDed per character, so a style button lights up only
		// when every character in the range has that style.
		boolean bold = true, italic = true, underline = true;
		// -2: no paragraph examined yet, -1: mixed alignments
		int alignment = -2;
		String fontName = null;
		// -1 means no character examined yet; 0 later means the range holds mixed sizes.
		int fontSize = -1;
		
		// the to-be-examined area
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		
		// With no selection the toolbar reflects the character just before the caret, as new
		// typing takes its attributes; at offset 0 there is none before, so the character after is
		// examined instead.
		if (start == end)
		{
			// only one selected
			if (start > 0)
				start--;
			else
				end++;
		}

		// On an empty document the range is 0..1, and the loop still asks for element 0, which is
		// the implicit trailing newline, so the toolbar shows the document defaults.
		for (int i=start; i<end; i++)
		{
			Element elem = editor.getStyledDocument().getCharacterElement(i);
			if (elem != null)
			{
				AttributeSet set = elem.getAttributes();
				
				// the current font is bold if each character in the area of interest is bold and so on
				bold = bold && StyleConstants.isBold(set);
				italic = italic && StyleConstants.isItalic(set);
				underline = underline && StyleConstants.isUnderline(set);
				
				String name = StyleConstants.getFontFamily(set);
				if (fontName == null)
					fontName = name;
				else if (!fontName.equals(name))
					fontName = "";
				
				int size = StyleConstants.getFontSize(set);
				if (fontSize == -1)
					fontSize = size;
				else if (fontSize != size)
					fontSize = 0;
			}
			
			
			Element elemPara = editor.getStyledDocument().getParagraphElement(i);
			if (elemPara != null)
			{
				int style = StyleConstants.getAlignment(elemPara.getAttributes());
				if (alignment == -2)
					alignment = style;
				else if (alignment != style)
					alignment = -1;				
			}
			
			// A scroll request is queued once per examined character, so a large selection queues
			// many identical runnables; they all scroll to the same caret position.
			SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								// scroll to caret
								int pos = editor.getCaretPosition();
								// modelToView can fail or return null before the text pane has
								// been laid out; the catch swallows that so a caret event never
								// aborts.
								Rectangle rect = editor.modelToView(pos);
								// Widening by 2 pixels keeps the caret itself inside the visible
								// area when it sits at the right edge of a line.
								rect.x += 2;
								editor.scrollRectToVisible(rect);
							} catch (Exception ex) { /* ignore */ }
						}
					});
		}
		
		// An empty name marks mixed fonts across the selection; it becomes null so the font combo
		// shows no selection rather than a bogus entry.
		if (fontName != null && fontName.length() == 0)
			fontName = null;
		// Size -1 (nothing examined) and 0 (mixed sizes) both end up as 0, which updateToolbarFont
		// treats as "no size".
		if (fontSize < 0)
			fontSize = 0;
		
		// update the toolbar
		updateToolbarFont(fontName, fontSize, bold, italic, underline);
		// Alignment -2 (nothing examined) and -1 (mixed) match no ALIGN constant, so all three
		// align buttons end up unselected.
		updateToolbarAlign(alignment);
	}
	
	/*
	 * Updates the toolbar for the given font settings.
	 */
	private void updateToolbarFont(String fontFamily, int fontSize, boolean bold, boolean italic, boolean underlined)
	{
		// update font family
		lastFontName = fontFamily;
		// Setting the combo fires its action listener; lastFontName is assigned first so
		// fontNameChanged sees no change and does not reapply the font to the text.
		fontNameCB.setSelectedItem(fontFamily);
		
		// update font size
		lastFontSize = fontSize;
		// lastFontSize is set before the combo for the same reason; sizes not in the list simply
		// leave the combo showing whatever setSelectedItem accepts.
		if (fontSize > 0)
			fontSizeCB.setSelectedItem(fontSize + "");
		else
			fontSizeCB.setSelectedItem(null);
		
		// update font style
		boldBtn.setSelected(bold);
		italicBtn.setSelected(italic);
		ulBtn.setSelected(underlined);
	}
	
	/*
	 * Updates the toolbar for the given alignment.
	 */
	private void updateToolbarAlign(int alignment)
	{
		// update align left button
		leftAlignBtn.setSelected(alignment == StyleConstants.ALIGN_LEFT);
		// align center button
		centerAlignBtn.setSelected(alignment == StyleConstants.ALIGN_CENTER);
		// align right button
		rightAlignBtn.setSelected(alignment == StyleConstants.ALIGN_RIGHT);
	}
	
	

	/**
	 * Document that also respects the current screen DPI.
	 */
	private class CorrectFontDocument extends DefaultStyledDocument
	{
		public Font getFont(AttributeSet attr)
		{
			Font font = super.getFont(attr);
			
			// escalate for screen DPI
			float escalation = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0f;
            // Scales the point size from 72 points per inch to the screen resolution: at 96 dpi a
            // 12pt font is drawn at 12 * 96 / 72 = 16 pixels, so RTF text matches its size in
            // other programs. Only RTF content uses this document; HTML content stays unscaled.
            return font.deriveFont(font.getSize2D() * escalation);
		}
	}
	
}
