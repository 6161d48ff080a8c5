/*
 * Runs Classement.traiterClassement in this JVM against a local server. The season-1 pool link is
 * first removed from the club history page, and the settings an 'all' run would load are set in
 * MyRugbyMania statics. The test then checks that only season 2 is kept: NB_SAISONS_REEL drops
 * from 2 to 1, saison2.txt is written with pool 4, and saison1.txt is not written.
 */
package net.landevex.rugby.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import net.landevex.rugby.Installation;
import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

public class ClassementTest {

    /** Une saison dont l'historique du club ne donne pas la poule n'a pas ete jouee. */
    @Test
    public void saisonNonJouee() throws Exception {
        Installation club = new Installation();
        try {
            // Replacing the link with "-" leaves season 1 with no pool in the history, which marks
            // it as unplayed.
            club.changerPage("vclub_his_1.html", "<a href='standingsleague.php?parligue=12&parsaison=1&parpoule=3'>3</a> (3eme)", "-");
            MyRugbyMania.CONNECTION_URL = club.url();
            MyRugbyMania.TEAM = "Lions Landevex";
            MyRugbyMania.LIGUE = "12";
            MyRugbyMania.POULE = "4";
            MyRugbyMania.LES_SAISONS = new FastArrayList();
            MyRugbyMania.LES_SAISONS.add("30/11/2025");
            MyRugbyMania.LES_SAISONS.add("27/12/2026");
            MyRugbyMania.NB_SAISONS_REEL = 2;
            // The club folder is created first, because the saison files are written inside it.
            new File(club.donnees, "club").mkdirs();

            new Classement().traiterClassement(new HttpClient(), club.donnees.getPath(), MyRugbyMania.LES_SAISONS);

            // The season counter is updated in place, from 2 to 1.
            assertEquals(1, MyRugbyMania.NB_SAISONS_REEL);
            assertEquals("4", club.lire("club/saison2.txt").getProperty("poule"));
            assertFalse(new File(club.donnees, "club/saison1.txt").exists());
        } finally {
            club.arreter();
        }
    }
}
