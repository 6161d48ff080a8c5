/*
 * Checks the results of one first 'all' run, made once in traiter and shared by every test.
 * rugby.properties holds only the site address, so the program asks for login, password and data
 * folder on the console. Most tests read the property files under donnees or the generated PHP
 * under datas and compare them with values from the example pages. notesDeLExtraction edits a copy
 * of the data and runs ExtractPHP in this JVM after setting MyRugbyMania statics.
 * evaluationDUnJoueur recomputes a player's evaluations from reference.properties, and
 * connexionRefusee uses its own setup with a wrong password.
 */
package net.landevex.rugby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import net.landevex.rugby.presentation.ExtractPHP;

import org.apache.commons.collections.FastArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Un premier traitement 'all' contre le stand-in, lance comme un utilisateur : rugby.properties
 * ne donne que l'adresse du site, le login, le mot de passe et le dossier sont tapes au clavier.
 * Chaque essai relit ce que le traitement a ecrit et le compare aux pages d'exemple.
 */
public class TraitementCompletTest {

    /**
     * Shared by all tests and written only by traiter, so a test that changes data must work on a
     * copy, as notesDeLExtraction does.
     */
    static Installation club;

    @BeforeClass
    public static void traiter() throws Exception {
        club = new Installation();
        Properties props = new Properties();
        props.setProperty("url", club.url());
        Installation.ecrire(props, new File(club.installation, "rugby.properties"));
        // Console answers in prompt order: login, password, data folder, then an empty line for
        // the closing "press a key".
        club.lancer("all", Installation.LOGIN + "\n" + Installation.MOT_DE_PASSE + "\n" + club.donnees.getPath() + "\n\n");
    }

    @AfterClass
    public static void arreter() {
        club.arreter();
    }

    @Test
    public void configuration() throws Exception {
        assertTrue(club.sortie, club.sortie.indexOf("Indiquez votre login RugbyMania") != -1);
        Properties props = new Properties();
        props.load(new FileInputStream(new File(club.installation, "rugby.properties")));
        assertEquals(Installation.LOGIN, props.getProperty("login"));
        assertEquals(Installation.MOT_DE_PASSE, props.getProperty("password"));
        assertEquals(club.donnees.getPath() + "/", props.getProperty("directory"));
        // Besides the typed answers, the program stores its own version in rugby.properties.
        assertEquals(MyRugbyMania.VERSION, props.getProperty("version"));
        assertTrue(new File(club.donnees, "effectif").isDirectory());
        assertTrue(new File(club.donnees, "matchs").isDirectory());
        assertTrue(club.sortie, club.sortie.indexOf("Traitement termine ... appuyez sur une touche") != -1);
        assertEquals(club.sortie, 0, club.code);
    }

    @Test
    public void equipe() throws Exception {
        Properties props = club.lire("club/club.txt");
        assertEquals("Lions Landevex", props.getProperty("club"));
        assertEquals("Jean Dupont", props.getProperty("president"));
        assertEquals("France / Bretagne", props.getProperty("localistation"));
        assertEquals("01/09/2025", props.getProperty("depuis"));
        assertEquals("3", props.getProperty("classement"));
        assertEquals("4", props.getProperty("poule"));
        assertEquals("152300 euros", props.getProperty("finance"));
        // Loading into the same object overwrites poule and adds saisons; poule is "4" in both the
        // club file and the installation settings.
        props.load(new FileInputStream(new File(club.installation, "rugby.properties")));
        assertEquals("4", props.getProperty("poule"));
        assertEquals("30/11/2025,27/12/2026", props.getProperty("saisons"));
    }

    @Test
    public void stade() throws Exception {
        Properties props = club.lire("club/stade.txt");
        assertEquals("Stade du Port", props.getProperty("stade"));
        assertEquals("12000", props.getProperty("capacite"));
        assertEquals("1500", props.getProperty("president"));
        assertEquals("4000", props.getProperty("oppose"));
        assertEquals("3000", props.getProperty("virage"));
        assertEquals("1500", props.getProperty("virageVisiteur"));
        assertEquals("2000", props.getProperty("courant"));
    }

    @Test
    public void journalDeBord() throws Exception {
        Properties props = club.lire("club/journal.txt");
        // 29 lignes typees en page 1 (debut=0), 8 en page 2 (debut=30)
        assertEquals("37", props.getProperty("nbEnreg"));
        // Each entry takes two keys, a date and its .detail line, and two more keys complete the
        // file: 37 * 2 + 2 = 76.
        assertEquals(37 * 2 + 2, props.size());
        assertTrue(props.containsValue("salaires;9000"));
    }

