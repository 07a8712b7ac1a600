/*
 * Immutable int wrapper used as a numeric variable value. Arithmetic returns new instances and
 * wraps on int overflow, as plain Java int arithmetic does.
 */
package com.selveria.adventure.variable.type;

public final class IntegerType implements Type<IntegerType> {
    private final int value;

    public IntegerType(int value) {
        this.value = value;
    }

    @Override
    public IntegerType defaultValue() {
        return new IntegerType(0);
    }

    public int get() {
        return value;
    }

    @Override
    public IntegerType add(IntegerType v) {
        return new IntegerType(this.value + v.value);
    }

    @Override
    public IntegerType sub(IntegerType v) {
        return new IntegerType(this.value - v.value);
    }

    @Override
    public IntegerType multiply(IntegerType v) {
        return new IntegerType(this.value * v.value);
    }

    @Override
    public int compareTo(IntegerType v) {
        // Comparison matches the exact values -1, 0 or 1, so the sign is normalised.
        return Integer.signum(Integer.compare(this.value, v.value));
    }

    @Override
    public String toString() {
        return "" + value;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof IntegerType && ((IntegerType) object).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /**
     * Same as get(); lets code holding a plain Type read the number.
     */
    @Override
    public int getInt() {
        return get();
    }
}
