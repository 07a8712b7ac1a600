package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;

/**
 * Component that updates a conversation
 */
public class ConversationUpdaterModule extends InConversationComponent {

    /**
     * For both fields, null means leave unchanged. An empty imagePath clears the icon.
     */
    private final String imagePath;
    private final String name;

    /**
     * Construct a new {@link ConversationUpdaterModule}
     *
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     * @param convOrVarId    the id of the variable holding the conversation id or the id of the conversation
     * @param fromVar        if the id is a variable
     * @param name           character name
     * @param imagePath      character profile image path
     */
    protected ConversationUpdaterModule(int id, Adventure adventure, int[] nextComponents, int convOrVarId, boolean fromVar, String name, String imagePath) {
        super(id, adventure, nextComponents, convOrVarId, fromVar, null);
        this.imagePath=imagePath;
        this.name=name;
    }

    @Override
    protected boolean action() {
        if (imagePath != null) {
            // An empty path is passed as null to remove the icon.
            conv().setIconPath(imagePath.isEmpty() ? null : imagePath);
        }
        if (name != null) {
            conv().setName(name);
        }
        // This always succeeds, so the module finishes on its first update.
        return true;
    }

}
