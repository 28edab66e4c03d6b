package de.evmevel.skin.client.admin.helper;

import java.util.Iterator;
import java.util.Vector;

/**
 * List of key/value pairs.<p>
 * The list can contain more than one pair with the same key. Pairs can be
 * removed by key or while iterating with next().<p>
 */
public class KeyValuePairList {

   /** Pairs, each stored as Object[] { key, value }. */
   private Vector vector = new Vector();

   /** Current iterator */
   private Iterator it;

   /** 
    * Item of an entry.
    * item[0] = key
    * item[1] = value
    */
   private Object[] item;

   /**
    * Adds a new pair.<p>
    * WARNING: The list can contain more than one pair with the same key.
    * @param key
    * @param value
    */
   public void add(Object key, Object value) {
      // Re-Add is possible!
      vector.add(new Object[] { key, value });
   }

   /**
    * Removes a pair.<p>
    * @param key
    * @return Pair value or null.
    */
   public Object remove(Object key) {
      // Only the first pair with a matching key is removed; later duplicates stay. A null key
      // throws NullPointerException.
      Iterator it = vector.iterator();
      while (it.hasNext()) {
         Object[] keypair = (Object[])it.next();
         // The argument's equals() is used, so a null key is not allowed here, though add()
         // accepts one.
         if (key.equals(keypair[0])) {
            it.remove();
            return keypair[1];
         }
      }
      return null;
   }
   
   /**
    * Does the list contain at least one or more of the given keys?
    * @param keys
    * @return true, if at least one key is in the list.
    */
   public boolean hasOneKeyOf(Vector keys) {
      for (Iterator i = vector.iterator(); i.hasNext(); ) {
         Object[] item = (Object[])i.next();
         // Uses keys.contains, so matching relies on equals() of the elements in keys.
         if (keys.contains(item[0])) return true;
      }
      return false;
   }

   /**
    * Does the list contain a given key?
    * @param key
    * @return true, if key is in the list.
    */
   public boolean containsKey(Object key) {
      for (Iterator i = vector.iterator(); i.hasNext(); ) {
         Object[] item = (Object[])i.next();
         if (key.equals(item[0])) return true;
      }
      return false;
   }

   /** Resets the iteration; the next call of next() starts at the first pair. */
   public void beforeFirst() {
      it = null;
   }

   /**
    * Moves the current pair to the next. Returns false, if no next pair exists. 
    * @return true, if there is a next pair.
    */
   public boolean next() {
      // A null iterator means a new iteration: the first call, or the call after beforeFirst() or
      // after the end was reached.
      if (it == null) {
         it = vector.iterator();
      }
      if (it.hasNext()) {
         item = (Object[])it.next();
         return true;
      }
      // At the end the state is reset, so the next call of next() starts again at the first pair.
      it = null;
      item = null;
      return false;
   }

   /** Removes current pair from list. */
   public void remove() {
      // Only valid after a next() that returned true; otherwise it throws NullPointerException or
      // IllegalStateException. Calling add() during the iteration makes the iterator fail.
      it.remove();
   }

   /**
    * Key of current pair.
    * @return key
    * @throws IllegalStateException, if next() was not invoked before.
    */
   public Object key() {
      if (item == null) throw new IllegalStateException("Invoke 'next' first.");
      return item[0];
   }

   /**
    * Value of current pair.
    * @return Value
    * @throws IllegalStateException, if next() was not invoked before.
    */
   public Object value() {
      if (item == null) throw new IllegalStateException("Invoke 'next' first.");
      return item[1];
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   public String toString() {
      return vector.toString();
   }
}
