/*
 * Presents two lists as one list view without copying them. Indices 0 to list1.size()-1 map to the
 * first list, and higher indices map to the second list, offset by the first list's size. Reads,
 * sets and removals by index route by that offset. Additions always go to the end of the second
 * list, whatever index is given. Removal by value tries the first list before the second. Changes
 * made through the view land in the underlying lists, and changes to those lists show in the view.
 * Iteration, array conversion, bulk membership tests and sub-list calls throw
 * UnsupportedOperationException.
 */
package de.evmevel.skin.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class MergedList<E> implements List<E> {

	private List<E> list1;
	private List<E> list2;

	/**
	 * Compose a new Logocical-View using one or two Elements from the
	 * underlying Lists. <br />
	 * The more significant list is the first given (controls which elements are
	 * visible).
	 */
	public MergedList(List<E> list1, List<E> list2) {
		this.list1 = list1;
		this.list2 = list2;
	}

	/**
	 * The first list is empty, so every index goes to the second list. Removing "3123" succeeds
	 * and "1123" is not found. Index 1 then removes "2456" and index 5 removes "4456", leaving six
	 * entries: 2123, 2789, 3456, 3789, 4123, 4789.
	 */
	public static void main(String[] args) {
		// Einfach die Liste(n) mit schönen Werten füllen...
		Vector<String> listPrim = new Vector<String>();
		Vector<String> listSecond = new Vector<String>();
		listSecond.add("2123");
		listSecond.add("2456");
		listSecond.add("2789");
		listSecond.add("3123");
		listSecond.add("3456");
		listSecond.add("3789");
		listSecond.add("4123");
		listSecond.add("4456");
		listSecond.add("4789");

		MergedList<String> mergedList = new MergedList<String>(listPrim,
				listSecond);

		for (int k = 0; k < mergedList.size(); k++) {
			String val = mergedList.get(k);
			System.err.println("[" + k + "] --> " + val);
		}
		System.err
				.println("#####################################################################");
		// Zu Testzwecken mal etwas an der Datenstruktur(Liste) ändern...
		mergedList.remove("3123");
		mergedList.remove("1123");
		mergedList.remove(1);
		mergedList.remove(5);

		for (int k = 0; k < mergedList.size(); k++) {
			String val = mergedList.get(k);
			System.err.println("[" + k + "] --> " + val);
		}
	}

	@Override
	public int size() {
		return list1.size() + list2.size();
	}

	@Override
	public boolean isEmpty() {
		return (list1.isEmpty() && list2.isEmpty());
	}

	@Override
	public boolean contains(Object o) {
		return list1.contains(o) || list2.contains(o);
	}

	@Override
	public Iterator<E> iterator() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public <T> T[] toArray(T[] arg0) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean add(E e) {
		// Hinzufügen am Ende - also an die zweite Liste am Ende anfügen
		return list2.add(e);
	}

	@Override
	public boolean remove(Object o) {
		// Erst in der hochwertigsten Liste löschen
		if (list1.remove(o)) {
			return true;
		}
		if (list2.remove(o)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> arg0) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return list2.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		// der Index wird ignoriert, es wird immer am Ende angefügt
		return addAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> arg0) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean retainAll(Collection<?> arg0) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void clear() {
		list1.clear();
		list2.clear();
	}

	@Override
	public E get(int index) {
		// For example, if the first list has size 3, index 4 reads element 1 of the second list.
		// An index beyond both sizes fails in the second list's get.
		if (index < list1.size()) {
			return list1.get(index);
		}
		return list2.get(index - list1.size());
	}

	@Override
	public E set(int index, E element) {
		if (index < list1.size()) {
			return list1.set(index, element);
		}
		return list2.set(index - list1.size(), element);
	}

	@Override
	public void add(int index, E element) {
		// der Index wird ignoriert, es wird immer am Ende angefügt
		add(element);
	}

	@Override
	public E remove(int index) {
		if (index < list1.size()) {
			return list1.remove(index);
		}
		return list2.remove(index - list1.size());
	}

	@Override
	public int indexOf(Object o) {
		// The first list is searched first, so its match wins. A match at position 2 in the second
		// list, behind a first list of size 3, yields 5.
		int index = list1.indexOf(o);
		if (index == -1) {
			int k_list2 = list2.indexOf(o);
			if (k_list2 > -1) {
				index = k_list2 + list1.size();
			}
		}
		return index;
	}

	@Override
	public int lastIndexOf(Object o) {
		// This mirrors indexOf in reverse. The second list holds the higher indices, so its last
		// match wins over any match in the first list.
		int k_list2 = list2.lastIndexOf(o);
		return (k_list2 == -1) ? list1.lastIndexOf(o) : k_list2 + list1.size();
	}

	@Override
	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
