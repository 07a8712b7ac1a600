package com.selveria.adventure.variable;

import com.selveria.adventure.variable.type.Type;

/**
 * A numbered value of the adventure. Components read and write it by its id; the value may be
 * replaced by a value of another type.
 */
public class Variable<T extends Type> {
    private final int id;
    private T value;

    public Variable(int id, T value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public T get() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(Type value) {
        this.value = (T) value;
    }
}
