package de.evmevel.skin.components.fieldlevel.child;

import javax.swing.JPopupMenu;

//+--------------------------------------------------------------------------------------------------------------------|
//| PSeparator
//|--------------------------------------------------------------------------------------------------------------------|
/**
 * Die Klasse PSeparator erbt von der Swing Komponente JPopUpMenu.Separator
 * 
 */
public class PSeparator extends JPopupMenu.Separator {
}
