package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.wiki.WikiEntry;

/**
 * Adds or updates one wiki entry, and counts as done only once that entry is present.
 */
public class WikiUpdaterModule extends Module {
    
    private final WikiEntry.Type type;
    private final String name;
    private final String text;
    private final String image;
    private final String icon;
    
    /**
     * Instantiate a WikiUpdaterModule, which is a component used to update the Adventure's wiki once
     * when it is triggered.
     *
     * @param type      the Type of the given entry
     * @param name      the entries name
     * @param text      the entries content text
     * @param imagePath the path to the entry's image
     * @param iconPath  the path to the entry's icon
     */
    public WikiUpdaterModule(int id, Adventure adv, int[] nexts, WikiEntry.Type type, final String name, final String text,
                             final String imagePath, final String iconPath) {
        super(id, adv, nexts);
        this.type = type;
        this.name = name;
        this.text = text;
        image = imagePath;
        icon = iconPath;
    }
    
    @Override
    protected boolean action() {
        adventure.getWiki().updateEntry(type, name, text, image, icon);
        // Success is checked after the update. If the entry is still missing, the module stays
        // alive and the update is retried on the next call.
        return adventure.getWiki().contains(type, name);
    }
}
