// Stand-in for the Adobe AIR runtime's FREObject (AIR cannot be had here): an ActionScript value
// as native code sees it. It holds what was set: an int, a Number, a Boolean, a String, or an
// object of a named ActionScript class, with the arguments its constructor got, whose properties
// can be set and read. Reading a value as
// the wrong type throws FRETypeMismatchException, as AIR does.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {
    private final Object value;
    private final String className;
    private final Map<String, FREObject> properties = new LinkedHashMap<>();
    private FREObject[] constructorArgs;

    FREObject(Object value, String className) {
        this.value = value;
        this.className = className;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, "int");
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, "Number");
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, "Boolean");
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, "String");
    }

    /** An instance of the named class, made with these constructor arguments. */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREWrongThreadException {
        FREObject object = new FREObject(null, className);
        object.constructorArgs = constructorArgs;
        return object;
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        double number = getAsDouble();
        if (number != (int) number) {
            throw new FRETypeMismatchException("not an int: " + number);
        }
        return (int) number;
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Boolean.class);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(String.class);
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException(className + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** The property's value, or null (undefined) when it was never set. */
    public FREObject getProperty(String propertyName)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREWrongThreadException {
        checkObject(propertyName);
        return properties.get(propertyName);
    }

    public void setProperty(String propertyName, FREObject propertyValue)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREReadOnlyException, FREWrongThreadException {
        checkObject(propertyName);
        properties.put(propertyName, propertyValue);
    }

    private void checkObject(String propertyName) throws FRENoSuchNameException {
        if (value != null) {
            throw new FRENoSuchNameException(className + " has no property " + propertyName);
        }
    }

    String getClassName() {
        return className;
    }

    /** ActionScript-like notation of the value, for the runtime's console. */
    @Override
    public String toString() {
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        if (value != null) {
            return value.toString();
        }
        StringBuilder builder = new StringBuilder(className);
        if (constructorArgs != null) {
            builder.append(java.util.Arrays.toString(constructorArgs).replaceAll("^\\[(.*)\\]$", "($1)"));
        }
        builder.append('{');
        String separator = "";
        for (Map.Entry<String, FREObject> property : properties.entrySet()) {
            builder.append(separator).append(property.getKey()).append(": ").append(property.getValue());
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
