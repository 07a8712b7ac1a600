package com.selveria.adventure.component.conditionnalTransition;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.ComparisonContainer;

import java.util.Objects;

/**
 * A transition that compares two variables (or values) with respect to a comparison operator
 */
public class ComparatorTranstion extends ConditionalTransition {

    private ComparisonContainer.Builder builder;
    /**
     * Null until the first wake-up, so condition must not be evaluated before wakeUp.
     */
    private ComparisonContainer comp;

    /**
     * Constructor of a ComparatorTransition
     *
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     * @param builder        to generate the comparison to test
     */
    public ComparatorTranstion(int id, Adventure adventure, int[] nextComponents, ComparisonContainer.Builder builder) {
        super(id, adventure, nextComponents);
        this.builder = Objects.requireNonNull(builder);
        comp = null;
    }

    @Override
    protected boolean condition() {
        return comp.evaluate();
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // A fresh comparison is built from the builder on every wake-up.
        comp = builder.construct(adventure);
    }
}
