/*
 * Builds a test adventure and its description. generate derives a language flag from the
 * constructor argument or the device locale and sets timeLength. It then builds the graph in
 * generateFinishTest: a one-hour timer, a chain of messages from six conversations, four wiki
 * entries, a five-minute timer penalty and two debug messages. generateDemo, generateDemoSite and
 * generateDemoPhoto build other graphs with the same helpers, each wiring components by numeric id
 * to the ids that follow them.
 */
package com.selveria.android.androidAdventure;

import com.selveria.adventure.AdventureDescription;
import com.selveria.adventure.Generator;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.adventure.communication.message.ImageMessage;
import com.selveria.adventure.communication.message.NotificationMessage;
import com.selveria.adventure.communication.message.TextMessage;
import com.selveria.adventure.component.inConversationComponent.ButtonTransition;
import com.selveria.adventure.component.inConversationComponent.ImageRecognitionTransition;
import com.selveria.adventure.component.inConversationComponent.MultipleChoiceTransition;
import com.selveria.adventure.component.inConversationComponent.WrittenEntryTransition;
import com.selveria.adventure.component.inConversationComponent.sender.MapSenderModule;
import com.selveria.adventure.component.inConversationComponent.sender.MessageSenderModule;
import com.selveria.adventure.component.module.TimerMalusModule;
import com.selveria.adventure.component.module.WikiUpdaterModule;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.variable.type.Type;
import com.selveria.adventure.wiki.WikiEntry;
import com.selveria.android.generalUtils.CloudVisionUtils;

import java.util.Locale;

public class TestGenerator extends Generator {

    /**
     * Null means follow the device language.
     */
    final private Boolean french;

    public TestGenerator(Boolean french) {
        this.french = french;
    }

    /**
     * Defaults to French content without consulting the locale.
     */
    public TestGenerator() {
        french = true;
    }

