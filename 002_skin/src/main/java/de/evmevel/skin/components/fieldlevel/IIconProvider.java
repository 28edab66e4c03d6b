package de.evmevel.skin.components.fieldlevel;

import javax.swing.Icon;

/**
 * Looks up an icon by name.
 */
public interface IIconProvider {
  public Icon getIcon(String name);
}
