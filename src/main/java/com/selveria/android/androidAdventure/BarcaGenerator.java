/*
 * Builds a short timed riddle adventure and its catalogue description. generate registers two
 * conversations and a wiki entry, then adds components by numeric id, each naming the ids that
 * follow it, so control moves from the opening question through a two-part code hunt. Entering the
 * first code starts a one-minute timer; the picture riddle's answer stops it and leads to the
 * winning end, while the registered timeout leads to the losing end. Most ids are computed from
 * the running counter hint, so changing one increment shifts every later target.
 */
package com.selveria.android.androidAdventure;

import com.selveria.adventure.AdventureDescription;
import com.selveria.adventure.Generator;
import com.selveria.adventure.component.inConversationComponent.WrittenEntryTransition;
import com.selveria.adventure.component.inConversationComponent.sender.ImageSenderModule;
import com.selveria.adventure.component.module.EndModule;
import com.selveria.adventure.component.module.WikiUpdaterModule;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.wiki.WikiEntry;

public class BarcaGenerator extends Generator {
    /**
     * Conversation ids, as given to addConversation below.
     */
    private static final int E_NIGMA = 0;
    private static final int SELVERIA = 1;

    @Override
    protected void generate() {
        /*      <---- CONVERSATIONS ---->      */
        addConversation(E_NIGMA, "E. Nigma", "dot.png");
        addConversation(SELVERIA, "Codex D.", "selveria_logo.png");

        // Both images named here, like every image this generator uses, are in the download list
        // set in description.
        addWikiEntry(new WikiEntry(WikiEntry.Type.MONUMENT, "Nestle",
                "Nestle is a famous company funded in 1873 by Henry Nestle. Leader in the food industry, Nestle is known for brands such has Nespresso, Purina or H\u00e4agen-Dazs. The original Nestl\u00e9 trademark was based on his family's coat of arms, which featured a single bird sitting on a nest. This was a reference to the family name, which means \u2018nest\u2019 in German.",
        "oaso.png", "nestle_logo.png"));


        /*      <---- INITIALiSATION  ---->      */
        multipleChoice(0, intArr(1, 1), E_NIGMA,
                "Hello, I am contacting you in the name of the Bureau for Investigating Mysteries (BIM). One of our coworkers has died, leaving his valuable research in a case with high security protection. Are you willing to help us open it?",
                button("Yes!"), button("Yes Sir"));

        // First message
        int hint = 1;
        // hint holds the id of the component being added, and targets are written as offsets from
        // it, so here 1 leads to 2 and 2 leads to 3.
        messageSender(1, intArr(hint + 1), E_NIGMA, "The code is in two parts.");
        hint++;
        messageSender(2, hint + 1, E_NIGMA, "The last thing he said was about Shakira\u2026 Does this ring a bell?");
        hint++;

        // Id 3: "Waka" or "802" leads to 4, any other entry to 5, and the helper button to 6; both
        // 5 and 6 send the player back to 3.
        addComponent(new WrittenEntryTransition(hint, getAdventure(), new int[][]{{hint + 1}, {hint + 2}}, E_NIGMA, false, null, new String[]{"Waka", "802"}, 1)
                .setHelperButton(button("I don't know"), 1, intArr(hint + 3), -1));
        hint++;
        // 4
        messageSender(hint, hint + 3, E_NIGMA, "Oh! And what number would that match?");
        // 5
        messageSender(hint + 1, hint - 1, E_NIGMA, "This means nothing to me. Think and try again dear");
        // 6
        messageSender(hint + 2, hint - 1, E_NIGMA, "A room maybe?");
        // Ids 4, 5 and 6 were used as hint, hint + 1 and hint + 2, so hint jumps from 4 to 7.
        hint += 3;
        // Id 7 accepts only "802" and leads to 10, which starts the timer. Other entries go to 9
        // and the helper button to 8, and both loop back to 7.
        addComponent(new WrittenEntryTransition(hint, getAdventure(), new int[][]{{hint + 3}, {hint + 2}}, E_NIGMA, false, null, new String[]{"802"}, 0)
                .setHelperButton(button("I don't remember..."), 1, intArr(hint + 1), -1));
        hint++;
        // 8
        messageSender(hint, hint - 1, SELVERIA, "Nigma told me you didn't remember the room number of Waka Waka? I'll help you! This suitcase seems to be important. According to Internet it's the room 802. Tell that to Nigma!");

        messageSender(hint + 1, intArr(hint - 1), E_NIGMA, "That doesn't look to fit with the code... Please give me the right number, we need to see what is in this case!");

        // hint goes from 8 to 10, past 9, which was added as hint + 1.
        hint += 2;
        // Id 10 starts a one-minute timer, TimeType(0, 1, 0) being hours, minutes and seconds, and
        // goes on to 30.
        timerHandler(hint, hint + 20, new TimeType(0, 1, 0));

        // After this, hint is 11. The registerTimeout below has id 30, the timer's next step; it
        // continues to 11 and names 18, the losing end, as its other target.
        hint++;
        // 11
        registerTimeout(hint + 19, hint, hint + 7);
        // Id 11 leads to 35, a wiki update about room 802 placed out of sequence. That leads to
        // 12, the image sent before the riddle at 13.
        messageSender(hint, hint + 24, E_NIGMA, "Excellent, the first lock opened itself! But?! A counter just started! It shows only 1 minute! Be quick!");
        addComponent(new WikiUpdaterModule(hint + 24, getAdventure(), intArr(hint + 1), WikiEntry.Type.MONUMENT, "Room 802", "The room 802 is also called the Waka Waka room among the Nestle team! You may wonder why? It's simple, you can see Shakira's house from the window of the room. Indeed, Shakira is a famous colombian singer known for her hits such as 'Waka Waka' or 'Wherever, whenever'. She now lives in Barcelona, just in front of the Nestle's building.", null, "height.png"));
        addComponent(new ImageSenderModule(hint + 1, getAdventure(), intArr(hint + 2), E_NIGMA, false, "Here is the picture that appeared on the case!\nDoesn't look like anything to me...\nCan you decipher it?", "seven.png"));
        // hint becomes 13: "721" goes to 36, which stops the timer and goes on to 16; other
        // entries go to 15, the helper button to 14; 14 and 15 loop back to 13.
        hint += 2;
        // 13
        addComponent(new WrittenEntryTransition(hint, getAdventure(), new int[][]{{hint + 23}, {hint + 2}}, E_NIGMA, false, null, new String[]{"721"}, 0)
                .setHelperButton(button("I can't"), 1, intArr(hint + 1), -1));
        hint++;
        //14
        messageSender(hint, hint - 1, E_NIGMA, "Try taking a side look maybe?");
        //15
        messageSender(hint + 1, hint - 1, E_NIGMA, "No, this doesn't work on the case... Please be quicker, we don't have a lot of time left!");
        hint += 2;
        // 36 stops the timer and goes on to 16; its id lies past every other id here.
        timerHandler(hint + 20, hint, null);
        // 16
        multipleChoice(hint, intArr(hint + 1, hint + 1), E_NIGMA, "The code worked! Congratulations, the timer is stopped! We are saved!\nInside there is\u2026 a recipe for the best yogurt?! Well, I guess it's an important part of breakfast\u2026",
                button("With pleasure!"), button("Seriously? Yogurt?"));
        // Ends 17 and 18 have no next ids and differ only in their last boolean and their text; 17
        // is reached from the question at 16.
        hint++;
        // 17; both ends score the time left, variable 0
        addComponent(new EndModule(hint, getAdventure(), intArr(), 0, true, true, "Thank you for playing, we hope you enjoyed this test. If you have any question, ask them to the Codex D. team which is... Right next to you :D"));
        // Id 18 is reached only as the timeout target named at 30.
        hint++;
        // 18
        addComponent(new EndModule(hint, getAdventure(), intArr(), 0, true, false, "Mhh it looks like you weren't fast enough. The suitcase exploded. Poor Nigma... Anyway, we hope you enjoyed this simple test! If you have any question ask them to the Codex D. team which is... Right next to you :D"));


    }

