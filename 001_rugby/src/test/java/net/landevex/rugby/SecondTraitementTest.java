/*
 * Runs the full program twice on one setup, or regenerates output offline. secondTraitement edits
 * player 101's page between two 'all' runs and checks that the second run skips matches and the
 * season it already handled. It also checks the history keys written for the endurance and pilier
 * values that changed. extractionSeule saves the datas output of an 'all' run, deletes it and
 * stops the server. It then runs with another argument and compares the regenerated text files
 * with the saved ones.
 */
package net.landevex.rugby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Properties;

import org.junit.Test;

public class SecondTraitementTest {

    /** Un second 'all' saute les matchs deja traites et garde l'historique des valeurs changees. */
    @Test
    public void secondTraitement() throws Exception {
        Installation club = new Installation();
        try {
            club.configurer(Installation.MOT_DE_PASSE);
            // Full settings are in rugby.properties, so only the final "press a key" prompt needs
            // an answer.
            club.lancer("all", "\n");
            // Endurance rises from 12 to 13 and pilier from 15 to 16 / 20 on the served page;
            // changerPage throws if a snippet is missing, so a drift in page format fails loudly.
            club.changerPage("player_101.html", "endurance :</td><td><img src='images/carac.png' alt='12'>",
                    "endurance :</td><td><img src='images/carac.png' alt='13'>");
            club.changerPage("player_101.html", "<td>pilier</td><td>15 / 20", "<td>pilier</td><td>16 / 20");
            club.lancer("all", "\n");
            assertEquals(club.sortie, 0, club.code);
            assertTrue(club.sortie, club.sortie.indexOf("5001 - 14/09/2025 - championnat ... Match deja traite ... Verification ... OK") != -1);
            assertTrue(club.sortie, club.sortie.indexOf("6002 - 04/10/2026 - championnat ... Match deja traite ... Verification ... OK") != -1);
            assertTrue(club.sortie, club.sortie.indexOf("saison 1 poule 3 ... deja traitee !") != -1);
            Properties props = club.lire("effectif/101.txt");
            assertEquals("13", props.getProperty("endurance"));
            assertEquals("12", props.getProperty("endurance.old"));
            // The date is the Thursday on or before today: a Saturday gives the Thursday two days
            // earlier, and a Thursday gives itself.
            String jeudi = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            assertEquals(jeudi, props.getProperty("endurance.up.13"));
            // The diff is the new rating minus the old one: 16 - 15 = 1.
            assertEquals("1", props.getProperty("pilier.diff"));
            assertEquals("16 / 20", props.getProperty("pilier"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            club.arreter();
        }
    }

    /** Sans connexion, un autre argument refait tous les fichiers PHP comme le dernier 'all'. */
    @Test
    public void extractionSeule() throws Exception {
        Installation club = new Installation();
        club.configurer(Installation.MOT_DE_PASSE);
        club.lancer("all", "\n");
        // Stopping the server before the second run shows that extraction needs no connection to
        // the site.
        club.arreter();
        File datas = new File(club.donnees, "datas");
        File copie = new File(club.racine, "datas-all");
        Installation.copier(datas, copie);
        Installation.copier(new File(club.installation, "rugby.properties"), new File(club.racine, "rugby.properties"));
        // The empty name stands for datas itself, so its top-level files are deleted last, after
        // the three subfolders have been emptied.
        String[] dossiers = { "club", "effectif", "matchs", "" };
        for (int i = 0; i < dossiers.length; i++) {
            File[] fichiers = new File(datas, dossiers[i]).listFiles();
            for (int j = 0; j < fichiers.length; j++) {
                fichiers[j].delete();
            }
        }

        club.lancer("extraction", "\n");

        assertEquals(club.sortie, 0, club.code);
        // The saved copy drives the comparison, so every file the 'all' run produced must come
        // back.
        for (int i = 0; i < dossiers.length; i++) {
            String[] noms = new File(copie, dossiers[i]).list();
            for (int j = 0; j < noms.length; j++) {
                File attendu = new File(new File(copie, dossiers[i]), noms[j]);
                // Text files must match byte for byte; a .jpg only has to exist with a nonzero
                // length, and directories fall through both branches.
                if (attendu.isFile() && !noms[j].endsWith(".jpg")) {
                    assertEquals(noms[j], new String(Files.readAllBytes(attendu.toPath()), "UTF-8"),
                            club.texte("datas/" + dossiers[i] + "/" + noms[j]));
                } else if (attendu.isFile()) {
                    assertTrue(noms[j], new File(new File(datas, dossiers[i]), noms[j]).length() > 0);
                }
            }
        }
    }
}
