/*
 * Immutable text value: add concatenates, multiply by an IntegerType repeats the text, and sub is
 * refused with UnsupportedOperationException.
 */
package com.selveria.adventure.variable.type;

import java.util.Objects;

public final class StringType implements Type<StringType> {
    private final String value;

    public StringType(String value) {
        this.value = value;
    }

    @Override
    public StringType defaultValue() {
        return new StringType("");
    }

    @Override
    public StringType add(StringType v) {
        return new StringType(this.value + v.value);
    }

    @Override
    public StringType sub(StringType v) {
        throw new UnsupportedOperationException("sub on strings doesn't make sense");
    }

    @Override
    public StringType multiply(IntegerType v) {
        StringBuilder repeat = new StringBuilder();
        // A count of zero or less never runs the loop, giving an empty string. For example, "ab"
        // times 3 gives "ababab".
        for (int i=0; i<v.get(); i++) {
            repeat.append(value);
        }
        return new StringType(repeat.toString());
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof StringType && ((StringType) object).value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public int compareTo(StringType v) {
        // String.compareTo can return any magnitude; "a" against "c" gives -2. signum turns that
        // into -1 so Comparison's exact matches work.
        return Integer.signum(value.compareTo(v.value));
    }
}
