package de.evmevel.skin.client.config;

import de.evmevel.skin.client.Globals;

import java.io.Serializable;

/**
 * Container-class for a triple (3-tuple) used by the <code> triggerMap </code>
 * of the <code> ConfigModel </code> instance:
 *  1. the class name of the <code> EventObject </code>
 *  2. the class name of the <code> EventListener </code>
 *  3. the name of the smart-clients controller for the event-listener type
 */
public class EventListenerSet implements Serializable {
    static final long serialVersionUID = -7710470577454067817L;

    private String evenClassName;
    private String listenerClassName;
    private String scListenerClassName;

    /**
     * Transient, so both classes are loaded again after deserialization.
     */
    private transient Class eventClass;
    private transient Class listenerClass;

    /**
     * Create a new instance of this class.
     * @param evenClassName Never <code>null</code>.
     * @param listenerClassName Same as <code>evenClassName</code>.
     * @param smartClientsListController May be <code>null</code>, in this case
     *        the default-listener controller will be used:
     *        <code>Globals.DEFAULT_EVENT_LISTENER</code>.
     * @see Globals#DEFAULT_EVENT_LISTENER
     */
    public EventListenerSet(String evenClassName, String listenerClassName,
    String smartClientsListController) {
        this.evenClassName = evenClassName;
        this.listenerClassName = listenerClassName;
        // The controller name may be null and is stored as given.
        this.scListenerClassName = smartClientsListController;
    }

    /**
     * @param classLoader Use the real smart-clients loader (inclusive Skin-Classloader)
     */
    public Class getEventClass(ClassLoader classLoader) throws ClassNotFoundException {
        // Loaded once and cached. Later calls return the cached class whatever loader they pass.
        if (eventClass == null)
            eventClass = classLoader.loadClass(evenClassName);
        return eventClass;
    }

    /**
     * @param classLoader Use the real smart-clients loader (inclusive Skin-Classloader)
     */
    public Class getListenerClass(ClassLoader classLoader) throws ClassNotFoundException {
        if (listenerClass == null)
            listenerClass = classLoader.loadClass(listenerClassName);
        return listenerClass;
    }

    /**
     * Get the name of smart-clients controller which implements the listener.
     * This method never returns <code>null</code>.
     * @see Globals#DEFAULT_EVENT_LISTENER
     */
    public String getSCListenerClassName() {
        // The stored value stays null. Only this getter substitutes the default.
        if(scListenerClassName == null)
            return Globals.DEFAULT_EVENT_LISTENER;
        return scListenerClassName;
    }
}
