package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.fieldlevel.IIconProvider;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.StrokeBorder;

/**
 * List cell renderer for items of type {@link ListItemModel}.
 * 
 * The label shows the screen value of the item and the icon that the icon provider 
 * returns for the item's input value. Colors are taken from the icon provider 
 * component unless the cell is selected.
 */
public class ItemRenderer extends DefaultListCellRenderer {
	
	/**
	 * Key for the client property to store original border
	 */
	private static final Object BORDER_KEY = new Object();

	/**
	 * Stubbing of null border
	 */
	private static final Border NULL_BORDER = new EmptyBorder(0, 0, 0, 0);
	
	/**
	 * The icon provider to use
	 */
	private IIconProvider iconProvider;

	/**
	 * Remember if we need to simulate windows focus rectangles
	 */
	private boolean windowsFocusRect;
	
	/**
	 * Constructor. Load icons using <code>iconProvider</code>
	 * @param iconProvider the icon provider to use
	 */
	public ItemRenderer(IIconProvider iconProvider) {
		this(iconProvider, false);
	}

	/**
	 * Constructor. Load icons using <code>iconProvider</code>
	 * @param iconProvider the icon provider to use
	 * @param windowsFocusRect <code>true</code> for simulation of windows focus rectangle
	 */
	public ItemRenderer(IIconProvider iconProvider, boolean windowsFocusRect) {
		this.iconProvider = iconProvider;
		this.windowsFocusRect = windowsFocusRect;
	}

	/**
	 * Return rendering component
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The super call resets text, icon, colors and border on this shared label, so each
		// setting below must be made again on every call; a cell's state is never carried over
		// from the previous one.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value!=null) {
			ListItemModel model = (ListItemModel)value;
			String iv = model.getInputValue();
			setIcon(iconProvider.getIcon(iv));
			setText(model.getScreenValue());
			setName(iv);
		}
		if (isSelected) {
			label.setBackground(list.getSelectionBackground());
			label.setForeground(list.getSelectionForeground());
		} else {
			// The icon provider is cast to Component, so it must be a Component or this throws
			// ClassCastException for every unselected cell.
			label.setBackground(((Component)iconProvider).getBackground());
			label.setForeground(((Component)iconProvider).getForeground());
		}
		if(windowsFocusRect) {
			// Index -1 is the cell painted in a combo box's display area, not in the popup list;
			// only there is the dashed rectangle drawn.
			if(index==-1 && isSelected) {
				Border border = label.getBorder();
				label.setBorder(BorderFactory.createDashedBorder(list.getForeground()));
				// The original border is saved only once, so repeated renders of the selected
				// display cell never store the dashed border as the one to restore.
				if(label.getClientProperty(BORDER_KEY)==null) {
					// A null border is stored as NULL_BORDER because putting null would remove the
					// property and the restore branch could not tell it apart from "nothing
					// saved".
					label.putClientProperty(BORDER_KEY, border==null ? NULL_BORDER : border); 
				}
			} else if(label.getBorder() instanceof StrokeBorder) {
				Object border = label.getClientProperty(BORDER_KEY);
				if(border instanceof Border) {
					// NULL_BORDER is turned back into null so the label regains the exact border
					// it had before.
					label.setBorder(border==NULL_BORDER ? null : (Border)border);
				}
				label.putClientProperty(BORDER_KEY, null);
			}			
		}

		return label;
	}
}
