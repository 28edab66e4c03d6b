/*
 * Provides a masked password entry field that plugs into the skin's widget framework. Position,
 * size, label, visibility, drag-and-drop, anchoring, popup menu and tab order are all forwarded to
 * one delegate built by DelegateFactory, while the password text stays in the inherited
 * JPasswordField document. A document listener added in the constructor turns every undoable edit
 * into an inputValue property change. The formatting and table-cell contracts are met with fixed
 * return values, and a separate null flag is kept apart from the text.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.textfield.AbstractProgressFormatter;
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Besides the JPasswordField behaviour, the class satisfies the formatted-widget and table-cell
 * contracts so it can be placed wherever those widget types are expected.
 */
public class PPasswordFillIn extends JPasswordField 
implements IFormattedWidget, ITableCellWidget, IDestructor
{

  /**
   * Built as a field initializer, so it is still null while the JPasswordField constructor runs;
   * updateUI below has to tolerate that. The inherited Swing listenerList is passed in, giving the
   * delegate the same listener registry the component itself uses.
   */
  private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList, 3);

  /**
   * Geometry accessors keep no copy here; the delegate is the single owner of left, top, width and
   * height.
   */
  @Override
  public int getLeft(){return wd.getLeft();}
  @Override
  public void setLeft (int val){wd.setLeft(val);}

  @Override
  public int getTop(){return wd.getTop();}
  @Override
  public void setTop (int val){wd.setTop(val);}

  @Override
  public int getWidthPixels(){return wd.getWidthPixels();}
  @Override
  public void setWidthPixels (int val){wd.setWidthPixels(val);}

  @Override
  public int getHeightPixels(){return wd.getHeightPixels();}
  @Override
  public void setHeightPixels (int val){wd.setHeightPixels(val);}

  /**
   * Widget visibility is tracked by the delegate and is separate from the Swing isVisible state
   * inherited from JComponent.
   */
  @Override
  public boolean isWidgetVisible()
  {
    return wd.isWidgetVisible();
  }

  @Override
  public void setWidgetVisible(boolean val)
  {
    wd.setWidgetVisible(val);
  }

  @Override
  public String getDelimiter()
  {
    return wd.getDelimiter();
  }

  @Override
  public void setDelimiter(String val)
  {
    wd.setDelimiter(val);
  }

  @Override
  public String getLabelText(){return wd.getLabelText();}
  @Override
  public void setLabelText (String val){wd.setLabelText(val);}

  @Override
  public Font getLabelFont(){return wd.getLabelFont();}
  @Override
  public void setLabelFont (Font val){wd.setLabelFont(val);}

  @Override
  public Color getLabelForeground(){return wd.getLabelForeground();}
  @Override
  public void setLabelForeground (Color val){wd.setLabelForeground(val);}

  @Override
  public Color getLabelBackground(){return wd.getLabelBackground();}
  @Override
  public void setLabelBackground (Color val){wd.setLabelBackground(val);}

  /**
   * Child management is forwarded unchanged, so whatever the delegate accepts or rejects as a
   * child applies to this field too.
   */
  @Override
  public void addChild(Object grandChild)
  {
    wd.addChild(grandChild);
  }

  @Override
  public void removeChild(Object child)
  {
    wd.removeChild(child);
  }

  @Override
  public JComponent getJComponent()
  {
    return wd.getJComponent();
  }

  @Override
  public JLabel getJLabel()
  {
    return wd.getJLabel();
  }

  @Override
  public void toTop()
  {
    wd.toTop();
  }

  @Override
  public void updateWidget()
  {
    wd.updateWidget();
  }

  /**
   * The drag and drop settings below are stored and interpreted only by the delegate; this class
   * adds no checks on the int values.
   */
  @Override
  public int getDragActions()
  {
    return wd.getDragActions();
  }

  @Override
  public void setDragActions(int val)
  {
    wd.setDragActions(val);
  }

  @Override
  public int getDropActions()
  {
    return wd.getDropActions();
  }

  @Override
  public void setDropActions(int val)
  {
    wd.setDropActions(val);
  }

  @Override
  public boolean isDragSource()
  {
    return wd.isDragSource();
  }

  @Override
  public void setDragSource(boolean val)
  {
    wd.setDragSource(val);
  }

  @Override
  public boolean isDropTarget()
  {
    return wd.isDropTarget();
  }

  @Override
  public void setDropTarget(boolean val)
  {
    wd.setDropTarget(val);
  }

  @Override
  public int getDropFlavors()
  {
    return wd.getDropFlavors();
  }

  @Override
  public void setDropFlavors(int val)
  {
    wd.setDropFlavors(val);
  }

  /**
   * Forwards the result of a drag, together with the action that was actually taken, to the
   * delegate.
   */
  public void putDragData(int actionTaken, String dragData)
  {
    wd.putDragData(actionTaken, dragData);
  }

  public void addDnDListener(IDnDListener listener)
  {
    wd.addDnDListener(listener);
  }

  public void removeDnDListener(IDnDListener listener)
  {
    wd.removeDnDListener(listener);
  }

  @Override
  public void startDrag()
  {
    wd.startDrag();
  }

  @Override
  public void setAnchors(int anchors)
  {
    wd.setAnchors(anchors);
  }

  @Override
  public int getAnchors()
  {
    return wd.getAnchors();
  }

  @Override
  public AnchorLayout.AnchorConstraints getAnchorConstraints()
  {
    return wd.getAnchorConstraints();
  }

  @Override
  public JPopupMenu getPopupMenu()
  {
    return wd.getPopupMenu();
  }

  @Override
  public PopupListener getPopupListener()
  {
    return wd.getPopupListener();
  }

  /**
   * Tab order position is held by the delegate along with the other layout state.
   */
  @Override
  public int getTabPosition()
  {
    return wd.getTabPosition();
  }

  @Override
  public void setTabPosition(int i)
  {
    wd.setTabPosition( i );
  }

  public PPasswordFillIn()
  {
    // Hooks the document so that typed input, deletions and setInputValue all reach
    // inputValueChanged through _EditListener.
    getDocument().addUndoableEditListener( new _EditListener (this) );
  }

  /**
   * Hands this field to Helper.removeChild when its owner tears it down; the document listener is
   * not removed here.
   */
  public void destructor()
  {
    Helper.removeChild (this);
  }

  public static final String INPUT_VALUE_PROPERTY = "inputValue";

  /**
   * Passing false and true means the old and new values always differ, so the property change is
   * fired on every call rather than being suppressed as a no-op.
   */
  public void inputValueChanged()
  {
    firePropertyChange(INPUT_VALUE_PROPERTY, false, true);
  }

  /**
   * Records a null state that the caller sets explicitly; editing the text never changes it, and
   * clearing the text does not set it.
   */
  private boolean isNull;

  public boolean isNull()
  {
    return isNull;
  }

  public void setNull(boolean isNull)
  {
    this.isNull = isNull;
  }

  /**
   * Rebuilds the password as a String one char at a time from getPassword; an empty field yields
   * the empty string.
   */
  public String getInputValue()
  {
    char[] password = getPassword();
    StringBuilder sb = new StringBuilder(password.length);
    for(int i = 0; i < password.length; i++)
      sb.append(password[i]);

    return sb.toString();
  }

  public void setInputValue( String val )
  {
    setText( val );
  }

  /**
   * Exposes the single echo character as a one-character string so it can be handled like the
   * other string properties.
   */
  public String getPasswordEchoChar()
  {
    return Character.toString(getEchoChar());
  }

  public void setPasswordEchoChar(String passwordEchoChar)
  {
    // Only the first character is used, so "#*" sets '#'; an empty string throws
    // StringIndexOutOfBoundsException.
    this.setEchoChar(passwordEchoChar.charAt(0));
  }

