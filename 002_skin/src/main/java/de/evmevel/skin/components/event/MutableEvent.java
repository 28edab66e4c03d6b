package de.evmevel.skin.components.event;

import java.util.EventObject;

/**
 * The Event object the old JAVA controls get passed,
 * 12 parameters can be supplied with each event.
 *
 */
public class MutableEvent extends EventObject {
    /**
     * Parameters not passed to a constructor stay null, so a getter cannot tell an omitted
     * parameter from a null one.
     */
    private String eventName;
    private Object eventParam1;
    private Object eventParam2;
    private Object eventParam3;
    private Object eventParam4;
    private Object eventParam5;
    private Object eventParam6;
    private Object eventParam7;
    private Object eventParam8;
    private Object eventParam9;
    private Object eventParam10;
    private Object eventParam11;
    private Object eventParam12;
    
    /**
     * Create an event with just a name.
     * @param source the source of the event
     * @param name the name of the event to be fired.
     */
    public MutableEvent(Object source, String name) {
        super(source);
        this.eventName = name;
    }
    
    /**
     * Create an event with a name and the first parameter.
     * @param source  the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1) {
        // Each constructor chains to the one with one parameter fewer, so the name and all earlier
        // parameters are set first.
        this(source, name);
        this.eventParam1       = parameter1;
    }
    
    /**
     * Create an event with a name and two parameter.
     * @param source  the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2) {
        this(source, name, parameter1);
        this.eventParam2       = parameter2;
    }
    
    /**
     * Create an event with a name and three parameter.
     * @param source  the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3) {
        this(source, name, parameter1, parameter2);
        this.eventParam3       = parameter3;
    }
    
    /**
     * Create an event with a name and four parameter.
     *
     * @param source  the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4) {
        this(source, name, parameter1, parameter2, parameter3);
        this.eventParam4       = parameter4;
    }
    
    /**
     * Create an event with a name and five parameter.
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5) {
        this(source, name, parameter1, parameter2, parameter3, parameter4);
        this.eventParam5       = parameter5;
    }
    
    /**
     * Create an event with a name and six parameter.
     *
     * @param source  the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5);
        this.eventParam6       = parameter6;
    }
    
    /**
     * Create an event with a name and seven parameter.
     *
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6);
        this.eventParam7       = parameter7;
    }
    
    /**
     * Create an event with a name and eight parameter.
     *
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7, Object parameter8) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7);
        this.eventParam8       = parameter8;
    }
    
    /**
     * Create an event with a name and nine parameter.
     *
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7, Object parameter8, Object parameter9) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7, parameter8);
        this.eventParam9       = parameter9;
    }
    
    /**
     * Create an event with a name and ten parameter.
     *
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7, Object parameter8, Object parameter9, Object parameter10) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7, parameter8, parameter9);
        this.eventParam10      = parameter10;
    }
    
    /**
     * Create an event with a name and eleven parameter.
     *
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7, Object parameter8, Object parameter9, Object parameter10, Object parameter11) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7, parameter8, parameter9, parameter10);
        this.eventParam11      = parameter11;
    }
    
    /**
     * Create an event with a name and 12 parameter.
     * @param source     the source of the event
     * @param name    the name of the event to be fired.
     */
    public MutableEvent(Object source, String name, Object parameter1, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7, Object parameter8, Object parameter9, Object parameter10, Object parameter11, Object parameter12) {
        this(source, name, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7, parameter8, parameter9, parameter10, parameter11);
        this.eventParam12      = parameter12;
    }
    
    /**
     * Get the name of event to be fired.
     *
     * @return  the name of the event.
     */
    public String getEventName() {
        return this.eventName;
    }
    
    /**
     * Get the 1st parameter.
     *
     * @return  the value.
     */
    public Object getEventParam1() {
        return this.eventParam1;
    }
    
    /**
     * Get the 1st parameter.
     *
     * @return  the value.
     */
    public Object isEventParam1() {
        // Returns the same value as getEventParam1; each isEventParamN below mirrors its getter.
        return this.eventParam1;
    }
    
    /**
     * Get the 2nd parameter.
     * 
     * @return  the value.
     */
    public Object getEventParam2() {
        return this.eventParam2;
    }
    
    /**
     * Get the 2nd parameter.
     *
     * @return  the value.
     */
    public Object isEventParam2() {
        return this.eventParam2;
    }
    
    /**
     * Get the 3rd parameter.
     *
     * @return  the value.
     */
    public Object getEventParam3() {
        return this.eventParam3;
    }
    
    /**
     * Get the 3rd parameter.
     *
     * @return  the value.
     */
    public Object isEventParam3() {
        return this.eventParam3;
    }
    
    /**
     * Get the 4th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam4() {
        return this.eventParam4;
    }
    
    /**
     * Get the 4th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam4() {
        return this.eventParam4;
    }
    
    /**
     * Get the 5th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam5() {
        return this.eventParam5;
    }
    
    /**
     * Get the 5th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam5() {
        return this.eventParam5;
    }
    
    /**
     * Get the 6th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam6() {
        return this.eventParam6;
    }
    
    /**
     * Get the 6th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam6() {
        return this.eventParam6;
    }
    
    /**
     * Get the 7th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam7() {
        return this.eventParam7;
    }
    
    /**
     * Get the 7th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam7() {
        return this.eventParam7;
    }
    
    /**
     * Get the 8th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam8() {
        return this.eventParam8;
    }
    
    /**
     * Get the 8th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam8() {
        return this.eventParam8;
    }
    
    /**
     * Get the 9th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam9() {
        return this.eventParam9;
    }
    
    /**
     * Get the 9th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam9() {
        return this.eventParam9;
    }
    
    /**
     * Get the 10th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam10() {
        return this.eventParam10;
    }
    
    /**
     * Get the 10th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam10() {
        return this.eventParam10;
    }
    
    /**
     * Get the 11th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam11() {
        return this.eventParam11;
    }
    
    /**
     * Get the 11th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam11() {
        return this.eventParam11;
    }
    
    /**
     * Get the 12th parameter.
     *
     * @return  the value.
     */
    public Object getEventParam12() {
        return this.eventParam12;
    }
    
    /**
     * Get the 12th parameter.
     *
     * @return  the value.
     */
    public Object isEventParam12() {
        return this.eventParam12;
    }
}
