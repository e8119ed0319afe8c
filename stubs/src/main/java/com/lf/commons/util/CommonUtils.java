// Stand-in for the maker's util library: small static helpers.
package com.lf.commons.util;

public class CommonUtils {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String EOL = LINE_SEPARATOR;

    /** True if array holds an element equal to value */
    public static boolean contains(Object value, Object[] array) {
        return java.util.Arrays.asList(array).contains(value);
    }

    /**
     * A new array of the component type of array with element added at its end; an Integer
     * is added to an int[] as an int.
     */
    public static Object append(Object array, Object element) {
        int length = java.lang.reflect.Array.getLength(array);
        Object result = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), length + 1);
        System.arraycopy(array, 0, result, 0, length);
        java.lang.reflect.Array.set(result, length, element);
        return result;
    }

    /** True if value is an Integer found in array */
    public static boolean contains(Object value, int[] array) {
        for (int element : array) {
            if (value instanceof Integer && (Integer) value == element) return true;
        }
        return false;
    }

    /** The elements of the vector in an array of the component type of target */
    public static Object toArray(java.util.Vector vector, Object[] target) {
        return vector.toArray(target);
    }

    /** A size such as "10M", "8K", "1G" or "500" in bytes */
    public static long parseSize(String size) {
        String text = size.trim().toUpperCase();
        int shift = "KMGT".indexOf(text.isEmpty() ? ' ' : text.charAt(text.length() - 1)) + 1;
        if (shift > 0) text = text.substring(0, text.length() - 1).trim();
        return Long.parseLong(text) << (10 * shift);
    }
}
