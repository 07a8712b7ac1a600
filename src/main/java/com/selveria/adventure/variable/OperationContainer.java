/*
 * Describes an assignment into a receiver variable: the result of a Type.Operation applied to
 * operands drawn from variables or constants. Operand ids are resolved against the adventure only
 * in execute(). The receiver's current value class decides which operand types the operation
 * accepts.
 */
package com.selveria.adventure.variable;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class OperationContainer {
    private final int receiverId;
    private final Type.Operation operation;
    /**
     * A negative id marks a slot filled from constants, which are taken in order of appearance.
     */
    private final List<Integer> variablesId;
    private final List<Type> constants;

    public OperationContainer(int receiverId, List<Integer> variablesId, List<Type> constants, Type.Operation operation) {
        this.receiverId = receiverId;
        this.variablesId = Objects.requireNonNull(variablesId);
        this.constants = Objects.requireNonNull(constants);
        this.operation = Objects.requireNonNull(operation);
    }

    public OperationContainer(int receiverId, Type.Operation operation, int firstVarId, int secondVarId) {
        this.receiverId = receiverId;
        this.operation = operation;
        this.variablesId = new ArrayList<>(2);
        this.variablesId.add(firstVarId);
        this.variablesId.add(secondVarId);
        this.constants = Collections.emptyList();
    }

    public OperationContainer(int receiverId, Type.Operation operation, int varId, Type constants) {
        this.receiverId = receiverId;
        this.operation = operation;
        this.variablesId = new ArrayList<>(2);
        this.variablesId.add(varId);
        // -1 makes the second operand come from the single constant.
        this.variablesId.add(-1);
        this.constants = Collections.singletonList(Objects.requireNonNull(constants));
    }

    public void execute(Adventure adventure) {
        List<Type> operands = new ArrayList<>(variablesId.size());
        // constantIdx advances only on negative ids. For example, ids [4, -1, -1] read variable 4,
        // then constants 0 and 1. More negative ids than constants makes constants.get throw
        // IndexOutOfBoundsException.
        for (int i=0, constantIdx=0; i<variablesId.size(); i++) {
            Type operand;
            if (variablesId.get(i) < 0) {
                operand = constants.get(constantIdx++);
            } else {
                operand = adventure.getVariable(variablesId.get(i)).get();
            }
            operands.add(operand);
        }
        Variable variable = adventure.getVariable(receiverId);
        variable.set(operation.apply(variable.get().getClass(), operands));
    }
}
