package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.SCRectangle;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * A rectangle component for use in a skin. Colors and border radius etc. can be used to construct the 
 * looks of the edges you like. The label can be drawn on top of the rectangle's border or as the widget's regular label.  
 *  
 */
public class PRectangle extends SCRectangle implements de.evmevel.skin.components.fieldlevel.IFieldLevelWidget, IDestructor{

    
    /**
     * All field level properties such as position, size, label and drag and drop are forwarded to
     * this delegate, created when the instance is built.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, null, 1);      
    
    /**
     * Get left
     * @return left
     */
    public int getLeft(){
        return wd.getLeft();
    }
    /**
     * Set left
     * @param left
     */
    public void setLeft(int left){
        wd.setLeft(left);
    }

    /**
     * Get top
     * @return top
     */
    public int getTop() {
        return wd.getTop();
    }
    /**
     * Set top
     * @param top
     */
    public void setTop(int top) {
        wd.setTop(top);
    }

    /**
     * Get Width in pixels
     * @return widthPixels
     */
    public int getWidthPixels(){
        return wd.getWidthPixels();
    }    
    /**
     * Set Width in pixels
     * @param widthPixels
     */
    public void setWidthPixels(int widthPixels){
        wd.setWidthPixels(widthPixels);
    }
    
    /**
     * Get Height in pixels
     * @return heightPixels
     */
    public int getHeightPixels(){
        return wd.getHeightPixels();
    }    
    /**
     * Set Height in pixels
     * @param heightPixels
     */
    public void setHeightPixels(int heightPixels){
        wd.setHeightPixels(heightPixels);
    }

