package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;

public class EndModule extends Module {
    
    private final int scoreOrVariableId;
    private final boolean byVariable;
    private final boolean win;
    private final String description;
    
    /**
     * Instantiates an EndModule that ends an Adventure, by specifying 
     * how to calculate the adventure's score, and if the player has won.
     * 
     * @param byVariable indicates whether score is determined by a variable or constant
     * @param scoreOrVariableId score value, or a score variable index
     */
    public EndModule(int id, Adventure adv, int[] nexts, int scoreOrVariableId,
                     boolean byVariable, boolean win, String description) {
        super(id, adv, nexts);
        this.scoreOrVariableId = scoreOrVariableId;
        this.byVariable = byVariable;
        this.win = win;
        this.description = description;
    }
    
    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // The adventure is ended at wake-up, before action() runs. With byVariable set, the score
        // is the variable's current int value. Otherwise the number itself is used, so 120 gives a
        // score of 120.
        adventure.endAdventure(new EndInfos(
                description,
                byVariable ? adventure.getVariable(scoreOrVariableId).get().getInt() : scoreOrVariableId,
                win));
    }
    
    @Override
    protected boolean action() {
        return true;
    }
    
    /**
     * Immutable result of an ending: its text, its score, and whether it was a victory.
     */
    public static class EndInfos {
        private final String text;
        private final int score;
        private final boolean win;
        
        public EndInfos(String text, int score, boolean win) { this.text = text; this.score = score; this.win = win; }
        
        public String getText() { return text; }
        public int getScore() { return score; }
        public boolean isVictory() { return win; }
    }
}
