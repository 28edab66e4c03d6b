package de.evmevel.skin.client.event;

/**
 * <p>
 * A QueueEntry holds the components of a single event: the message, the
 * identification of the object which fired the event, the name of the method
 * to apply and a textual event message.
 * </p>
 */
public class QueueEntry {

  // the message of this entry
  private String message = null;
  // the name of the Object, which fired the event
  private String sourceObjID = null;
  // the name of the method to call on the Object
  private String applyMethodName = null;
  // event message
  private String applyEventMsg = null;

  /**
   * Fields not given stay null; an entry is appliable only if a method name or event message is
   * set.
   */
  public QueueEntry(String message) {
	  this.message = message;
  }

  public QueueEntry(String message, String sourceObjID, String applyMethodName) {
	  this.message = message;
	  this.sourceObjID = sourceObjID;
	  this.applyMethodName = applyMethodName;
  }

  public QueueEntry(String message, String sourceObjID, String applyMethodName, String applyEventMsg) {
	  this.message = message;
	  this.sourceObjID = sourceObjID;
	  this.applyMethodName = applyMethodName;
	  this.applyEventMsg = applyEventMsg;
  }

  /** returns the message of this entry
   */
  public String getMessage() {
    return message;
  }

  /** replaces the message of this entry
   */
  public void setMessage(String message) {
  	this.message = message;
  }
  
  /** returns the name of the Object, which fired the event
   */
  public String getSourceObjID() {
    return sourceObjID;
  }

  /** returns the name of the method, which has to be called for the
   *  event to be processed
   */
  public String getApplyMethodName() {
    return applyMethodName;
  }

  /** returns a String, which is to be interpreted by the method to 
   *  process the event.
   */
  public String getApplyEventMsg() {
    return applyEventMsg;
  }
  
  /**
   * Copies the apply data into the given entry, overwriting its values; the message of either
   * entry is left unchanged.
   */
  public void copyApply(QueueEntry entry){
    entry.sourceObjID = sourceObjID;
    entry.applyMethodName = applyMethodName;
    entry.applyEventMsg = applyEventMsg;
  }
  
  /**
   * True if either the method name or the event message is set; the source object ID is not
   * checked.
   */
  public boolean isAppliable(){
    return applyEventMsg != null || applyMethodName != null;
  }
  
  @Override
  public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName()).append(" (").append(hashCode()).append(")\n");
		sb.append("   Message:   ").append(message).append(" - ");
		sb.append("   Object ID: ").append(sourceObjID).append(" - ");
		sb.append("   Method:    ").append(applyMethodName).append(" - ");
		sb.append("   Event Msg: ").append(applyEventMsg);
	
		return sb.toString();
  }
}
