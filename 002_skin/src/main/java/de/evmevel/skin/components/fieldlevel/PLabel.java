/*
 * A JLabel that serves both as a field-level widget and as a formatted value display. Layout,
 * label, drag-and-drop, anchor, popup, tab and child calls are forwarded to the delegate that
 * DelegateFactory builds from this label and its listenerList. It can swap its foreground while
 * the mouse is over it. It can also scale a source icon to the delegate's width and height in one
 * of three modes. Finally, it holds a value object whose text is rendered by the formatter
 * ProgressFormatterFactory returns for it. setBounds, setScale and setSourceIcon all rerun
 * fitImage, so the shown icon follows the current size, mode and source.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.FormatSupport;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.textfield.AbstractProgressFormatter;
import de.evmevel.skin.components.extra.textfield.ProgressFormatterFactory;
import de.evmevel.skin.components.extra.textfield.ProgressTimeFormatter;
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.helper.Helper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PLabel extends JLabel implements IFormattedWidget, ITableCellWidget {

    /**
     * Assigned only after JLabel's constructor has returned, so it is null while super() runs;
     * fitImage touches it only when sourceIcon is non-null, which is never the case that early.
     */
    private IFieldLevelWidgetDelegate wd =
            DelegateFactory.createDelegate(this,
                                           listenerList);

    // ======================================================================

    public static final int NO_SCALE      = 0;
    /**
     * Scale modes for fitImage. NO_SCALE shows sourceIcon as is, STRETCH_TO_FIT fills the widget
     * without keeping proportions, and RETAIN_SHAPE keeps proportions and centers the result. Any
     * other value leaves the current icon unchanged once the widget has a positive size, because
     * fitImage's switch has no default branch.
     */
    public static final int STRETCH_TO_FIT= 1;
    public static final int RETAIN_SHAPE  = 2;

    /**
     * Client property that keeps the foreground in effect before the pointer entered, so
     * mouseExited can put it back.
     */
    private static final String MOUSE_OVER_FOREGROUND_KEY = "mouseOverForeground";

    /**
     * Hover color; null means no hover effect, since setMouseOverForeground then leaves the shared
     * listener detached.
     */
    protected Color mouseOverForeground;
    /**
     * One of the scale constants; it starts at 0, which is NO_SCALE.
     */
    protected int   scale;
    /**
     * Unscaled original. The displayed icon is derived from it through super.setIcon, so a direct
     * setIcon call can be replaced the next time fitImage runs.
     */
    protected ImageIcon sourceIcon;

    // ======================================================================

    protected static MouseListener mouseOverListener = new MouseAdapter() {
        // One static listener is shared by every PLabel with a hover color. It casts the event
        // source to PLabel, so it may only be registered on PLabel instances. On entry it saves
        // the current foreground in the client property, then applies the hover color.
        public void mouseEntered (MouseEvent e) {
            PLabel l = (PLabel)e.getSource();
            l.putClientProperty(MOUSE_OVER_FOREGROUND_KEY,
                                             l.getForeground());
            l.setForeground(l.getMouseOverForeground());
        }

        // Restores the saved foreground and then clears the property, so the next entry saves
        // whatever color is current at that moment.
        public void mouseExited (MouseEvent e) {
            PLabel l = (PLabel)e.getSource();
            l.setForeground((Color)l.getClientProperty(MOUSE_OVER_FOREGROUND_KEY));
            l.putClientProperty(MOUSE_OVER_FOREGROUND_KEY, null);
        }
    };

    // ----------------------------------------------------------------------

    private Object objValue;
    /**
     * Property name fired by inputValueChanged.
     */
    public static final String INPUT_VALUE_PROPERTY = "inputValue";
    /**
     * Changed only by setNull, and cleared by setInputValue when a time formatter parses non-null
     * input; setValue does not touch it.
     */
    private boolean isNull;
    /**
     * Keeps the format string and data type; the data type drives Helper's conversions in
     * getInputValue and setInputValue.
     */
    private FormatSupport formatSupport = new FormatSupport(this);
    /**
     * Plain flag read only through hasUnknownValue in this class.
     */
    private boolean unknownValue;
    /**
     * Only stored and returned here; setValue and setInputValue obtain their formatter from
     * ProgressFormatterFactory instead.
     */
    private AbstractProgressFormatter progressFormatter;

    // ----- implementation of the IFieldLevelWidget interface --------------

    /**
     * getLeft
     */
    public int getLeft() {
        // Position and size pass straight through to the delegate; fitImage reads its target size
        // from the same source.
        return wd.getLeft();
    }

    /**
     * setLeft
     */
    public void setLeft(int left) {
        wd.setLeft(left);
    }

    /**
     * getTop
     */
    public int getTop() {
        return wd.getTop();
    }

    /**
     * setTop
     */
    public void setTop(int top) {
        wd.setTop(top);
    }

    /**
     * getWidth
     */
    public int getWidthPixels() {
        return wd.getWidthPixels();
    }

    /**
     * setWidth
     */
    public void setWidthPixels(int width) {
        wd.setWidthPixels(width);
    }

    /**
     * getHeight
     */
    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    /**
     * setHeight
     */
    public void setHeightPixels(int height) {
        wd.setHeightPixels(height);
    }

    /**
     * isVisible
     */
    public boolean isWidgetVisible() {
        // Visibility goes through the delegate under these names rather than through an override
        // of setVisible.
        return wd.isWidgetVisible();
    }

    /**
     * setVisible
     */
    public void setWidgetVisible(boolean v) {
        wd.setWidgetVisible(v);
    }

    public String getDelimiter() {
        return wd.getDelimiter();
    }

    public void setDelimiter(String d) {
        wd.setDelimiter(d);
    }

    /**
     * getLabelText
     */
    public String getLabelText() {
        // Label text, font and colors are held by the delegate.
        return wd.getLabelText();
    }

    /**
     * setLabelText
     */
    public void setLabelText(String txt) {
        wd.setLabelText(txt);
    }

    /**
     * getLabelFont
     */
    public Font getLabelFont() {
        return wd.getLabelFont();
    }

    /**
     * setLabelFont
     */
    public void setLabelFont(Font f) {
        wd.setLabelFont(f);
    }

    /**
     * getLabelForeground
     */
    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    /**
     * setLabelForeground
     */
    public void setLabelForeground(Color c) {
        wd.setLabelForeground(c);
    }

    /**
     * getLabelBackground
     */
    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    /**
     * setLabelBackground
     */
    public void setLabelBackground(Color c) {
        wd.setLabelBackground(c);
    }

    /**
     * child handling
     */
    public void addChild (Object child) {
        // Children are accepted as plain Object and passed on unchecked.
        wd.addChild(child);
    }

    public void removeChild (Object child) {
        wd.removeChild(child);
    }

    /**
     * getJComponent
     */
    public JComponent getJComponent() {
        return wd.getJComponent();
    }

    /**
     * getJLabel
     */
    public JLabel getJLabel() {
        return wd.getJLabel();
    }

    public void toTop() {
        wd.toTop();
    }

    public void updateWidget() {
        wd.updateWidget();
    }

    /**
     * getDragActions
     */
    public int getDragActions() {
        // Drag and drop actions, flavors, data, listeners and startDrag are all handled by the
        // delegate.
        return wd.getDragActions();
    }

    /**
     * setDragActions
     */
    public void setDragActions(int actions) {
        wd.setDragActions(actions);
    }

    /**
     * getDropActions
     */
    public int getDropActions() {
        return wd.getDropActions();
    }

    /**
     * setDropActions
     */
    public void setDropActions(int actions) {
        wd.setDropActions(actions);
    }

    /**
     * isDragSource
     */
    public boolean isDragSource() {
        return wd.isDragSource();
    }

    /**
     * setDragSource
     */
    public void setDragSource(boolean b) {
        wd.setDragSource(b);
    }

    /**
     * isDropTarget
     */
    public boolean isDropTarget() {
        return wd.isDropTarget();
    }

    /**
     * setDropTarget
     */
    public void setDropTarget(boolean b) {
        wd.setDropTarget(b);
    }

    /**
     * getDropFlavors
     */
    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    /**
     * setDropFlavors
     */
    public void setDropFlavors(int dropFlavors) {
        wd.setDropFlavors(dropFlavors);
    }

    /**
     * putDragData
     */
    public void putDragData(int flavor, String value) {
        wd.putDragData(flavor, value);
    }

    /**
     * EventListener
     */
    public void addDnDListener(IDnDListener l) {
        wd.addDnDListener(l);
    }

    /**
     * EventListener
     */
    public void removeDnDListener(IDnDListener l) {
        wd.removeDnDListener(l);
    }

    public void startDrag() {
        wd.startDrag();
    }

    /**
     * Anchors are stored by the delegate as an int, and the constraints object comes from it too.
     */
    public void setAnchors(int anchors) {
        wd.setAnchors(anchors);
    }

    public int getAnchors() {
        return wd.getAnchors();
    }

    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }


    /**
     * getPopupMenu
     */
    public JPopupMenu getPopupMenu() {
        // Popup menu and listener are supplied by the delegate.
        return wd.getPopupMenu();
    }

    /**
     * getPopupListener
     */
    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    /**
     * Tab position is kept by the delegate.
     */
    public int getTabPosition() {
        return wd.getTabPosition();
    }

    public void setTabPosition(int pos) {
        wd.setTabPosition(pos);
    }

    // ----------------------------------------------------------------------

    public PLabel() {
        // No icon, value or hover setup happens here: scale stays NO_SCALE and sourceIcon stays
        // null until their setters are called.
        super();
     }

    public Color getMouseOverForeground() {
        return mouseOverForeground;
    }

    public void setMouseOverForeground(Color mouseOverForeground) {
        this.mouseOverForeground = mouseOverForeground;

        // Removing before a possible re-add means repeated calls never register the shared
        // listener twice; passing null switches the hover effect off.
        removeMouseListener(mouseOverListener);
        if (mouseOverForeground != null) {
            addMouseListener(mouseOverListener);
        }
    }

    // ----------------------------------------------------------------------

    public void setBounds (int x, int y, int width, int height) {
        // Refits the icon after every bounds change. fitImage takes its size from the delegate's
        // width and height, not from the arguments given here.
        super.setBounds(x, y, width, height);
        fitImage();
    }

    // ----------------------------------------------------------------------

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        // Refits at once, so the new mode takes effect without another resize.
        this.scale = scale;
        fitImage();
    }

    // ----------------------------------------------------------------------

    public ImageIcon getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(ImageIcon sourceIcon) {
        // Refits at once; a null icon clears the displayed one.
        this.sourceIcon = sourceIcon;
        fitImage();
    }

    // ----------------------------------------------------------------------

    private void fitImage(){
        // A null source always clears the displayed icon, whatever the scale.
        if (sourceIcon == null) {

            super.setIcon(null);

        } else if ( scale == NO_SCALE){

            super.setIcon(sourceIcon);

        } else {

            int width = wd.getWidthPixels();
            int height = wd.getHeightPixels();

            // Until the delegate reports a positive width and height there is nothing to fit;
            // returning keeps whatever icon was shown before.
            if (width <= 0 || height <= 0)
                return;

            // ReplicateScaleFilter resizes by duplicating or dropping pixels, with no smoothing.
            ReplicateScaleFilter filt;
            Image img;
            switch (scale) {

                case RETAIN_SHAPE:
                    int iconHeight = sourceIcon.getIconHeight();
                    int iconWidth = sourceIcon.getIconWidth();
                    // Example: a 200x100 widget and a 50x50 icon give p1 = 4 and p2 = 2. The
                    // smaller factor, 2, makes the image 100x100, which fits both ways without
                    // distortion. The int casts truncate, so a side can fall a pixel short.
                    double p1 = (double)width/iconWidth;
                    double p2 = (double)height/iconHeight;
                    double factor = Math.min(p1, p2);
                    int scaledWidth = (int)(iconWidth*factor);
                    int scaledHeight = (int)(iconHeight*factor);
                    filt = new ReplicateScaleFilter(scaledWidth, scaledHeight);
                    // Wrapping the result in an ImageIcon waits for the filtered image to finish
                    // loading. As a result, the drawImage call below, which passes no observer,
                    // draws a complete image.
                    img = new ImageIcon(createImage(new FilteredImageSource(sourceIcon.getImage().getSource(), filt))).getImage();
                    // center the scaled image within the label
                    int offsetX = (getWidthPixels() - scaledWidth)/2;
                    // Continuing the example, offsetX = (200 - 100) / 2 = 50 and offsetY = 0; the
                    // clamps keep the draw origin at 0 or more.
                    int offsetY = (getHeightPixels() - scaledHeight)/2;
                    if (offsetX < 0) offsetX = 0;
                    if (offsetY < 0) offsetY = 0;
                    // A transparent widget-sized canvas with the scaled image drawn at the
                    // offsets, so the picture stays centered whatever the label's own alignment.
                    BufferedImage bIcon = new BufferedImage(getWidthPixels(), getHeightPixels(), BufferedImage.TYPE_4BYTE_ABGR);
                    bIcon.getGraphics().drawImage(img, offsetX, offsetY, null);
                    super.setIcon(new ImageIcon( bIcon ));
                    break;

                 case STRETCH_TO_FIT:
                    // The same 50x50 icon in a 200x100 widget becomes 200x100 here, doubling its
                    // height and quadrupling its width.
                    filt = new ReplicateScaleFilter(width, height);
                    img = createImage(new FilteredImageSource(sourceIcon.getImage().getSource(), filt));
                    super.setIcon(new ImageIcon(img));
                    break;

            }

        }

    }

    // ----------------------------------------------------------------------

    public String getInputValue() {
        // Converts the stored value to an input string for the current data type, using Helper's
        // rules.
        return Helper.valueToInput(objValue, getDataType());
    }

    /**
     * Formatter lookup decides the parsing path for the input text.
     */
    public void setInputValue(String inputValue) {
        Object value = null;
        JFormattedTextField.AbstractFormatter formatter =  ProgressFormatterFactory.getFormatter(this);
        try {
            // A ProgressTimeFormatter parses the text itself. In that case null input leaves value
            // null and isNull untouched, while non-null input clears isNull first. Any other
            // formatter, or none, goes through Helper with the data type.
            if (formatter instanceof ProgressTimeFormatter ) {
                if (inputValue != null) {
                    setNull(false);
                    value = formatter.stringToValue(inputValue);

                }
            } else
                value = Helper.inputToValue(inputValue, getDataType());
        } catch (ParseException e1) {
            // A parse failure is only reported on stderr; value stays null and setValue below
            // still runs, so the previous value is replaced by null.
            System.err.println(e1.getMessage());
        }
        setValue(value);
    }

    public Object getValue() {
        return objValue;
    }

    public void setValue(Object objValue) {
        // Stored first, so getValue reflects it even if formatting fails.
        this.objValue = objValue;
        JFormattedTextField.AbstractFormatter formatter =  ProgressFormatterFactory.getFormatter(this);
        // The text is updated only when ProgressFormatterFactory supplies a formatter; otherwise
        // the label keeps its old text.
        if (formatter != null) {
            try {
                setText(formatter.valueToString(objValue));
            } catch (ParseException e) {
                // On a formatting error the stack trace is printed and the old text stays.
                e.printStackTrace();
            }
        }
    }

    public void inputValueChanged() {
        // The old and new values differ (false, true), so the change is always delivered. The
        // event carries no value, so listeners must read getValue or getInputValue themselves.
        this.firePropertyChange(PLabel.INPUT_VALUE_PROPERTY, false, true);
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public String getFormat() {
        return formatSupport.getFormat();
    }

    /**
     * Changing the format or data type has no effect on the current text until the next setValue
     * or setInputValue.
     */
    public void setFormat(String format) {
        formatSupport.setFormat(format);
    }

    public String getDataType() {
        return formatSupport.getDataType();
    }

    public void setDataType(String dataType) {
        formatSupport.setDataType(dataType);
    }

    public boolean hasUnknownValue() {
        return unknownValue;
    }

    public void setUnknownValue(boolean unknownValue) {
        this.unknownValue = unknownValue;
    }

    public AbstractProgressFormatter getProgressFormatter() {
        return progressFormatter;
    }

    public void setProgressFormatter(AbstractProgressFormatter progressFormatter) {
        this.progressFormatter = progressFormatter;
    }

}
