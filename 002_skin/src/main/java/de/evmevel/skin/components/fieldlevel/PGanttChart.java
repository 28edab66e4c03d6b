package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.helper.Helper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

/**
 * Gantt chart field level widget
 * 
 */
public class PGanttChart extends JPanel implements IFieldLevelWidget {
    /**
     * Created without the extra argument that PFillIn passes to DelegateFactory. Every widget
     * method of this class forwards to this delegate.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(
            this, listenerList);

    /**
     * @return left
     */
    public int getLeft() {
        return wd.getLeft();
    }

    /**
     * @param left
     *            left
     */
    public void setLeft(final int left) {
        // Position and size are kept by the delegate, so the placement, labels, drag-and-drop and
        // anchors of this chart behave the same as in the other field level widgets that share the
        // delegate.
        wd.setLeft(left);
    }

    /**
     * @return top
     */
    public int getTop() {
        return wd.getTop();
    }

    /**
     * @param top
     *            top
     */
    public void setTop(final int top) {
        wd.setTop(top);
    }

    /**
     * @return widthPixels
     */
    public int getWidthPixels() {
        return wd.getWidthPixels();
    }

    /**
     * @return heightPixels
     */
    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    /**
     * @return visible
     */
    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    /**
     * @param visible
     *            visible
     */
    public void setWidgetVisible(final boolean visible) {
        // Widget visibility goes through the delegate, which may also show or hide the attached
        // label and children, not only this panel.
        wd.setWidgetVisible(visible);
    }

    /**
     * @return the delimiter
     */
    public String getDelimiter() {
        return wd.getDelimiter();
    }

    /**
     * @param delimiter
     *            delimiter
     */
    public void setDelimiter(final String delimiter) {
        wd.setDelimiter(delimiter);
    }

    /**
     * @return label
     */
    public String getLabelText() {
        return wd.getLabelText();
    }

    /**
     * @param text
     *            label
     */
    public void setLabelText(final String text) {
        wd.setLabelText(text);
    }

    /**
     * @return font
     */
    public Font getLabelFont() {
        return wd.getLabelFont();
    }

    /**
     * @param f
     *            font
     */
    public void setLabelFont(final Font f) {
        wd.setLabelFont(f);
    }

    /**
     * @return color
     */
    public Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    /**
     * @param c
     *            color
     */
    public void setLabelForeground(final Color c) {
        wd.setLabelForeground(c);
    }

    /**
     * @return color
     */
    public Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    /**
     * @param c
     *            color
     */
    public void setLabelBackground(final Color c) {
        wd.setLabelBackground(c);
    }

    /**
     * @param child
     *            child
     */
    public void addChild(final Object child) {
        // Child objects are registered with the delegate, not added directly to the panel's
        // component list.
        wd.addChild(child);
    }

    /**
     * @param child
     *            child
     */
    public void removeChild(final Object child) {
        wd.removeChild(child);
    }

    /**
     * @return JComponent
     */
    public JComponent getJComponent() {
        return wd.getJComponent();
    }

    /**
     * @return JLabel
     */
    public JLabel getJLabel() {
        return wd.getJLabel();
    }

    /**
     * Method brings widget and its inner components to front
     */
    public void toTop() {
        wd.toTop();
    }

    /**
     * Update widget
     */
    public void updateWidget() {
        wd.updateWidget();
    }

    /**
     * @return drag actions
     */
    public int getDragActions() {
        return wd.getDragActions();
    }

    /**
     * @param dragActions
     *            drag actions
     */
    public void setDragActions(final int dragActions) {
        wd.setDragActions(dragActions);
    }

    /**
     * @return dropActions
     */
    public int getDropActions() {
        return wd.getDropActions();
    }

    /**
     * @param dropActions
     *            dropActions
     */
    public void setDropActions(final int dropActions) {
        wd.setDropActions(dropActions);
    }

    /**
     * @return isDragSource
     */
    public boolean isDragSource() {
        return wd.isDragSource();
    }

    /**
     * @param isDragSource
     *            isDragSource
     */
    public void setDragSource(final boolean isDragSource) {
        wd.setDragSource(isDragSource);
    }

    /**
     * @return isDropTarget
     */
    public boolean isDropTarget() {
        return wd.isDropTarget();
    }

    /**
     * @param isDropTarget
     *            isDropTarget
     */
    public void setDropTarget(final boolean isDropTarget) {
        wd.setDropTarget(isDropTarget);
    }

    /**
     * @return dropFlavors
     */
    public int getDropFlavors() {
        return wd.getDropFlavors();
    }

    /**
     * @param dropFlavors
     *            dropFlavors
     */
    public void setDropFlavors(final int dropFlavors) {
        wd.setDropFlavors(dropFlavors);
    }

