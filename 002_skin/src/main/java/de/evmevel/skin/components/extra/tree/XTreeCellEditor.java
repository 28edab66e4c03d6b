/*
 * Allows tree editing only on a double click over a node whose PTreeNode reports it is not
 * read-only, and lets each node supply its own icon for the editor.
 */
package de.evmevel.skin.components.extra.tree;

import de.evmevel.skin.components.fieldlevel.child.PTreeNode;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class XTreeCellEditor extends DefaultTreeCellEditor
{

    public XTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer)
    {
        super(tree, renderer);
    }

    /**
     * A null or non-mouse event yields false, so editing can start only from a mouse double click.
     */
    public boolean isCellEditable(EventObject event)
    {
        boolean ret = false;
        if (event instanceof MouseEvent)
        {
            MouseEvent mouseEvent = (MouseEvent) event;
            if (mouseEvent.getClickCount() == 2)
            {
                // Assumes every node is a PTreeNode; a double click on empty space gives a null
                // path and is not editable.
                TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                if (path != null)
                {
                    PTreeNode node = (PTreeNode) path.getLastPathComponent();
                    ret = !node.isReadOnly();
                }
            }
        }
        return ret;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        PTreeNode node = (PTreeNode) value;
        // The base call picks an editing icon from the renderer; the node's icon is assigned
        // afterwards so it takes precedence, and a null node icon leaves the base choice in place.
        Component comp = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        Icon icon = node.getEditingIcon();
        if (icon != null)
            editingIcon = icon;
        return comp;
    }
}
