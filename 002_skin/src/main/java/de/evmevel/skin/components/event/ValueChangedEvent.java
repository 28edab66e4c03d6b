package de.evmevel.skin.components.event;

import java.awt.Component;
import java.util.EventObject;

/**
 * Event fired when the value of a field has been changed.
 *
 */
public class ValueChangedEvent extends EventObject {
    private String keyLabel;
    /**
     * Defaults to the empty string, never null, when built through the shorter constructors.
     */
    private String origin;
    
    /**
     * Create a change event.
     * @param source the source of the event.
     * @param keyLabel is the key identifing the field.
     * @param origin the origin of the event.
     */
    public ValueChangedEvent(Component source, String keyLabel, String origin) {
        super(source);
        this.keyLabel = keyLabel;
        this.origin = origin;
    }
    
    /**
     * Create a change event with an empty origin.
     * @param source the source of the event.
     * @param keyLabel is the key identifing the field.
     */
    public ValueChangedEvent(Component source, String keyLabel) {
        // The origin becomes "", so getOrigin never returns null from this path.
        this(source, keyLabel, "");
    }
    
    /**
     * Create a change event with an empty key label and origin.
     * @param source the source of the event.
     */
    public ValueChangedEvent(Component source) {
        // Both key label and origin become "".
        this(source, "");
    }
    
    /**
     * Return the progress key label.
     * @return key is the key identifing the field.
     */
    public String getProgressKeyLabel() {
        return this.keyLabel;
    }
    
    /**
     * Returns the origin.
     * @return origin
     */
    public String getOrigin() {
        return this.origin;
    }
}
