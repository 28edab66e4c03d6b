/*
 * Styled text field widget built on XTextPane that sits in its own JScrollPane and reports caret
 * moves to IEditorListeners. The widget accessors (position, label, drag and drop, anchors, popup,
 * tab order) pass their calls straight to the IFieldLevelWidgetDelegate that DelegateFactory
 * builds from the editor, its listenerList and the scroll pane. For RTF and HTML content a caret
 * listener collects the text attributes under the caret or selection and hands them to
 * fireCaretMoved, which builds one EditorEvent for all editor listeners. Overrides of background,
 * border and size, together with the box, wordWrap and unknownBackground flags, decide how editor
 * and scroll pane look while enabled, disabled, read-only or transparent.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.EditorEvent;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IEditorListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.textpane.TextAttributes;
import de.evmevel.skin.components.extra.textpane.XTextPane;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

public class PEditor extends XTextPane implements IFieldLevelWidget, IDestructor {

    /**
     * Scroll pane wrapping this editor; as a field initializer it is built only after the
     * XTextPane constructor has returned, so code run from that constructor sees it as null.
     */
    private JScrollPane scrollPane = new JScrollPane(this) {

        // The scroll pane shows its border only while the editor is enabled and box is set, so
        // hiding the box also removes the frame around the scroll area.
        public Border getBorder() {
            if (PEditor.this != null && PEditor.this.isEnabled() && box) {
                return super.getBorder();
            }
            return null;
        }

        // An opaque editor lends its background to the scroll pane, so the area around short text
        // has the same colour as the text itself.
        public Color getBackground() {
            if (PEditor.this != null && PEditor.this.isOpaque()) {
                return PEditor.this.getBackground();
            }
            return super.getBackground();
        }
    };

    /**
     * Delegate created once per editor from this editor, the shared listenerList and the scroll
     * pane; the accessor methods below call it.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this,
            listenerList, scrollPane, 2);

    public int getLeft() {
        return wd.getLeft();
    }

    public void setLeft(int value) {
        wd.setLeft(value);
    }

    public int getTop() {
        return wd.getTop();
    }

    public void setTop(int value) {
        wd.setTop(value);
    }

    public int getWidthPixels() {
        return wd.getWidthPixels();
    }

    public void setWidthPixels(int value) {
        wd.setWidthPixels(value);
    }

    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    public void setHeightPixels(int value) {
        wd.setHeightPixels(value);
    }

    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    public void setWidgetVisible(boolean value) {
        wd.setWidgetVisible(value);
    }

    public String getDelimiter() {
        return wd.getDelimiter();
    }

    public void setDelimiter(String value) {
        wd.setDelimiter(value);
    }

    public String getLabelText() {
        return wd.getLabelText();
    }

    public void setLabelText(String value) {
        wd.setLabelText(value);
    }

    public Font getLabelFont() {
        return wd.getLabelFont();
    }

    public void setLabelFont(Font value) {
        wd.setLabelFont(value);
    }

    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    public void setLabelForeground(Color value) {
        wd.setLabelForeground(value);
    }

    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    public void setLabelBackground(Color value) {
        wd.setLabelBackground(value);
    }

    public void addChild(Object child) {
        wd.addChild(child);
    }

    public void removeChild(Object child) {
        wd.removeChild(child);
    }

    public JComponent getJComponent() {
        return wd.getJComponent();
    }

    public JLabel getJLabel() {
        return wd.getJLabel();
    }

    public void toTop() {
        wd.toTop();
    }

    public void updateWidget() {
        wd.updateWidget();
    }

    public int getDragActions() {
        return wd.getDragActions();
    }

    public void setDragActions(int value) {
        wd.setDragActions(value);
    }

    public int getDropActions() {
        return wd.getDropActions();
    }

    public void setDropActions(int value) {
        wd.setDropActions(value);
    }

    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    public void setDropFlavors(int value) {
        wd.setDropFlavors(value);
    }

    public boolean isDragSource() {
        return wd.isDragSource();
    }

    public void setDragSource(boolean value) {
        wd.setDragSource(value);
    }

    public boolean isDropTarget() {
        return wd.isDropTarget();
    }

    public void setDropTarget(boolean value) {
        wd.setDropTarget(value);
    }

    public void putDragData(int flavor, String data) {
        wd.putDragData(flavor, data);
    }

    public void addDnDListener(IDnDListener l) {
        wd.addDnDListener(l);
    }

    public void removeDnDListener(IDnDListener l) {
        wd.removeDnDListener(l);
    }

    public void startDrag() {
        wd.startDrag();
    }

    public void setAnchors(int value) {
        wd.setAnchors(value);
    }

    public int getAnchors() {
        return wd.getAnchors();
    }

    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }

    public JPopupMenu getPopupMenu() {
        return wd.getPopupMenu();
    }

    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    public int getTabPosition() {
        return wd.getTabPosition();
    }

    public void setTabPosition(int value) {
        wd.setTabPosition(value);
    }

    public PEditor(int contentType) {
        super(contentType);
        // Plain-text editors get no caret listener, so they never call fireCaretMoved.
        if (contentType == CONTENT_TYPE_RTF || contentType == CONTENT_TYPE_HTML) {
            // Report the text attributes at the caret or selection to the editor listeners.
            addCaretListener(new CaretListener() {

                /** Listen to CaretMoved-Events */
                public void caretUpdate(CaretEvent e) {
                    TextAttributes ta = null;
                    // Get position of caret in the document...
                    int mark = e.getMark();
                    int dot = e.getDot();
                    // min and max order the two selection ends whichever way the selection was
                    // made; mark 8 and dot 3 give min 3 and max 8.
                    int min = Math.min(mark, dot);
                    int max = Math.max(mark, dot);
                    Document doc = getDocument();
                    Element old = null, chk;
                    AttributeSet as;
                    // An event goes out only when the dot has moved since the last update; a
                    // change of the mark alone, or a document that is not a StyledDocument, sends
                    // nothing. lastDot starts at 0, so a first caret update at offset 0 is not
                    // reported.
                    if (lastDot != dot && doc instanceof StyledDocument) {
                        StyledDocument sdoc = (StyledDocument) doc;
                        // Check all characters selected...
                        for (int i = min; i < max; i++) {
                            // Neighbouring characters usually share one character element, so
                            // attributes are read only when the element changes; a selection 2..8
                            // across runs [0,5) and [5,10) reads two attribute sets, the second
                            // passed to TextAttributes.check.
                            chk = sdoc.getCharacterElement(i);
                            if (chk != old) {
                                old = chk;
                                as = old.getAttributes();
                                if (ta == null) {
                                    ta = new TextAttributes(as);
                                } else {
                                    ta.check(as);
                                }
                            }
                        }
                        // With no selection min equals max, the loop runs zero times and ta is
                        // still null here.
                        if (ta == null) {
                            // Steps back one so the attributes are those of the character left of
                            // the caret: a caret at 7 reads offset 6, while a caret at 0 or 1
                            // reads that offset unchanged.
                            if (max > 1) {
                                max--;
                            }
                            Element el = sdoc.getCharacterElement(max);
                            ta = new TextAttributes(el.getAttributes());
                        }
                        fireCaretMoved(dot, mark, ta.toString());
                    }
                    // Updated after every event, including those that sent nothing, so the next
                    // comparison uses the latest dot.
                    lastDot = dot;
                }
            });
        }
    }

    public void destructor() {
        Helper.removeChild(this);
    }

    @Override
    public void addComponentListener(final ComponentListener componentListener) {
        super.addComponentListener(componentListener);
        // Field initializers run after the superclass constructor, so a call made while XTextPane
        // is still being constructed finds scrollPane null and registers only on the editor
        // itself.
        if (scrollPane != null) {
            // Moves of the scroll pane reach the listener as well, with the source reset to the
            // editor; only componentMoved is forwarded, resizes and visibility changes of the
            // scroll pane are not.
            scrollPane.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentMoved(ComponentEvent e) {
                    e.setSource(PEditor.this);
                    componentListener.componentMoved(e);
                }
            });
        }
    }

    /* **** URL-Support **** */
    private String url;

    /** Get the URL of an HTML-document */
    public String getURL() {
        return url;
    }

    /** Set the URL of an HTML-document to load it */
    public void setURL(String value) {
        // Other content types throw IllegalStateException before url is changed.
        if (contentType != CONTENT_TYPE_HTML) {
            throw new IllegalStateException("** Can't set URL because content type isn't HTML.");
        }
        // url is stored before loading, so getURL returns it even when the load fails.
        url = value;
        try {
            this.setPage(new URL(value));
        } catch (Exception e) {
            // A malformed URL or failed load puts the stack trace text into the editor instead of
            // throwing.
            this.setText(Helper.stackTraceToString(e));
        }
    }

    /** Append a text at the end of the document */
    public void append(String s) {
        Document doc = getDocument();
        int endPos = doc.getLength();
        try {
            // Inserts at the current length, i.e. after the last character, with null attributes;
            // a BadLocationException is ignored and the text is dropped.
            doc.insertString(endPos, s, null);
            scrollToTop();
        } catch (BadLocationException e) {
        }
    }

    public void zoom(String s) {
        try {
            // A string such as "1,5" fails parsing, prints a message and leaves the zoom
            // unchanged.
            zoom(getDocument(), Double.parseDouble(s));
        } catch (NumberFormatException e) {
            System.err.println("** Can't parse zoom factor " + s + " as double value.");
        }
    }

    public String getPlainText() {
        String result = null;
        Document doc = this.getDocument();
        try {
            // Returns the whole document as plain text without markup; null only when getText
            // reports a bad location.
            result = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            result = null;
        }
        return result;
    }

    /** Describes the element tree of the document with its attributes, one element per line */
    public String getStyles() {
        // Walks from the root element; the root line has no indent, its children three spaces,
        // their children six, and so on.
        Element el = getDocument().getDefaultRootElement();
        StringBuffer result = new StringBuffer();
        getElement(result, el, 0);
        return result.toString();
    }

    /**
     * Depth-first walk: each element writes its own line before its children, so lines follow
     * document order.
     */
    private static void getElement(StringBuffer result, Element el, int level) {
        // Indent
        for (int i = 0; i < level; i++) {
            for (int j = 0; j < 3; j++) {
                result.append(' ');
            }
        }
        // Write element-entry
        result.append("Name=").append(el.getName());
        result.append(",Start=").append(el.getStartOffset());
        // End offsets are exclusive; an element covering "abc\n" from offset 0 prints
        // Start=0,End=4.
        result.append(",End=").append(el.getEndOffset());
        getAttributeSet(result, el.getAttributes());
        // Children...
        int count = el.getElementCount();
        for (int i = 0; i < count; i++) {
            getElement(result, el.getElement(i), level + 1);
        }
    }

    private static void getAttributeSet(StringBuffer result, AttributeSet as) {
        // AttributeSet...
        Object key, value;
        Enumeration enm = as.getAttributeNames();
        // A comma joins the element fields to the attributes only when there is at least one
        // attribute; the newline ends the line in every case.
        if (enm.hasMoreElements()) {
            result.append(",");// AttributeSet
            while (enm.hasMoreElements()) {
                key = enm.nextElement();
                value = as.getAttribute(key);
                result.append(key);
                result.append("=");
                result.append(value);
                // Commas go between pairs, never after the last one.
                if (enm.hasMoreElements()) {
                    result.append(",");
                }
            }
        }
        result.append("\n");
    }

    /* **** EventHandling **** */
    /**
     * Notify all listeners that have registered interest for notification on this event type.
     * 
     * @param dot - index of dot-position
     * @param mark - index of mark-position
     * @param styles - styles of current cursor-position
     */
    protected void fireCaretMoved(final int dot, final int mark, final String styles) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners first to last, notifying
        // those that are interested in this event
        EditorEvent editorEvent = null;
        // listenerList stores pairs of listener class and listener, so the loop steps by two and
        // tests only the class slots.
        for (int i = 0; i <= listeners.length - 2; i += 2) {
            if (listeners[i] == IEditorListener.class) {
                // Lazily create the event:
                if (editorEvent == null) {
                    // At most one EditorEvent is built and every IEditorListener gets the same
                    // instance; none is built when no such listener is registered.
                    editorEvent = new EditorEvent(this, dot, mark, styles);
                }
                ((IEditorListener) listeners[i + 1]).caretMoved(editorEvent);
            }
        }
    }

    /**
     * Whether a border is drawn; starts true.
     */
    private boolean box = true;
    /**
     * True while no explicit colour has been given through setBackgroundColor; getBackground then
     * substitutes a surrounding colour for disabled or read-only editors.
     */
    private boolean unknownBackground = true;
    private boolean wordWrap = true, acceptsTab = true, acceptsReturn = true;
    /**
     * Dot seen by the previous caret update; starts at the int default 0.
     */
    private int lastDot;

    /* **** Set-Methods **** */
    public void setBackgroundColor(Color bgColor) {
        // Only this setter records whether the colour is explicit; calling setBackground directly
        // leaves the flag as it was.
        unknownBackground = bgColor == null;
        setBackground(bgColor);
    }

    @Override
    public void setBackground(Color c) {
        if (c == null) {
            // null falls back to the look-and-feel default for text panes.
            c = UIManager.getColor("TextPane.background");
        }
        super.setBackground(c);
    }

    public Color getBackgroundColor() {
        return getBackground();
    }

    @Override
    public Color getBackground() {
        // A read-only or disabled editor without an explicit colour shows its parent's background,
        // or Panel.background while it has no parent; an editable one keeps its own colour.
        if ((isEnabled() && isEditable()) || !unknownBackground) {
            return super.getBackground();
        } else if (getParent() != null) {
            return getParent().getBackground();
        } else {
            return (Color) UIManager.get("Panel.background");
        }
    }

    @Override
    public void setForeground(Color fgColor) {
        if (fgColor == null) {
            fgColor = UIManager.getColor("TextPane.foreground");
        }
        super.setForeground(fgColor);
        // Disabled text keeps the same colour as enabled text.
        setDisabledTextColor(fgColor);
    }

    /**
     * Read once per editor from the system property PEditor.disabledBorder; only "true", in any
     * letter case, turns it on.
     */
    private boolean showDisabledBorder = System.getProperty("PEditor.disabledBorder", "false").equalsIgnoreCase("true");

    @Override
    public Border getBorder() {
        // The border is drawn when box is set and the editor is either enabled or
        // showDisabledBorder is set.
        if ((showDisabledBorder || isEnabled()) && box) {
            return super.getBorder();
        } else {
            return null;
        }
    }

    /** Whether the border is also shown while the editor is disabled. */
    public void setShowDisabledBorder(boolean showit) {
        showDisabledBorder = showit;
        repaint();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI can bring back look-and-feel defaults, so the disabled text colour is copied
        // from the foreground again to keep the rule set in setForeground.
        setDisabledTextColor(getForeground());
    }

    public boolean isReadOnly() {
        return !super.isEditable();
    }

    public void setReadOnly(boolean value) {
        super.setEditable(!value);
    }

    public boolean hasBox() {
        return box;
    }

    public void setBox(boolean value) {
        // Repaints only on a real change; the scroll pane border reads the same flag.
        if (box != value) {
            box = value;
            repaint();
        }
    }

    public void scrollToTop() {
        // invokeLater runs the scroll after the work already queued on the event thread, such as
        // layout caused by a text change.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            }
        });
    }

    public void scrollToBottom() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // getHeight is read when the task runs, so it reflects the size after that layout.
                scrollRectToVisible(new Rectangle(0, getHeight() - 1, 1, 1));
            }
        });
    }

    public void setAcceptsTab(boolean bln) {
        acceptsTab = bln;
    }

    public boolean acceptsTab() {
        return acceptsTab;
    }

    public void setAcceptsReturn(boolean bln) {
        acceptsReturn = bln;
    }

    public boolean acceptsReturn() {
        return acceptsReturn;
    }

    @Override
    public void setInputValue(String val) {
        super.setInputValue(val);
        // Newly set content is shown from the top.
        scrollToTop();
    }

    /** Word wrap is only possible for plain text content. */
    public void setWordWrap(boolean b) {
        boolean oldWordWrap = wordWrap;
        // Wrap stays off for RTF and HTML; setWordWrap(true) on an HTML editor leaves wordWrap
        // false.
        wordWrap = b && contentType == CONTENT_TYPE_PLAIN;
        if (wordWrap != oldWordWrap) {
            // Revalidating only on a change makes the layout ask getScrollableTracksViewportWidth
            // again.
            revalidate();
        }
    }

    public boolean getWordWrap() {
        return wordWrap;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returning false lets the editor grow wider than the viewport, so long lines scroll
        // sideways instead of wrapping.
        if (wordWrap) {
            return super.getScrollableTracksViewportWidth();
        } else {
            return false;
        }
    }

    @Override
    public void setSize(Dimension size) {
        // Without wrap the width never drops below the parent's: parent 300 wide and a request of
        // 120 give 300, so the text area fills the viewport.
        if (!wordWrap && size.width < getParent().getSize().width) {
            size.width = getParent().getSize().width;
        }
        super.setSize(size);
    }

    @Override
    public void setOpaque(boolean opaq) {
        super.setOpaque(opaq);
        if (!opaq) {
            // A transparent editor gives scroll pane and viewport a colour with alpha 0, so what
            // lies behind them shows through.
            scrollPane.setBackground(new Color(0, 0, 0, 0));
            scrollPane.getViewport().setBackground(new Color(0, 0, 0, 0));
        }
    }
}
