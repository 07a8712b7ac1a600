/*
 * Branch chosen at random, weighted by a per-branch array that is copied at construction and must
 * hold no negative entry.
 */
package com.selveria.adventure.component.multiTransition;

import com.selveria.adventure.Adventure;

import java.util.Random;

public class RandomTransition extends MultiTransition {
    private final double[] proba;

    public RandomTransition(int id, Adventure adventure, int[][] nextComponents, double[] proba) {
        super(id, adventure, nextComponents, proba.length);
        this.proba = new double[proba.length];
        for (int i=0; i<proba.length; i++) {
            if (proba[i] < 0) {
                throw new IllegalArgumentException("negative probability");
            }
            this.proba[i] = proba[i];
        }
    }

    @Override
    protected int condition() {
        double totalProba = 0;
        for(double d : proba) {
            totalProba += d;
        }
        // Draws in [0, total) and walks the cumulative sums. With weights {1, 3} the total is 4,
        // so a draw of 2.5 passes 1, falls below 4 and picks branch 1. Weights need not sum to
        // one.
        double rand = new Random().nextDouble() * totalProba;
        double acc = 0;
        for (int i=0; i<proba.length; i++) {
            acc += proba[i];
            if (rand < acc) {
                return i;
            }
        }
        // Reached when every weight is zero: the draw is 0, and no 0 < acc test passes, so no
        // branch fires.
        return -1;
    }
}
