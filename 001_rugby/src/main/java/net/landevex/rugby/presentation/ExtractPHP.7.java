package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

/**
 * Generates PHP include files under directory/datas from the match sheet map, club/stade.txt and
 * the reference.properties resource. Each target file is fully rewritten on every run.
 */
public class ExtractPHP {

    /**
     * Root directory with no trailing slash. For example, /srv/rugby gives
     * /srv/rugby/club/stade.txt as input and /srv/rugby/datas/club/equipe.inc.php as output.
     */
    String directory;
    /**
     * Maps a position key to a Map of String fields for one player: id, nom, joue, evaluation,
     * poids, experience, and optionally evaluation.diff.
     */
    Map feuilleDeMatch;

    /**
     * Prepare une valeur pour une chaine PHP entre apostrophes
     */
    private static String echapperChainePHP(String valeur) {
        // Backslashes must be doubled before quotes are escaped; in the reverse order the
        // backslash added in front of each quote would be doubled too, and the quote would end the
        // PHP string. Both patterns are regexes, so "\\\\" matches one backslash and the
        // replacement "\\\\\\\\" yields two. Example: O'Br\ien becomes O\'Br\\ien. The value must
        // not be null.
        return valeur.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
    }

    /**
     * Traitement de la feuille de match
     */
    private void traiterFeuilleDeMatch() throws Exception {
        // FileWriter truncates any existing file and encodes with the platform default charset.
        // The datas/club directory must already exist, or the constructor throws.
        File fichier = new File(directory+"/datas/club/equipe.inc.php");

        FileWriter fw = new FileWriter(fichier);
        // The short open tag "<?" requires short_open_tag to be enabled in PHP.
        fw.write("<?\n");
        fw.write("    $equipe = array();\n");

        // Keys and the id, joue, poids and experience values are written unquoted, so each must
        // already be a valid PHP literal such as a number. Every value must be a String, or the
        // cast fails. A missing required field makes write throw NullPointerException partway
        // through the file.
        Iterator poste = feuilleDeMatch.keySet().iterator();
        while (poste.hasNext()) {
            String key = (String) poste.next();
            Map joueur = (Map) feuilleDeMatch.get(key);

            fw.write("    $equipe[");
            fw.write(key);
            fw.write("] = array(");
            // Each row is a positional PHP array: id, 'nom', joue, 'evaluation', poids,
            // experience, 'evaluation.diff'. Keep this order for the PHP side. Example: key 1, id
            // 42, nom O'Neil, joue 1, evaluation B, poids 110, experience 3, no diff gives
            // $equipe[1] = array(42, 'O\'Neil', 1, 'B', 110, 3, '');
            fw.write((String) joueur.get("id"));
            fw.write(", '");
            // backslashes are escaped before quotes so the PHP string cannot be closed early
            fw.write(((String) joueur.get("nom")).replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'"));
            fw.write("', ");
            fw.write((String) joueur.get("joue"));
            fw.write(", '");
            fw.write(echapperChainePHP((String) joueur.get("evaluation")));
            fw.write("', ");
            fw.write((String) joueur.get("poids"));
            fw.write(", ");
            fw.write((String) joueur.get("experience"));
            fw.write(", '");
            // evaluation.diff is optional. When it is absent an empty PHP string is written, so
            // every row always has seven elements.
            if (joueur.containsKey("evaluation.diff")) {
            	fw.write(echapperChainePHP((String) joueur.get("evaluation.diff")));
            }
            fw.write("');\n");
        }

        // Nothing is written after the closing tag, so including the file produces no output.
        fw.write("?>");
        fw.close();
    }

    /**
     * Traitement du fichier 'stade'
     */
    private void traiterStade() throws Exception {
        File f = new File(directory+"/club/stade.txt");
        // This check runs before the FileWriter is created, so a missing stade.txt aborts without
        // touching the existing stade.inc.php.
        if (!f.exists()) throw new Exception("Impossible de lire les fichiers !");
        Properties stade = new Properties();

        stade.load(new FileInputStream(f));

        // Opened only after stade.txt has loaded, so read errors leave the previous output in
        // place.
        File fichier = new File(directory+"/datas/club/stade.inc.php");

        FileWriter fw = new FileWriter(fichier);
        fw.write("<?\n");
        // All stade values, including capacite, are exported as quoted PHP strings.
        fw.write("   $stade_virageVisiteur='");
        // Every key read here must exist in stade.txt. A missing key makes getProperty return null
        // and the escape call throw after the output file has already been truncated, which leaves
        // a partial stade.inc.php.
        fw.write(echapperChainePHP(stade.getProperty("virageVisiteur")));
        fw.write("';\n");
        fw.write("   $stade_capacite='");
        fw.write(echapperChainePHP(stade.getProperty("capacite")));
        fw.write("';\n");
        fw.write("   $stade_courant='");
        fw.write(echapperChainePHP(stade.getProperty("courant")));
        fw.write("';\n");
        fw.write("   $stade_president='");
        fw.write(echapperChainePHP(stade.getProperty("president")));
        fw.write("';\n");
        fw.write("   $stade_virage='");
        fw.write(echapperChainePHP(stade.getProperty("virage")));
        fw.write("';\n");
        fw.write("   $stade_oppose='");
        fw.write(echapperChainePHP(stade.getProperty("oppose")));
        fw.write("';\n");
        fw.write("   $club_stade='");
        // Same escaping as echapperChainePHP, done inline. This value is exported as $club_stade,
        // outside the $stade_ prefix used above.
        fw.write(stade.getProperty("stade").replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'"));
        fw.write("';\n");
        fw.write("?>");

        fw.close();
    }

    /**
     * Writes 102 PHP variables to datas/reference.inc.php: ref_taille, ref_poids, and ten
     * attributes for each of the ten positions. Property "x.y" becomes $x_y, except that "passes"
     * is exported as "_passe". Values are written unquoted, so each must be a valid PHP literal.
     */
    private void traiterReference() throws Exception {
        Properties reference = new Properties();
        // The leading slash resolves the resource from the classpath root. If the resource is
        // absent, getResourceAsStream returns null and load throws before any output file is
        // opened.
        reference.load(MyRugbyMania.class.getResourceAsStream("/reference.properties"));

        File fichier = new File(directory+"/datas/reference.inc.php");

        FileWriter fw = new FileWriter(fichier);
        fw.write("<?\n");
        // Only these two reference values have no position prefix.
        fw.write("   $ref_taille=");
        fw.write(reference.getProperty("taille"));
        fw.write(";\n");
        fw.write("   $ref_poids=");
        fw.write(reference.getProperty("poids"));
        fw.write(";\n");
        fw.write("   $pilier_taille=");
        fw.write(reference.getProperty("pilier.taille"));
        fw.write(";\n");
        fw.write("   $pilier_poids=");
        fw.write(reference.getProperty("pilier.poids"));
        fw.write(";\n");
        fw.write("   $pilier_endurance=");
        fw.write(reference.getProperty("pilier.endurance"));
        fw.write(";\n");
        fw.write("   $pilier_force=");
        fw.write(reference.getProperty("pilier.force"));
        fw.write(";\n");
        fw.write("   $pilier_plaquage=");
        fw.write(reference.getProperty("pilier.plaquage"));
        fw.write(";\n");
        fw.write("   $pilier_rapidite=");
        fw.write(reference.getProperty("pilier.rapidite"));
        fw.write(";\n");
        // The property key is "passes" but the PHP variable is "_passe". The same mapping applies
        // to every position below.
        fw.write("   $pilier_passe=");
        fw.write(reference.getProperty("pilier.passes"));
        fw.write(";\n");
        fw.write("   $pilier_reception=");
        fw.write(reference.getProperty("pilier.reception"));
        fw.write(";\n");
        fw.write("   $pilier_pied=");
        fw.write(reference.getProperty("pilier.pied"));
        fw.write(";\n");
        fw.write("   $pilier_experience=");
        fw.write(reference.getProperty("pilier.experience"));
        fw.write(";\n");
        fw.write("   $talonneur_taille=");
        fw.write(reference.getProperty("talonneur.taille"));
        fw.write(";\n");
        fw.write("   $talonneur_poids=");
        fw.write(reference.getProperty("talonneur.poids"));
        fw.write(";\n");
        fw.write("   $talonneur_endurance=");
        fw.write(reference.getProperty("talonneur.endurance"));
        fw.write(";\n");
        fw.write("   $talonneur_force=");
        fw.write(reference.getProperty("talonneur.force"));
        fw.write(";\n");
        fw.write("   $talonneur_plaquage=");
        fw.write(reference.getProperty("talonneur.plaquage"));
        fw.write(";\n");
        fw.write("   $talonneur_rapidite=");
        fw.write(reference.getProperty("talonneur.rapidite"));
        fw.write(";\n");
        fw.write("   $talonneur_passe=");
        fw.write(reference.getProperty("talonneur.passes"));
        fw.write(";\n");
        fw.write("   $talonneur_reception=");
        fw.write(reference.getProperty("talonneur.reception"));
        fw.write(";\n");
        fw.write("   $talonneur_pied=");
        fw.write(reference.getProperty("talonneur.pied"));
        fw.write(";\n");
        fw.write("   $talonneur_experience=");
        fw.write(reference.getProperty("talonneur.experience"));
        fw.write(";\n");
        fw.write("   $deuxieme_taille=");
        fw.write(reference.getProperty("deuxieme.taille"));
        fw.write(";\n");
        fw.write("   $deuxieme_poids=");
        fw.write(reference.getProperty("deuxieme.poids"));
        fw.write(";\n");
        fw.write("   $deuxieme_endurance=");
        fw.write(reference.getProperty("deuxieme.endurance"));
        fw.write(";\n");
        fw.write("   $deuxieme_force=");
        fw.write(reference.getProperty("deuxieme.force"));
        fw.write(";\n");
        fw.write("   $deuxieme_plaquage=");
        fw.write(reference.getProperty("deuxieme.plaquage"));
        fw.write(";\n");
        fw.write("   $deuxieme_rapidite=");
        fw.write(reference.getProperty("deuxieme.rapidite"));
        fw.write(";\n");
        fw.write("   $deuxieme_passe=");
        fw.write(reference.getProperty("deuxieme.passes"));
        fw.write(";\n");
        fw.write("   $deuxieme_reception=");
        fw.write(reference.getProperty("deuxieme.reception"));
        fw.write(";\n");
        fw.write("   $deuxieme_pied=");
        fw.write(reference.getProperty("deuxieme.pied"));
        fw.write(";\n");
        fw.write("   $deuxieme_experience=");
        fw.write(reference.getProperty("deuxieme.experience"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_taille=");
        fw.write(reference.getProperty("troisieme.centre.taille"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_poids=");
        fw.write(reference.getProperty("troisieme.centre.poids"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_endurance=");
        fw.write(reference.getProperty("troisieme.centre.endurance"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_force=");
        fw.write(reference.getProperty("troisieme.centre.force"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_plaquage=");
        fw.write(reference.getProperty("troisieme.centre.plaquage"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_rapidite=");
        fw.write(reference.getProperty("troisieme.centre.rapidite"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_passe=");
        fw.write(reference.getProperty("troisieme.centre.passes"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_reception=");
        fw.write(reference.getProperty("troisieme.centre.reception"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_pied=");
        fw.write(reference.getProperty("troisieme.centre.pied"));
        fw.write(";\n");
        fw.write("   $troisieme_centre_experience=");
        fw.write(reference.getProperty("troisieme.centre.experience"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_taille=");
        fw.write(reference.getProperty("troisieme.aile.taille"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_poids=");
        fw.write(reference.getProperty("troisieme.aile.poids"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_endurance=");
        fw.write(reference.getProperty("troisieme.aile.endurance"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_force=");
        fw.write(reference.getProperty("troisieme.aile.force"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_plaquage=");
        fw.write(reference.getProperty("troisieme.aile.plaquage"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_rapidite=");
        fw.write(reference.getProperty("troisieme.aile.rapidite"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_passe=");
        fw.write(reference.getProperty("troisieme.aile.passes"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_reception=");
        fw.write(reference.getProperty("troisieme.aile.reception"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_pied=");
        fw.write(reference.getProperty("troisieme.aile.pied"));
        fw.write(";\n");
        fw.write("   $troisieme_aile_experience=");
        fw.write(reference.getProperty("troisieme.aile.experience"));
        fw.write(";\n");
        fw.write("   $melee_taille=");
        fw.write(reference.getProperty("melee.taille"));
        fw.write(";\n");
        fw.write("   $melee_poids=");
        fw.write(reference.getProperty("melee.poids"));
        fw.write(";\n");
        fw.write("   $melee_endurance=");
        fw.write(reference.getProperty("melee.endurance"));
        fw.write(";\n");
        fw.write("   $melee_force=");
        fw.write(reference.getProperty("melee.force"));
        fw.write(";\n");
        fw.write("   $melee_plaquage=");
        fw.write(reference.getProperty("melee.plaquage"));
        fw.write(";\n");
        fw.write("   $melee_rapidite=");
        fw.write(reference.getProperty("melee.rapidite"));
        fw.write(";\n");
        fw.write("   $melee_passe=");
        fw.write(reference.getProperty("melee.passes"));
        fw.write(";\n");
        fw.write("   $melee_reception=");
        fw.write(reference.getProperty("melee.reception"));
        fw.write(";\n");
        fw.write("   $melee_pied=");
        fw.write(reference.getProperty("melee.pied"));
        fw.write(";\n");
        fw.write("   $melee_experience=");
        fw.write(reference.getProperty("melee.experience"));
        fw.write(";\n");
        fw.write("   $ouverture_taille=");
        fw.write(reference.getProperty("ouverture.taille"));
        fw.write(";\n");
        fw.write("   $ouverture_poids=");
        fw.write(reference.getProperty("ouverture.poids"));
        fw.write(";\n");
        fw.write("   $ouverture_endurance=");
        fw.write(reference.getProperty("ouverture.endurance"));
        fw.write(";\n");
        fw.write("   $ouverture_force=");
        fw.write(reference.getProperty("ouverture.force"));
        fw.write(";\n");
        fw.write("   $ouverture_plaquage=");
        fw.write(reference.getProperty("ouverture.plaquage"));
        fw.write(";\n");
        fw.write("   $ouverture_rapidite=");
        fw.write(reference.getProperty("ouverture.rapidite"));
        fw.write(";\n");
        fw.write("   $ouverture_passe=");
        fw.write(reference.getProperty("ouverture.passes"));
        fw.write(";\n");
        fw.write("   $ouverture_reception=");
        fw.write(reference.getProperty("ouverture.reception"));
        fw.write(";\n");
        fw.write("   $ouverture_pied=");
        fw.write(reference.getProperty("ouverture.pied"));
        fw.write(";\n");
        fw.write("   $ouverture_experience=");
        fw.write(reference.getProperty("ouverture.experience"));
        fw.write(";\n");
        fw.write("   $centre_taille=");
        fw.write(reference.getProperty("centre.taille"));
        fw.write(";\n");
        fw.write("   $centre_poids=");
        fw.write(reference.getProperty("centre.poids"));
        fw.write(";\n");
        fw.write("   $centre_endurance=");
        fw.write(reference.getProperty("centre.endurance"));
        fw.write(";\n");
        fw.write("   $centre_force=");
        fw.write(reference.getProperty("centre.force"));
        fw.write(";\n");
        fw.write("   $centre_plaquage=");
        fw.write(reference.getProperty("centre.plaquage"));
        fw.write(";\n");
        fw.write("   $centre_rapidite=");
        fw.write(reference.getProperty("centre.rapidite"));
        fw.write(";\n");
        fw.write("   $centre_passe=");
        fw.write(reference.getProperty("centre.passes"));
        fw.write(";\n");
        fw.write("   $centre_reception=");
        fw.write(reference.getProperty("centre.reception"));
        fw.write(";\n");
        fw.write("   $centre_pied=");
        fw.write(reference.getProperty("centre.pied"));
        fw.write(";\n");
        fw.write("   $centre_experience=");
        fw.write(reference.getProperty("centre.experience"));
        fw.write(";\n");
        fw.write("   $ailier_taille=");
        fw.write(reference.getProperty("ailier.taille"));
        fw.write(";\n");
        fw.write("   $ailier_poids=");
        fw.write(reference.getProperty("ailier.poids"));
        fw.write(";\n");
        fw.write("   $ailier_endurance=");
        fw.write(reference.getProperty("ailier.endurance"));
        fw.write(";\n");
        fw.write("   $ailier_force=");
        fw.write(reference.getProperty("ailier.force"));
        fw.write(";\n");
        fw.write("   $ailier_plaquage=");
        fw.write(reference.getProperty("ailier.plaquage"));
        fw.write(";\n");
        fw.write("   $ailier_rapidite=");
        fw.write(reference.getProperty("ailier.rapidite"));
        fw.write(";\n");
        fw.write("   $ailier_passe=");
        fw.write(reference.getProperty("ailier.passes"));
        fw.write(";\n");
        fw.write("   $ailier_reception=");
        fw.write(reference.getProperty("ailier.reception"));
        fw.write(";\n");
        fw.write("   $ailier_pied=");
        fw.write(reference.getProperty("ailier.pied"));
        fw.write(";\n");
        fw.write("   $ailier_experience=");
        fw.write(reference.getProperty("ailier.experience"));
        fw.write(";\n");
        fw.write("   $arriere_taille=");
        fw.write(reference.getProperty("arriere.taille"));
        fw.write(";\n");
        fw.write("   $arriere_poids=");
        fw.write(reference.getProperty("arriere.poids"));
        fw.write(";\n");
        fw.write("   $arriere_endurance=");
        fw.write(reference.getProperty("arriere.endurance"));
        fw.write(";\n");
        fw.write("   $arriere_force=");
        fw.write(reference.getProperty("arriere.force"));
        fw.write(";\n");
        fw.write("   $arriere_plaquage=");
        fw.write(reference.getProperty("arriere.plaquage"));
        fw.write(";\n");
        fw.write("   $arriere_rapidite=");
        fw.write(reference.getProperty("arriere.rapidite"));
        fw.write(";\n");
        fw.write("   $arriere_passe=");
        fw.write(reference.getProperty("arriere.passes"));
        fw.write(";\n");
        fw.write("   $arriere_reception=");
        fw.write(reference.getProperty("arriere.reception"));
        fw.write(";\n");
        fw.write("   $arriere_pied=");
        fw.write(reference.getProperty("arriere.pied"));
        fw.write(";\n");
        fw.write("   $arriere_experience=");
        fw.write(reference.getProperty("arriere.experience"));
        fw.write(";\n");
        fw.write("?>");
        fw.close();
    }
}