    /**
     * Get widget visibility
     * @return visible
     */
    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }
    /**
     * Set widget visibility
     * @param visible state
     */
    public void setWidgetVisible(boolean visible) {
        wd.setWidgetVisible(visible);
    }
    /**
     * Gets the delimiter to split the dragData in parts to get the different flavors
     * @return delimiter regex
     */
    public String getDelimiter() {
        return wd.getDelimiter();
    }
    /**
     * Sets the delimiter to split the dragData in parts to get the different flavors
     * @param src delimiter regex
     */
    public void setDelimiter(String src) {
        wd.setDelimiter(src);
    }
    /**
     * Get label font
     * @return font
     */
    public Font getLabelFont() {
        return wd.getLabelFont();
    }
    /**
     * Set label font
     * @param labelFont
     */
    public void setLabelFont(Font labelFont) {
        wd.setLabelFont(labelFont);
    }

    /**
     * Get label color
     * @return color
     */
    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }
    /**
     * Set label color
     * @param labelColor
     */
    public void setLabelForeground(Color labelColor) {
        wd.setLabelForeground(labelColor);
    }

    /**
     * Get label background
     * @return background
     */
    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }
    /**
     * Set label background
     * @param background
     */
    public void setLabelBackground(Color background) {
        wd.setLabelBackground(background);
    }    
    
    /**
     * Add Childwidget - Buttons for example
     */
    public void addChild(Object child){
        wd.addChild(child);
    }    
    /**
     * Remove ChildWidget - Buttons for example
     */    
    public void removeChild(Object child){
        wd.removeChild(child);
    }    
    
    /**
     * Gets the JComponent belonging to this widget 
     * @return The JComponent belonging to this widget
     */    
    public JComponent getJComponent(){
        return wd.getJComponent();
    }    
    /**
     * Gets the JLabel belonging to this widget
     * @return The JLabel belonging to this widget
     */
    public JLabel getJLabel(){
        return wd.getJLabel();
    }  
    
    /**
     * Bring widget to top of its parents Z layer
     */
    public void toTop() {
        wd.toTop();
    }
    /**
     * Updates the widget - call it after changing values
     */
    public void updateWidget(){
        wd.updateWidget();
    }

    // ============================   Drag & Drop ========================================
    
    /**
     * Gets the delegates Drag actions 
     */
    public int getDragActions() {
        return wd.getDragActions();
    }
    
    /**
     * Set the delegates drag Actions
     */
    public void setDragActions(int dragActions) {
        wd.setDragActions(dragActions);
    }
    
    /**
     * Gets the delegates Drop actions 
     */    
    public int getDropActions() {
        return wd.getDropActions();        
    }
    
    /**
     * Set the delegates drop Actions
     */
    public void setDropActions(int dropActions) {
        wd.setDropActions(dropActions);
    }

    /**
     * Gets if widget is a drag source
     * @return is drag source
     */
    public boolean isDragSource() {
        return wd.isDragSource();
    }
    /**
     * Set drag source state
     * @param dragSource
     */
    public void setDragSource(boolean dragSource) {
        wd.setDragSource(dragSource);
    }

    /**
     * Gets if widget is a drop target
     * @return is drop target
     */
    public boolean isDropTarget() {
        return wd.isDropTarget();
    }
    /**
     * Sets if widget is a drop target
     * @param dropTarget
     */
    public void setDropTarget(boolean dropTarget) {
        wd.setDropTarget(dropTarget);
    }
    
    /**
     * Gets the flavors allowed by this delegate to drop.
     * @return the flavors allowed by this delegate to drop
     */    
    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    /** Sets the flavors allowed by this delegate to drop
     * @param dropFlavors the drop flavors
     */
    public void setDropFlavors(int dropFlavors) {
        wd.setDropFlavors(dropFlavors);
    }

    /**
     * Puts the data submitted by a certain flavor id into the drag data.
     * @param flavorId the flavor id that the submitted data is assigned to
     * @param data the data to put into the drag data
     */
    public void putDragData(int flavorId, String data) {
        wd.putDragData(flavorId, data);
    }
    /**
     * Adds a DnDListener to the widget
     */
    public void addDnDListener(IDnDListener listener) {
        wd.addDnDListener(listener);
    }
    
    /**
     * Removes a DnDListener from the widget
     */
    public void removeDnDListener(IDnDListener listener) {
        wd.removeDnDListener(listener);        
    }
    
    /**
     * Starts the drag
     */
    public void startDrag() {
        wd.startDrag();        
    }    
    
    /**
     * Sets the widget's anchors
     */
    public void setAnchors(int anchors) {
        wd.setAnchors(anchors);
        
    }

    /**
     * Gets the widget's anchors
     */
    public int getAnchors() {
        return wd.getAnchors();
    }

    /**
     * Gets the widget's anchor constraints 
     */
    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }
    
    /**
     * Gets the widget's popup menu
     */
    public JPopupMenu getPopupMenu(){
        return wd.getPopupMenu();
    }
    
    /**
     * Gets the widget's popup listener
     */
    public PopupListener getPopupListener(){
        return wd.getPopupListener();
    }

    /**
     * Gets the tab position for this field
     * @return tab position
     */
    public int getTabPosition() {
        return wd.getTabPosition();
    }

    /**
     * Sets the tab position to use
     * @param tabPosition
     */
    public void setTabPosition(int tabPosition) {
        wd.setTabPosition(tabPosition);
    }


    public PRectangle() {
        super();
        
        // No mouse event processing needed for this component
        disableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void destructor() {
        // Removes this widget from its parent when the skin tears it down.
        Helper.removeChild(this);

   }

    final public static int TOP_LABEL_PADDING = 4;

    /**
     * Get Edge Pixels
     * @return int edgePixels
     */
    public int getEdgePixels() {
        // Edge pixels are another name for the border width of the rectangle.
        return super.getBorderWidth();
    }

    /**
     * Set Edge Pixels
     * @param edgePixels
     */
    public void setEdgePixels(int edgePixels) {
        super.setBorderWidth(edgePixels);
    }

    /**
     * Get the rounded factor
     * @return Returns the border radius>1
     */
    public boolean isRounded() {
        // Any radius above 1 counts as rounded, although setRounded itself only uses 5 or 0.
        return this.getBorderRadius() > 1;
    }
    
    // Correction for drawing the label if the rectangle is rounded
    private int labelPosCorrection = 2;
    /**
     * Set the rounded factor
     * @param rounded true for a border radius of 5, false for no radius
     */
    public void setRounded(boolean rounded) {
        // The correction shifts the top label by one pixel less when rounded, keeping it aligned
        // with the curved border.
        if(rounded){
            this.labelPosCorrection = 1;
            super.setBorderRadius(5);
        } else {
            this.labelPosCorrection = 2;
            super.setBorderRadius(0);
        }
    }

    /**
     * Set the color of the border
     */
    public void setForeground(Color bordercolor) {
        // The foreground doubles as the border color, so both are kept in step.
        this.setBorderColor(bordercolor);
        super.setForeground(bordercolor);
    }

    /**
     * Set the background color
     */
    public void setBackground(Color bgcolor) {
        // The background color is stored as the first background color of the rectangle, and
        // getBackground reads it from there.
        this.setBgColor1(bgcolor);
    }
    /**
     * Get the background color
     */
    public Color getBackground() {
        return this.getBgColor1();
    }

    private String rectLabel = "";
    /**
     * Get the text of the label which can be painted on or below the rectangle
     */
    public String getLabelText() {
        return rectLabel;
    }

    /**
     * Set the text of the label which will be painted on or below the rectangle
     */
    public void setLabelText(String label) {
        rectLabel = label;
        // The delegate's label only receives the text when it is not painted on the rectangle, so
        // it never shows twice.
        if(!paintLabelOnTop){
            wd.setLabelText(label);
        }
        repaint();
    }


    private boolean paintLabelOnTop = false;
    /**
     * Set if the text of the label will be painted on or below the rectangle
     */
    public void setPaintLabelOnTop(boolean paintLabelOnTop) {
        // Switching modes moves the text: on top it is painted here and the delegate's label is
        // emptied; below, the stored text goes back to the delegate.
        this.paintLabelOnTop = paintLabelOnTop;
        if(paintLabelOnTop){
            wd.setLabelText("");
        } else {
            wd.setLabelText(rectLabel);
        }
        repaint();
    }

    /**
     * Get if the text of the label will be painted on or below the rectangle
     */
    public boolean getPaintLabelOnTop() {
       return this.paintLabelOnTop;
    }

    /**
     * Repaint rectangle
     */    
    public void repaint(){
        // A label on top extends above the component's own bounds, so the parent must repaint to
        // erase or show it; without a parent the component repaints only itself.
        if(paintLabelOnTop && getParent() != null){
            getParent().repaint();
        } else {
            super.repaint();
        }
    }

    public void paint(Graphics g){
        super.paint(g);
        if(paintLabelOnTop && rectLabel != null){
            g.setFont(this.getLabelFont());
            g.setColor(this.getLabelForeground());
            int height = (int) (this.getFontMetrics(getLabelFont()).getStringBounds(rectLabel, g).getHeight() / 2);
            Rectangle aRect = this.getVisibleRect();
            // The clip is widened upward by the label's half height plus the correction, so text
            // drawn above y = 0 is not cut off; the original clip would hide the upper half of the
            // label.
            g.setClip(aRect.x, -1*(height + labelPosCorrection), aRect.width, aRect.height + height + labelPosCorrection);
            // The baseline sits at half the text height minus the correction, so roughly half the
            // label lies above the border line and half below it; the x offset matches the gap
            // left in paintBorderRect.
            g.drawString(rectLabel, TOP_LABEL_PADDING + 2 + getBorderRadius(), height - labelPosCorrection);
        }
    }    
    
    protected void paintBorderRect(Graphics2D g2){
        // The gap is cut only when the label is drawn on top and has text; otherwise the full
        // border is painted once.
        if(paintLabelOnTop && rectLabel != null && rectLabel.length() > 0){
            // leave a gap in the border for the label
            Rectangle2D stringBounds = this.getFontMetrics(getLabelFont()).getStringBounds(rectLabel, g2);
            int height = (int) (stringBounds.getHeight() / 2);
            // The gap rectangle starts 2 + radius pixels in and is TOP_LABEL_PADDING wider on each
            // side than the text, so the border stops short of the label; for text 40 wide and
            // padding 4 the gap is 48 pixels wide.
            Rectangle labelRect = new Rectangle(2 + getBorderRadius(), -1*(height + labelPosCorrection), (int) stringBounds.getWidth() + TOP_LABEL_PADDING*2, 
                                                (int) stringBounds.getHeight());
            Rectangle aRect;
            // Each of the three border passes below is restricted to the intersection with this
            // original clip, so painting never spills outside the region Swing asked to repaint.
            Rectangle clipBounds = g2.getClipBounds();
            // left of the label
            aRect = new Rectangle(0, 0, labelRect.x, this.getHeight()); 
            aRect = aRect.intersection(clipBounds);
            g2.setClip(aRect.x, aRect.y, aRect.width, aRect.height);
            // The border is painted three times, each clipped to one region around the gap: left,
            // below and right, which together leave the label area uncovered.
            super.paintBorderRect(g2);
            // below the label
            aRect = new Rectangle(labelRect.x, labelRect.y + labelRect.height, this.getWidth() - labelRect.x, this.getHeight() - labelRect.y - labelRect.height);
            aRect = aRect.intersection(clipBounds);
            g2.setClip(aRect.x, aRect.y, aRect.width, aRect.height);
            super.paintBorderRect(g2);
            // right of the label
            aRect = new Rectangle(labelRect.x + labelRect.width, 0, this.getWidth() - labelRect.x - labelRect.width, labelRect.height); 
            aRect = aRect.intersection(clipBounds);
            g2.setClip(aRect.x, aRect.y, aRect.width, aRect.height);
            super.paintBorderRect(g2);
        } else {
            super.paintBorderRect(g2);
        }
    }

}