    @Override
    protected void generate() {
        // With no flag given, the default locale's language code is compared with French's, so a
        // device set to "fr" gives true and one set to "en" gives false.
        boolean french = this.french == null ? Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) : this.french;
        timeLength = 20;
        generateFinishTest();
    }

    @Override
    public AdventureDescription description() {
        AdventureDescription description = new AdventureDescription();
        description.setName("Test Scenario");
        description.setDataFolder("testScenario");
        description.setDescription("TEST\nTEST\nTEST\nTEST\nTEST\nTEST\nTEST\nTEST\nTEST\nTEST\nTEST\nTEST\n");
        description.setSuccessRate(72);
        // Integer division gives ratings of 6, 7 and 9.
        description.setRating(AdventureDescription.Rating.DIFFICULTY, 60 / 10);
        description.setRating(AdventureDescription.Rating.TOURISM, 70 / 10);
        description.setRating(AdventureDescription.Rating.FUN, 90 / 10);
        description.setUrlDataDepository("https://storage.adventure-app.example/published/3/images/");
        description.setSummarize("Test Adventure");
        description.setPresentationImagePath("forum stand.jpg");
        description.setEstimatedTimeMinutes(30);
        description.setStartingPointDescription("Forum EPFL");
        // Degrees are converted to radians before building the GeoPoint: 6.5677816 becomes about
        // 0.11463 and 46.5184650 about 0.81190.
        description.setStartingPoint(new GeoPoint(Math.toRadians(6.5677816), Math.toRadians(46.5184650)));
        return description;
    }

    private void generateFinishTest(){
        addConversation(0, "Codex D.");
        addConversation(1, "Inconnu");
        addConversation(2, "Camille Poulain");
        addConversation(3, "Marchand ambulant");
        addConversation(4, "Juriste");
        addConversation(5, "Office de Tourisme de Paris");

        // Id 0 starts a one-hour timer, TimeType(1, 0, 0), and goes on to 20, where the message
        // chain starts.
        timerHandler(0, 20, new TimeType(1, 0, 0));

        // The chain runs 20, 1, 2, 3, 4 and 5 to 6, with the sending conversation counting down
        // from 5 to 0, so each of the six conversations receives exactly one message.
        messageSender(20, 1, 5, "Ce b\u00e2timent a \u00e9t\u00e9 construit au XVe si\u00e8cle par le duc");
        messageSender(1, 2, 4, "Les formalit\u00e9s sont les suivantes : ...");
        messageSender(2, 3, 3, "Donnez-le moi et vous serez riche !");
        messageSender(3, 4, 2, "Ces \u00e9crits de Lavoisier ont une valeur inestimable");
        messageSender(4, 5, 1, "Ne te m\u00eale pas de \u00e7a !");
        messageSender(5, 6, 0, "Maintenant rends-toi \u00e0 la conciergerie, l\u00e0 o\u00f9 a \u00e9t\u00e9 enferm\u00e9 Lavoisier. Je te joins la carte");

        // Ids 6 to 9 add four personage entries in turn, each passing its successor through
        // nextIdToArr and ending at 10.
        addComponent(new WikiUpdaterModule(6, getAdventure(), nextIdToArr(7), WikiEntry.Type.PERSONAGE, "Inconnu",
                "Un personnage tout aussi inutile que son nom l'indique", null, null));
        addComponent(new WikiUpdaterModule(7, getAdventure(), nextIdToArr(8), WikiEntry.Type.PERSONAGE, "sadg",
                "Un personnage tout aussi inutile que son nom l'indique", null, null));
        addComponent(new WikiUpdaterModule(8, getAdventure(), nextIdToArr(9), WikiEntry.Type.PERSONAGE, "aerg",
                "Un personnage tout aussi inutile que son nom l'indique", null, null));
        addComponent(new WikiUpdaterModule(9, getAdventure(), nextIdToArr(10), WikiEntry.Type.PERSONAGE, "aergergerg",
                "Un personnage tout aussi inutile que son nom l'indique", null, null));

        // Id 10 is a TimerMalusModule of five minutes, TimeType(0, 5, 0), and leads to 11.
        addComponent(new TimerMalusModule(10, getAdventure(), nextIdToArr(11), new TimeType(0, 5, 0)));

        // Debug messages 11 and 12 post a notification and then a text in conversation 0. The -1
        // next id closes the chain, as at the final messages of generateDemo.
        debugMessage(11, 12, 0, new NotificationMessage("Missed call"));
        debugMessage(12, -1, 0, new TextMessage(true, "This is a message sent by the player"));

    }

    /**
     * The demo opens at 0 with a two-button choice whose targets are id lists: "Oui" runs 2, 5 and
     * 3, and "Non" runs 2, 3 and 4, so both start the stranger at 2 and the wiki entry at 3. The
     * stranger's choices 6 and 7 both lead to the wiki update at 10, and 4 leads to 5 or to 9,
     * which ends with -1.
     */
    private void generateDemo() {
        addConversation(0, "Codex D.", "apple-touch-icon.png");
        addConversation(1, "Inconnu");
        // Initialisation
        addComponent(new MultipleChoiceTransition(0, getAdventure(), new int[][]{{2, 5, 3}, {2, 3, 4}}, 0, false,
                "Bonjour ! Bienvenu dans le sc\u00e9nario de pr\u00e9sentation de Codex D. ! Etes-vous pr\u00eat \u00e0 rentrer dans l\u2019aventure ?",
                new ResponseButton[]{button("Oui !", null), button("Non...", null)}
        ));

        // Réponse oui
        multipleChoice(2, new int[]{6, 7}, 1, "Bonjour ! Je suis un personnage inutile pour vous montrer comment marche l\u2019application.",
                button("C\u2019est tr\u00e8s impressionnant !"), button("Tu es inutile..."));
        // Réponse non
        addComponent(new WikiUpdaterModule(3, getAdventure(), new int[]{}, WikiEntry.Type.PERSONAGE, "Codex D.",
                "Codex D. est une Start-Up cr\u00e9\u00e9e en mars 2018 a l\u2019Ecole Polytechnique F\u00e9d\u00e9rale de Lausanne. Vous \u00eates dans le scenario de pr\u00e9sentation de celle-ci ! Enjoy :D \n" +
                        "L\u2019\u00e9quipe Codex D.\n",
                "meta-twitter-image.png", "apple-touch-icon.png"));
        multipleChoice(4, intArr(5, 9), 0, "C\u2019est bien dommage\u2026 N\u2019\u00eates-vous pas curieux ? Attention vos choix changent le scenario !",
                button("Je suis curieux !"), button("La curiosit\u00e9 est maladive"));
        // Id 5 leads to 8, the name check.
        messageSender(5, 8, 0, "Durant un scenario, vous pouvez r\u00e9pondre \u00e0 nous, personnages, par des photos, des textes ou des r\u00e9ponses pr\u00e9d\u00e9finies ! Essayez d\u2019\u00e9crire le nom de notre Start Up!");
        // Réponse oui
        messageSender(6, 10, 1, "Merci ! Nous sommes tr\u00e8s heureux que cela vous plaise");
        // Réponse non
        messageSender(7, 10, 1, "Pourquoi tant de m\u00e9chancet\u00e9\u2026");

        // Id 8 leads to 11, whose text follows a correct name, or to 12, which says the name is
        // wrong and sends the player back to 8.
        writtenEntry(8, 11, 12, 0, 0, "Codex D", "Codex D.");
        messageSender(9, -1, 0, "Vous avez donc perdu dans le scenario de lancement. Bravo c\u2019est une prouesse !");

        addComponent(new WikiUpdaterModule(10, getAdventure(), new int[]{}, WikiEntry.Type.PERSONAGE, "Inconnu",
                "Un personnage tout aussi inutile que son nom l'indique", null, null));

        messageSender(11, 13, 0, "Parfait ! D\u00e9couvrez une derni\u00e8re fonctionnalit\u00e9 de l\u2019application. Envoyez-moi une photo d\u2019un visage ! Essayez, essayez !");
        messageSender(12, 8, 0, "Ce n\u2019est pas le nom de notre Start-up... R\u00e9essayez !");
        // Id 13 has three target lists: 14 ends the demo, 15 asks again and returns to 13, and 16
        // goes on to 14. Each of the four labels is paired with the value 60.
        addComponent(new ImageRecognitionTransition(13, getAdventure(), new int[][]{intArr(14), intArr(15), intArr(16)}, 0, false, null,
                new String[]{"face", "head", "hair", "chin"}, intArr(60, 60, 60, 60), CloudVisionUtils.RecognitionType.LABEL, button("Je ne peux pas maintenant")));
        messageSender(14, -1, 0, "F\u00e9licitations ! Vous avez termin\u00e9 ce mini scenario. Evidemment, nos vrais sont bien plus long et vous font d\u00e9couvrir une partie d\u2019une ville ! Les personnages vous guident dans l\u2019aventure \u00e0 travers \u00e9nigme et cartes. N\u2019oubliez pas, vos choix d\u00e9terminent le d\u00e9roulement du scenario\u2026 Bonne chance aventurier, et \u00e0 bient\u00f4t dans Codex D. !");
        messageSender(15, 13, 0, "Hmm ce n\u2019est pas une personne. Renvoyez-moi quelqu\u2019un de r\u00e9el cette fois :p");
        messageSender(16, 14, 0, "C\u2019est dommage, mais ne vous en faites pas, \u00e7a ne vous emp\u00eachera pas de jouer !");
    }

    private void generateDemoSite() {
        addConversation(0, "Antoine de Lavoisier");
        addConversation(1, "Danton");
        addConversation(2, "Camille Poulain");
        addConversation(3, "Marchand ambulant");
        addConversation(4, "Juriste");
        addConversation(5, "Office de Tourisme de Paris");

        messageSender(0, 1, 5, "Ce b\u00e2timent a \u00e9t\u00e9 construit au XVe si\u00e8cle par le duc");
        messageSender(1, 2, 4, "Les formalit\u00e9s sont les suivantes : ...");
        messageSender(2, 3, 3, "Donnez-le moi et vous serez riche !");
        messageSender(3, 4, 2, "Ces \u00e9crits de Lavoisier ont une valeur inestimable");
        messageSender(4, 5, 1, "Ne te m\u00eale pas de \u00e7a !");
        messageSender(5, 6, 0, "Maintenant rends-toi \u00e0 la conciergerie, l\u00e0 o\u00f9 a \u00e9t\u00e9 enferm\u00e9 Lavoisier. Je te joins la carte");

        // Id 6 sends a geo URI that searches for a place by name instead of fixed coordinates,
        // then goes to 7.
        addComponent(new MapSenderModule(6, getAdventure(), new int[]{7}, 0, false, null, "geo:0,0?q=Conciergerie"));
        addComponent(new ButtonTransition(7, getAdventure(), nextIdToArr(8), 0, false, null, button("\u00c7a marche", "Merci")));
        // All three outcomes of id 8 lead to 9, so the player moves on whatever the recognition
        // gives.
        addComponent(new ImageRecognitionTransition(8, getAdventure(), new int[][]{{9}, {9}, {9}}, 0, false, null,
                new String[]{"chessboard"}, new int[]{50}, CloudVisionUtils.RecognitionType.LABEL, button("no can do man", "no can do man")));
        addComponent(new MessageSenderModule(9, getAdventure(), new int[]{11, 10, 12}, 0, false,
                "C'est bien \u00e7a ! Je ne sais pas o\u00f9 aller, as-tu une id\u00e9e ?"));

        messageSender(9, 10, 0, "C'est bien \u00e7a ! Je ne sais pas o\u00f9 aller, as-tu une id\u00e9e ?");

        // All four buttons of id 10 lead to 11.
        multipleChoice(10, new int[]{11, 11, 11, 11}, 0, button("Peut-\u00eatre \u00e0 droite", "Je sais pas du tout"),
                button("Essaye \u00e0 gauche !", "Essaye \u00e0 gauche !"),
                button("Tout droit", "Elle est o\u00f9 la poulette"),
                button("Peut-\u00eatre \u00e0 droite ?", ""));

        // Id 11 sends every outcome back to 9.
        addComponent(new ImageRecognitionTransition(11, getAdventure(), new int[][]{{9}, {9}, {9}}, 0, false, null,
                new String[]{"chessboard"}, new int[]{50}, CloudVisionUtils.RecognitionType.LABEL, button("no can do man", "no can do man")));

        // Id 12 has empty target lists for both outcomes.
        addComponent(new WrittenEntryTransition(12, getAdventure(), new int[][]{{}, {}}, 0, false, null, new String[]{"serge"}, 0));
    }

    /**
     * The photo demo runs 0, 1, 2, 4 and 5, and no component has id 3. From 5 it fans out to 6 and
     * 7: 6 returns to 0 whichever button is pressed, and 7 starts a timer of 8 minutes 55 seconds,
     * 535 seconds, before 8.
     */
    private void generateDemoPhoto() {
        addConversation(0, "John  Galt", null);

        messageSender(0, 1, 0, "J'ai absolument besoin d'aide pour retrouver une startup. Je n'ai que quelques informations dessus ! Acceptez-vous de m'aider ?");
        // Ids 1 and 4 use debugMessage with a prebuilt TextMessage and ImageMessage instead of a
        // sender.
        debugMessage(1, 2, 0, new TextMessage(true, "Bien s\u00fbr que je vous aiderais !"));
        messageSender(2, 4, 0, "La startup que vous cherchez a du go\u00fbt ! Photographiez la quand vous l'aurez trouv\u00e9e.");
        debugMessage(4, 5, 0, new ImageMessage(true, "tastehit.png"));

        addComponent(new MessageSenderModule(5, getAdventure(), new int[]{6, 7}, 0, false, "Tr\u00e8s bien ! Mais on m'a inform\u00e9 qu'ils avaient quelque chose bien \u00e0 eux. Il me semble que \u00e7a concerne un certain algorithme.  Savez-vous ce que \u00e7a peut \u00eatre ?"));
        multipleChoice(6, new int[]{0, 0}, 0, button("Oui je sais !"), button("Non aucune id\u00e9e"));
        timerHandler(7, 8, new TimeType(0, 8, 55));
        // Id 8 compares with Type.Comparison.LESS_OR_EQUAL against one hour, TimeType(1, 0, 0).
        comparator(8, 7, 0, Type.Comparison.LESS_OR_EQUAL, new TimeType(1, 0, 0));
    }
}
