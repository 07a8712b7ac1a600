/*
 * Builds one location-based adventure as a graph of numbered components, and returns the catalogue
 * data that describes it. generate() registers three conversations, ten integer counters, two
 * starting wiki entries and a timer. It then chains messages, choices, typed answers, arithmetic
 * steps, switches, an image check and three endings. Each component passes control to the ids it
 * lists. Variable 0 is never added with addVariable, yet SUB and ADD steps change it by TimeType
 * amounts and the final switches compare it with zero, so hints and wrong turns spend time from
 * the same clock that decides the ending.
 */
package com.selveria.android.androidAdventure;

import com.selveria.adventure.AdventureDescription;
import com.selveria.adventure.Generator;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.component.inConversationComponent.ImageRecognitionTransition;
import com.selveria.adventure.component.inConversationComponent.WrittenEntryTransition;
import com.selveria.adventure.component.inConversationComponent.sender.ImageSenderModule;
import com.selveria.adventure.component.module.EndModule;
import com.selveria.adventure.component.module.Killer;
import com.selveria.adventure.component.module.TimerManagerModule;
import com.selveria.adventure.component.module.WikiUpdaterModule;
import com.selveria.adventure.component.multiTransition.SwitchTransition;
import com.selveria.adventure.variable.ComparisonContainer;
import com.selveria.adventure.variable.type.IntegerType;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.variable.type.Type;
import com.selveria.adventure.wiki.WikiEntry;
import com.selveria.android.generalUtils.CloudVisionUtils;

/**
 * Supplies both hooks that Generator asks for: generate() fills the adventure graph and
 * description() returns its listing metadata.
 */
public class EventGenerator extends Generator {

