/*
 * Defines the value types variables can hold and the operations on them. Every method beyond the
 * Object ones has a default that throws UnsupportedOperationException, so each concrete type opts
 * into only the operations it supports. Comparison and Operation check and dispatch on the
 * operands' runtime classes and are used by the comparison and operation containers.
 */
package com.selveria.adventure.variable.type;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the operand type for add, sub and compareTo; multiply always takes an IntegerType count.
 */
public interface Type<T> {
    Type defaultValue();
    boolean equals(Object object);
    int hashCode();
    String toString();

    default Type add(T v) {
        throw new UnsupportedOperationException("Uncorrect type");
    }

    default Type sub(T v) {
        throw new UnsupportedOperationException("Uncorrect type");
    }

    default Type multiply(IntegerType v) {
        throw new UnsupportedOperationException("Uncorrect type");
    }

    default int compareTo(T v) {
        throw new UnsupportedOperationException("Uncorrect type");
    }

    default int getInt() {
        throw new UnsupportedOperationException("Uncorrect type");
    }

    /**
     * Each constant lists the two compareTo results that count as true. LESS_OR_EQUAL accepts -1
     * or 0, and EQUAL repeats 0. This works only because the compareTo implementations return
     * exactly -1, 0 or 1.
     */
    enum Comparison {
        LESS(-1, -1),
        LESS_OR_EQUAL(-1, 0),
        EQUAL(0,0),
        GREATER_OR_EQUAL(0, 1),
        GREATER(1, 1);

        private int firstResult;
        private int secondResult;

        Comparison(int firstResult, int secondResult) {
            this.firstResult = firstResult;
            this.secondResult = secondResult;
        }

        public <E extends Type> boolean apply(E left, E right) {
            // Raw call, so the runtime compareTo decides. Mismatched types surface as a
            // ClassCastException or as the default's UnsupportedOperationException.
            int compareResult = left.compareTo(right);
            return compareResult == firstResult || compareResult == secondResult;
        }
    }

    enum Operation {
        ADD,
        SUB,
        MULTIPLY,
        AFFECT;

        /**
         * Lists the expected class for each operand: the reference type first, then the same type
         * again for ADD and SUB, or IntegerType for MULTIPLY. AFFECT adds nothing, since it takes
         * one operand.
         */
        public List<Class<? extends Type>> operandType(Class<? extends Type> referenceType) {
            List<Class<? extends Type>> result = new ArrayList<>(2);
            result.add(referenceType);
            switch (this) {
                case ADD:
                case SUB:
                    result.add(referenceType);
                    break;
                case MULTIPLY:
                    result.add(AllTypes.IntegerType.getClassType());
                    break;
                default:
                    break;
            }
            return result;
        }

        public Type apply(Class<? extends Type> referenceType, List<Type> operands) {
            List<Class<? extends Type>> operandType = operandType(referenceType);
            // The operand count must match that list exactly; AFFECT given two operands is
            // rejected here.
            if (operands.size() != operandType.size()) {
                throw new IllegalArgumentException(
                        "wrong number of operands, expected: " + operandType.size()
                                + "  actual: " + operands.size());
            }
            for (int i = 0; i < operands.size(); i++) {
                // Classes are compared with != rather than isInstance, so a subclass operand is
                // rejected. AFFECT also takes a TimeType into an IntegerType, converted below.
                if (operands.get(i).getClass() != operandType.get(i) && !(this == AFFECT
                        && operandType.get(i) == IntegerType.class && operands.get(i) instanceof TimeType)) {
                    throw new UnsupportedOperationException("unexpected operand type");
                }
            }

            switch (this) {
                case ADD:
                    // Casting through the Class objects only satisfies the compiler; the checks
                    // above already guarantee the classes.
                    return operandType.get(0).cast(operands.get(0))
                            .add(operandType.get(1).cast(operands.get(1)));
                case SUB:
                    return operandType.get(0).cast(operands.get(0))
                            .sub(operandType.get(1).cast(operands.get(1)));
                case MULTIPLY:
                    return operandType.get(0).cast(operands.get(0))
                            .multiply(((IntegerType)operands.get(1)));
                case AFFECT:
                    // Example: assigning 1h2m3s into an IntegerType receiver stores 3723.
                    // Otherwise the single operand is stored as is.
                    if (operandType.get(0).equals(IntegerType.class) && operands.get(0) instanceof TimeType) {
                        return new IntegerType((int)((TimeType)operands.get(0)).toSeconds());
                    }
                    return operands.get(0);
            }
            return null;
        }
    }

    enum AllTypes {
        IntegerType(IntegerType.class),
        TimeType(TimeType.class),
        StringType(StringType.class),
        ConversationType(ConversationType.class);

        private Class<? extends Type> classType;

        AllTypes(Class<? extends Type> classType) {
            this.classType = classType;
        }

        public Class<? extends Type> getClassType() {
            return classType;
        }
    }
}
