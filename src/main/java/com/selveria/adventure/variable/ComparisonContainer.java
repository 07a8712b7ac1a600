/*
 * Binds a left variable and a Comparison to either a right variable or a fixed Type value, and
 * evaluates them into a boolean. The nested Builder holds variable ids instead of variables.
 * Comparison descriptions can therefore be stored on their own and turned into live containers
 * with construct(adventure).
 */
package com.selveria.adventure.variable;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.type.Type;

import java.util.Objects;

public class ComparisonContainer {
    private final Variable<? extends Type> left;
    private final Variable<? extends Type> right;
    private final Type.Comparison comparison;
    /**
     * Non-null only in constant mode. evaluate() uses it to tell the two modes apart, since right
     * is null in that mode.
     */
    private final Type constant;

    public ComparisonContainer(Variable<? extends Type> left, Type.Comparison comp, Variable<? extends Type> right) {
        this.left = Objects.requireNonNull(left);
        this.right = Objects.requireNonNull(right);
        this.comparison = Objects.requireNonNull(comp);
        this.constant = null;
    }

    public ComparisonContainer(Variable<? extends Type> left, Type.Comparison comp, Type right) {
        this.left = Objects.requireNonNull(left);
        this.right = null;
        this.comparison = Objects.requireNonNull(comp);
        this.constant = Objects.requireNonNull(right);
    }

    public boolean evaluate() {
        if (constant == null) {
            // Values are read on each call, so the result follows the variables' current contents.
            return comparison.apply(left.get(), right.get());
        } else {
            return comparison.apply(left.get(), constant);
        }
    }

    public static class Builder {
        private final int leftId;
        private final int rightId;
        private final Type constant;
        private final Type.Comparison comparison;

        public Builder(int leftId, Type.Comparison comparison, int rightId) {
            this.leftId = leftId;
            this.rightId = rightId;
            this.constant = null;
            this.comparison = Objects.requireNonNull(comparison);
        }

        public Builder(int leftId, Type.Comparison comparison, Type constant) {
            this.leftId = leftId;
            // rightId is not read when a constant is given; -1 only fills the final field.
            this.rightId = -1;
            this.constant = Objects.requireNonNull(constant);
            this.comparison = Objects.requireNonNull(comparison);
        }

        public ComparisonContainer construct(Adventure adventure) {
            // Ids are looked up in the given adventure at this point, not when the builder is
            // made.
            Variable<? extends Type> left = adventure.getVariable(leftId);
            if (constant == null) {
                Variable<? extends Type> right = adventure.getVariable(rightId);
                return new ComparisonContainer(left, comparison, right);
            } else {
                return new ComparisonContainer(left, comparison, constant);
            }
        }
    }
}
