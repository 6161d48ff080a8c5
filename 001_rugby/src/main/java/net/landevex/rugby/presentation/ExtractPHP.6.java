package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.apache.commons.collections.FastHashMap;

public class ExtractPHP {

    String directory;
    
    /**
     * Each element maps a player name to that season's stat map, keyed like "nbPenalite.reussi".
     */
    List saisons;
    
    List saisonsAmical;

    List saisonsCoupe;

    List saisonsTous;

    /**
     * Maps a player name to a map from position key to selection data with a Long "date".
     */
    Map historiqueSelection;

    /**
     * Maps a player name to a map from Long date to match data with "id", "contre", "points" and
     * "note".
     */
    Map derniersMatch;

    /**
     * Maps a position key to the sheet of the player with the most recent selection there. It is
     * filled across calls.
     */
    Map feuilleDeMatch;

    /**
     * Reads directory/effectif/<key>.txt and writes directory/datas/effectif/<key>.inc.php. It
     * also updates feuilleDeMatch as a side effect. A missing nom, status or position property
     * throws a NullPointerException.
     */
    private void traiterJoueur(Map theJoueur, String theKey) throws Exception {
        File aFile = new File(directory + "/effectif/" + theKey + ".txt");
        // This fails before any output file is created.
        if (!aFile.exists()) throw new Exception("Impossible de lire les fichiers !");
        Properties aProperties = new Properties();
        aProperties.load(new FileInputStream(aFile));
        
        File aFileOut = new File(this.directory + "/datas/effectif/"+ theKey + ".inc.php");
        FileWriter aFileWriter = new FileWriter(aFileOut);
        // "<?" is the short open tag, so the generated file needs short_open_tag enabled in PHP.
        aFileWriter.write("<?\n");
        // The replacement string reaches the regex as \\' and yields a literal backslash before
        // each quote, so O'Brien becomes O\'Brien and stays inside the single-quoted PHP string.
        aFileWriter.write("    $nom='"+ aProperties.getProperty("nom").replaceAll("'", "\\\\'") +"';\n");
        aFileWriter.write("    $age='"+ aProperties.getProperty("age")+"';\n");
        // Any status containing "bonne" is reduced to 'Bonne'. Other statuses are written as they
        // are, without quote escaping.
        if (aProperties.getProperty("status").indexOf("bonne")!=-1) {
            aFileWriter.write("    $sante='Bonne';\n");
        } else {
            aFileWriter.write("    $sante='"+ aProperties.getProperty("status")+"';\n");
        }
        aFileWriter.write("    $nationalite='"+ aProperties.getProperty("nationalite")+"';\n");
        aFileWriter.write("    $salaire='"+ aProperties.getProperty("salaire")+"';\n");
        // These values are written unquoted, so each property must already be a PHP numeric
        // literal. An empty or missing one breaks the generated script.
        aFileWriter.write("    $taille="+ aProperties.getProperty("taille")+";\n");
        aFileWriter.write("    $poids="+ aProperties.getProperty("poids")+";\n");
        aFileWriter.write("    $pied="+ aProperties.getProperty("pied")+";\n");
        aFileWriter.write("    $plaquage="+ aProperties.getProperty("plaquage")+";\n");
        aFileWriter.write("    $force="+ aProperties.getProperty("force")+";\n");
        aFileWriter.write("    $endurance="+ aProperties.getProperty("endurance")+";\n");
        aFileWriter.write("    $rapidite="+ aProperties.getProperty("rapidite")+";\n");
        aFileWriter.write("    $reception="+ aProperties.getProperty("reception")+";\n");
        aFileWriter.write("    $passe="+ aProperties.getProperty("passes")+";\n");
        aFileWriter.write("    $experience="+ aProperties.getProperty("experience")+";\n");
        aFileWriter.write("    $categorie='"+ aProperties.getProperty("categorie")+"';\n");
        aFileWriter.write("    $depuis='"+ aProperties.getProperty("depuis")+"';\n");

        // This becomes true when the player has kicking stats in any of the four season lists.
        boolean buteur = false;
        aFileWriter.write("    $buteurChampionnat=array();\n");
        // There is one $buteurChampionnat entry per season index, including seasons where the
        // player does not appear.
        for(int cpt=0;cpt<this.saisons.size();cpt++) {
            aFileWriter.write("    $buteurChampionnat["+cpt+"]=array(");
            Map aSaison = (Map) this.saisons.get(cpt);
            Iterator aIterator = aSaison.keySet().iterator();
            while(aIterator.hasNext()) {
                String aNom = (String) aIterator.next();
                Map aStat = (Map) aSaison.get(aNom);
                // A season row is written only when nbPenalite.reussi exists. Otherwise the season
                // gets an empty array(), which keeps the index aligned with the season.
                if (aNom.equals(aProperties.getProperty("nom")) && aStat.get("nbPenalite.reussi")!=null) {
                    buteur = true;
                    aFileWriter.write(aStat.get("nbTransfo.reussi")+",");
                    aFileWriter.write(aStat.get("nbTransfo.rate")+",");
                    aFileWriter.write(aStat.get("nbPenalite.reussi")+",");
                    aFileWriter.write(aStat.get("nbPenalite.rate")+",");
                    aFileWriter.write(aStat.get("nbDrop.reussi")+",");
                    aFileWriter.write(aStat.get("nbDrop.rate") + "");
                }
            }
            aFileWriter.write(");\n");
        }
        aFileWriter.write("    $buteurAmical=array();\n");
        for(int cpt=0;cpt<this.saisonsAmical.size();cpt++) {
            aFileWriter.write("    $buteurAmical["+cpt+"]=array(");
            Map aSaison = (Map) this.saisonsAmical.get(cpt);
            Iterator aIterator = aSaison.keySet().iterator();
            while(aIterator.hasNext()) {
                String aNom = (String) aIterator.next();
                Map aStat = (Map) aSaison.get(aNom);
                if (aNom.equals(aProperties.getProperty("nom")) && aStat.get("nbPenalite.reussi")!=null) {
                    buteur = true;
                    aFileWriter.write(aStat.get("nbTransfo.reussi")+",");
                    aFileWriter.write(aStat.get("nbTransfo.rate")+",");
                    aFileWriter.write(aStat.get("nbPenalite.reussi")+",");
                    aFileWriter.write(aStat.get("nbPenalite.rate")+",");
                    aFileWriter.write(aStat.get("nbDrop.reussi")+",");
                    aFileWriter.write(aStat.get("nbDrop.rate") + "");
                }
            } 
            aFileWriter.write(");\n");
        }
        aFileWriter.write("    $buteurCoupe=array();\n");
        for(int cpt=0;cpt<this.saisonsCoupe.size();cpt++) {
            aFileWriter.write("    $buteurCoupe["+cpt+"]=array(");
            Map aSaison = (Map) this.saisonsCoupe.get(cpt);
            Iterator aIterator = aSaison.keySet().iterator();
            while(aIterator.hasNext()) {
                String aNom = (String) aIterator.next();
                Map aStat = (Map) aSaison.get(aNom);
                if (aNom.equals(aProperties.getProperty("nom")) && aStat.get("nbPenalite.reussi")!=null) {
                    buteur = true;
                    aFileWriter.write(aStat.get("nbTransfo.reussi")+",");
                    aFileWriter.write(aStat.get("nbTransfo.rate")+",");
                    aFileWriter.write(aStat.get("nbPenalite.reussi")+",");
                    aFileWriter.write(aStat.get("nbPenalite.rate")+",");
                    aFileWriter.write(aStat.get("nbDrop.reussi")+",");
                    aFileWriter.write(aStat.get("nbDrop.rate") + "");
                }
            } 
            aFileWriter.write(");\n");
        }
        aFileWriter.write("    $buteurTotal=array();\n");
        // The bound is saisons.size() but the rows come from saisonsTous, so saisonsTous must hold
        // at least as many seasons as saisons; indexes line up with $buteurChampionnat and any
        // extra seasons are not written.
        for(int cpt=0;cpt<this.saisons.size();cpt++) {
            aFileWriter.write("    $buteurTotal["+cpt+"]=array(");
            Map aSaison = (Map) this.saisonsTous.get(cpt);
            Iterator aIterator = aSaison.keySet().iterator();
            while(aIterator.hasNext()) {
                String aNom = (String) aIterator.next();
                Map aStat = (Map) aSaison.get(aNom);
                if (aNom.equals(aProperties.getProperty("nom")) && aStat.get("nbPenalite.reussi")!=null) {
                    buteur = true;
                    aFileWriter.write(aStat.get("nbTransfo.reussi")+",");
                    aFileWriter.write(aStat.get("nbTransfo.rate")+",");
                    aFileWriter.write(aStat.get("nbPenalite.reussi")+",");
                    aFileWriter.write(aStat.get("nbPenalite.rate")+",");
                    aFileWriter.write(aStat.get("nbDrop.reussi")+",");
                    aFileWriter.write(aStat.get("nbDrop.rate") + "");
                }
            } 
            aFileWriter.write(");\n");
        }
        if (buteur) aFileWriter.write("    $buteur=true;\n");
        else aFileWriter.write("    $buteur=false;\n");
                
        aFileWriter.write("    $evaluations=array(\n");
        // The separator goes before every entry except the first, so the PHP array gets no
        // trailing comma. The pilier entry has no newline of its own; the next separator adds it.
        String aVirgule = "";
        if (!aProperties.getProperty("pilier").equals("Inconnu")) {
            // Only the text before the first "/" is kept and trimmed, so "7 / 10" gives 7. A value
            // with no "/" makes substring(0,-1) throw. "Inconnu" means no evaluation and no array
            // entry.
            aFileWriter.write("        array('Pilier', "+aProperties.getProperty("pilier").substring(0,aProperties.getProperty("pilier").indexOf("/")).trim()+")");
            aVirgule = ",\n";
        }        
        if (!aProperties.getProperty("talonneur").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('Talonneur', "+aProperties.getProperty("talonneur").substring(0,aProperties.getProperty("talonneur").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }          
        if (!aProperties.getProperty("deuxieme").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('2\u00e8me ligne', "+aProperties.getProperty("deuxieme").substring(0,aProperties.getProperty("deuxieme").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }            
        if (!aProperties.getProperty("troisieme.centre").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('3\u00e8me ligne centre', "+aProperties.getProperty("troisieme.centre").substring(0,aProperties.getProperty("troisieme.centre").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }          
        if (!aProperties.getProperty("troisieme.aile").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('3\u00e8me ligne aile', "+aProperties.getProperty("troisieme.aile").substring(0,aProperties.getProperty("troisieme.aile").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }         
        if (!aProperties.getProperty("melee").equals("Inconnu")) {
            aFileWriter.write(aVirgule +"        array('Demi de m\u00e9l\u00e9e', "+aProperties.getProperty("melee").substring(0,aProperties.getProperty("melee").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }         
        if (!aProperties.getProperty("ouverture").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('Demi d\\'ouverture', "+aProperties.getProperty("ouverture").substring(0,aProperties.getProperty("ouverture").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }         
        if (!aProperties.getProperty("centre").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('Centre', "+aProperties.getProperty("centre").substring(0,aProperties.getProperty("centre").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }         
        if (!aProperties.getProperty("ailier").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('Ailier', "+aProperties.getProperty("ailier").substring(0,aProperties.getProperty("ailier").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }         
        if (!aProperties.getProperty("arriere").equals("Inconnu")) {
            aFileWriter.write(aVirgule + "        array('Arri\u00e8re', "+aProperties.getProperty("arriere").substring(0,aProperties.getProperty("arriere").indexOf("/")).trim()+")\n");
            aVirgule = ",\n";
        }   
        // If every role is "Inconnu", the $evaluations array is empty.
        aFileWriter.write("     );\n");
        
        // DecimalFormat follows the default locale, which may use a comma. The replace(',','.')
        // calls force a PHP decimal point, so 7.456 gives "7,46" and then "7.46".
        DecimalFormat aDf = new DecimalFormat("0.00");
        
        aFileWriter.write("    $selections=array(\n");
        // A player with no history gets an empty $selections array.
        if (this.historiqueSelection.containsKey(aProperties.getProperty("nom"))) {
            Map aSelections = (Map) this.historiqueSelection.get(aProperties.getProperty("nom"));
            // Dates are negated so the TreeMap puts the newest selection first. Two selections
            // with the same date share one key, and the later one overwrites the earlier.
            Map aMap = new TreeMap();
            Iterator aIterator = aSelections.keySet().iterator();
            while (aIterator.hasNext()) {
                String aKey = (String) aIterator.next();
                Map aDatas = (Map) aSelections.get(aKey);
                // This writes the position key into the map held by historiqueSelection itself,
                // not into a copy.
                aDatas.put("position", aKey);
                // negated date so that the most recent selection comes first
                aMap.put(new Long(-((Long)aDatas.get("date")).longValue()),aDatas);
            }

            Iterator it = aMap.keySet().iterator();
            int cpt = 0;
            while (it.hasNext()) {
                Map aDatas = (Map) aMap.get(it.next());
                
                aFileWriter.write("        array('");
                // Positions 1 to 15 map to a role and 16 to 20 map to Remplacant. Any other key
                // leaves the label empty.
                if (aDatas.get("position").equals("2")) aFileWriter.write("Talonneur");
                if (aDatas.get("position").equals("1") || aDatas.get("position").equals("3")) aFileWriter.write("Pilier");
                if (aDatas.get("position").equals("4") || aDatas.get("position").equals("5")) aFileWriter.write("2\u00e8me ligne");
                if (aDatas.get("position").equals("6") || aDatas.get("position").equals("7")) aFileWriter.write("3\u00e8me ligne aile");
                if (aDatas.get("position").equals("8")) aFileWriter.write("3\u00e8me ligne centre");
                if (aDatas.get("position").equals("9")) aFileWriter.write("Demi de m\u00e9l\u00e9e");
                if (aDatas.get("position").equals("10")) aFileWriter.write("Demi d\\'ouverture");
                if (aDatas.get("position").equals("12") || aDatas.get("position").equals("13")) aFileWriter.write("Centre");
                if (aDatas.get("position").equals("11") || aDatas.get("position").equals("14")) aFileWriter.write("Ailier");
                if (aDatas.get("position").equals("15")) aFileWriter.write("Arri\u00e8re");
                if (aDatas.get("position").equals("16") || aDatas.get("position").equals("17") || aDatas.get("position").equals("18") || aDatas.get("position").equals("19") || aDatas.get("position").equals("20")) aFileWriter.write("Remplacant");
                
                aFileWriter.write("', ");
                // The position, joue and points values are written unquoted and must be numeric
                // strings.
                aFileWriter.write((String) aDatas.get("position"));
                aFileWriter.write(", ");
                aFileWriter.write((String) aDatas.get("joue"));
                aFileWriter.write(", ");
                // A missing, null, "0.0" or "N/A" note is written as the string 'N/A'. Any other
                // note is parsed as a float and written with two decimals.
                if (!aDatas.containsKey("note") || aDatas.get("note") == null || aDatas.get("note").equals("0.0") || aDatas.get("note").equals("N/A")) aFileWriter.write("'N/A'");
                else aFileWriter.write(aDf.format(Float.parseFloat((String) aDatas.get("note"))).toString().replace(',','.'));

                aFileWriter.write(", ");
                aFileWriter.write((String) aDatas.get("points"));
                aFileWriter.write(")");
                // A comma goes between entries but not after the last one.
                if (cpt < aMap.size()-1) aFileWriter.write(",\n");
                
                // cpt 0 is the player's most recent selection, and only that one competes for the
                // feuilleDeMatch slot of its position. The slot is shared by every player handled
                // by this instance.
                if (cpt == 0) {
                    if (this.feuilleDeMatch.containsKey(aDatas.get("position"))) {
                        Map aFeuille = (Map) this.feuilleDeMatch.get(aDatas.get("position"));
                        // An existing entry is replaced only when it is strictly older; on equal
                        // dates the player handled first keeps the slot.
                        if (((Long) aFeuille.get("date")).longValue() < ((Long) aDatas.get("date")).longValue()) {
                            this.feuilleDeMatch.remove(aDatas.get("position"));
                        }
                    }
                    if (!this.feuilleDeMatch.containsKey(aDatas.get("position"))) {
                        Map aFeuille = new FastHashMap();
                        aFeuille.put("id", theKey);
                        aFeuille.put("date", aDatas.get("date"));
                        aFeuille.put("nom", aProperties.getProperty("nom"));
                        aFeuille.put("poids", aProperties.getProperty("poids"));
                        aFeuille.put("experience", aProperties.getProperty("experience"));
                        aFeuille.put("joue", aDatas.get("joue"));
                        
                        // The evaluation is taken from the property for the selected role.
                        // Replacement positions, or an "Inconnu" value, store "". evaluation.diff
                        // is added only when its property exists.
                        if ((aDatas.get("position").equals("1") || aDatas.get("position").equals("3")) && !aProperties.getProperty("pilier").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("pilier").substring(0,aProperties.getProperty("pilier").indexOf("/")).trim());
                            if (aProperties.containsKey("pilier.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("pilier.diff"));
                        } else if (aDatas.get("position").equals("2") && !aProperties.getProperty("talonneur").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("talonneur").substring(0,aProperties.getProperty("talonneur").indexOf("/")).trim());
                            if (aProperties.containsKey("talonneur.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("talonneur.diff"));
                        } else if ((aDatas.get("position").equals("4") || aDatas.get("position").equals("5")) && !aProperties.getProperty("deuxieme").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("deuxieme").substring(0,aProperties.getProperty("deuxieme").indexOf("/")).trim());
                            if (aProperties.containsKey("deuxieme.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("deuxieme.diff"));
                        } else if (aDatas.get("position").equals("8") && !aProperties.getProperty("troisieme.centre").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("troisieme.centre").substring(0,aProperties.getProperty("troisieme.centre").indexOf("/")).trim());
                            if (aProperties.containsKey("troisieme.centre.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("troisieme.centre.diff"));
                        } else if ((aDatas.get("position").equals("6") || aDatas.get("position").equals("7")) && !aProperties.getProperty("troisieme.aile").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("troisieme.aile").substring(0,aProperties.getProperty("troisieme.aile").indexOf("/")).trim());
                            if (aProperties.containsKey("troisieme.aile.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("troisieme.aile.diff"));
                        } else if (aDatas.get("position").equals("9") && !aProperties.getProperty("melee").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("melee").substring(0,aProperties.getProperty("melee").indexOf("/")).trim());
                            if (aProperties.containsKey("melee.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("melee.diff"));
                        } else if (aDatas.get("position").equals("10") && !aProperties.getProperty("ouverture").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("ouverture").substring(0,aProperties.getProperty("ouverture").indexOf("/")).trim());
                            if (aProperties.containsKey("ouverture.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("ouverture.diff"));
                        } else if ((aDatas.get("position").equals("12") || aDatas.get("position").equals("13")) && !aProperties.getProperty("centre").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("centre").substring(0,aProperties.getProperty("centre").indexOf("/")).trim());
                            if (aProperties.containsKey("centre.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("centre.diff"));
                        } else if ((aDatas.get("position").equals("11") || aDatas.get("position").equals("14")) && !aProperties.getProperty("ailier").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("ailier").substring(0,aProperties.getProperty("ailier").indexOf("/")).trim());
                            if (aProperties.containsKey("ailier.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("ailier.diff"));
                        } else if (aDatas.get("position").equals("15") && !aProperties.getProperty("arriere").equals("Inconnu")) {
                            aFeuille.put("evaluation", aProperties.getProperty("arriere").substring(0,aProperties.getProperty("arriere").indexOf("/")).trim());
                            if (aProperties.containsKey("arriere.diff")) aFeuille.put("evaluation.diff", aProperties.getProperty("arriere.diff"));
                        } else {
                            aFeuille.put("evaluation", "");
                        }
                        this.feuilleDeMatch.put(aDatas.get("position"),aFeuille);
                    }
                }
                cpt++;
            }
        }
        aFileWriter.write("     );\n");
        
        aFileWriter.write("    $dernier_matchs=array(\n");
        if (this.derniersMatch.containsKey(aProperties.getProperty("nom"))) {
            Map aDatas = (Map) this.derniersMatch.get(aProperties.getProperty("nom")); 
            
            Iterator it = aDatas.keySet().iterator();
            int cpt = 0;
            while (it.hasNext()) {
                Long aDate  = (Long) it.next();
                // only the last three matches are written
                if (cpt < aDatas.size() - 3) {
                    cpt++;
                    continue;
                }
                Map aMap = (Map) aDatas.get(aDate);
                aFileWriter.write("        array(");
                // The id is cut at its first ".", so an id with no "." throws.
                aFileWriter.write(((String) aMap.get("id")).substring(0,((String) aMap.get("id")).indexOf(".")));
                aFileWriter.write(", '");
                aFileWriter.write(((String) aMap.get("contre")).replaceAll("'", "\\\\'"));
                aFileWriter.write("', ");
                aFileWriter.write((String) aMap.get("points"));
                aFileWriter.write(", ");
                // Here the note must be present and non-null. "0.0" is printed as 0.00, unlike in
                // $selections, where it becomes 'N/A'.
                if (aMap.get("note").equals("N/A")) aFileWriter.write("'N/A'");
                else aFileWriter.write(aDf.format(Float.parseFloat((String) aMap.get("note"))).toString().replace(',','.').replace(',','.'));
                aFileWriter.write(")");
                // A comma goes between entries but not after the last one.
                if (cpt < aDatas.size()-1) aFileWriter.write(",\n");
                cpt++;
            }
        }

        aFileWriter.write("     );\n");
        aFileWriter.write("?>");
        aFileWriter.close();
    }
}
