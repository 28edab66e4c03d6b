package de.evmevel.skin.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * perform sorting on a vector
 * 
 */
public class SortableVector<E> extends Vector<E> {
    /**
     * Raw Comparator: the element type is not checked against E.
     */
    private Comparator comparator;

    /**
     * 
     * @param comparator
     */
    public SortableVector(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * sort the vector
     */
    public void sort() {
        // Sorts only the used slots; spare capacity past elementCount stays null and would break
        // the comparator.
        Arrays.sort(this.elementData, 0, this.elementCount, this.comparator);
    }
}
