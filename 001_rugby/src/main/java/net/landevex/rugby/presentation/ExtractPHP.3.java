package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;
import org.apache.commons.collections.FastHashMap;

// Writes the PHP include files for the club, the calendar, the matches and the standings,
// reading their values from the saved text files.
public class ExtractPHP {
    String directory = null;
    String club = null;
    
    List saisons = null;
    List bestInSaison = null;
    List dateSaisons = null;

    /**
     * Traiter le bloc pour le club.
     *
     * @throws Exception
     *             S'il y a un problème.
     */
    private void traiterEquipe() throws Exception {
        File file = new File(directory + "/club/club.txt");
        
        // Tester si le fichier existe.
        if (!file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }
        
        Properties props = new Properties();
        props.load(new FileInputStream(file));
        
        // Le fichier.
        File cible = new File(directory + "/datas/club/club.inc.php");
        FileWriter writer = new FileWriter(cible);
        
        writer.write("<?" + "\n");
        
        // La date de mise à jour et les saisons.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        writer.write("    $update='" + format.format(new Date()) + "';" + "\n");
        writer.write("    $saison='" + MyRugbyMania.NB_SAISONS + "';" + "\n");
        writer.write("    $nbsaison='" + MyRugbyMania.NB_SAISONS_REEL + "';" + "\n");
        
        // Le nom du club.
        writer.write("    $club_nom='" + echapper(props.getProperty("club")) + "';" + "\n");
        this.club = props.getProperty("club");
        
        // Le patron du club.
        writer.write("    $club_president='" + echapper(props.getProperty("president")) + "';" + "\n");
        
        // La date de création du club.
        writer.write("    $club_depuis='" + echapper(props.getProperty("depuis")) + "';" + "\n");
        
        // La position du club.
        writer.write("    $club_localistation='" + echapper(props.getProperty("localistation")) + "';" + "\n");
        
        // La finance du club.
        writer.write("    $club_finance='" + echapper(props.getProperty("finance")) + "';" + "\n");
        
        // Le classement du club.
        writer.write("    $club_classement='" + echapper(props.getProperty("classement")) + "';" + "\n");
        
        // La poule du club.
        writer.write("    $club_poule='" + echapper(props.getProperty("poule")) + "';" + "\n");
        
        // Les tableaux pour les records par saison.
        writer.write("    $saison_bests= array();" + "\n");
        
        DecimalFormat df = new DecimalFormat("0.00");
        
        for (int i = MyRugbyMania.NB_SAISONS - MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $saison_bests[" + (i + 1) + "] = array(");
            Map lesTypes = (Map)bestInSaison.get(i);
            
            Iterator it = lesTypes.keySet().iterator();
            
            int num = 0;
            
            while (it.hasNext()) {
                num++;
                String type = (String)it.next();
                
                List bests = (List)lesTypes.get(type);
                
                for (int j = 0; j < bests.size(); j++) {
                    Map current = (Map)bests.get(j);
                    
                    if (current.containsKey("nom") && current.get("nom") != null) {
                        writer.write("            array(");
                        writer.write("'");
                        
                        writer.write(echapper(type));
                        writer.write("', '");
                        writer.write(echapper(current.get("type")));
                        writer.write("', '");
                        writer.write(echapper(current.get("nom")));
                        writer.write("', '");
                        writer.write(echapper(current.get("position")));
                        writer.write("', '");
                        
                        if (current.get("type").equals("note")) {
                            writer.write(df.format(Float.parseFloat((String)current.get("nb"))).replace(',', '.'));
                        }
                        else {
                            writer.write(echapper(current.get("nb")));
                        }
                        
                        if (j < bests.size() - 1) {
                            writer.write("'),\n");
                        }
                        else {
                            writer.write("')");
                        }
                    }
                    else {
                        writer.write("            array(");
                        writer.write("'");
                        
                        writer.write(echapper(type));
                        writer.write("', '");
                        writer.write(echapper(current.get("type")));
                        writer.write("', '', '', '");
                        
                        if (j < bests.size() - 1) {
                            writer.write("'),\n");
                        }
                        else {
                            writer.write("')");
                        }
                    }
                }
     
                if (num < lesTypes.size()) {
                    writer.write(",\n");
                }
            }
    
            writer.write(");\n");
        }
        
        writer.write("?>");
        
        writer.close();
    }
    
    /**
     * Traiter le calendrier.
     *
     * @throws Exception
     *             S'il y a un problème.
     */
    private void traiterCalendrier() throws Exception {
        File file = new File(directory + "/matchs/calendrier.txt");
        
        // Tester si le fichier existe.
        if (!file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }
        
        Properties props = new Properties();
        props.load(new FileInputStream(file));
        
        // Le fichier.
        File cible = new File(directory + "/datas/matchs/calendrier.inc.php");
        FileWriter writer = new FileWriter(cible);
        
        writer.write("<?" + "\n");
        writer.write("  $calendrier = array(" + "\n");
        
        Iterator it = props.keySet().iterator();
        
        // Les clés ont la forme "<prefixe>.<numero>.<champ>" : on regroupe par numéro de match.
        Map matchs = new TreeMap();
        while (it.hasNext()) {
            String key = (String)it.next();
            String value = props.getProperty(key);
            
            key = key.substring(key.indexOf(".") + 1, key.length());
            
            String num = key.substring(0, key.indexOf("."));
            
            key = key.substring(key.indexOf(".") + 1, key.length());
            
            if (!matchs.containsKey(new Integer(num))) {
                matchs.put(new Integer(num), new FastHashMap());
            }
            
            Map map = (Map)matchs.get(new Integer(num));
            
            map.put(key, value);
        }
        
        it = matchs.keySet().iterator();
        
        while (it.hasNext()) {
            Map map = (Map)matchs.get(it.next());
            
            writer.write("    array(");
            writer.write("'" + echapper(map.get("date")) + "',");
            writer.write("'" + echapper(map.get("heure")) + "',");
            writer.write("'" + echapper(map.get("pour")) + "',");
            writer.write("'" + echapper(map.get("contre")) + "',");
            writer.write("'" + echapper(map.get("type")) + "',");
            writer.write("'" + echapper(map.get("scorePour")) + "',");
            writer.write("'" + echapper(map.get("scoreContre")) + "',");
            writer.write("'" + echapper(map.get("id")) + "',");
            writer.write("'" + echapper(map.get("notePour")) + "',");
            
            if (it.hasNext()) {
                writer.write("'" + echapper(map.get("noteContre")) + "'),\n");
            }
            else {
                writer.write("'" + echapper(map.get("noteContre")) + "'));\n");
            }
        }
        
        writer.write("?>");
        
        writer.close();
    }
    
    /**
     * Traiter les matchs.
     *
     * @throws Exception
     *             S'il y a un problème.
     */
    private void traiterMatchs() throws Exception {
        File file = new File(directory + "/matchs/");
        
        // Tester si le fichier existe.
        if (!file.isDirectory() || !file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }
        
        String[] types = file.list();
        
        for (int i = 0; i < types.length; i++) {
            file = new File(directory + "/matchs/" + types[i]);
            
            if (file.isDirectory()) {
                String[] matchs = file.list(); 
                
                for (int j = 0; j < matchs.length; j++) {
                    traiterUnMatch(types[i], matchs[j]);
                }
            }
        }
    }
    
    /**
     * Traiter un match.
     *
     * @throws Exception
     *             S'il y a un problème.
     */
    private void traiterUnMatch(String theType, String theMatch) throws Exception {
        File file = new File(directory + "/matchs/" + theType + "/" + theMatch);
        
        // Tester si le fichier existe.
        if (!file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }
        
        Properties props = new Properties();
        props.load(new FileInputStream(file));
        
        // Le fichier.
        File cible = new File(directory + "/datas/matchs/" + theMatch.substring(0, theMatch.indexOf(".")) + ".inc.php");
        FileWriter writer = new FileWriter(cible);
        
        writer.write("<?" + "\n");
        
        // La date du match.
        writer.write("  $date='" + echapper(props.getProperty("date")) + "';" + "\n");
        
        // L'heure du match.
        writer.write("  $heure='" + echapper(props.getProperty("heure")) + "';" + "\n");
        
        // Le type du match.
        writer.write("  $typeMatch='" + echapper(theType) + "';" + "\n");
        
        // La meteo lors du match.
        writer.write("  $meteo='" + echapper(props.getProperty("meteo")) + "';" + "\n");
        
        // La billeterie lors du match.
        writer.write("  $billeterie='" + echapper(props.getProperty("billeterie")) + "';" + "\n");
        
        // Le nombre de spectateurs (président) lors du match.
        writer.write("  $president='" + echapper(props.getProperty("nb.president")) + "';" + "\n");
        
        // Le nombre de spectateurs (virage) lors du match.
        writer.write("  $virage='" + echapper(props.getProperty("nb.virage")) + "';" + "\n");
        
        // Le nombre de spectateurs (en face) lors du match.
        writer.write("  $oppose='" + echapper(props.getProperty("nb.oppose")) + "';" + "\n");
        
        // Le nombre de spectateurs (virage visiteurs) lors du match.
        writer.write("  $virageVisiteur='" + echapper(props.getProperty("nb.virageVisiteur")) + "';" + "\n"); 
        
        // Le nombre de spectateurs (main courante) lors du match.
        writer.write("  $mainCourante='" + echapper(props.getProperty("nb.mainCourante")) + "';" + "\n"); 
        
        // Le score lors du match.
        writer.write("  $evolution='" + echapper(props.getProperty("score.evolution")) + "';" + "\n");
        
        // Le score à la mi-temps du match.
        writer.write("  $mitemps='" + echapper(props.getProperty("score.mitemps")) + "';" + "\n");
        
        // Les locaux du match.
        writer.write("  $locaux_nom='" + echapper(props.getProperty("locaux")) + "';" + "\n");
        
        // Les points des locaux du match.
        writer.write("  $locaux_points='" + echapper(props.getProperty("score.pour")) + "';" + "\n");
        
        // La note des locaux du match.
        writer.write("  $locaux_note='" + echapper(props.getProperty("note.pour")) + "';" + "\n");
        
        // Le pourcentage de possession dans le match.
        if (props.containsKey("possession.locaux")) {
            writer.write("  $locaux_possession='" + echapper(props.getProperty("possession.locaux")) + "';" + "\n");
        }
        
        // Les visiteurs du match.
        writer.write("  $visiteurs_nom='" + echapper(props.getProperty("visiteurs")) + "';" + "\n");
        
        // Les points des visiteurs du match.
        writer.write("  $visiteurs_points='" + echapper(props.getProperty("score.contre")) + "';" + "\n");
        
        // La note des visiteurs du match.
        writer.write("  $visiteurs_note='" + echapper(props.getProperty("note.contre")) + "';" + "\n");
        
        // Le pourcentage de possession dans le match.
        if (props.containsKey("possession.visiteurs")) {
            writer.write("  $visiteurs_possession='" + echapper(props.getProperty("possession.visiteurs")) + "';" + "\n");
        }
        
        // Les stats du match.
        writer.write("  $locaux_stats = array(");
        writer.write("'" + echapper(props.getProperty("stats.locaux.essai")) + "', ");
        writer.write("'" + echapper(props.getProperty("stats.locaux.transformation")) + "', ");
        writer.write("'" + echapper(props.getProperty("stats.locaux.penalite")) + "', ");
        writer.write("'" + echapper(props.getProperty("stats.locaux.drop")) + "'");
        writer.write(")" + ";\n");
        
        writer.write("  $visiteurs_stats = array(");
        writer.write("'" + echapper(props.getProperty("stats.visiteurs.essai")) + "', ");
        writer.write("'" + echapper(props.getProperty("stats.visiteurs.transformation")) + "', ");
        writer.write("'" + echapper(props.getProperty("stats.visiteurs.penalite")) + "', ");
        writer.write("'" + echapper(props.getProperty("stats.visiteurs.drop")) + "'");
        writer.write(")" + ";\n");
        
        // Les résumés du match.
        writer.write("  $locaux_resume = array(");
        writer.write("'" + echapper(props.getProperty("resume.locaux.essai")) + "', ");
        writer.write("'" + echapper(props.getProperty("resume.locaux.transformation")) + "', ");
        writer.write("'" + echapper(props.getProperty("resume.locaux.penalite")) + "', ");
        writer.write("'" + echapper(props.getProperty("resume.locaux.drop")) + "'");
        writer.write(")" + ";\n");
        
        writer.write("  $visiteurs_resume = array(");
        writer.write("'" + echapper(props.getProperty("resume.visiteurs.essai")) + "', ");
        writer.write("'" + echapper(props.getProperty("resume.visiteurs.transformation")) + "', ");
        writer.write("'" + echapper(props.getProperty("resume.visiteurs.penalite")) + "', ");
        writer.write("'" + echapper(props.getProperty("resume.visiteurs.drop")) + "'");
        writer.write(")" + ";\n");
        
        // Les joueurs des équipes.
        writer.write("  $locaux_joueurs = array(");
        
        for (int i = 0; i < 20; i++) {
            writer.write("'");
            
            if (props.containsKey("locaux.joueur." + (i + 1) + ".nom")) {
                writer.write(echapper(props.getProperty("locaux.joueur." + (i + 1) + ".nom")));
            }
            
            if (i < 19) {
                writer.write("', ");
            }
            else {
                writer.write("');" + "\n");
            }
        }
        
        writer.write("  $visiteurs_joueurs = array(");
        
        for (int i = 0; i < 20; i++) {
            writer.write("'");
            
            if (props.containsKey("visiteurs.joueur." + (i + 1) + ".nom")) {
                writer.write(echapper(props.getProperty("visiteurs.joueur." + (i + 1) + ".nom")));
            }
            
            if (i < 19) {
                writer.write("', ");
            }
            else {
                writer.write("');" + "\n");
            }
        }
        
        // Les ids des joueurs des équipes.
        String type = "visiteurs";
        if (props.getProperty("locaux").equals(MyRugbyMania.TEAM)) {
            type = "locaux";
        }
        
        Map lesJoueurs = (Map)saisons.get(MyRugbyMania.NB_SAISONS - 1);
        
        writer.write("  $" + type + "_ids = array(");
        
        for (int i = 0; i < 20; i++) {
            writer.write("'");
            
            if (props.containsKey(type + ".joueur." + (i + 1) + ".nom") &&
                    lesJoueurs.containsKey(props.get(type + ".joueur." + (i + 1) + ".nom"))) {
                Map leJoueur = (Map)lesJoueurs.get(props.get(type + ".joueur." + (i + 1) + ".nom"));
                
                if (leJoueur.containsKey("id")) {
                    writer.write(echapper(leJoueur.get("id")));
                }
            }
            
            if (i < 19) {
                writer.write("', ");
            }
            else {
                writer.write("');" + "\n");
            }
        }
        
        writer.write("  $locaux_notes = array(");
        
        for (int i = 0; i < 20; i++) {
            writer.write("'");
            
            if (props.containsKey("locaux.joueur." + (i + 1) + ".nom")) {
                writer.write(echapper(props.getProperty("locaux.joueur." + (i + 1) + ".niveau")));
            }
            
            if (i < 19) {
                writer.write("', ");
            }
            else {
                writer.write("');" + "\n");
            }
        }
        
        writer.write("  $visiteurs_notes = array(");
        
        for (int i = 0; i < 20; i++) {
            writer.write("'");
            
            if (props.containsKey("visiteurs.joueur." + (i + 1) + ".nom")) {
                writer.write(echapper(props.getProperty("visiteurs.joueur." + (i + 1) + ".niveau")));
            }
            
            if (i < 19) {
                writer.write("', ");
            }
            else {
                writer.write("');" + "\n");
            }
        }
        
        writer.write("?>");
        
        writer.close();
    }
    
    /**
     * Traiter le classement.
     *
     * @throws Exception
     *             S'il y a un problème.
     */
    private void traiterClassement() throws Exception {
        // Le fichier.
        File cible = new File(directory + "/datas/club/classement.inc.php");
        FileWriter writer = new FileWriter(cible);
        
        writer.write("<?" + "\n");
        
        // La création du tableau pour les classements.
        writer.write("    $classement = array();" + "\n");
        
        // On traite le classement pour chaque saison.
        for (int i = MyRugbyMania.NB_SAISONS - MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            File file = new File(directory + "/club/saison" + (i + 1) + ".txt");
            
            // Tester si le fichier existe.
            if (!file.exists()) {
                throw new Exception("Impossible de lire les fichiers !");
            }
            
            Properties props = new Properties();
            props.load(new FileInputStream(file));
            
            writer.write("    $classement[" + (i + 1) + "] = array('");
            writer.write(echapper(props.getProperty("poule")));
            writer.write("', '");
            writer.write(echapper(dateSaisons.get(i)));
            writer.write("',\n");
            
            for (int j = 1; j < 11; j++) {
                writer.write("               array(");
                
                writer.write(props.getProperty("team." + j + ".classement"));
                writer.write(", '");
                writer.write(echapper(props.getProperty("team." + j + ".nom")));
                writer.write("', ");
                writer.write(props.getProperty("team." + j + ".point"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".joue"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".victoire"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".nulle"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".defaite"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".diff"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".plus"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".moins"));
                writer.write(", ");
                writer.write(props.getProperty("team." + j + ".bonus"));
                
                if (j != 10) {
                    writer.write("),\n");
                }
                else {
                    writer.write("));\n");
                }
            }
        }
        
        writer.write("?>");
        
        writer.close();
    }
    
    /**
     * Echapper une valeur pour une chaîne PHP entre apostrophes.
     */
    private static String echapper(Object value) {
        return String.valueOf(value).replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
    }
}