    /** Chaque sorte de ligne avec son montant ; un jour a cheval sur deux pages garde ses lignes. */
    @Test
    public void lignesDuJournal() throws Exception {
        Properties props = club.lire("club/journal.txt");
        String[] attendus = { "billeterie;36000", "sponsor;2500", "prime;1000", "salaires;10950", "stade;5000",
                "achat;20000", "vente;15000", "finContrat;1000", "miseEnVente;800", "ouverture;20000",
                "exceptionnel;10000", "exceptionnel;8000" };
        for (int i = 0; i < attendus.length; i++) {
            assertTrue(attendus[i], props.containsValue(attendus[i]));
        }
        // Dates are stored as epoch milliseconds parsed in the default time zone; keys whose value
        // equals this number are the lines of 20/09/2026.
        long jour = new java.text.SimpleDateFormat("dd/MM/yyyy").parse("20/09/2026").getTime();
        String sorte = "";
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            String cle = (String) it.next();
            if (props.getProperty(cle).equals("" + jour)) {
                sorte += props.getProperty(cle + ".detail") + " ";
            }
        }
        // 20/09/2026 is split across the two journal pages, so lines from both pages must be
        // present.
        assertTrue(sorte, sorte.indexOf("billeterie;4000") != -1);
        assertTrue(sorte, sorte.indexOf("salaires;10950") != -1);
    }

    /** L'entrainement est range au jeudi qui vient, jamais aujourd'hui. */
    @Test
    public void entrainement() throws Exception {
        Properties props = club.lire("effectif/entrainement.txt");
        // next(THURSDAY) is strictly after today, so a run on a Thursday expects the following
        // week's date.
        String jeudi = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.THURSDAY)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals("force", props.getProperty("trainin." + jeudi));
        assertEquals("102", props.getProperty("trainin1." + jeudi));
        assertEquals("106", props.getProperty("trainin2." + jeudi));
        assertEquals("passe", props.getProperty("trainout." + jeudi));
        assertEquals("108", props.getProperty("trainout1." + jeudi));
        assertEquals("103", props.getProperty("trainout2." + jeudi));
        assertEquals("101", props.getProperty("pl1_diet." + jeudi));
    }

    @Test
    public void effectif() throws Exception {
        Properties props = club.lire("effectif/101.txt");
        assertEquals("Marc Olivier", props.getProperty("nom"));
        assertEquals("En bonne sante", props.getProperty("status"));
        assertEquals("27 ans", props.getProperty("age"));
        assertEquals("183", props.getProperty("taille"));
        assertEquals("112", props.getProperty("poids"));
        assertEquals("12", props.getProperty("endurance"));
        assertEquals("3", props.getProperty("pied"));
        assertEquals("1400 euros", props.getProperty("salaire"));
        assertEquals("avant", props.getProperty("categorie"));
        assertEquals("15 / 20", props.getProperty("pilier"));
        assertEquals("Inconnu", props.getProperty("arriere"));
        assertEquals("7", props.getProperty("niveau"));
        assertEquals("15 / 20", club.lire("effectif/109.txt").getProperty("arriere"));
        props = club.lire("effectif/effectif.txt");
        // effectif.txt maps each of the nine player names to an id, for example Kev Morel to 103.
        assertEquals(9, props.size());
        assertEquals("103", props.getProperty("Kev Morel"));
        assertTrue(club.lire("effectif/vendus.txt").isEmpty());
    }

    @Test
    public void matchs() throws Exception {
        Properties v1 = club.lire("matchs/championnat/5001.txt");
        assertEquals(MyRugbyMania.VERSION_MATCH, v1.getProperty("mrm.version"));
        assertEquals("Requins Brest", v1.getProperty("visiteurs"));
        assertEquals("26", v1.getProperty("score.pour"));
        assertEquals("58", v1.getProperty("possession.locaux"));
        assertEquals("60", v1.getProperty("note.pour"));
        Properties v2 = club.lire("matchs/championnat/6001.txt");
        // Matches read from the newer report layout carry VERSION_MATCH followed by "v2".
        assertEquals(MyRugbyMania.VERSION_MATCH + "v2", v2.getProperty("mrm.version"));
        assertEquals("meteo_pluie", v2.getProperty("meteo"));
        assertEquals("36000", v2.getProperty("billeterie"));
        assertEquals("Rob Girard", v2.getProperty("locaux.joueur.14.nom"));
        assertEquals("Lions Landevex", club.lire("matchs/championnat/6002.txt").getProperty("visiteurs"));
        assertTrue(new File(club.donnees, "matchs/amical/5002.txt").exists());
        assertTrue(new File(club.donnees, "matchs/coupe/5003.txt").exists());
        Properties calendrier = club.lire("matchs/calendrier.txt");
        assertEquals("14/09/2025", calendrier.getProperty("match.1.date"));
        assertEquals("5001", calendrier.getProperty("match.1.id"));
        assertEquals("Taureaux Quimper", calendrier.getProperty("match.6.contre"));
        // Match 6 is scheduled but unplayed, so it has no score; no match 7 exists.
        assertNull(calendrier.getProperty("match.6.scorePour"));
        assertNull(calendrier.getProperty("match.7.date"));
    }

    /** v1 : essai 5, transformation 2, penalite et drop 3, mi-temps a 40+N, buteur, essai de penalite. */
    @Test
    public void scoreDesComptesRendusV1() throws Exception {
        Properties m = club.lire("matchs/championnat/5001.txt");
        // With a try worth 5, a conversion 2, and a penalty or drop 3, the visitors' 1/2 penalties
        // and 2/2 drops give 3 + 6 = 9, their final score.
        assertEquals("3-0, 8-0, 10-0, 10-3, 10-6, 10-9, 13-9, 18-9, 21-9, 26-9", m.getProperty("score.evolution"));
        assertEquals("10-9", m.getProperty("score.mitemps"));
        assertEquals("3", m.getProperty("stats.locaux.essai"));
        assertEquals("1/2", m.getProperty("stats.locaux.transformation"));
        assertEquals("2/2", m.getProperty("stats.locaux.penalite"));
        assertEquals("1/2", m.getProperty("stats.visiteurs.penalite"));
        assertEquals("2/2", m.getProperty("stats.visiteurs.drop"));
        assertEquals("Zed Kerouac(30), Yan Breton(38)", m.getProperty("resume.visiteurs.drop"));
        // le live nomme Hugo Lambert, le resume des essais donne le marqueur
        assertEquals("Marc Olivier(12), Rob Girard(55), Luc Martin(78)", m.getProperty("resume.locaux.essai"));
        assertEquals("Kev Morel", m.getProperty("butteur.locaux"));
        assertEquals("Kev Morel(5, 47)", m.getProperty("resume.locaux.penalite"));
        // Shirt 10 is Kev Morel: 2 penalties made and 1 missed conversion, matching 2/2 penalties
        // and 1/2 conversions for the home side.
        assertEquals("2", m.getProperty("locaux.joueur.10.nbPenalite.reussi"));
        assertEquals("1", m.getProperty("locaux.joueur.10.nbTransfo.rate"));
        assertEquals("Zed Kerouac", m.getProperty("butteur.visiteurs"));

        // un coup de pied sans joueur au debut du compte rendu ne depend pas du match precedent
        m = club.lire("matchs/amical/5002.txt");
        assertEquals("1/1", m.getProperty("stats.locaux.penalite"));
        assertEquals("1/1", m.getProperty("stats.visiteurs.penalite"));
        assertEquals("Essai de p\u00e9nalit\u00e9(35), Rob Girard(65)", m.getProperty("resume.visiteurs.essai"));
        assertEquals("0-3, 5-3, 7-3, 7-8, 7-10, 10-10, 10-15, 10-17", m.getProperty("score.evolution"));
    }

    /** v2 : une transformation a la minute d'un essai va a son buteur, pas au marqueur. */
    @Test
    public void scoreDesComptesRendusV2() throws Exception {
        Properties m = club.lire("matchs/championnat/6001.txt");
        // The try at 14 goes to Rob Girard and the conversion at that same minute to Kev Morel, so
        // shirt 14 has 0 conversions and shirt 10 has 2.
        assertEquals("5-0, 7-0, 7-3, 12-3, 14-3, 14-6", m.getProperty("score.evolution"));
        assertEquals("7-3", m.getProperty("score.mitemps"));
        assertEquals("Rob Girard(14), Marc Olivier(52)", m.getProperty("resume.locaux.essai"));
        assertEquals("Kev Morel", m.getProperty("butteur.locaux"));
        assertEquals("Kev Morel(14, 53)", m.getProperty("resume.locaux.transformation"));
        assertEquals("2", m.getProperty("locaux.joueur.10.transformation"));
        assertEquals("0", m.getProperty("locaux.joueur.14.transformation"));
        assertEquals("2/2", m.getProperty("stats.locaux.transformation"));
        assertEquals("0/1", m.getProperty("stats.locaux.penalite"));
        assertEquals("Yan Breton(70)", m.getProperty("resume.visiteurs.drop"));
        m = club.lire("matchs/championnat/6002.txt");
        assertEquals("0/1", m.getProperty("stats.locaux.transformation"));
        assertEquals("1/2", m.getProperty("stats.visiteurs.penalite"));
        assertEquals("Luc Martin(45)", m.getProperty("resume.visiteurs.essai"));
    }

    /** Le classement de chaque saison ; la poule d'une saison passee vient de l'historique du club. */
    @Test
    public void classement() throws Exception {
        // Season 2 takes the current pool 4; season 1's pool 3 can only come from the club history
        // page.
        Properties saison = club.lire("club/saison2.txt");
        assertEquals("4", saison.getProperty("poule"));
        assertEquals("Lions Landevex", saison.getProperty("team.3.nom"));
        assertEquals("18", saison.getProperty("team.3.point"));
        assertEquals("40", saison.getProperty("team.3.diff"));
        saison = club.lire("club/saison1.txt");
        assertEquals("3", saison.getProperty("poule"));
        assertEquals("Dragons Lorient", saison.getProperty("team.1.nom"));
        assertEquals("Druides Carnac", saison.getProperty("team.10.nom"));
    }

    @Test
    public void extraction() throws Exception {
        // File.length is 0 for a missing file, so this loop checks that each output exists and is
        // not empty.
        String[] fichiers = { "club/club.inc.php", "club/equipe.inc.php", "club/stade.inc.php", "club/classement.inc.php",
                "club/finance.inc.php", "club/affluence.inc.php", "club/eval-chart.inc.php", "club/stade-chart.inc.php",
                "club/eval-chart-tous.jpg", "club/eval-chart-championnat.jpg", "club/stade-chart-championnat.jpg",
                "matchs/calendrier.inc.php", "matchs/5001.inc.php", "matchs/6002.inc.php", "effectif/stats.inc.php",
                "effectif/caracteristiques.inc.php", "effectif/evaluations.inc.php", "effectif/status.inc.php",
                "effectif/suivi.inc.php", "effectif/entrainement.inc.php", "effectif/101.inc.php", "effectif/109.inc.php",
                "reference.inc.php" };
        for (int i = 0; i < fichiers.length; i++) {
            assertTrue(fichiers[i], new File(club.donnees, "datas/" + fichiers[i]).length() > 0);
        }
        assertTrue(club.texte("datas/club/club.inc.php").indexOf("$club_nom='Lions Landevex';") != -1);
        assertTrue(club.texte("datas/club/stade.inc.php").indexOf("$stade_capacite='12000';") != -1);
        assertTrue(club.texte("datas/matchs/5001.inc.php").indexOf("$mitemps='10-9';") != -1);
        assertTrue(club.texte("datas/matchs/calendrier.inc.php").indexOf("'27/12/2026','15:00','Lions Landevex','Taureaux Quimper','championnat','null'") != -1);
        assertTrue(club.texte("datas/club/affluence.inc.php").indexOf("$last = array('6001','13/09/2026','Requins Brest','championnat','1500','1500','3000','4000','2000','12000');") != -1);
        assertTrue(club.texte("datas/effectif/entrainement.inc.php").indexOf("$entrainement_force_21='102';") != -1);
        String stats = club.texte("datas/effectif/stats.inc.php");
        // Kev Morel : un match de championnat en saison 1 (8 points), deux en saison 2 (9 points)
        assertTrue(stats, stats.indexOf("$stats_championnat[1] = array(") < stats.indexOf("array('103', '10', 'Kev Morel', 1, 8,"));
        assertTrue(stats, stats.indexOf("array('103', '10', 'Kev Morel', 2, 9,") > stats.indexOf("$stats_championnat[2] = array("));
        assertTrue(club.texte("datas/reference.inc.php").indexOf("$pilier_force=30;") != -1);
    }

    /**
     * Extraction d'une copie des donnees : une note absente ou N/A ne compte pas dans la moyenne,
     * les categories se melangent selon leurs matchs notes, une apostrophe reste dans sa chaine.
     */
    @Test
    public void notesDeLExtraction() throws Exception {
        // Working on a copy keeps the shared donnees as the other tests expect.
        File copie = new File(club.racine, "copie");
        Installation.copier(club.donnees, copie);
        String[] types = { "championnat", "amical", "coupe" };
        for (int i = 0; i < types.length; i++) {
            File[] matchs = new File(copie, "matchs/" + types[i]).listFiles();
            for (int j = 0; j < matchs.length; j++) {
                // Marc Olivier's niveau is removed from every match, so all his ratings are absent
                // and 101.inc.php shows 'N/A'.
                noter(matchs[j], matchs[j], "Marc Olivier", null, null);
            }
        }
        // Kev Morel en saison 2 : 8 et 6 en championnat avec quatre N/A, quel que soit l'ordre de
        // lecture des fichiers ou presque, 5 en amical
        File championnat = new File(copie, "matchs/championnat");
        noter(new File(championnat, "6002.txt"), new File(championnat, "6002.txt"), "Kev Morel", "6", null);
        // For i from 3 to 6, 6002 is copied to 6003 to 6006, with Kev Morel's rating set to N/A
        // and dates from 20/09/2026 to 23/09/2026.
        for (int i = 3; i <= 6; i++) {
            noter(new File(championnat, "6002.txt"), new File(championnat, "600" + i + ".txt"), "Kev Morel", "N/A", (17 + i) + "/09/2026");
        }
        // A friendly, 6007, is built from 6001 with a rating of 5 for Kev Morel.
        noter(new File(championnat, "6001.txt"), new File(copie, "matchs/amical/6007.txt"), "Kev Morel", "5", "27/09/2026");
        Properties joueur = new Properties();
        joueur.load(new FileInputStream(new File(copie, "effectif/104.txt")));
        // An apostrophe in a value must come out escaped as \' inside the PHP strings.
        joueur.setProperty("nationalite", "Cote d'Ivoire");
        Installation.ecrire(joueur, new File(copie, "effectif/104.txt"));
        // These statics are set here because the 'all' run happened in a child process and left
        // them unset in this JVM.
        MyRugbyMania.TEAM = "Lions Landevex";
        MyRugbyMania.LES_SAISONS = new FastArrayList(Arrays.asList(new String[] { "30/11/2025", "27/12/2026" }));
        MyRugbyMania.NB_SAISONS = 2;
        MyRugbyMania.NB_SAISONS_REEL = 2;

        // A successful call writes the PHP files under copie/datas.
        new ExtractPHP().extract(copie.getPath(), MyRugbyMania.LES_SAISONS, MyRugbyMania.TEAM);

        String stats = new String(Files.readAllBytes(new File(copie, "datas/effectif/stats.inc.php").toPath()), "UTF-8");
        int debut = stats.indexOf("'Kev Morel'", stats.indexOf("$stats_championnat[2]"));
        // N/A ratings are left out: the championship average is (8 + 6) / 2 = 7.0 over 6 matches,
        // and all matches give (8 + 6 + 5) / 3 = 6.33 over 7. The substring drops the character
        // just before the line break.
        assertEquals("'Kev Morel', 6, 29, 0, 7, 5, 0, '7.0', 'France', '')", stats.substring(debut, stats.indexOf("\n", debut) - 1));
        debut = stats.indexOf("'Kev Morel'", stats.indexOf("$stats_tous[2]"));
        assertEquals("'Kev Morel', 7, 33, 0, 9, 5, 0, '6.33', 'France', '')", stats.substring(debut, stats.indexOf("\n", debut) - 1));
        assertTrue(stats, stats.indexOf("'Cote d\\'Ivoire'") != -1 && stats.indexOf("'Cote d'") == -1);
        String marc = new String(Files.readAllBytes(new File(copie, "datas/effectif/101.inc.php").toPath()), "UTF-8");
        assertTrue(marc, marc.indexOf("array('Pilier', 1, 10, 'N/A', ") != -1);
        String luc = new String(Files.readAllBytes(new File(copie, "datas/effectif/104.inc.php").toPath()), "UTF-8");
        assertTrue(luc, luc.indexOf("$nationalite='Cote d\\'Ivoire';") != -1);
    }

    /** Copie theMatch dans theCible avec la note theNote (sans note si null) pour theNom. */
    private static void noter(File theMatch, File theCible, String theNom, String theNote, String theDate) throws Exception {
        Properties props = new Properties();
        props.load(new FileInputStream(theMatch));
        // Key names are copied into an array first, because the loop changes props while it runs.
        String[] cles = (String[]) props.stringPropertyNames().toArray(new String[0]);
        for (int i = 0; i < cles.length; i++) {
            // A key such as locaux.joueur.10.nom loses its four-character ".nom" ending to become
            // locaux.joueur.10.niveau.
            if (cles[i].endsWith(".nom") && theNom.equals(props.getProperty(cles[i]))) {
                String cle = cles[i].substring(0, cles[i].length() - 4) + ".niveau";
                if (theNote == null) {
                    props.remove(cle);
                } else {
                    props.setProperty(cle, theNote);
                }
            }
        }
        if (theDate != null) {
            props.setProperty("date", theDate);
        }
        Installation.ecrire(props, theCible);
    }

    /** L'evaluation a un poste pondere les caracteristiques par les coefficients de reference. */
    @Test
    public void evaluationDUnJoueur() throws Exception {
        Properties ref = new Properties();
        // reference.properties is read from the classpath, the same resource the program uses to
        // load its coefficients.
        ref.load(MyRugbyMania.class.getResourceAsStream("/reference.properties"));
        String[] postes = { "pilier", "talonneur", "deuxieme", "troisieme.centre", "troisieme.aile", "melee", "ouverture", "centre", "ailier", "arriere" };
        // Marc Olivier : taille 183, poids 112, endurance 12, force 16, plaquage 13, rapidite 6, passes 7, reception 8, pied 3, experience 9
        StringBuffer attendu = new StringBuffer("array(101, 'A', '1', 'Marc Olivier'");
        DecimalFormat df = new DecimalFormat("0.00");
        for (int i = 0; i < postes.length; i++) {
            // Height counts only above 180 and weight only above 90, each scaled by 0.1: 183 adds
            // 0.3 times the height coefficient and 112 adds 2.2 times the weight coefficient. The
            // weighted sum is divided by 100.
            double note = ((183 - 180) * 0.1 * coef(ref, postes[i] + ".taille") + (112 - 90) * 0.1 * coef(ref, postes[i] + ".poids")
                    + 12 * coef(ref, postes[i] + ".endurance") + 16 * coef(ref, postes[i] + ".force") + 13 * coef(ref, postes[i] + ".plaquage")
                    + 6 * coef(ref, postes[i] + ".rapidite") + 7 * coef(ref, postes[i] + ".passes") + 8 * coef(ref, postes[i] + ".reception")
                    + 3 * coef(ref, postes[i] + ".pied") + 9 * coef(ref, postes[i] + ".experience")) / 100.0;
            // DecimalFormat follows the default locale and may print a comma, so it is turned into
            // a dot to match the PHP output.
            attendu.append(", ").append(df.format(note).replace(',', '.'));
        }
        String evaluations = club.texte("datas/effectif/evaluations.inc.php");
        assertTrue(attendu + "\n" + evaluations, evaluations.indexOf(attendu.toString()) != -1);
        assertNotEquals(-1, evaluations.indexOf("'France', '15', '12', '9', '', '', '', '', '', '', '', '')"));
    }

    private static int coef(Properties theRef, String theCle) {
        // A missing key passes null to parseInt, which throws NumberFormatException and fails the
        // test.
        return Integer.parseInt(theRef.getProperty(theCle));
    }

    /** Un mauvais mot de passe arrete le programme. */
    @Test
    public void connexionRefusee() throws Exception {
        // A separate setup keeps the shared club and its data unchanged.
        Installation autre = new Installation();
        try {
            autre.configurer("faux");
            autre.lancer("all", "\n");
            assertTrue(autre.sortie, autre.sortie.indexOf("Login ou mot de passe incorrect !") != -1);
            // The run must exit with a nonzero status before it writes any data, so club.txt must
            // not exist.
            assertNotEquals(0, autre.code);
            assertFalse(new File(autre.donnees, "club/club.txt").exists());
        } finally {
            autre.arreter();
        }
    }
}