    /**
     * Component ids need not follow each other in call order; each call names its successors by
     * id, so a component can be declared before or after the ones that lead to it (191 is declared
     * near the top but reached only from the last two switches).
     */
    @Override
    protected void generate() {
        // Conversation indexes 0, 1 and 2 are the third argument of the message and choice calls
        // below; for example, the archivist's lines use 1 and Cauchy's use 2.
        addConversation(0, "Fantôme de Peronnet", "peronnet.png");
        addConversation(1, "Archiviste des Ponts", "archiviste.png");
        addConversation(2, "Cauchy", "cauchy.png");
        // Ten integer counters start at 0. The switches below read variables 1, 2 and 4, and the
        // helper buttons pass the numbers 4 to 9 as their last argument.
        addVariable(1, new IntegerType(0));
        addVariable(2, new IntegerType(0));
        addVariable(3, new IntegerType(0));
        addVariable(4, new IntegerType(0));
        addVariable(5, new IntegerType(0));
        addVariable(6, new IntegerType(0));
        addVariable(7, new IntegerType(0));
        addVariable(8, new IntegerType(0));
        addVariable(9, new IntegerType(0));
        addVariable(10, new IntegerType(0));

        // These two wiki entries are registered up front, while the Pont Canada and pompe à feu
        // entries are added later by WikiUpdaterModule steps 110 and 47 as the story reaches them.
        addWikiEntry(new WikiEntry(WikiEntry.Type.PERSONAGE, "Fantôme de Peronnet", "Premier directeur de l’école, véritable fondateur de la pédagogie de l’école, Perronet y institue également la tradition des ingénieurs-architectes. Il construit pas moins de 13 ponts, dont le pont de la Concorde à Paris. Ce seront ses élèves et leurs successeurs qui s’occuperont des autres ponts de Paris. Il signe de plus 2 articles de la fameuse Encyclopédie, et montre un grand attachement à écrire des mémoirs sur les effondrements de ponts. Il en inventera d’ailleurs un nouveau type, aux arches plus larges. Il dispose aujourd’hui encore d’une statue dans l’amphithéâtre Cauchy.", "peronet_wiki.png", "peronnet.png" ));
        addWikiEntry(new WikiEntry(WikiEntry.Type.MONUMENT, "Campus des Ponts", "Autrefois Rue des Saint-Pères dans le VIème à Paris, le campus des ponts à déménagé à Champs-sur-Marne définitivement en 2008, laissant l’hôtel de Fleury aux bons soins de Sciences Po. Elle a emporté avec elle son amphithéâtre Caquot et son histoire. On trouve aujourd’hui des marques de cette histoire passée dans tous les couloirs du bâtiment sous forme de plaque, d’hommages…", "ponts.png", "ponts.png" ));

        //Premier timer !
        addComponent(new TimerManagerModule(0, getAdventure(), intArr(1), new TimeType(0,50,0)));

        // The next-id array follows button order: "Je vous aiderais" goes to 3 and "Non" to 2.
        // Both 2 and 3 then lead to 4, so refusing only changes the reply text.
        multipleChoice(1, intArr(3,2), 0, "Bonjour, je suis le fantôme de Perronet, premier directeur de l’Ecole des Ponts et Chaussées. J’ai suivi le campus jusqu’à Champs-sur-Marne, et je me suis adapté à la technologie moderne en bon ingénieur. J’ai aujourd’hui besoin de vous ! L’un des étudiants des ponts de ces 300 dernières années a volé mon manuscrit sur la pompe à feu ! Aidez-moi à le retrouver !", button("Je vous aiderais"), button("Non"));

        // Time-out ending with no successors. The only references to 191 in this method are the
        // switches 380 and 381, taken when variable 0 is at or below zero.
        addComponent(new EndModule(191, getAdventure(), intArr(), 0, true, false, "Quel dommage, vous n’êtes pas arrivés à temps ! N’hésitez pas à passer tout de même voir les Art’vengers pour voir si vous avez le droit à un lot de consolation ;) Et que les Ponts soient avec vous !"));

        multipleChoice(2,intArr(4), 0, "Soyons sérieux, vous ne voudriez pas que je vienne hanter vos rêves avec des chaussées difformes ! Concluons sur un oui. Pour commencer, rendez-vous dans le hall de l’école des ponts", button("J'y suis"));

        multipleChoice(3, intArr(4), 0, "Magnifique ! Mettons-nous à l’ouvrage ! Pour commencer, rendez-vous dans le hall de l’école des ponts", button("J'y suis"));

        // "Oui" goes to 5, which congratulates directly. "Non" goes to 81, which passes through an
        // arithmetic step before the hint at 6; both reach 7.
        multipleChoice(4, intArr(5,81), 0, "Vous devez vous rendre dans une aile des ponts qui soit belle, grande… Vous voyez laquelle ?",button("Oui"), button("Non"));

        // Adds IntegerType(1) before the hint message. Switch 86 later branches on variable 1
        // being 0 or above 0.
        arithmetic(81, 6,1,Type.Operation.ADD, 1, new IntegerType(1));
        messageSender(5, 7, 0, "Formidable !");
        messageSender(6,7, 0, "Je pense que c’est l’aile Belgrand… Si je dois vous aider tout le temps, il faudra vous dépêcher, mon énergie astrale se consume vite !");
        messageSender(7,8,0, "Vous devez trouver un pont !");
        messageSender(9,8,0, "Il est peut-être sous forme de maquette…");
        // Typed-answer check: "Canada" sends play to the first list (110, the wiki update),
        // anything else to the second (80). The helper button routes to 9, which loops back to 8.
        addComponent(new WrittenEntryTransition(8,getAdventure(), new int[][]{intArr(110), intArr(80)},0,false, null, new String[]{"Canada"},1).setHelperButton(button("Je ne vois pas"), 1, intArr(9), 7));
        addComponent(new WikiUpdaterModule(110, getAdventure(), intArr(11), WikiEntry.Type.MONUMENT, "Pont Canada", "Achevé en 1954, Le Pont Canada est le premier de son genre en Europe mais le troisième du nom. Le premier est construit en 1834 et remplace les bacs qui faisaient le service. Le deuxième est détruit en 1944 par le génie Américain (quelle histoire ça aussi). On raconte qu’une belle maquette dudit pont traîne dans les Ponts…\n", "canada.png", "canada.png"));
        messageSender(11,86,0, "Félicitations ! La première lettre de ce nom nous donne notre premier indice ");
        // Wrong-answer branch of 8: after this addition it shows the retry message at 10, which
        // returns to the same question.
        arithmetic(80,10,1,Type.Operation.ADD, 8, new IntegerType(1));
        messageSender(10,8,0, "Non ce n'est pas ca ! Réessayez ");
        // Chooses between two middle routes. Example: if variable 1 holds 0, the mountain riddle
        // 226 runs; any positive value skips to 12. Both routes end at 18 (226→82→85→18 and
        // 12→13→210→18).
        addComponent(new SwitchTransition(86, getAdventure(), new int[][]{intArr(226), intArr(12)}, new ComparisonContainer.Builder[]{new ComparisonContainer.Builder(1, Type.Comparison.EQUAL, new IntegerType(0)), new ComparisonContainer.Builder(1, Type.Comparison.GREATER, new IntegerType(0))}));
        messageSender(226,82,0, "Trouvez-moi une montagne et donnez-moi son échelle !");
        // Accepts only "1/10000". A wrong answer goes to 84 and back here, and the helper goes to
        // 83 and back here.
        addComponent(new WrittenEntryTransition(82, getAdventure(), new int[][]{intArr(85), intArr(84)},0,false,null,new String[]{"1/10000"},0).setHelperButton(button("Je ne sais pas"), 1, intArr(83), 9));
        messageSender(83, 82,0, "Il n'y a pas un genre de maquette de montagne près de vous ?");
        messageSender(84, 82, 0, "Non ! Revérifiez");
        messageSender(85,18,0, "Bravo ! Dans échelle, c'est  le H qu'il faut retenir !");

        messageSender(12,13,0, "Vous devez maintenant trouver un autre ouvrage d’art… Je perçois une caisse conique, trouvez dans quelle ville ce projet a été mis en oeuvre pour que nous puissions avancer ! Un conseil, prenez un peu, un peu de hauteur !");
        // A correct "Cherbourg" goes to 210 and a wrong answer to 19, which loops back. The helper
        // goes to switch 130 instead of a plain message, so the hint text depends on a counter.
        addComponent(new WrittenEntryTransition(13, getAdventure(), new int[][]{intArr(210), intArr(19)},0,false, null, new String[]{"Cherbourg"},2).setHelperButton(button("Je ne sais pas"), 2, intArr(130), 4));
        // Branches on variable 4: a value of 1 gives the floor hint at 14, which costs one unit of
        // time; 0 gives the picture hint at 16, which costs two at 17. Only these two values have
        // a branch.
        addComponent(new SwitchTransition(130, getAdventure(), new int[][]{intArr(14), intArr(16)}, new ComparisonContainer.Builder[]{new ComparisonContainer.Builder(4, Type.Comparison.EQUAL, new IntegerType(1)), new ComparisonContainer.Builder(4, Type.Comparison.EQUAL, new IntegerType(0))}));
        // Subtracts TimeType(0,1,0) from variable 0, the clock compared with zero at the end; the
        // same pattern marks every paid hint below.
        arithmetic(14,15,0,Type.Operation.SUB, 0, new TimeType(0,1,0));
        messageSender(15,13,0, "Vous devez aller au 2eme étage pour chercher… Tout cela me prends du mana !");
        messageSender(16,17,0, "Cherchez dans les tableaux, les dessins…");
        arithmetic(17,13,0,Type.Operation.SUB, 0, new TimeType(0,2,0));

        messageSender(210,18,0, "Félicitations, bonne réponse !");
        // "J'ai trouvé !" skips ahead to 22. "Je suis perdu" pays one time unit at 20 and gets the
        // floor hint at 21 before reaching 22.
        multipleChoice(18, intArr(22,20), 0, "Allez voir mon successeur, il est peut-être coupable… Tel que je le connaît, il monte et descend tout le temps !", button("J'ai trouvé !", "Je suis juste devant !"), button("Je suis perdu", "Où dois-je aller?!"));
        messageSender(19,13,0, "Non... Réessayez ça ne me dis rien");
        arithmetic(20,21,0,Type.Operation.SUB, 0, new TimeType(0,1,0));
        multipleChoice(21, intArr(22), 0, "Allez au 4ème... Vous aidez à ce point m'affaiblis terriblement. Il ne nous reste plus beaucoup de temps", button("Ca y est", "C'est bon j'ai trouvé !"));

        messageSender(22, 23,0,"Donnez-moi une lettre jaune?");
        // First of two letter riddles; a correct answer goes to 25, which asks for a corrected
        // letter at 26. Each wrong branch (24, 28) returns to its own question.
        writtenEntry(23, 25, 24, 0,0, "Lettre G", "G", "g");
        messageSender(24, 23,0,"Non, non, non... Ca ne peut pas être ça ! Essayez encore !");
        messageSender(25, 26, 0, "Attendez, Il me contacte… il n’est pas le coupable, mais il m'assure que la lettre que vous me donnez a un bout en trop... c'est une autre lettre qu'il faut. Laquelle est-ce selon vous ?");
        writtenEntry(26, 27, 28, 0, 0, "Lettre C", "C", "c");
        messageSender(27, 240, 0, "Bravo c'est cela !");
        messageSender(28, 26, 0, "Non... Essayez encore");

        messageSender(240, 241, 0, "Pour trouver la prochaine destination il faut que je reprenne du mana près de ma plaque, trouvez-moi ! De mon couloir, on peut voir toute la fosse. On voit également tout le hall d’un regard, avec une vue très plongeante mais qui permet de voir tous les derniers étages de Géomatique.");
        // Uses the overload without a message text, since 240 has already sent the riddle. Buttons
        // map to 243 (found), 242 (floor hint) and 244 (hint); both hints return here.
        multipleChoice(241, intArr(243, 242,244), 0, button("J'ai trouvé"), button("Je ne trouve pas"), button("Je ne sais pas"));
        messageSender(242, 241, 0, "Belgrand, 3eme étage !");
        messageSender(243, 245, 0, "Formidable ! Dites-moi à qui je suis comparé ?");
        messageSender(244, 241, 0, "Dans les derniers guillements peut-être ?");
        // Right answer to 247, wrong to 246, which returns to this question.
        writtenEntry(245, 247, 246,0,1,"Vauban");
        messageSender(246, 245, 0, "Non ! Personne ne me compare à ça !");
        messageSender(247, 29, 0, "Ah quel plaisir et quelle joie ! Pour tout vous dire c'est bien mérité. Je me sens clairvoyant à nouveau");
        multipleChoice(29, intArr(31,30), 0, "A présent vous devez trouver un grand ver argenté !", button("J'ai trouvé"), button("Aucune idée", "Un ver argenté? Vous délirez"));
        multipleChoice(30, intArr(31), 0,"Cherchez devant le bâtiment alors !", button("J'ai trouvé", "Je vois... Vous ne déliriez pas, j'ai trouvé !"));
        // Takes its successor as an array, unlike most messageSender calls; control goes on to the
        // typed answer at 33.
        messageSender(31, intArr(33), 0, "Parfait, donnez-moi le nom de cet étrange animal dans ce cas");
        writtenEntry(32, 36, 38, 0,3, " Metal Euplectalla Folie");
        // A correct answer goes to 39 and hands the story to the archivist; a wrong one goes to 38
        // and back here.
        writtenEntry(33, 39, 38, 0,3, "Euplectalla Aspergillum");
        multipleChoice(36, intArr(131,35), 0, "Ce n'est pas un animal, lisez plus attentivement !", button("J'ai trouvé !"), button("Je ne comprends pas"));
        messageSender(131, 33, 0, "Alors qu'attendez-vous?!");
        arithmetic(35, 37, 0, Type.Operation.SUB, 0,new TimeType(0,1,0));
        messageSender(37, 33, 0, "De mon temps les animaux avaient un nom latin");
        messageSender(215, intArr(33), 0, null);
        messageSender(38, intArr(33), 0, "Faites un effort, le nom de l’animal ! Réeessayez");
        messageSender(39,40,0, "Félicitations ! voilà un véritable animal. Enfin, une éponge… De mon temps personne ne pouvait décider si c’était un animal ou un végétal ! Bref, le nouvel indice est dans son nom : le A !");
        addComponent(new Killer(216, getAdventure(), intArr(39), intArr(32)));
        // Opens conversation 1. The riddle's answer is checked at 41 in that conversation and then
        // again at 43 in conversation 0, so players must repeat the same "R" to the ghost to
        // continue.
        messageSender(40, 41,1,"Bonjour, je suis archiviste des ponts, et j’ai entendu dire que vous cherchiez un document volé.. Il y a en effet un trou dans nos plus anciennes archives, avec juste une note :\n”Je suis présent à la fin de l’hiver et au début du printemps, mais ni en été, ni en automne… Que suis-je ?” J’espère vous avoir été utile !");
        writtenEntry(41, 42, 44, 1, 0, "R");
        messageSender(44, 41, 1, "Je ne sais pas... Une lettre peut être?" );
        messageSender(42, 43, 1, "Vous devriez le dire  à ceux qui vous accompagnent dans votre recherche !" );
        writtenEntry(43,45,46,0,0,"R");
        messageSender(46, 43,0,"Que me dites-vous là?");
        messageSender(45, intArr(90), 0, "Formidable ! Avec une petite transformation cryptographique (c’est comme ça que ça marche), j’obtiens le Y ! encore un indice !");
        messageSender(90, 91, 0, "Si vous recevez de l’aide extérieur, je ne sacrifierai pas autant de mana pour vous, vous perdrez un peu de temps… à vous de faire le calcul");
        // "J'accepte" goes straight to switch 93. "Non" passes through 92 first, so only refusal
        // changes the counter that 93 reads.
        multipleChoice(91, intArr(93, 92), 1, "Si vous me promettez de me donner cet article, je peux vous aider pour le prochain indice… C’est convenu ?", button("J'accepte"), button("Non", "Non merci je me passerais de votre aide !"));
        arithmetic(92, 93, 2, Type.Operation.ADD, 2, new IntegerType(1));
        // Example: variable 2 at 0 (offer accepted) leads to 96, the archivist's letter image and
        // the sum puzzle at 101. A value above 0 (refused) leads to 94/95 and jumps to the pompe à
        // feu article at 47. Both routes later reach the photo check at 66.
        addComponent(new SwitchTransition(93, getAdventure(), new int[][]{intArr(96), intArr(94)}, new ComparisonContainer.Builder[]{new ComparisonContainer.Builder(2, Type.Comparison.EQUAL, new IntegerType(0)), new ComparisonContainer.Builder(2, Type.Comparison.GREATER, new IntegerType(0))}));
        messageSender(94, 95, 1, "Tant pis pour vous, c’était à prendre ou à laisser");
        messageSender(95,47,0,"J'ai cru comprendre que vous avez refusé de l'aide. Nous ne sommes plus que deux très bien, faisons vite !");
        messageSender(96,97,0,"Vous ne savez pas ce que vous perdez...");
        messageSender(97,98,1,"Très bien, voici un extrait d’une lettre écrite par le directeur des ponts en 1838…");
        // Sends the letter image in conversation 1 and moves on to 99, which explains the puzzle.
        addComponent(new ImageSenderModule(98, getAdventure(), intArr(99), 1,false,null,"lettre.png"));
        messageSender(99,101,1,"Vous allez devoir faire un peu de paléographie pour la déchiffrer ! Lisez le corps du texte et faites la somme des 2 premiers nombres et des 2 dernier chiffre, cela devrait vous indiquer la lettre qui vous manque.");
        messageSender(100,101,1, "Un effort...je vois dans ce texte 3 nombres, ou encore 5 chiffres");
        // Expects the string "21" exactly; the helper at 100 gives a counting hint and returns
        // here.
        addComponent(new WrittenEntryTransition(101, getAdventure(), new int[][]{intArr(103), intArr(102)},1,false, null, new String[]{"21"},0).setHelperButton(button("Je ne sais pas"), 1, intArr(100), 8));
        messageSender(102,101,1,"Non, revérifiez !");
        messageSender(103,104,1,"C’est cela, à quelle lettre ce nombre correspond-il ?");
        // Converts the sum to a letter with A = 1, so 21 maps to U; both cases are listed as
        // accepted answers.
        writtenEntry(104,106,105,1,0,"u", "U");
        messageSender(105,104,1,"A = 1, 21 = ... ? Ce n'est pourtant pas bien compliqué ! Réessayez");
        messageSender(106,107,1,"Bravo, c’est ce qui vous manquait !");
        // "Oui" asks for the photo via 108; "Non" goes to the anagram hint at 67.
        multipleChoice(107, intArr(108,67), 0,"J'ai cru comprendre que vous aviez toutes les lettres pour trouver le coupable... Avez-vous compris qui il est?!", button("Oui !","J'ai trouvé !"), button("Non", "Non je ne vois pas..."));
        multipleChoice(108, intArr(66,70), 0, "Alors envoyez-moi sa photo !", button("Trouvé !", "Il est devant moi !"), button("Je ne le trouve pas"));

        // Adds the article to the wiki during play, because the next question at 48 asks players
        // to read it there.
        addComponent(new WikiUpdaterModule(47, getAdventure(), intArr(48), WikiEntry.Type.OTHER, "Pompe à feu", "Article 1. \n Du balancier qui est la principale partie de la machine ; des jantes qui l’accompagnent, & de leurs dimensions. Le balancier est composé d’une grosse poutre ab, de 26 piés 8 pouces, sur 20 & 23 pouces de grosseur (Pl. III. & IV.), soûtenue dans le milieu par deux tourillons c, d, de trois pouces de diametre, dont les paliers portent sur un des pignons du bâtiment qui renferme la machine. Les extrémités de cette poutre sont accompagnées de deux jantes cannelées e, f, de 8 piés 2 pouces de longueur, sur 20 & 22 pouces de grosseur, dont la courbe a pour centre le point d’appui g. Les chaînes qui y sont suspendues, sont toûjours dans la même direction : la premiere h porte le piston du cylindre ; & la seconde i le grand chevron, qui meut les pompes aspirantes pour enlever l’eau du puits, laquelle se décharge dans la basche K, où elle est toûjours entretenue. Sur une des faces de la même poutre, est attachée une autre jante l de 6 piés de longueur sur 5 pouces par les deux bouts, & dans le milieu 11 pouces sur 3 pouces d’épaisseur, semblable aux précédentes, qui fait agir le régulateur avec le robinet d’injection ; elle soûtient une chaîne m, à laquelle aboutit une coulisse m 2, servant à ouvrir & fermer le robinet d’injection, & à mouvoir le diaphragme nommé régulateur, qui regle l’action de la vapeur de l’eau chaude.” Voici le premier des 47 articles de mon entrée sur la pompe à feu dans l’Encyclopédie de Diderot. De quoi vous décourager de faire du Génie Civil ! ", "pompe.png", "pompe.png" ));
        multipleChoice(48,intArr(50,49), 0, "Regardez mon article dans les wiki et dites-moi quel est le chiffre qui vous semble revenir le plus souvent dedans ?", button("J'ai trouvé"), button("Je ne trouve pas"));
        messageSender(140, 50, 0, "Alors dites-moi !");
        messageSender(49, 50, 0, "Pas besoin de lire tout, regardez juste les chiffres !");
        // Both the digit and the word form are accepted; a wrong answer goes to 52 and back.
        writtenEntry(50, 51, 52, 0, 0, "2", "Deux");
        messageSender(52, 50, 0, "Non.. Recomptez et dites-moi");
        // "Je suis perdu" costs one time unit at 53 before the explicit floor hint at 54; both
        // paths reach 60.
        multipleChoice(51, intArr(60,53), 0, "Très bien ! alors dirigez-vous vers le 2eme étage aussi vite que possible !", button("J'y suis !"), button("Je suis perdu"));
        arithmetic(53,54,0,Type.Operation.SUB, 0, new TimeType(0,1,0));
        multipleChoice(54, intArr(60), 0, "Aile Vicat, 2eme étage ! Plus vite !", button("J'y suis !"));

        messageSender(60, 61, 0, "Vous devez à présent fouiller les plaques pour y trouver un ancien des ponts devenu président et me donner le nom de son grand-père !");
        // Both outcomes lead to 201. A wrong answer only adds the reply at 62, which states the
        // expected name, and it costs no time.
        writtenEntry(61, 201, 62,0,2, "Lazare Carnot");
        messageSender(62, 201, 0, "Non mon grand-père s'appellait Lazare Carnot triple buse !");
        messageSender(201,56,0,"Maintenant il ne manque plus que la clef de chiffrage ! descendez d’un étage pour chercher dans les vieilles photos de classe, et dites-moi combien d’élèves portent la casquette");
        arithmetic(55, 57 ,0, Type.Operation.ADD, 0, new TimeType(0,1,0));
        messageSender(57,56,0,"C’est la photo qui date de 1861 ! Je vais tomber à court de mana à ce compte !");
        // Accepts "Cinq" or "5". The helper goes to 57, whose hint message returns here.
        addComponent(new WrittenEntryTransition(56, getAdventure(), new int[][]{intArr(65), intArr(58)},0,false,null,new String[]{"Cinq", "5"},0).setHelperButton(button("Je ne trouve pas"), 1, intArr(57), 5));
        messageSender(58,56,0,"Non, recomptez et dites-moi !");
        // Both 107 and 65 offer the same pair of successors: the photo check 66 or the anagram
        // hint 67.
        multipleChoice(65, intArr(66,67), 0, "Formidable ! J'ai enfin déchiffré le code ! La lettre manquante est la 5ème voyelle ! Vous avez toutes les lettres néncessaires pour démasquer et m'envoyer la photo du coupable ! Dépéchez-vous il ne reste plus beaucoup de temps !", button("J'ai trouvé !", "J'ai trouvé ! C'est Cauchy !"), button("Qui c'est?!", "Quelles lettres? Qui c'est? Je ne vois pas comment arranger les indices précédents..."));
        // "Non" pays one time unit at 68 and gets the name spelled out at 69 before the photo
        // check.
        multipleChoice(67, intArr(79,68),0,"CCUAHY, ça ne vous parle pas ?", button("Si !"), button("Non", "Non toujours pas..."));
        arithmetic(68, 69, 0, Type.Operation.SUB, 0, new TimeType(0,1,0));
        messageSender(69,66,0,"C'est cet infâme Cauchy évidemment ! Envoyez moi sa plaque en photo !");
        messageSender(70,66,0,"Sa plaque est dans la fosse, courez ! Et n'oubliez pas la photo !");
        messageSender(79,66,0,"Alors envoyez-moi cette photo !");
        // Runs document-text recognition on the photo and looks for "Cauchy". The three outcome
        // lists lead to 71 (success), 72 (retry message) and 73 (asks for a typed word instead).
        // The helper button sends play to 70, which points to the plaque and returns here.
        addComponent(new ImageRecognitionTransition(66, getAdventure(), new int[][]{intArr(71), intArr(72), intArr(73)}, 0, false, null, new String[]{"Cauchy"}, intArr(0), CloudVisionUtils.RecognitionType.DOCUMENT_TEXT,button("Mon appareil ne marche pas")).setHelperButton(button("Je ne trouve pas"), 1, intArr(70), 6));
        messageSender(72,66,0,"Ne savez-vous pas à quoi ressemble Cauchy? Trouvez le et envoyez-moi sa plaque en photo !");


        messageSender(73, 74, 0, "Oh je vois... donnez-moi le troisième mot écrit sur sa plaque dans ce cas !");
        // Typed fallback: "Père" counts as success and joins the photo path at 71.
        writtenEntry(74, 71, 75, 0, 1, "Père");
        messageSender(75, 74, 0, "Etes-vous vraiment devant sa plaque?! Je ne crois pas que ce soit ce mot...");
        // Starts three threads at once, one per conversation: Cauchy's offer (120), the ghost's
        // demand (121) and the archivist's plea (231).
        messageSender(71, intArr(120,121,231), 0, "Vous l'avez trouvé ! Bravo !");
        multipleChoice(120, intArr(122,230), 2, "Vous avez gagné, je ne puis rien contre les mortels. Vous avez mon larçin à présent.\n Cependant j’ai une offre pour vous : Laissez-moi ce texte, et je vous promet que dans mon amphithéâtre il ne fera jamais trop chaud, que les enceintes ne grésilleront pas, et que jamais l’on aura du mal à afficher un powerpoint correctement !", button("Je vous le donne"), button("Jamais !"));
        // A null successor ends this thread without leading to any ending check.
        messageSender(230, null, 2, "Maudit soyez-vous ! Vos journées seront terribles !");
        // Giving the archive back goes to the time check at 381. Keeping it goes to 125, which
        // adds time before check 380.
        multipleChoice(231, intArr(381,125),1,"Je vous en prie, restituez cette archive à sa source ! Rendez-le moi...", button("D'accord", "Vous en êtes responsable maintenant"), button("Non je la garde !", "Je la garde pour moi !"));
        messageSender(122,381,2,"Merci infiniment, je suis sûr que beaucoup d'élèves voudront le lire !");
        multipleChoice(121, intArr(123,124), 0, "Donnez-moi mon article, sinon je reviendrai hanter les élèves, leur faire se rendre compte qu’ils ont perdu leur clefs en plein partiel, rendre les amphis froids et les néons du tableau tressautants !", button("Je vous le cède", "Je ne l'ai pas donné à Cauchy pour vous !"), button("Non !", "Je ne vois pas pourquoi je vous le rendrais."));
        messageSender(123, 381,0, "Merci, vous et vos camarades ne serez pas hantés.");
        messageSender(124, null,0, "Maudit soyez-vous ! Vous venez de vous condamner !");
        // Keeping the archive adds TimeType(0,3,0) to the clock. Example: a clock at zero becomes
        // three units, so switch 380 picks the bonus ending 126 rather than 191.
        arithmetic(125, 380, 0, Type.Operation.ADD, 0, new TimeType(0,3,0));
        // Branches on the time left: at or below zero gives the time-out ending 191, above zero
        // gives the bonus ending 126.
        addComponent(new SwitchTransition(380, getAdventure(), new int[][]{intArr(191), intArr(126)}, new ComparisonContainer.Builder[]{new ComparisonContainer.Builder(0, Type.Comparison.LESS_OR_EQUAL, new TimeType(0,0,0)), new ComparisonContainer.Builder(0, Type.Comparison.GREATER, new TimeType(0,0,0))}));
        // Same test as 380, but it leads to the plain ending 76. It is reached from 122, 123 and
        // 231.
        addComponent(new SwitchTransition(381, getAdventure(), new int[][]{intArr(191), intArr(76)}, new ComparisonContainer.Builder[]{new ComparisonContainer.Builder(0, Type.Comparison.LESS_OR_EQUAL, new TimeType(0,0,0)), new ComparisonContainer.Builder(0, Type.Comparison.GREATER, new TimeType(0,0,0))}));
        addComponent(new EndModule(126, getAdventure(), intArr(), 0, true, true, "Vous êtes arrivés au bout de cette aventure, félicitations ! Vous avez pu garder l'ouvage et ceci vous a octroyé un bonus. L'égoisme a parfois ses vertus :p  N’hésitez pas à regarder les wikis pour vous renseigner un peu plus, et passez voir si vous n’avez pas gagné un lot ! :)\n"));
        addComponent(new EndModule(76, getAdventure(), intArr(), 0, true, true, "Vous êtes arrivés au bout de cette aventure, félicitations ! n’hésitez pas à regarder les wikis pour vous renseigner un peu plus, et passez voir si vous n’avez pas gagné un lot ! :)\n"));
    }

