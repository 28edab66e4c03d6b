/*
 * Renders tree rows with per-node open, closed and leaf icons, falling back to the PTree's icons
 * and then to the look-and-feel defaults. Selected rows without focus get a neutral panel-colored
 * highlight, and all other rows use the selection colors captured on the first render. The tree
 * from the latest call is kept so the non-selection colors follow that tree's own background and
 * foreground.
 */
package de.evmevel.skin.components.extra.tree;

import de.evmevel.skin.components.fieldlevel.PTree;
import de.evmevel.skin.components.fieldlevel.child.PTreeNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class XTreeCellRendererer extends DefaultTreeCellRenderer
{

    /**
     * Updated on every render call; the non-selection color getters read it, and it stays null
     * until the first call.
     */
    private JTree lastTree = null;

    // standard SWING highlight color without focus
    private Color noFocusButSelectedBgColor = UIManager.getColor("Panel.background");

    private Color noFocusButSelectedFgColor = Color.BLACK;

    private Color savedBgSelectionColor = null;

    private Color savedFgSelectionColor = null;

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
    {

        lastTree = tree;

        // Runs once, before any override below, so the saved colors are the look-and-feel
        // originals rather than the no-focus ones.
        if (savedBgSelectionColor == null)
        {
            savedBgSelectionColor = getBackgroundSelectionColor(); // save original color
            savedFgSelectionColor = getTextSelectionColor();
        }

        // For other tree or node types the icon fields keep whatever the previous call set.
        if ((tree instanceof PTree) && (value instanceof PTreeNode))
        {
            PTree gTree = (PTree) tree;
            PTreeNode node = (PTreeNode) value;

            // Example: a node with no open icon in a PTree that has one gets the tree's icon; if
            // both are null the default open icon is used.
            openIcon = node.getOpenIcon();
            if (openIcon == null)
            {
                openIcon = gTree.getOpenIcon();
                if (openIcon == null)
                    openIcon = getDefaultOpenIcon();
            }

            closedIcon = node.getCloseIcon();
            if (closedIcon == null)
            {
                closedIcon = gTree.getCloseIcon();
                if (closedIcon == null)
                    closedIcon = getDefaultClosedIcon();
            }

            leafIcon = node.getLeafIcon();
            if (leafIcon == null)
            {
                leafIcon = gTree.getLeafIcon();
                if (leafIcon == null)
                    leafIcon = getDefaultLeafIcon();
            }
        }

        // hasFocus is per cell, so in a multi-row selection the rows other than the focused one
        // also get the no-focus colors.
        if (sel && !hasFocus)
        {
            // modify highlight colors to avoid that lost focus also looks like
            // focus...
            setBackgroundSelectionColor(noFocusButSelectedBgColor);
            setTextSelectionColor(noFocusButSelectedFgColor);
        }
        else
        {
            // restore original highlight color
            setBackgroundSelectionColor(savedBgSelectionColor);
            setTextSelectionColor(savedFgSelectionColor);
        }

        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }

    public Color getBackgroundNonSelectionColor()
    {
        return (lastTree != null) ? lastTree.getBackground() : super.getBackgroundNonSelectionColor();
    }

    public Color getTextNonSelectionColor()
    {
        return (lastTree != null) ? lastTree.getForeground() : super.getTextNonSelectionColor();
    }

}
