package de.evmevel.skin.components.extra.textpane;

import de.evmevel.skin.components.event.EditorEvent;
import de.evmevel.skin.components.event.IEditorListener;
import de.evmevel.skin.components.extra.Binary;
import de.evmevel.skin.components.extra.XFont;
import de.evmevel.skin.components.helper.IUndoWidget;
import de.evmevel.skin.components.helper.UndoHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * A multiline text input component. Supports plain text, HTML and RTF.
 *
 */
public class XTextPane extends JTextPane
  implements IUndoWidget {

  /** Logging facility. */
  final static Logger logger = Logger.getLogger("de.evmevel.skin.components");

  /** The document event listener of the text. */
  private DocumentListener documentListener;

  /** The undo handler. */
  private UndoHandler undoHandler;

  /** Plain text content type. */
  public static final int CONTENT_TYPE_PLAIN = 0;

  /** HTML content type. */
  public static final int CONTENT_TYPE_HTML = 1;

  /** RTF content type. */
  public static final int CONTENT_TYPE_RTF = 2;

  /** Bold style. */
  public static final int STYLE_BOLD = 3;

  /** Italic style. */
  public static final int STYLE_ITALIC = 4;

  /** Underline style. */
  public static final int STYLE_UNDERLINE = 5;

  /** The content type. */
  protected int contentType;

  /** The editor kit for the document. */
  private EditorKit editorKit;

  /** The maximum number of characters. */
  private int maxChars = 0;

  /** The map of defined actions of the editor kit. */
  private Map actions;

  /** The text field which is used to get a FormattedTextField font. */
  private static JTextField tf = new JFormattedTextField("Test");

  public static final String INPUT_VALUE_PROPERTY = "inputValue";


  /** Constructor.
   * @param contentType
   */
  public XTextPane(int contentType) {
    // The undo handler is created before createDocument, which passes it the new document and
    // clears its list.
    undoHandler = new UndoHandler(this);
    setCaret(new SelectionPreservingCaret());
    this.contentType = contentType;

    // The editor kit and document must exist before fillActionMap reads the kit's actions.
    createDocument();

    if (contentType == CONTENT_TYPE_PLAIN) {

      // Use the font defined for text panes by the look and feel.
      Font f = null;
      try {
        f = (Font) UIManager.getDefaults().get("TextPane.font");
        super.setFont(f);
      }
      catch (Exception e) {
        e.printStackTrace();
        f = null;
      }
      if (f == null) {
        // No font defined, so use the font of a JFormattedTextField.
        super.setFont(tf.getFont());
      }
    }

    // Actions are collected once here; the cut, copy, paste, style and list helpers look them up
    // by name and fail on a missing entry.
    fillActionMap();

    // Runs only after the document is attached, so the initial undo and redo state reflects the
    // empty history.
    undoHandler.updateUndoRedo();
  }

  /** Creates the editor kit for the given content type.
   * @param contentType
   * @return The editor kit.
   */
  public EditorKit createEditorKit(int contentType) {
    // The field is reset first, so an illegal content type leaves it null before the exception.
    editorKit = null;
    switch (contentType) {
      case CONTENT_TYPE_PLAIN :
        editorKit = createDefaultEditorKit();
        break;

      case CONTENT_TYPE_HTML :
        logger.fine("Create HTML editor");

        editorKit = new HTMLEditorKit() {

          public Document createDefaultDocument() {

            StyleSheet styles = getStyleSheet();
            // Both the kit's shared sheet and the per-document sheet get base size 3, so the body
            // rule "small" resolves against the same base.
            styles.setBaseFontSize(3);
            StyleSheet ss = new StyleSheet();
            ss.addStyleSheet(styles);
            ss.setBaseFontSize(3);
            ss.addRule("BODY { font-size: small; }");

            HTMLDocument doc = new HTMLDocument(ss) {
              /**
               * Wraps the font of the document in an {@link XFont}.
               */
              public Font getFont(AttributeSet attr) {
                Font f = super.getFont(attr);
                // Every font the HTML document hands out is wrapped, so the rendering code always
                // receives an XFont.
                return new XFont(f);
              }
            };

            doc.setParser(this.getParser());
            doc.setAsynchronousLoadPriority(4);
            doc.setTokenThreshold(100);

            return doc;
          }
        };
        break;

      case CONTENT_TYPE_RTF :
        logger.fine("Create RTF editor");

        editorKit = new RTFEditorKit() {

          public Document createDefaultDocument() {
            return new DefaultStyledDocument() {
              public Font getFont(AttributeSet attr) {
                // Only text with no family of its own takes the pane's font; explicit RTF fonts
                // stay as they are.
                if (attr.getAttribute(StyleConstants.FontFamily) == null) {
                  // No font family set: use the font of the text pane.
                  SimpleAttributeSet a = new SimpleAttributeSet(attr);
                  // This cast assumes the pane font is an XFont, which setFont ensures for any
                  // non-null font.
                  Font f = ((XFont) XTextPane.this.getFont()).getCorrectFont();
                  StyleConstants.setFontFamily(a, f.getFamily());
                  StyleConstants.setFontSize(a, f.getSize());
                  // Style bits are tested separately, so a bold italic font (BOLD|ITALIC) sets
                  // both attributes.
                  StyleConstants.setItalic(a, (f.getStyle() & Font.ITALIC) != 0);
                  StyleConstants.setBold(a, (f.getStyle() & Font.BOLD) != 0);
                  return super.getFont(a);
                }
                else {
                  return super.getFont(attr);
                }
              }

              public Color getForeground(AttributeSet attr) {
                // Text with no explicit colour follows the pane's current foreground rather than
                // the document default.
                if (attr.getAttribute(StyleConstants.Foreground) == null) {
                  return XTextPane.this.getForeground();
                } else {
                  return super.getForeground(attr);
                }
              }
            };
          }

          public ViewFactory getViewFactory() {
            return super.getViewFactory();
          }

        };
        break;
      default :
        logger.severe("Content type has to be PLAIN, HTML or RTF.");
        // Any value other than 0, 1 or 2 is rejected here, which also aborts the constructor.
        throw new IllegalArgumentException("Illegal content type.");
    }
    return editorKit;
  }

  /** Returns true if an undo step is possible.
   * @return True if an undo step is possible.
   */
  public boolean canUndo() {
    return undoHandler.canUndo();
  }

  /** Returns the description of the next undo step.
   * @return The description of the next undo step, or null.
   */
  public String getUndoDescription() {
    return undoHandler.getUndoDescription();
  }

  /** Returns true if a redo step is possible.
   * @return True if a redo step is possible.
   */
  public boolean canRedo() {
    return undoHandler.canRedo();
  }

  /** Returns the description of the next redo step.
   * @return The description of the next redo step, or null.
   */
  public String getRedoDescription() {
    return undoHandler.getRedoDescription();
  }

  /**
   * Ensures that always the entire editor area is redrawn.
   *
   * @param x X-postion
   * @param y Y-position
   * @param width Width of area to repaint
   * @param height Height of area to repaint
   */
  public void repaint(int x, int y, int width, int height) {
    // The requested region is ignored; every repaint covers the full component, so its cost grows
    // with the pane size.
    super.repaint(0, 0, getWidth(), getHeight());
  }

  /** Creates a map of actions from the editor kit.
   */
  private void fillActionMap() {
    Action[] a = editorKit.getActions();

    actions = new HashMap(a.length);
    for (int i = 0; i < a.length; i++) {
      // Keys are the action names, such as "cut-to-clipboard" or "font-bold", which the wrapper
      // methods use as lookup strings.
      String name = (String) a[i].getValue(Action.NAME);
      actions.put(name, a[i]);
    }
  }

  /** Creates the document model.
   * @return The new document.
   */
  private Document createDocument() {

    // Each call builds a new kit and document, so load starts from empty content and a fresh undo
    // list.
    setEditorKit(createEditorKit(contentType));
    Document doc = editorKit.createDefaultDocument();
    // The undo handler must watch the new document before it becomes the pane's document.
    undoHandler.setDocument(doc);
    setDocument(doc);

    // 18N support
    doc.putProperty( "i18n", Boolean.TRUE);

    // Zoomfactor to 72dpi
    zoom(doc, 1D);

    // All changes are fired as value change, i.e. the GUI is notified.
    if (documentListener == null) {

      // The listener is created once and reused for every later document, so its last known input
      // value survives reloads.
      documentListener = new DocumentListener() {

        private String inputValue;

        private String newInputValue;

        private void inputValueChanged(DocumentEvent evt) {
          // For HTML and RTF this writes out the whole document on each edit, so its cost rises
          // with document size.
          this.newInputValue = getInputValue();

          if (contentType == CONTENT_TYPE_PLAIN) {

            // Check if text exceeds the maximum length.
            newInputValue = getText();
            // A limit of zero or less means no limit.
            if (newInputValue != null && maxChars > 0 && newInputValue.length() > maxChars) {

              // Truncate to maximum size.
              newInputValue = newInputValue.substring(0, maxChars);
              final String newText = newInputValue;

              // The document must not be changed while notifying its listeners,
              // so the setText call is done asynchronously.
              SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                  setText(newText);
                }
              });
            }
          }

          // An event fires only when the value really changes, including a change to or from null.
          if ((newInputValue != null && !newInputValue.equals(inputValue))
            || (newInputValue == null && inputValue != null)) {

            // The first value passed is the old one and the second the new one.
            firePropertyChange(INPUT_VALUE_PROPERTY, inputValue, newInputValue);
            inputValue = newInputValue;
          }
        }

        /**
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent evt) {
          inputValueChanged(evt);
        }

        /**
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent evt) {
          inputValueChanged(evt);
        }

        /**
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent evt) {
          inputValueChanged(evt);
        }
      };
    }

    doc.addDocumentListener(documentListener);
    undoHandler.clearUndoRedoList();

    return doc;
  }

  /**
   * Loads the bytes of the given binary into a new document of this textpane.
   *
   * @param stream the binary to load.
   * @throws java.io.IOException if the binary contains no bytes.
   *
   * @see #save(Binary)
   */
  public void load(Binary stream) throws IOException {
    Document doc = createDocument();
    // Detached during reading so that each insert does not fire a property change; a single change
    // is signalled afterwards.
    doc.removeDocumentListener(documentListener);

    byte[] bytes = stream.toByteArray();

    if (bytes != null) {
      ByteArrayInputStream in = new ByteArrayInputStream(bytes);
      try {
        editorKit.read(in, doc, 0);
      }
      catch (IOException e) {
        e.printStackTrace();
        doc.addDocumentListener(documentListener);
        throw e;
      }
      catch (BadLocationException e) {
        e.printStackTrace();
      }
      // A null event is passed; inputValueChanged does not read it.
      documentListener.changedUpdate(null);
    }
    else {
      // The document has already been replaced and emptied at this point, even though the load
      // fails.
      throw new IOException("No bytes available for loading.");
    }

    doc.addDocumentListener(documentListener);
  }

  /**
   * Save all bytes of this textpane to the given binary.
   *
   * @param stream the binary.
   *
   * @see #load(Binary)
   */
  public void save(Binary stream) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Document document = getDocument();
    try {
      // Read and write failures are swallowed, and the binary then keeps its previous bytes.
      editorKit.write(out, document, 0, document.getLength());
      stream.setByteArray(out.toByteArray());
    }
    catch (IOException e) {
    }
    catch (BadLocationException e) {
    }
  }

  /** Cuts the selected text to the clipboard.
   */
  public void cutToClipboard() {
    ((Action) actions.get("cut-to-clipboard")).actionPerformed(null);
  }

  /** Copies the selected text to the clipboard.
   */
  public void copyToClipboard() {
    ((Action) actions.get("copy-to-clipboard")).actionPerformed(null);
  }

  /** Pastes the content of the clipboard to the cursor position or replaces the selection.
   */
  public void pasteFromClipboard() {
    ((Action) actions.get("paste-from-clipboard")).actionPerformed(null);
  }

  /**
   * @see javax.swing.text.JTextComponent#paste()
   */
  public void paste() {
    Toolkit tk = getToolkit();
    Clipboard clip = tk.getSystemClipboard();

    // get all available data flavors
    final Transferable content = clip.getContents(this);

    /*
     * set the new content with only the String flavors; HTML strings are cleaned up.
     */
    Transferable nContent = new Transferable() {

      /**
       * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
       */
      public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] dataFlavors = content.getTransferDataFlavors();
        ArrayList list = new ArrayList(dataFlavors.length);
        for (int i = 0; i < dataFlavors.length; i++) {
          DataFlavor flavor = dataFlavors[i];
          String mime = flavor.getMimeType();
          // Only flavours whose MIME type contains "String" are offered, so images and file lists
          // are never pasted.
          if (mime.indexOf("String") >= 0) {
            list.add(flavor);
          }
        }
        DataFlavor[] result = new DataFlavor[list.size()];
        for (int i = 0; i < list.size(); i++) {
          result[i] = (DataFlavor) list.get(i);
        }
        return result;
      }

      /**
       * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
       */
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return content.isDataFlavorSupported(flavor);
      }

      /*
       * HTML strings are reduced to the body without comments, o:p and script elements.
       */
      public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException,
        IOException {
        String mime = flavor.getMimeType();
        if (mime.indexOf("String") >= 0 && mime.indexOf("html") >= 0) {

          String s = (String) content.getTransferData(flavor);
          // The cut applies only when both body tags exist; it keeps the tags themselves and drops
          // the head.
          if (s.indexOf("<body") >= 0 && s.indexOf("</body>") >= 0) {
            s = s.substring(s.indexOf("<body"), s.indexOf("</body>") + "</body>".length());
          }

          StringBuffer c = new StringBuffer(s);

          // Comments go first, so a script or o:p tag inside a comment is removed with that
          // comment.
          removeAllContentFromTo(c, "<!--", "-->");
          removeAllContentFromTo(c, "<o:p", "</o:p>");
          removeAllContentFromTo(c, "<script", "</script>");

          return c.toString();
        }
        else {
          return content.getTransferData(flavor);
        }
      }

    };
    // Replaces the system clipboard's contents for the paste only; the original contents are put
    // back afterwards.
    clip.setContents(nContent, null);

    try {
      // do the original job
      super.paste();
    }
    finally {
      if (content != null) {
        clip.setContents(content, null);
      }
    }
  }

  /*
   * Removes all parts of the given content between start and end tags.
   */
  private void removeAllContentFromTo(StringBuffer c, String start, String end) {
    int startPos = c.indexOf(start);
    // Search starts again from the beginning after each cut, because the text has shifted; an
    // unmatched start tag and all text after it are kept.
    while (startPos > -1) {
      int endPos = c.indexOf(end, startPos);
      if (endPos >= 0) {
        c = c.replace(startPos, endPos + end.length(), "");
        startPos = c.indexOf(start);
      }
      else { // no end found
        startPos = -1; // abort
      }
    }
  }

  /** Zoomes the document to the given zoom depending on the screen resolution. A zoom factor of 1 means it is zoomed to 72 dpi.
   * @param doc A document to zoom.
   * @param zoom Zoom factor.
   */
  public void zoom(Document doc, double zoom) {
    int res = Toolkit.getDefaultToolkit().getScreenResolution();
    // Example: at 96 dpi a factor of 1 becomes 1.333, so 72-dpi text appears at its printed size.
    zoom = zoom * res / 72;
    doc.putProperty("ZOOM_FACTOR", new Double(zoom));
    // The layout is refreshed only when the pane is visible; during construction the property is
    // only stored.
    if (isVisible()) {
      revalidate();
      repaint();
      requestFocus();
    }
  }

  /** Undo one step.
   */
  public void undo() {
    undoHandler.undo();
  }

  /** Redo one step.
   */
  public void redo() {
    undoHandler.redo();
  }

  /** Set the given font family.
   * @param family
   */
  public void fontFamily(String family) {
    // Actions are cached per family, size, colour and alignment, so the action map grows with each
    // new value used.
    String key = "font-family-" + family;
    Action a = (Action) actions.get(key);
    if (a == null) {
      a = new StyledEditorKit.FontFamilyAction(key, family);
      actions.put(key, a);
    }
    a.actionPerformed(null);
  }

  /** Set the given size.
   * @param size
   */
  public void fontSize(int size) {
    String key = "font-size-" + size;
    Action a = (Action) actions.get(key);
    if (a == null) {
      a = new StyledEditorKit.FontSizeAction(key, size);
      actions.put(key, a);
    }
    a.actionPerformed(null);
  }

  /** Set the given style.
   * @param style STYLE_BOLD, STYLE_ITALIC or STYLE_UNDERLINE.
   */
  public void fontStyle(int style) {
    // Any other value is ignored quietly.
    if (style == STYLE_BOLD) {
      ((Action) actions.get("font-bold")).actionPerformed(null);
    }
    else if (style == STYLE_ITALIC) {
      ((Action) actions.get("font-italic")).actionPerformed(null);
    }
    else if (style == STYLE_UNDERLINE) {
      ((Action) actions.get("font-underline")).actionPerformed(null);
    }
  }

  /** Set the given font color.
   * @param color Color of the font.
   */
  public void fontColor(Color color) {
    String key = "font-" + color.toString();
    Action a = (Action) actions.get(key);
    if (a == null) {
      a = new StyledEditorKit.ForegroundAction(key, color);
      actions.put(key, a);
    }
    a.actionPerformed(null);
  }

   /**
   * Insert an unordered list item.
   * For HTML, each selected line becomes its own list item.
   */
  public void insertULI() {
     String listItemStart  = "<ul><li>";
     String listItemEnd = "</li></ul>";
     if (contentType == CONTENT_TYPE_HTML) {
      // With nothing selected, the current line becomes the selection.
      if (getSelectedText() == null) {
         ((Action) actions.get("select-line")).actionPerformed(null);
      }
      String selection = getSelectedText();
      if (selection != null) {
        replaceSelection("");
        String text = "";
        // The pattern matches one newline, so each line becomes its own list item in order.
        String[] zeileListe = selection.split("\\\n");
        for (int i = 0; i < zeileListe.length; i++) {
          text = listItemStart + zeileListe[i] + listItemEnd;
          Action a = new HTMLEditorKit.InsertHTMLTextAction("LI", text, HTML.Tag.UL, HTML.Tag.LI, HTML.Tag.BODY, HTML.Tag.UL);
          a.actionPerformed(null);
        }
      } else {
        Action a = new HTMLEditorKit.InsertHTMLTextAction("LI", listItemStart + listItemEnd, HTML.Tag.UL, HTML.Tag.LI, HTML.Tag.BODY, HTML.Tag.UL);
        a.actionPerformed(null);
      }
     } else {
        // The lookup is null-checked because plain and RTF kits need not provide this action.
        Action a = (Action) actions.get("InsertUnorderedListItem");
        if (a != null) {
          a.actionPerformed(null);
        }
     }
  }

  /** Set the given alignment.
   * @param alignment 0 for left, 1 for center or 2 for right.
   */
  public void align(int alignment) {
    String align = null;
    switch (alignment) {
      case 0 :
        align = "left-justify";
        break;
      case 1 :
        align = "center-justify";
        break;
      case 2 :
        align = "right-justify";
        break;
      default :
        throw new IllegalArgumentException();
    }
    Action a = (Action) actions.get(align);
    if (a == null) {
      // The alignment value doubles as the StyleConstants code; 0, 1 and 2 are left, centre and
      // right.
      a = new StyledEditorKit.AlignmentAction(align, alignment);
      actions.put(align, a);
    }
    a.actionPerformed(null);
  }

  /**
   * Returns the value of the component.
   *
   * @return The value of the component.
   */
  public String getInputValue() {
    if (contentType == CONTENT_TYPE_PLAIN
      || contentType == CONTENT_TYPE_HTML) {

      String value = getText();
      // Mirrors the listener's truncation, so the returned value never exceeds the limit before
      // the asynchronous trim runs.
      if (contentType == CONTENT_TYPE_PLAIN
        && value != null
        && maxChars > 0
        && value.length() > maxChars) {

        value = value.substring(0, maxChars);
      }
      return value;
    }

    Document document = getDocument();
    int length = document.getLength();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      editorKit.write(out, document, 0, length);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (BadLocationException e) {
    }
    // The platform default charset is used here and in setInputValue, so both directions agree
    // only on the same platform.
    return new String(out.toByteArray());
  }

  /**
   * Sets a new value for the component.
   *
   * @param value The new value; null only for plain text.
   */
  public void setInputValue(String value) {
    Document doc = getDocument();
    // Detached so that the remove and read below do not each fire a property change.
    doc.removeDocumentListener(documentListener);

    if (contentType == CONTENT_TYPE_PLAIN) {
      if (value != null
        && maxChars > 0
        && value.length() > maxChars) {

        value = value.substring(0, maxChars);
      }
      // Plain text goes through setText with the listener detached, so no property change fires
      // for it.
      setText(value);
    }
    else {
      // A null value fails here for HTML and RTF.
      ByteArrayInputStream in = new ByteArrayInputStream(value.getBytes());
      try {
        doc.remove(0, doc.getLength());
        editorKit.read(in, doc, 0);
      }
      catch (IOException e) {
      }
      catch (BadLocationException e) {
      }
      documentListener.changedUpdate(null);
    }
    doc.addDocumentListener(documentListener);
    // A value set from code cannot be undone.
    undoHandler.clearUndoRedoList();
  }

  /**
   * Sets the max. number of characters for plain text.
   *
   * @param i The maximum number of characters
   */
  public void setMaxChars(int i) {
    maxChars = i;
  }

  /**
   * @return the maximum number of characters.
   */
  public int getMaxChars() {
    return maxChars;
  }

  /** Sets the font of this component.
   * @param font A font to be set. It should be of type {@link XFont}.
   */
  public void setFont(Font font) {
    if (font != null) {
      if (font instanceof XFont) {
        super.setFont(font);
      }
      else {
        // Plain fonts are wrapped so that the RTF getFont cast to XFont always succeeds.
        super.setFont(new XFont(font));
      }
    }
    else {
      super.setFont(font);
    }
  }

  public void addEditorListener(IEditorListener listener) {
    listenerList.add(IEditorListener.class, listener);
  }

  public void removeEditorListener(IEditorListener listener) {
    listenerList.remove(IEditorListener.class, listener);
  }

  public EventListener[] getEditorListeners() {
    return listenerList.getListeners(IEditorListener.class);
  }

  /**
   * @see de.evmevel.skin.components.helper.IUndoWidget#undoRedoChanged()
   */
  public void undoRedoChanged() {
    fireUndoRedoChanged();
  }

  protected void fireUndoRedoChanged() {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners first to last, notifying
    // those that are interested in this event
    EditorEvent e = null;
    int size = listeners.length-2;
    // Entries come in pairs of class and listener, so the loop steps by two and the event is built
    // only when needed.
    for (int i = 0; i <= size; i +=2) {
      if (listeners[i] == IEditorListener.class) {
        if (e == null) {
          e = new EditorEvent(this);
        }
        ((IEditorListener)listeners[i+1]).undoRedoChanged(e);
      }
    }
  }
}
