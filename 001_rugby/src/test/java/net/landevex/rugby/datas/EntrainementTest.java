/*
 * Runs the training step twice against the installation's pages and checks the diet and trainout
 * values it stores in effectif/entrainement.txt, each key being a property name followed by the
 * date of the next Thursday.
 */
package net.landevex.rugby.datas;

import static org.junit.Assert.assertEquals;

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

public class EntrainementTest {

    /** Le regime est facultatif : sans selection il reste vide, sans la liste trainout2 garde la sienne. */
    @Test
    public void regimeFacultatif() throws Exception {
        Installation club = new Installation();
        try {
            // CONNECTION_URL is static, so each test must point it at its own installation before
            // calling traiterEntrainement.
            MyRugbyMania.CONNECTION_URL = club.url();
            new File(club.donnees, "effectif").mkdirs();
            // TemporalAdjusters.next is strictly after today, so on a Thursday the key date is a
            // week later; the pattern has to match the suffix the code writes.
            String jeudi = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.THURSDAY)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

            // With option 101 no longer marked selected, the page offers no chosen diet, and the
            // stored pl1_diet value is the empty string.
            club.changerPage("training.html", "<option value=0>aucun</option><option value=101 selected>", "<option value=0>aucun</option><option value=101>");
            new Entrainement().traiterEntrainement(new HttpClient(), club.donnees.getPath());
            Properties props = club.lire("effectif/entrainement.txt");
            assertEquals("", props.getProperty("pl1_diet." + jeudi));
            assertEquals("103", props.getProperty("trainout2." + jeudi));

            club.changerPage("training.html", "<select name=pl1_diet>", "<select name=autre>");
            new Entrainement().traiterEntrainement(new HttpClient(), club.donnees.getPath());
            props = club.lire("effectif/entrainement.txt");
            assertEquals("108", props.getProperty("trainout1." + jeudi));
            assertEquals("103", props.getProperty("trainout2." + jeudi));
        } finally {
            club.arreter();
        }
    }
}