    @Override
    public AdventureDescription description() {
        AdventureDescription description = new AdventureDescription();
        description.setName("The mysterious suitcase");
        description.setDataFolder("nestleDemo");
        description.setDescription("Welcome to this Codex D. Mini-scenario! A fictional character will get in touch with you; answer his riddles in time and you will win! Good luck, and enjoy!");
        // Nine names, split from one newline-joined string.
        description.setFilesToDownload(("seven.png\n" +
                "height.png\n" +
                "selveria_logo.png\n" +
                "selveria_wiki.png\n" +
                "dot.png\n" +
                "nestle_logo.png\n" +
                "nestle_pres.jpg\n" +
                "oaso.png\n" +
                "suit.jpg").split("\n"));
        description.setSuccessRate(100);
        // Integer division: 60 / 10 gives 6, 50 / 10 gives 5 and 100 / 10 gives 10.
        description.setRating(AdventureDescription.Rating.DIFFICULTY, 60 / 10);
        description.setRating(AdventureDescription.Rating.TOURISM, 50 / 10);
        description.setRating(AdventureDescription.Rating.FUN, 100 / 10);
        description.setSummarize("Nestle adventure");
        description.setPresentationImagePath("nestle_pres.jpg");
        description.setEstimatedTimeMinutes(20);
        description.setStartingPointDescription("Nestle Headquarters");
        return description;
    }
}