// IFormatted Widget ----------------------------------- //
  @Override
  public String getFormat()
  {
    // The formatted-widget setters below discard their arguments, so these getters keep returning
    // the same fixed values.
    return null;
  }
  @Override
  public void setFormat(String format)
  {
  }
  @Override
  public String getDataType()
  {
    // Always reports "character" whatever setDataType received.
    return "character";
  }
  @Override
  public void setDataType(String dataType)
  {
  }
  /**
   * The value is always null here; the text is read through getInputValue instead.
   */
  @Override
  public Object getValue()
  {
    return null;
  }
  @Override
  public void setValue(Object value)
  {
  }
  public boolean hasUnknownValue()
  {
    return false;
  }
  public void setUnknownValue(boolean unknownValue)
  {
  }
// ---------------------------------- IFormattedWidget //

// ITableCellWidget -----------------------------------//
  @Override
  public AbstractProgressFormatter getProgressFormatter()
  {
    // As with the formatted-widget part, setters in this table-cell section ignore their input and
    // getters return fixed defaults.
    return null;
  }
  @Override
  public void setProgressFormatter(AbstractProgressFormatter formatter)
  {
  }
  public boolean getShowFormatError()
  {
    return false;
  }
  public void setShowFormatError(boolean showFormatError)
  {
  }
  public void setUserPriority(boolean userPriority)
  {
  }
  public boolean getUserPriority()
  {
    return false;
  }
  /**
   * Does nothing.
   */
  public void unlockField()
  {
  }
// ------------------------------------ ITableCellWidget//

  private class _EditListener implements UndoableEditListener
  {
    /**
     * Holds the field passed in at construction, which is the one whose document this listener is
     * registered on.
     */
    private PPasswordFillIn parent;

    public _EditListener(PPasswordFillIn parent)
    {
      this.parent = parent;
    }

    /**
     * Fired once per undoable edit, so one user action that produces several edits leads to
     * several inputValue notifications.
     */
    public void undoableEditHappened( UndoableEditEvent evt )
    {
      parent.inputValueChanged();
    }
  }

  @Override
  public void updateUI()
  {
    super.updateUI();
    // updateUI is also invoked from the superclass constructor, before wd has been assigned, so
    // the delegate refresh is skipped in that first call.
    if (wd != null) {
      wd.updateWidget();
    }
  }

}
