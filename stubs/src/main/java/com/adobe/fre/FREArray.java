// Stand-in for the Adobe AIR runtime's FREArray (AIR cannot be had here): an ActionScript Array
// or Vector whose elements hold what was set.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject {
    private final List<FREObject> elements = new ArrayList<>();
    private final boolean fixed;

    private FREArray(String className, boolean fixed) {
        super(null, className);
        this.fixed = fixed;
    }

    /** A Vector of the class with that many null elements; fixed vectors keep their length. */
    public static FREArray newArray(String classType, int numElements, boolean fixed)
            throws FREASErrorException, FREWrongThreadException, FRENoSuchNameException,
            FREInvalidObjectException, FRETypeMismatchException {
        FREArray array = new FREArray("Vector.<" + classType + ">", fixed);
        for (int i = 0; i < numElements; i++) {
            array.elements.add(null);
        }
        return array;
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return elements.size();
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
        if (index < 0 || index >= elements.size()) {
            throw new FREASErrorException("RangeError: index " + index + " of " + elements.size());
        }
        return elements.get((int) index);
    }

    /** Sets an element; an unfixed array grows to take an index past its end, as ActionScript's. */
    public void setObjectAt(long index, FREObject value)
            throws FREInvalidObjectException, FREASErrorException, FRETypeMismatchException, FREWrongThreadException {
        if (index < 0 || (index >= elements.size() && fixed)) {
            throw new FREASErrorException("RangeError: index " + index + " of " + elements.size());
        }
        while (index >= elements.size()) {
            elements.add(null);
        }
        elements.set((int) index, value);
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