    /**
     * Returns listing metadata that is built anew on each call and does not depend on generate()
     * having run.
     */
    @Override
    public AdventureDescription description() {
        AdventureDescription description = new AdventureDescription();
        description.setName("Le fantôme des Ponts");
        description.setDataFolder("pontsAventure");
        description.setDescription("Bienvenu dans ce scénario Ponts et Chaussées de Codex D. Vous allez être contactés par des personnages fictifs qui vous poseront des énigmes et vous guideront dans l’aventure. Vous devez exploiter votre environnement pour répondre aux personnages. Essayez cependant de ne pas déranger ceux qui travaillent ;)\n" +
                "Votre mission, si vous l’acceptez, est de résoudre toutes les énigmes pour arriver au bout de l’histoire ; cependant, chaque erreur, indice donné ou temps perdu (lorsque le timer apparaît) fait baisser votre score ! Les meilleurs seront récompensés !\n" +
                "En cas de difficulté technique, n’hésitez pas à contacter Camille Martin,\n" +
                "Que le meilleur gagne !");
        // Every image name used in generate() and the presentation image appears in this list, so
        // a new image reference would need adding here as well.
        description.setFilesToDownload(new String[]{"canada.png","logo.png","archiviste.png","cauchy.png","peronnet.png","peronet_wiki.png","pompe.png","ponts.png","lettre.png"});
        description.setSuccessRate(72);
        description.setRating(AdventureDescription.Rating.DIFFICULTY, 6);
        description.setRating(AdventureDescription.Rating.TOURISM, 5);
        description.setRating(AdventureDescription.Rating.FUN, 10);
        description.setUrlDataDepository("https://storage.example/published/3/images/");
        description.setSummarize("Aventure Ponts");
        description.setPresentationImagePath("logo.png");
        // Matches the 50 in the middle field of the TimeType given to the opening timer in
        // generate().
        description.setEstimatedTimeMinutes(50);
        description.setStartingPointDescription("Hall Principal");
        // Both coordinates are written in degrees and converted with Math.toRadians, so GeoPoint
        // receives radians; keep the conversion if the point changes.
        description.setStartingPoint(new GeoPoint(Math.toRadians(6.5677816), Math.toRadians(46.518465)));
        description.setDisclaimerMessage("Cette version de Codex D. est une bêta et n\\'est pas la version définitive qui paraîtra en 2019 ! Ce scénario est exclusif aux Ponts et Chaussées et au BDA Art Vengeurs, que nous remercions de leurs confiance. Bonne chance et bonne découverte !");
        return description;
    }
}
