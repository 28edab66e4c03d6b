package de.evmevel.skin.interfaces;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * <p>Ein Java-Tabbed-Pane verhält sich in einigen Punkten abweichend vom allgemeinen(JavaFaces und StyledCTabItem im SWT) 
 * Default-Verhalten. Das Default-Verhalten ist nur ein Vorschlag und eine Orientierung wie mit einem Tabbed-Pane 
 * umgegangen wird, dies kann im konkreten Fall abweichen.</p>
 * <p>Zusätzlich wird in diesem /dieser Interface / Klasse versucht unnötige Abweichungen von diesem 
 * Default-Verhalten zu Begrenzen, sozusagen als Orientierungshilfe bei der konkreten 
 * Implementierung.</p> 
 * 
 */
public interface ITabbedPane {

	/**
	 * Löscht den Reiter an der angegebenen Position; Nachfolger werden nach rechts geschoben.
	 * Gleichzeitig wird die Component, auf die der Reiter zuvor verwiesen hat, vollständig entfernt. 
	 * @param k ... zu löschender Reiter
	 */
	public void removeTabAt(int k);
	
	/**
	 * Fügt einen neuen Reiter hinzu.
	 * @param text
	 * @param icon (Wird die Größe verändert?)
	 * @param comp
	 * @param tip
	 * @param index ... Index, an dem die neue Komponente verwaltet wird (-1 --> nachfolgend aster Komponente, "andere Reiter verändern sich nicht")
	 */
	public void insertTab(String text, Icon icon, JComponent comp, String tip, int index);
	
	/**
	 * Liefert den Index des zur Component passenden Reiters.
	 * Hat zwei nebeneinander liegenden Gründe, warum die abgebenden Komponenten dies gegeben haben sollten:
	 * <ol><li>Wir können sicherstellen dass Asynchrone Anfragen passend Beantwortet werden (also die richtige Component gefunden wird).</li>
	 * <li>Wir wollen auch (evt. deren interne Daten) der Component verwalten um bspw. das Schließen vom Registerblatt zu ermöglichen
	 * <i>(Cleanup, schließen der Daten-Quelle, Unsaved, ...)</i>.</li>
	 * </ol>
	 * Es gilt die Einschränkung: Eine Component darf nie in mehr als einem Reiter stehen.
	 * @return
	 */
	public int indexOfTab(JComponent comp);
	
	/**
	 * Enables or disables the tab at index k without removing it.
	 */
	public void setEnabledAt(int k, boolean state);

	public void setTitleAt(int k, String title);
	
	/**
	 * Sets the icon of the tab at index k; the effect on its size is left to the implementation.
	 */
	public void setIconAt(int k, Icon icon);

	public void setToolTipTextAt(int k, String tooltip);
	
	/**
	 * Im Gegensatz zu JavaFaces definiert auch jeder Reiter ob er geschlossen werden kann.
	 * Wir gehen immer davon Verhalten das kein Reiter Schließbar ist solange dies nicht explizit anders gesetzt wurde!
	 */
	public void setClosableAt(int index, boolean closeable);
}
