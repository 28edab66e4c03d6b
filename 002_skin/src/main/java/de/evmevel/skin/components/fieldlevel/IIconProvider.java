package de.evmevel.skin.components.fieldlevel;

import javax.swing.Icon;

/**
 * Looks up an icon by name, and keeps one under a name.
 */
public interface IIconProvider {
  public Icon getIcon(String name);
  public void setIcon(String name, Icon icon);
}
