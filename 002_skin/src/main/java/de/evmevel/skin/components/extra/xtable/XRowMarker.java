/*
 * Renders a row-marker cell as a label: selected rows get a white arrow icon on light gray with a
 * gray-and-white shadow border, other rows no icon on the look-and-feel panel background with a
 * plain shadow border. The same label is returned for every cell.
 */
package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.extra.ArrowIcon;
import de.evmevel.skin.components.extra.border.ShadowBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class XRowMarker extends JLabel implements TableCellRenderer
{

    private Icon selectionIcon;
    private Color selectionBackground;
    private Border selectionBorder;
    private Icon icon;
    private Color background;
    private Border border;

    public XRowMarker()
    {
        setOpaque(true);
    }

    /**
     * Switches between the two prepared sets of background, icon and border; value, focus, row and
     * column are ignored.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {

        if (isSelected)
        {
            setBackground(selectionBackground);
            setIcon(selectionIcon);
            setBorder(selectionBorder);
        }
        else
        {
            setBackground(background);
            setIcon(icon);
            setBorder(border);
        }

        return this;

    }

    /**
     * Rebuilds both sets when the look and feel changes. JLabel's constructor also calls this, and
     * the fields have no initializers, so the values set here survive construction.
     */
    @Override
    public void updateUI()
    {

        super.updateUI();

        selectionIcon = new ArrowIcon(3, 9, Color.white);
        selectionBackground = Color.lightGray;
        selectionBorder = new ShadowBorder(0, selectionBackground, Color.white);

        icon = null;
        background = UIManager.getColor("Panel.background");
        border = new ShadowBorder(0);
    }
}