    /**
     * @param flavor
     *            flavor
     * @param data
     *            data
     */
    public void putDragData(final int flavor, final String data) {
        wd.putDragData(flavor, data);
    }

    /**
     * @param l
     *            l
     */
    public void addDnDListener(final IDnDListener l) {
        wd.addDnDListener(l);
    }

    /**
     * @param l
     *            l
     */
    public void removeDnDListener(final IDnDListener l) {
        wd.removeDnDListener(l);
    }

    /**
     * Method starts drag operation
     */
    public void startDrag() {
        wd.startDrag();
    }

    /**
     * @param mask
     *            mask
     */
    public void setAnchors(final int mask) {
        // The anchor mask is interpreted by the delegate and turned into AnchorLayout constraints,
        // returned by getAnchorConstraints.
        wd.setAnchors(mask);
    }

    /**
     * @return mask
     */
    public int getAnchors() {
        return wd.getAnchors();
    }

    /**
     * @return Anchor constraints
     */
    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
        return wd.getAnchorConstraints();
    }

    /**
     * @return JPopupMenu
     */
    public JPopupMenu getPopupMenu() {
        return wd.getPopupMenu();
    }

    /**
     * @return PopupListener
     */
    public PopupListener getPopupListener() {
        return wd.getPopupListener();
    }

    @Override
    public void setWidthPixels(int widthPixels) {
        // Width and height in pixels are stored through the delegate like the position setters
        // above, so layout code reading getWidthPixels sees the value set here.
        wd.setWidthPixels(widthPixels);
    }

    @Override
    public void setHeightPixels(int heightPixels) {
        wd.setHeightPixels(heightPixels);
    }

    /**
     * @return tabPosition
     */
    public int getTabPosition() {
        return wd.getTabPosition();
    }

    /**
     * @param pos
     *            pos
     */
    public void setTabPosition(final int pos) {
        // The tab position is held by the delegate, which decides the focus order among sibling
        // widgets.
        wd.setTabPosition(pos);
    }

    /**
     * What the engine added, by kind (G group, I item, M milestone) and id; each part is {kind, row
     * name, start, end, color, tooltip, bar height percent, start symbol, end symbol, name, row,
     * level}. A milestone's start and end are its date.
     */
    private final Map<String, Object[]> parts = new LinkedHashMap<String, Object[]>();

    /** Indent of a row name per group level, in pixels */
    private static final int INDENT = 12;

    public PGanttChart() {
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void AddItem(int id, String name, String start, String end, Color c, String group, String tooltip,
            int barHeightFactor, int startSymbol, int endSymbol) throws ParseException {
        parts.put("I" + id, new Object[] { "I", group, date(start), date(end), c, tooltip, barHeightFactor,
                startSymbol, endSymbol, name, 0, 0 });
        repaint();
    }

    public void AddGroup(int id, String name, String start, String end, Color c, String groupName, String tooltip,
            int row, int level) throws ParseException {
        parts.put("G" + id, new Object[] { "G", name, date(start), date(end), c, tooltip, 100, 0, 0, name, row,
                level });
        repaint();
    }

    public void AddMileStone(int id, String name, String date, String groupName, String tooltip,
            int barHeightFactor, int symbol, int color) throws ParseException {
        Date d = date(date);
        parts.put("M" + id, new Object[] { "M", groupName, d, d, new Color(color), tooltip, barHeightFactor, 0, 0,
                name, 0, 0 });
        repaint();
    }

    /**
     * Parsed as PCalendar.setDateString does; empty text gives null.
     */
    private static Date date(String text) throws ParseException {
        return (Date)Helper.inputToValue(text, DataType.DATE);
    }

    /**
     * Row names and levels in display order: the groups by their row, then the group names that
     * no group has.
     */
    private Map<String, Integer> rows() {
        List<Object[]> sorted = new ArrayList<Object[]>(parts.values());
        sorted.sort(Comparator.comparing((Object[] p) -> (String)p[0]).thenComparingInt(p -> (Integer)p[10]));
        Map<String, Integer> rows = new LinkedHashMap<String, Integer>();
        for (Object[] p : sorted) {
            rows.putIfAbsent(String.valueOf(p[1]), (Integer)p[11]);
        }
        return rows;
    }

    /**
     * @return {left and right end of the time axis, top of the first row, row height}
     */
    private int[] geometry(Map<String, Integer> rows) {
        FontMetrics fm = getFontMetrics(getFont());
        int labels = 0;
        for (Map.Entry<String, Integer> r : rows.entrySet()) {
            labels = Math.max(labels, r.getValue() * INDENT + fm.stringWidth(r.getKey()));
        }
        int top = fm.getHeight() + 6;
        int rowHeight = Math.min(fm.getHeight() + 10, (getHeight() - top) / Math.max(1, rows.size()));
        return new int[] { labels + 10 + rowHeight / 2, getWidth() - 4 - rowHeight / 2, top, rowHeight };
    }

    /**
     * @return the earliest and the latest date the chart holds, in milliseconds
     */
    private long[] range() {
        long[] range = { Long.MAX_VALUE, Long.MIN_VALUE };
        for (Object[] p : parts.values()) {
            for (int i = 2; i <= 3; i++) {
                if (p[i] != null) {
                    range[0] = Math.min(range[0], ((Date)p[i]).getTime());
                    range[1] = Math.max(range[1], ((Date)p[i]).getTime());
                }
            }
        }
        return range;
    }

    /**
     * Each part's bar or diamond as painted, in painting order (groups, items, milestones):
     * {shape, part, row top}, placed by the rows, geometry and range given. Parts without a date
     * are left out.
     */
    private List<Object[]> shapes(Map<String, Integer> rowMap, int[] geo, long[] range) {
        List<String> rows = new ArrayList<String>(rowMap.keySet());
        long span = Math.max(1, range[1] - range[0]);
        List<Object[]> sorted = new ArrayList<Object[]>(parts.values());
        sorted.sort(Comparator.comparing((Object[] p) -> (String)p[0]));
        List<Object[]> shapes = new ArrayList<Object[]>();
        for (Object[] p : sorted) {
            if (p[2] == null || p[3] == null) {
                continue;
            }
            int x1 = geo[0] + (int)((((Date)p[2]).getTime() - range[0]) * (geo[1] - geo[0]) / span);
            int x2 = geo[0] + (int)((((Date)p[3]).getTime() - range[0]) * (geo[1] - geo[0]) / span);
            int rowTop = geo[2] + rows.indexOf(String.valueOf(p[1])) * geo[3];
            int h = Math.max(2, geo[3] * ((Integer)p[6] == 0 ? 100 : (Integer)p[6]) / 100);
            int y = rowTop + (geo[3] - h) / 2;
            Shape s = "M".equals(p[0])
                    ? new Polygon(new int[] { x1 - h / 2, x1, x1 + h / 2, x1 },
                            new int[] { y + h / 2, y, y + h / 2, y + h }, 4)
                    : new Rectangle(x1, y, Math.max(1, x2 - x1), h);
            shapes.add(new Object[] { s, p, rowTop });
        }
        return shapes;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Map<String, Integer> rows = rows();
        int[] geo = geometry(rows);
        long[] range = range();
        FontMetrics fm = g.getFontMetrics(getFont());
        int shift = (geo[3] + fm.getAscent() - fm.getDescent()) / 2;
        g.setColor(getForeground());
        if (range[0] <= range[1]) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            String last = df.format(new Date(range[1]));
            g.drawString(df.format(new Date(range[0])), geo[0], fm.getAscent() + 1);
            g.drawString(last, Math.max(geo[0], geo[1] - fm.stringWidth(last)), fm.getAscent() + 1);
            g.drawLine(geo[0], geo[2] - 3, geo[1], geo[2] - 3);
        }
        int row = 0;
        for (Map.Entry<String, Integer> r : rows.entrySet()) {
            g.drawString(r.getKey(), 4 + r.getValue() * INDENT, geo[2] + row++ * geo[3] + shift);
        }
        for (Object[] s : shapes(rows, geo, range)) {
            Object[] p = (Object[])s[1];
            Rectangle b = ((Shape)s[0]).getBounds();
            int rowTop = (Integer)s[2];
            g.setColor(p[4] == null ? getForeground() : (Color)p[4]);
            ((Graphics2D)g).fill((Shape)s[0]);
            g.setColor(getForeground());
            if ((Integer)p[7] != 0) {
                g.fillRect(b.x - 1, rowTop + 1, 3, geo[3] - 2);
            }
            if ((Integer)p[8] != 0) {
                g.fillRect(b.x + b.width - 2, rowTop + 1, 3, geo[3] - 2);
            }
            if ("M".equals(p[0])) {
                int w = fm.stringWidth(String.valueOf(p[9]));
                int x = b.x + b.width + 2 + w > getWidth() ? b.x - 2 - w : b.x + b.width + 2;
                g.drawString(String.valueOf(p[9]), x, rowTop + shift);
            } else if (!"G".equals(p[0])) {
                Graphics inner = g.create(b.x, b.y, b.width, b.height);
                inner.drawString(String.valueOf(p[9]), 2, rowTop + shift - b.y);
                inner.dispose();
            }
        }
    }

    /**
     * @return the tooltip of the topmost bar or milestone at the mouse, else null
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        Map<String, Integer> rows = rows();
        List<Object[]> shapes = shapes(rows, geometry(rows), range());
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (((Shape)shapes.get(i)[0]).contains(e.getPoint())) {
                return (String)((Object[])shapes.get(i)[1])[5];
            }
        }
        return null;
    }
}
