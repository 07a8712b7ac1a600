/*
 * Branch chosen by comparisons tested in order; the first true one gives the branch index. They
 * are kept as builders and resolved against the adventure's variables each time the component
 * wakes up, so condition() depends on otherActionsOnWakeUp() having run first.
 */
package com.selveria.adventure.component.multiTransition;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.ComparisonContainer;

public class SwitchTransition extends MultiTransition {
    private ComparisonContainer.Builder[] comparisonsBuilder;
    private ComparisonContainer[] comparisons;

    public SwitchTransition(int id, Adventure adventure, int[][] nextComponents, ComparisonContainer.Builder[] comparisons) {
        super(id, adventure, nextComponents, comparisons.length);
        comparisonsBuilder = comparisons;
        this.comparisons = null;
    }

    @Override
    protected int condition() {
        for (int i=0; i< comparisons.length; i++) {
            if (comparisons[i].evaluate()) {
                return i;
            }
        }
        // No comparison holds, so the transition keeps waiting.
        return -1;
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        comparisons = new ComparisonContainer[comparisonsBuilder.length];
        for (int i=0; i<comparisons.length; i++) {
            comparisons[i] = comparisonsBuilder[i].construct(adventure);
        }
    }
}
