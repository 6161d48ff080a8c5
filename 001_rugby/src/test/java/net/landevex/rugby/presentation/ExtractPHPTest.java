/*
 * Checks the PHP include files the extraction writes from text data in a temporary folder: the
 * failure when no season fits, the finance totals split between the current and earlier seasons,
 * and the empty arrays the stadium and evaluation charts produce when no match fits. Each test
 * builds its own inputs with match and Installation.ecrire, then reads the generated file back
 * from datas/club as UTF-8.
 */
package net.landevex.rugby.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Properties;

import net.landevex.rugby.Installation;
import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastArrayList;
import org.junit.Before;
import org.junit.Test;

public class ExtractPHPTest {

    File dossier;

    @Before
    public void preparer() throws Exception {
        dossier = Files.createTempDirectory("extraction").toFile();
        new File(dossier, "matchs/championnat").mkdirs();
        new File(dossier, "club").mkdirs();
        new File(dossier, "datas/club").mkdirs();
        // TEAM and LES_SAISONS are static and shared by every test, so they are reset before each
        // one and each test adds its own season ends.
        MyRugbyMania.TEAM = "Lions Landevex";
        MyRugbyMania.LES_SAISONS = new FastArrayList();
    }

    /**
     * Writes one championship match as matchs/championnat/<id>.txt with its date and both team
     * names.
     */
    private void match(String theId, String theDate, String theLocaux, String theVisiteurs) throws Exception {
        Properties props = new Properties();
        props.setProperty("date", theDate);
        props.setProperty("locaux", theLocaux);
        props.setProperty("visiteurs", theVisiteurs);
        Installation.ecrire(props, new File(dossier, "matchs/championnat/" + theId + ".txt"));
    }

    private String lire(String theChemin) throws Exception {
        return new String(Files.readAllBytes(new File(dossier, theChemin).toPath()), "UTF-8");
    }

    /** Un match posterieur a la fin de la derniere saison connue arrete l'extraction. */
    @Test
    public void saisonIntrouvable() throws Exception {
        match("7001", "13/09/2026", "Lions Landevex", "Requins Brest");
        MyRugbyMania.LES_SAISONS.add("30/11/2025");
        MyRugbyMania.NB_SAISONS = 1;
        MyRugbyMania.NB_SAISONS_REEL = 1;
        try {
            new ExtractPHP().extract(dossier.getPath(), MyRugbyMania.LES_SAISONS, MyRugbyMania.TEAM);
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it.
            fail("saison trouvee");
        } catch (Exception e) {
            assertEquals("Impossible de d\u00e9terminer la saison, verifiez les param\u00e8tres dans rugby.properties", e.getMessage());
        }
    }

    /** La saison en cours commence a la fin de la precedente, meme si le club ne les a pas toutes jouees. */
    @Test
    public void financesDeLaSaison() throws Exception {
        MyRugbyMania.LES_SAISONS.add("30/06/2025");
        MyRugbyMania.LES_SAISONS.add("30/11/2025");
        MyRugbyMania.LES_SAISONS.add("27/12/2026");
        MyRugbyMania.NB_SAISONS = 3;
        // Three season ends are known but only two count as played, so the current season starts
        // at the second end; the first journal entry, dated between the second and third ends, is
        // the only current one.
        MyRugbyMania.NB_SAISONS_REEL = 2;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Properties journal = new Properties();
        // Each journal key holds the entry time in milliseconds, and key.detail holds
        // category;amount.
        journal.setProperty("1", "" + format.parse("15/03/2026").getTime());
        journal.setProperty("1.detail", "sponsor;2000");
        journal.setProperty("2", "" + format.parse("15/10/2025").getTime());
        journal.setProperty("2.detail", "sponsor;1000");
        journal.setProperty("3", "" + format.parse("15/10/2025").getTime());
        journal.setProperty("3.detail", "salaires;700");
        Installation.ecrire(journal, new File(dossier, "club/journal.txt"));
        ExtractPHP extract = new ExtractPHP();
        // traiterFinances is called alone, so the folder that extract would set is assigned
        // directly.
        extract.directory = dossier.getPath();

        extract.traiterFinances();

        String finances = lire("datas/club/finance.inc.php");
        assertTrue(finances, finances.indexOf("$revenu_saison_sponsor='2000';") != -1);
        assertTrue(finances, finances.indexOf("$revenu_saisons_sponsor='1000';") != -1);
        // Earlier seasons: sponsor 1000, salaries reported as -700, total 1000 - 700 = 300.
        assertTrue(finances, finances.indexOf("$depense_saisons_total='-700';") != -1);
        assertTrue(finances, finances.indexOf("$total_saisons='300';") != -1);
    }

    /** Sans match a domicile, chaque tableau est ferme vide ; de meme sans match note pour les notes. */
    @Test
    public void affluenceSansMatchADomicile() throws Exception {
        match("6002", "04/10/2026", "Aigles Vannes", "Lions Landevex");

        // The only match has the club as visitor, so there is no home attendance and the
        // constructor writes both files with empty arrays.
        new StadeChart(dossier.getPath());

        // The expected strings are compared exactly, whitespace and newlines included.
        assertEquals("<?\n  $stadechart = array(\n            );\n?>", lire("datas/club/stade-chart.inc.php"));
        assertEquals("<?\n  $affluences = array(\n  );\n  $best = array('');\n  $least = array('');\n  $last = array('');\n?>", lire("datas/club/affluence.inc.php"));

        Properties calendrier = new Properties();
        calendrier.setProperty("match.1.date", "27/12/2026");
        calendrier.setProperty("match.1.type", "championnat");
        Installation.ecrire(calendrier, new File(dossier, "matchs/calendrier.txt"));
        new EvaluationChart(dossier.getPath());
        assertEquals("<?\n  $evalchart = array(\n            );\n?>", lire("datas/club/eval-chart.inc.php"));
    }
}
