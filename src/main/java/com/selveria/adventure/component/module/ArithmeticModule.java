package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.OperationContainer;

import java.util.Objects;

/**
 * Executes an operation on the adventure's variables.
 */
public class ArithmeticModule extends Module {
    private final OperationContainer op;
    
    /**
     * Instantiate an ArithmeticModule, which is a module that executes an operation on the adventure.
     * Throw NullPointerException if the operation is null.
     * @param id        the identifier
     * @param adv       the linked adventure, where functions will be applied
     * @param nexts     the next components id in the graph
     * @param op        the operation to execute
     */
    public ArithmeticModule(int id, Adventure adv, int[] nexts, OperationContainer op) {
        super(id, adv, nexts);
        // Null is rejected here, so action() can call op without a check.
        this.op = Objects.requireNonNull(op);
    }
    
    @Override
    protected boolean action() {
        // Applied once against the adventure's variables. Returning true lets the module pass
        // energy on and die.
        op.execute(adventure);
        return true;
    }
}
