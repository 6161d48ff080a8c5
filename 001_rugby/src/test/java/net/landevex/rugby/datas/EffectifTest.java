/*
 * Seeds effectif/101.txt with earlier values for Marc Olivier and runs Effectif.traiterEffectif
 * twice in this JVM against a local server. The page values are then compared with the seeded
 * ones. An unchanged value moves .old to .old2 and raises its counter, which is dropped once it
 * reaches 20. A changed value records .old and a dated .up entry, and a rising position rating
 * gets a .diff.
 */
package net.landevex.rugby.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Properties;

import net.landevex.rugby.Installation;
import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

public class EffectifTest {

    /**
     * Historique d'une caracteristique d'un traitement a l'autre : .old pour un traitement, puis
     * .old2 et son compteur, abandonne a 20 ; .up.VALEUR date du jeudi ; .diff pour une note en
     * hausse.
     */
    @Test
    public void historiqueDesCaracteristiques() throws Exception {
        Installation club = new Installation();
        try {
            MyRugbyMania.CONNECTION_URL = club.url();
            MyRugbyMania.NEW_GAME = false;
            new File(club.donnees, "effectif").mkdirs();
            // Ce qu'un traitement precedent a laisse pour Marc Olivier ; la page donne endurance
            // 12, force 16, plaquage 13, poids 112, pilier 15 / 20 et talonneur 12 / 20.
            Properties avant = new Properties();
            avant.setProperty("nom", "Marc Olivier");
            avant.setProperty("endurance", "12");
            avant.setProperty("endurance.old", "11");
            avant.setProperty("force", "15");
            avant.setProperty("force.old2", "14");
            avant.setProperty("force.old2.count", "3");
            avant.setProperty("plaquage", "13");
            avant.setProperty("plaquage.old2", "12");
            avant.setProperty("plaquage.old2.count", "18");
            avant.setProperty("poids", "110");
            avant.setProperty("pilier", "14 / 20");
            avant.setProperty("talonneur", "12 / 20");
            avant.setProperty("talonneur.diff", "2");
            Installation.ecrire(avant, new File(club.donnees, "effectif/101.txt"));

            new Effectif().traiterEffectif(new HttpClient(), club.donnees.getPath());

            Properties apres = club.lire("effectif/101.txt");
            // Endurance is unchanged at 12, so .old 11 moves to .old2 and its counter starts at 1.
            assertNull(apres.getProperty("endurance.old"));
            assertEquals("11", apres.getProperty("endurance.old2"));
            assertEquals("1", apres.getProperty("endurance.old2.count"));

            DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            LocalDate aujourdhui = LocalDate.now();
            // Force rises from 15 to 16, so 15 becomes .old, the .old2 pair is cleared, and
            // force.up.16 is dated the Thursday on or before today.
            assertEquals("16", apres.getProperty("force"));
            assertEquals("15", apres.getProperty("force.old"));
            assertNull(apres.getProperty("force.old2"));
            assertNull(apres.getProperty("force.old2.count"));
            assertEquals(aujourdhui.with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY)).format(format), apres.getProperty("force.up.16"));

            // Plaquage is unchanged, so the counter goes from 18 to 19; the second run takes it to
            // 20, where the .old2 pair is dropped.
            assertEquals("19", apres.getProperty("plaquage.old2.count"));
            new Effectif().traiterEffectif(new HttpClient(), club.donnees.getPath());
            apres = club.lire("effectif/101.txt");
            assertNull(apres.getProperty("plaquage.old2"));
            assertNull(apres.getProperty("plaquage.old2.count"));

            // le poids est date du jeudi qui suit a partir du mardi, du jeudi passe le dimanche et le lundi
            LocalDate jeudi = aujourdhui.getDayOfWeek() == DayOfWeek.SUNDAY || aujourdhui.getDayOfWeek() == DayOfWeek.MONDAY
                    ? aujourdhui.with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY))
                    : aujourdhui.with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY));
            assertEquals(jeudi.format(format), apres.getProperty("poids.up.112"));

            // Pilier rises from 14 to 15 / 20, giving a diff of 1; talonneur stays 12 / 20, so its
            // earlier diff of 2 is kept.
            assertEquals("1", apres.getProperty("pilier.diff"));
            assertEquals("2", apres.getProperty("talonneur.diff"));
        } finally {
            club.arreter();
        }
    }
}
