package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.collections.FastHashMap;

/**
 * Builds PHP include files under datas/effectif from the player property files and from the
 * per-season statistics held in the fields.
 */
public class ExtractPHP {
    /** base directory */
    String directory;
    /**
     * Holds one Map per season, from player name to a map of string counters such as joue and
     * essai. It is read from index 0 up to NB_SAISONS-1. The last entry also supplies the fallback
     * position in every file.
     */
    List saisons;
    List saisonsAmical;
    List saisonsCoupe;
    List saisonsTous;
    /**
     * Maps a player name to a map from position to a detail map whose "date" is a Long. The latest
     * date decides the position written.
     */
    Map historiqueSelection;

    /*
     * Reads the squad files and writes the PHP include files for the squad statistics,
     * characteristics, evaluations, status and follow-up.
     */
    private void traiterEffectif() throws Exception {
        // Ids of sold players are the keys of vendus.txt. When the file is absent, nobody counts
        // as sold. Properties.load reads the stream as ISO 8859-1.
        List vendus = new FastArrayList();
        File file = new File(this.directory + "/effectif/vendus.txt");
        if (file.exists()) {
            Properties prop = new Properties();
            prop.load(new FileInputStream(file));
            vendus.addAll(prop.keySet());
        }
        file = new File(this.directory + "/effectif");
        // A squad directory that cannot be listed stops the run before any output file is opened.
        if ((!file.isDirectory()) || (!file.exists()))
            throw new Exception("Impossible de lire les fichiers !");
        String[] joueurs = file.list();
        // The squad is keyed by id. FastHashMap iterates in hash order, so rows in the
        // caracteristiques, evaluations, status and suivi files do not follow file-name order.
        Map effectif = new FastHashMap();
        for (int i = 0; i < joueurs.length; i++) {
            // These three files share the directory but hold no player data. Every other entry is
            // loaded as a player's properties, so the directory must hold no sub-directories.
            if ((joueurs[i].equals("effectif.txt")) || (joueurs[i].equals("vendus.txt")) || (joueurs[i].equals("entrainement.txt")))
                continue;
            file = new File(this.directory + "/effectif/" + joueurs[i]);
            Properties props = new Properties();
            props.load(new FileInputStream(file));
            Map joueur = new FastHashMap();
            joueur.putAll(props);
            // The id is the file name up to its first dot, so "1234.txt" gives "1234". A file name
            // with no dot makes indexOf return -1 and substring throw.
            String id = joueurs[i].substring(0, joueurs[i].indexOf("."));
            effectif.put(id, joueur);
            // Merges the squad into each championship season. A player already listed gets the
            // squad's id, nationalite and categorie, and the season's position is copied back onto
            // the player. A player missing from a season is added with an empty position and every
            // counter at "0". After the loop, every season lists the whole squad.
            for (int j = 0; j < saisons.size(); j++) {
                Map lesJoueurs = (Map)saisons.get(j);
                if ((joueur.containsKey("nom")) && (lesJoueurs.containsKey(joueur.get("nom")))) {
                    Map unJoueur = (Map)lesJoueurs.get(joueur.get("nom"));
                    unJoueur.put("id", id);
                    unJoueur.put("nationalite", joueur.get("nationalite"));
                    unJoueur.put("categorie", joueur.get("categorie"));
                    joueur.put("position", unJoueur.get("position"));
                }
                else {
                    Map newJoueur = new FastHashMap();
                    newJoueur.put("id", id);
                    newJoueur.put("nationalite", joueur.get("nationalite"));
                    newJoueur.put("categorie", joueur.get("categorie"));
                    newJoueur.put("position", "");
                    newJoueur.put("joue", "0");
                    newJoueur.put("point", "0");
                    newJoueur.put("essai", "0");
                    newJoueur.put("transformation", "0");
                    newJoueur.put("penalite", "0");
                    newJoueur.put("drop", "0");
                    lesJoueurs.put(joueur.get("nom"), newJoueur);
                }
            }
            // This is the same merge for the friendly seasons. It overwrites the position that the
            // championship loop left on the player whenever the name is found.
            for (int j = 0; j < saisonsAmical.size(); j++) {
                Map lesJoueurs = (Map)saisonsAmical.get(j);
                if ((joueur.containsKey("nom")) && (lesJoueurs.containsKey(joueur.get("nom")))) {
                    Map unJoueur = (Map)lesJoueurs.get(joueur.get("nom"));
                    unJoueur.put("id", id);
                    unJoueur.put("nationalite", joueur.get("nationalite"));
                    unJoueur.put("categorie", joueur.get("categorie"));
                    joueur.put("position", unJoueur.get("position"));
                }
                else {
                    Map newJoueur = new FastHashMap();
                    newJoueur.put("id", id);
                    newJoueur.put("nationalite", joueur.get("nationalite"));
                    newJoueur.put("categorie", joueur.get("categorie"));
                    newJoueur.put("position", "");
                    newJoueur.put("joue", "0");
                    newJoueur.put("point", "0");
                    newJoueur.put("essai", "0");
                    newJoueur.put("transformation", "0");
                    newJoueur.put("penalite", "0");
                    newJoueur.put("drop", "0");
                    lesJoueurs.put(joueur.get("nom"), newJoueur);
                }
            }
            // This is the same merge for the cup seasons.
            for (int j = 0; j < saisonsCoupe.size(); j++) {
                Map lesJoueurs = (Map)saisonsCoupe.get(j);
                if ((joueur.containsKey("nom")) && (lesJoueurs.containsKey(joueur.get("nom")))) {
                    Map unJoueur = (Map)lesJoueurs.get(joueur.get("nom"));
                    unJoueur.put("id", id);
                    unJoueur.put("nationalite", joueur.get("nationalite"));
                    unJoueur.put("categorie", joueur.get("categorie"));
                    joueur.put("position", unJoueur.get("position"));
                }
                else {
                    Map newJoueur = new FastHashMap();
                    newJoueur.put("id", id);
                    newJoueur.put("nationalite", joueur.get("nationalite"));
                    newJoueur.put("categorie", joueur.get("categorie"));
                    newJoueur.put("position", "");
                    newJoueur.put("joue", "0");
                    newJoueur.put("point", "0");
                    newJoueur.put("essai", "0");
                    newJoueur.put("transformation", "0");
                    newJoueur.put("penalite", "0");
                    newJoueur.put("drop", "0");
                    lesJoueurs.put(joueur.get("nom"), newJoueur);
                }
            }
            // This is the last of the four merges. When the name is found here, this season's
            // position is the one left on the player.
            for (int j = 0; j < saisonsTous.size(); j++) {
                Map lesJoueurs = (Map)saisonsTous.get(j);
                if ((joueur.containsKey("nom")) && (lesJoueurs.containsKey(joueur.get("nom")))) {
                    Map unJoueur = (Map)lesJoueurs.get(joueur.get("nom"));
                    unJoueur.put("id", id);
                    unJoueur.put("nationalite", joueur.get("nationalite"));
                    unJoueur.put("categorie", joueur.get("categorie"));
                    joueur.put("position", unJoueur.get("position"));
                }
                else {
                    Map newJoueur = new FastHashMap();
                    newJoueur.put("id", id);
                    newJoueur.put("nationalite", joueur.get("nationalite"));
                    newJoueur.put("categorie", joueur.get("categorie"));
                    newJoueur.put("position", "");
                    newJoueur.put("joue", "0");
                    newJoueur.put("point", "0");
                    newJoueur.put("essai", "0");
                    newJoueur.put("transformation", "0");
                    newJoueur.put("penalite", "0");
                    newJoueur.put("drop", "0");
                    lesJoueurs.put(joueur.get("nom"), newJoueur);
                }
            }
        }
        File cible = new File(this.directory + "/datas/effectif/stats.inc.php");
        // FileWriter truncates an existing file and uses the platform default charset. The
        // datas/effectif directory must already exist, or an IOException is thrown.
        FileWriter writer = new FileWriter(cible);
        // Every generated file opens with the short tag "<?" and closes with "?>".
        writer.write("<?\n");
        writer.write("    $stats_championnat = array();\n");
        int i;
        // Only the last NB_SAISONS_REEL seasons are written, from list positions
        // NB_SAISONS-NB_SAISONS_REEL to NB_SAISONS-1, under 1-based PHP keys i+1. With 5 and 2,
        // positions 3 and 4 become $stats_championnat[4] and [5]. saisons must hold at least
        // NB_SAISONS entries.
        for (i = MyRugbyMania.NB_SAISONS-MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $stats_championnat[" + (i+1) + "] = array(\n");
            Map laSaison = (Map)saisons.get(i);
            Iterator it = laSaison.keySet().iterator();
            // num counts the rows written so that the last row of a season omits the trailing
            // comma. An empty season produces an array with no rows.
            int num = 0;
            while (it.hasNext()) {
                num++;
                String key = (String)it.next();
                Map unJoueur = (Map)laSaison.get(key);
                writer.write("               array('");
                // Sold players are written as 'vendu' instead of an id. So are season entries that
                // never matched a squad file and therefore have no id.
                if ((unJoueur.containsKey("id")) && (!vendus.contains(unJoueur.get("id")))) writer.write((String)unJoueur.get("id"));
                else writer.write("vendu");
                writer.write("', '");
                if (this.historiqueSelection.containsKey(key)) {
                    Map selections = (Map)this.historiqueSelection.get(key);
                    TreeMap tri = new TreeMap();
                    Iterator iter = selections.keySet().iterator();
                    while (iter.hasNext()) {
                        String position = (String)iter.next();
                        Map detail = (Map)selections.get(position);
                        // This writes the position into the detail map held by historiqueSelection
                        // itself, so the entry keeps it for every later lookup of the same player.
                        detail.put("position", position);
                        // Keys are negated dates, so the TreeMap's ascending first key is the
                        // latest selection. Dates 100 and 250 give keys -100 and -250, and
                        // firstKey() -250 returns the detail dated 250. Two selections with the
                        // same date share a key, and only the last one iterated survives. Each
                        // "date" must be a Long or the cast throws ClassCastException.
                        tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                    }
                    // firstKey() throws NoSuchElementException when the player's selection map is
                    // empty, so every name present in historiqueSelection needs at least one
                    // selection.
                    writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
                }
                else if (((Map)saisons.get(saisons.size()-1)).containsKey(key)) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(key)).get("position"));
                writer.write("', '");
                // Single quotes in the name are backslash-escaped for the PHP single-quoted
                // literal, so O'Neil becomes O\'Neil. The Java literal "\\\\'" is the regex
                // replacement \\', meaning one literal backslash followed by a quote.
                writer.write(key.replaceAll("'", "\\\\'"));
                writer.write("', ");
                if (unJoueur.containsKey("joue")) writer.write((String)unJoueur.get("joue"));
                else writer.write("0");
                writer.write(", ");
                // Points are derived, not read: 5 per essai, 2 per transformation, 3 per penalite
                // and 3 per drop. Counters 2, 1, 3, 0 give 10 + 2 + 9 + 0 = 21. All four counters
                // must be present and hold integer strings, otherwise parseInt throws. Entries
                // added by the merge above start at "0", so they satisfy this.
                writer.write(new StringBuffer().append(Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3).toString());
                writer.write(", ");
                writer.write((String)unJoueur.get("essai"));
                writer.write(", ");
                writer.write((String)unJoueur.get("transformation"));
                writer.write(", ");
                writer.write((String)unJoueur.get("penalite"));
                writer.write(", ");
                writer.write((String)unJoueur.get("drop"));
                writer.write(", '");
                // Keeps the integer part and at most two characters after the dot: "12.3456" is
                // written as 12.34 and "7.5" as 7.5. A niveau without a dot makes indexOf return
                // -1 and substring throw.
                if (unJoueur.containsKey("niveau")) {
                    String niveau = (String)unJoueur.get("niveau");
                    writer.write(niveau.substring(0, niveau.indexOf(".")));
                    writer.write(".");
                    niveau = niveau.substring(niveau.indexOf(".")+1, niveau.length());
                    if (niveau.length() <= 2) writer.write(niveau);
                    else writer.write(niveau.substring(0, 2));
                }
                else writer.write("0");
                writer.write("', '");
                if (unJoueur.containsKey("nationalite")) writer.write((String)unJoueur.get("nationalite"));
                else writer.write("unknown");
                // 'A' marks categorie "avant". Any other or missing category leaves the field
                // empty.
                if (unJoueur.containsKey("categorie")) {
                    if (unJoueur.get("categorie").equals("avant")) writer.write("', 'A");
                    else writer.write("', '");
                }
                else writer.write("', '");
                if (num < laSaison.size()) writer.write("'),\n");
                else writer.write("')");
            }
            writer.write(");\n");
        }
        writer.write("    $stats_amical = array();\n");
        // This uses the same row layout as the championship block, read from saisonsAmical. The
        // position still falls back to the last championship season.
        for (i = MyRugbyMania.NB_SAISONS-MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $stats_amical[" + (i+1) + "] = array(\n");
            Map laSaison = (Map)saisonsAmical.get(i);
            Iterator it = laSaison.keySet().iterator();
            int num = 0;
            while (it.hasNext()) {
                num++;
                String key = (String)it.next();
                Map unJoueur = (Map)laSaison.get(key);
                writer.write("               array('");
                if ((unJoueur.containsKey("id")) && (!vendus.contains(unJoueur.get("id")))) writer.write((String)unJoueur.get("id"));
                else writer.write("vendu");
                writer.write("', '");
                if (this.historiqueSelection.containsKey(key)) {
                    Map selections = (Map)this.historiqueSelection.get(key);
                    TreeMap tri = new TreeMap();
                    Iterator iter = selections.keySet().iterator();
                    while (iter.hasNext()) {
                        String position = (String)iter.next();
                        Map detail = (Map)selections.get(position);
                        detail.put("position", position);
                        tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                    }
                    writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
                }
                else if (((Map)saisons.get(saisons.size()-1)).containsKey(key)) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(key)).get("position"));
                writer.write("', '");
                writer.write(key.replaceAll("'", "\\\\'"));
                writer.write("', ");
                if (unJoueur.containsKey("joue")) writer.write((String)unJoueur.get("joue"));
                else writer.write("0");
                writer.write(", ");
                writer.write(new StringBuffer().append(Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3).toString());
                writer.write(", ");
                writer.write((String)unJoueur.get("essai"));
                writer.write(", ");
                writer.write((String)unJoueur.get("transformation"));
                writer.write(", ");
                writer.write((String)unJoueur.get("penalite"));
                writer.write(", ");
                writer.write((String)unJoueur.get("drop"));
                writer.write(", '");
                if (unJoueur.containsKey("niveau")) {
                    String niveau = (String)unJoueur.get("niveau");
                    writer.write(niveau.substring(0, niveau.indexOf(".")));
                    writer.write(".");
                    niveau = niveau.substring(niveau.indexOf(".")+1, niveau.length());
                    if (niveau.length() <= 2) writer.write(niveau);
                    else writer.write(niveau.substring(0, 2));
                }
                else writer.write("0");
                writer.write("', '");
                if (unJoueur.containsKey("nationalite")) writer.write((String)unJoueur.get("nationalite"));
                else writer.write("unknown");
                if (unJoueur.containsKey("categorie")) {
                    if (unJoueur.get("categorie").equals("avant")) writer.write("', 'A");
                    else writer.write("', '");
                }
                else writer.write("', '");
                if (num < laSaison.size()) writer.write("'),\n");
                else writer.write("')");
            }
            writer.write(");\n");
        }
        writer.write("    $stats_coupe = array();\n");
        // This uses the same row layout, read from saisonsCoupe.
        for (i = MyRugbyMania.NB_SAISONS-MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $stats_coupe[" + (i+1) + "] = array(\n");
            Map laSaison = (Map)saisonsCoupe.get(i);
            Iterator it = laSaison.keySet().iterator();
            int num = 0;
            while (it.hasNext()) {
                num++;
                String key = (String)it.next();
                Map unJoueur = (Map)laSaison.get(key);
                writer.write("               array('");
                if ((unJoueur.containsKey("id")) && (!vendus.contains(unJoueur.get("id")))) writer.write((String)unJoueur.get("id"));
                else writer.write("vendu");
                writer.write("', '");
                if (this.historiqueSelection.containsKey(key)) {
                    Map selections = (Map)this.historiqueSelection.get(key);
                    TreeMap tri = new TreeMap();
                    Iterator iter = selections.keySet().iterator();
                    while (iter.hasNext()) {
                        String position = (String)iter.next();
                        Map detail = (Map)selections.get(position);
                        detail.put("position", position);
                        tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                    }
                    writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
                }
                else if (((Map)saisons.get(saisons.size()-1)).containsKey(key)) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(key)).get("position"));
                writer.write("', '");
                writer.write(key.replaceAll("'", "\\\\'"));
                writer.write("', ");
                if (unJoueur.containsKey("joue")) writer.write((String)unJoueur.get("joue"));
                else writer.write("0");
                writer.write(", ");
                writer.write(new StringBuffer().append(Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3).toString());
                writer.write(", ");
                writer.write((String)unJoueur.get("essai"));
                writer.write(", ");
                writer.write((String)unJoueur.get("transformation"));
                writer.write(", ");
                writer.write((String)unJoueur.get("penalite"));
                writer.write(", ");
                writer.write((String)unJoueur.get("drop"));
                writer.write(", '");
                if (unJoueur.containsKey("niveau")) {
                    String niveau = (String)unJoueur.get("niveau");
                    writer.write(niveau.substring(0, niveau.indexOf(".")));
                    writer.write(".");
                    niveau = niveau.substring(niveau.indexOf(".")+1, niveau.length());
                    if (niveau.length() <= 2) writer.write(niveau);
                    else writer.write(niveau.substring(0, 2));
                }
                else writer.write("0");
                writer.write("', '");
                if (unJoueur.containsKey("nationalite")) writer.write((String)unJoueur.get("nationalite"));
                else writer.write("unknown");
                if (unJoueur.containsKey("categorie")) {
                    if (unJoueur.get("categorie").equals("avant")) writer.write("', 'A");
                    else writer.write("', '");
                }
                else writer.write("', '");
                if (num < laSaison.size()) writer.write("'),\n");
                else writer.write("')");
            }
            writer.write(");\n");
        }
        writer.write("    $stats_tous = array();\n");
        // This uses the same row layout, read from saisonsTous.
        for (i = MyRugbyMania.NB_SAISONS-MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $stats_tous[" + (i+1) + "] = array(\n");
            Map laSaison = (Map)saisonsTous.get(i);
            Iterator it = laSaison.keySet().iterator();
            int num = 0;
            while (it.hasNext()) {
                num++;
                String key = (String)it.next();
                Map unJoueur = (Map)laSaison.get(key);
                writer.write("               array('");
                if ((unJoueur.containsKey("id")) && (!vendus.contains(unJoueur.get("id")))) writer.write((String)unJoueur.get("id"));
                else writer.write("vendu");
                writer.write("', '");
                if (this.historiqueSelection.containsKey(key)) {
                    Map selections = (Map)this.historiqueSelection.get(key);
                    TreeMap tri = new TreeMap();
                    Iterator iter = selections.keySet().iterator();
                    while (iter.hasNext()) {
                        String position = (String)iter.next();
                        Map detail = (Map)selections.get(position);
                        detail.put("position", position);
                        tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                    }
                    writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
                }
                else if (((Map)saisons.get(saisons.size()-1)).containsKey(key)) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(key)).get("position"));
                writer.write("', '");
                writer.write(key.replaceAll("'", "\\\\'"));
                writer.write("', ");
                if (unJoueur.containsKey("joue")) writer.write((String)unJoueur.get("joue"));
                else writer.write("0");
                writer.write(", ");
                writer.write(new StringBuffer().append(Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3).toString());
                writer.write(", ");
                writer.write((String)unJoueur.get("essai"));
                writer.write(", ");
                writer.write((String)unJoueur.get("transformation"));
                writer.write(", ");
                writer.write((String)unJoueur.get("penalite"));
                writer.write(", ");
                writer.write((String)unJoueur.get("drop"));
                writer.write(", '");
                if (unJoueur.containsKey("niveau")) {
                    String niveau = (String)unJoueur.get("niveau");
                    writer.write(niveau.substring(0, niveau.indexOf(".")));
                    writer.write(".");
                    niveau = niveau.substring(niveau.indexOf(".")+1, niveau.length());
                    if (niveau.length() <= 2) writer.write(niveau);
                    else writer.write(niveau.substring(0, 2));
                }
                else writer.write("0");
                writer.write("', '");
                if (unJoueur.containsKey("nationalite")) writer.write((String)unJoueur.get("nationalite"));
                else writer.write("unknown");
                if (unJoueur.containsKey("categorie")) {
                    if (unJoueur.get("categorie").equals("avant")) writer.write("', 'A");
                    else writer.write("', '");
                }
                else writer.write("', '");
                if (num < laSaison.size()) writer.write("'),\n");
                else writer.write("')");
            }
            writer.write(");\n");
        }
        writer.write("?>");
        writer.close();
        // The characteristics file holds three arrays over the unsold squad: current values,
        // ".old" values, and ".old2" value and count pairs.
        cible = new File(this.directory + "/datas/effectif/caracteristiques.inc.php");
        writer = new FileWriter(cible);
        writer.write("<?\n");
        // The including pages read these PHP variable names, so they must stay as spelled.
        writer.write("    $carcteristiques = array(\n");
        Iterator it = effectif.keySet().iterator();
        int num = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            // Sold players get no row here or in the later files. num counts only written rows, so
            // the comma goes before every row except the first.
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            // This runs on the player map before any field of the row is read. This row and every
            // later file therefore see the map as that call leaves it.
            traiterJoueur(unJoueur, key);
            writer.write("        array(");
            // The id is written without quotes and lands in PHP as a bare literal.
            writer.write(key);
            // Every unsold player needs a categorie, otherwise equals is called on null.
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            // Only the first two characters of age are written, so a shorter value throws
            // StringIndexOutOfBoundsException.
            writer.write(((String)unJoueur.get("age")).substring(0, 2));
            writer.write(", ");
            writer.write((String)unJoueur.get("taille"));
            writer.write(", ");
            writer.write((String)unJoueur.get("poids"));
            writer.write(", ");
            writer.write((String)unJoueur.get("endurance"));
            writer.write(", ");
            writer.write((String)unJoueur.get("force"));
            writer.write(", ");
            writer.write((String)unJoueur.get("plaquage"));
            writer.write(", ");
            writer.write((String)unJoueur.get("rapidite"));
            writer.write(", ");
            writer.write((String)unJoueur.get("passes"));
            writer.write(", ");
            writer.write((String)unJoueur.get("reception"));
            writer.write(", ");
            writer.write((String)unJoueur.get("pied"));
            writer.write(", ");
            writer.write((String)unJoueur.get("experience"));
            writer.write(", '");
            writer.write((String)unJoueur.get("nationalite"));
            writer.write("', '");
            // This is the same latest-selection lookup as in the stats file, keyed by the squad's
            // nom, with the same fallback to the last championship season.
            if (this.historiqueSelection.containsKey(unJoueur.get("nom"))) {
                Map selections = (Map)this.historiqueSelection.get(unJoueur.get("nom"));
                TreeMap tri = new TreeMap();
                Iterator iter = selections.keySet().iterator();
                while (iter.hasNext()) {
                    String position = (String)iter.next();
                    Map detail = (Map)selections.get(position);
                    detail.put("position", position);
                    tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                }
                writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
            }
            else if (((Map)saisons.get(saisons.size()-1)).containsKey(unJoueur.get("nom"))) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(unJoueur.get("nom"))).get("position"));
            writer.write("')");
        }
        writer.write(");\n");
        // These are the previous attribute values from the ".old" keys, or '' when absent, in the
        // same column order as $carcteristiques.
        writer.write("    $carcteristiques_up = array(\n");
        it = effectif.keySet().iterator();
        num = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            writer.write("        array(");
            writer.write(key);
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            if (unJoueur.containsKey("age.old")) writer.write(((String)unJoueur.get("age.old")).substring(0, 2));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("taille.old")) writer.write((String)unJoueur.get("taille.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("poids.old")) writer.write((String)unJoueur.get("poids.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("endurance.old")) writer.write((String)unJoueur.get("endurance.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("force.old")) writer.write((String)unJoueur.get("force.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("plaquage.old")) writer.write((String)unJoueur.get("plaquage.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("rapidite.old")) writer.write((String)unJoueur.get("rapidite.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("passes.old")) writer.write((String)unJoueur.get("passes.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("reception.old")) writer.write((String)unJoueur.get("reception.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("pied.old")) writer.write((String)unJoueur.get("pied.old"));
            else writer.write("''");
            writer.write(", ");
            if (unJoueur.containsKey("experience.old")) writer.write((String)unJoueur.get("experience.old"));
            else writer.write("''");
            writer.write(")");
        }
        writer.write(");\n");
        // Each attribute becomes a pair: the ".old2" value and its ".old2.count". A missing value
        // writes '', '' so every row keeps the same number of columns. When ".old2" exists, its
        // ".old2.count" must exist too, or writing null throws.
        writer.write("    $carcteristiques_up_old = array(\n");
        it = effectif.keySet().iterator();
        num = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            writer.write("        array(");
            writer.write(key);
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            if (unJoueur.containsKey("age.old2")) {
                writer.write(((String)unJoueur.get("age.old2")).substring(0, 2));
                writer.write(", ");
                writer.write((String)unJoueur.get("age.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("taille.old2")) {
                writer.write((String)unJoueur.get("taille.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("taille.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("poids.old2")) {
                writer.write((String)unJoueur.get("poids.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("poids.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("endurance.old2")) {
                writer.write((String)unJoueur.get("endurance.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("endurance.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("force.old2")) {
                writer.write((String)unJoueur.get("force.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("force.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("plaquage.old2")) {
                writer.write((String)unJoueur.get("plaquage.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("plaquage.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("rapidite.old2")) {
                writer.write((String)unJoueur.get("rapidite.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("rapidite.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("passes.old2")) {
                writer.write((String)unJoueur.get("passes.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("passes.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("reception.old2")) {
                writer.write((String)unJoueur.get("reception.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("reception.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("pied.old2")) {
                writer.write((String)unJoueur.get("pied.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("pied.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(", ");
            if (unJoueur.containsKey("experience.old2")) {
                writer.write((String)unJoueur.get("experience.old2"));
                writer.write(", ");
                writer.write((String)unJoueur.get("experience.old2.count"));
            }
            else writer.write("'', ''");
            writer.write(")");
        }
        writer.write(");\n");
        writer.write("?>");
        writer.close();
        cible = new File(this.directory + "/datas/effectif/evaluations.inc.php");
        writer = new FileWriter(cible);
        writer.write("<?\n");
        writer.write("    $evaluation = array(\n");
        it = effectif.keySet().iterator();
        num = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            writer.write("        array(");
            writer.write(key);
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            if (this.historiqueSelection.containsKey(unJoueur.get("nom"))) {
                Map selections = (Map)this.historiqueSelection.get(unJoueur.get("nom"));
                TreeMap tri = new TreeMap();
                Iterator iter = selections.keySet().iterator();
                while (iter.hasNext()) {
                    String position = (String)iter.next();
                    Map detail = (Map)selections.get(position);
                    detail.put("position", position);
                    tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                }
                writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
            }
            else if (((Map)saisons.get(saisons.size()-1)).containsKey(unJoueur.get("nom"))) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(unJoueur.get("nom"))).get("position"));
            writer.write("', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            // There is one evaluation per position, and the order from pilier to arriere fixes the
            // column positions of the row.
            writer.write(calculerEvaluation(unJoueur, "pilier"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "talonneur"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "deuxieme"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "troisieme.centre"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "troisieme.aile"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "melee"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "ouverture"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "centre"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "ailier"));
            writer.write(", ");
            writer.write(calculerEvaluation(unJoueur, "arriere"));
            writer.write(", '");
            writer.write((String)unJoueur.get("nationalite"));
            writer.write("', '");
            // For each position key, the text before the first "/" is written trimmed, so "7.5 /
            // 10" gives 7.5. "Inconnu" or a missing key writes an empty string. A value with no
            // "/" makes substring throw.
            if ((unJoueur.containsKey("pilier")) && (!unJoueur.get("pilier").equals("Inconnu"))) writer.write(((String)unJoueur.get("pilier")).substring(0, ((String)unJoueur.get("pilier")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("talonneur")) && (!unJoueur.get("talonneur").equals("Inconnu"))) writer.write(((String)unJoueur.get("talonneur")).substring(0, ((String)unJoueur.get("talonneur")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("deuxieme")) && (!unJoueur.get("deuxieme").equals("Inconnu"))) writer.write(((String)unJoueur.get("deuxieme")).substring(0, ((String)unJoueur.get("deuxieme")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("troisieme.centre")) && (!unJoueur.get("troisieme.centre").equals("Inconnu"))) writer.write(((String)unJoueur.get("troisieme.centre")).substring(0, ((String)unJoueur.get("troisieme.centre")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("troisieme.aile")) && (!unJoueur.get("troisieme.aile").equals("Inconnu"))) writer.write(((String)unJoueur.get("troisieme.aile")).substring(0, ((String)unJoueur.get("troisieme.aile")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("melee")) && (!unJoueur.get("melee").equals("Inconnu"))) writer.write(((String)unJoueur.get("melee")).substring(0, ((String)unJoueur.get("melee")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("ouverture")) && (!unJoueur.get("ouverture").equals("Inconnu"))) writer.write(((String)unJoueur.get("ouverture")).substring(0, ((String)unJoueur.get("ouverture")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("centre")) && (!unJoueur.get("centre").equals("Inconnu"))) writer.write(((String)unJoueur.get("centre")).substring(0, ((String)unJoueur.get("centre")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("ailier")) && (!unJoueur.get("ailier").equals("Inconnu"))) writer.write(((String)unJoueur.get("ailier")).substring(0, ((String)unJoueur.get("ailier")).indexOf("/")).trim());
            writer.write("', '");
            if ((unJoueur.containsKey("arriere")) && (!unJoueur.get("arriere").equals("Inconnu"))) writer.write(((String)unJoueur.get("arriere")).substring(0, ((String)unJoueur.get("arriere")).indexOf("/")).trim());
            writer.write("', '");
            // The row ends with an extra empty string after the arriere column.
            writer.write("')");
        }
        writer.write(");\n");
        writer.write("?>");
        writer.close();
        cible = new File(this.directory + "/datas/effectif/status.inc.php");
        writer = new FileWriter(cible);
        writer.write("<?\n");
        writer.write("    $status = array(\n");
        it = effectif.keySet().iterator();
        num = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            writer.write("        array(");
            writer.write(key);
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            if (this.historiqueSelection.containsKey(unJoueur.get("nom"))) {
                Map selections = (Map)this.historiqueSelection.get(unJoueur.get("nom"));
                TreeMap tri = new TreeMap();
                Iterator iter = selections.keySet().iterator();
                while (iter.hasNext()) {
                    String position = (String)iter.next();
                    Map detail = (Map)selections.get(position);
                    detail.put("position", position);
                    tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                }
                writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
            }
            else if (((Map)saisons.get(saisons.size()-1)).containsKey(unJoueur.get("nom"))) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(unJoueur.get("nom"))).get("position"));
            writer.write("', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            writer.write(((String)unJoueur.get("age")).substring(0, 2));
            writer.write(", '");
            writer.write((String)unJoueur.get("status"));
            writer.write("', '");
            // The salary is cut at the first space, so "12000 abc" gives 12000. A value with no
            // space makes substring throw.
            writer.write(((String)unJoueur.get("salaire")).substring(0, ((String)unJoueur.get("salaire")).indexOf(" ")));
            writer.write("', '");
            writer.write((String)unJoueur.get("nationalite"));
            writer.write("', '");
            writer.write((String)unJoueur.get("depuis"));
            writer.write("', '");
            // niveau is written whole here, unlike the two-character cut in the stats file.
            if (unJoueur.containsKey("niveau")) writer.write((String)unJoueur.get("niveau"));
            writer.write("')");
        }
        writer.write(");\n");
        writer.write("?>");
        writer.close();
        cible = new File(this.directory + "/datas/effectif/suivi.inc.php");
        writer = new FileWriter(cible);
        writer.write("<?\n");
        writer.write("    $suivi = array(\n");
        it = effectif.keySet().iterator();
        num = 0;
        // The training data is loaded once and shared by every player's call below.
        Map lesEntrainements = traiterLesEntrainement();
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            // This runs before the row is written. The recu- and lastup- keys read below fall back
            // to 0 when absent.
            traiterEntrainementUnitaire(key, unJoueur, lesEntrainements);
            writer.write("        array(");
            writer.write(key);
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            if (this.historiqueSelection.containsKey(unJoueur.get("nom"))) {
                Map selections = (Map)this.historiqueSelection.get(unJoueur.get("nom"));
                TreeMap tri = new TreeMap();
                Iterator iter = selections.keySet().iterator();
                while (iter.hasNext()) {
                    String position = (String)iter.next();
                    Map detail = (Map)selections.get(position);
                    detail.put("position", position);
                    tri.put(new Long(-((Long)detail.get("date")).longValue()), detail);
                }
                writer.write((String)((Map)tri.get(tri.firstKey())).get("position"));
            }
            else if (((Map)saisons.get(saisons.size()-1)).containsKey(unJoueur.get("nom"))) writer.write((String)((Map)((Map)saisons.get(saisons.size()-1)).get(unJoueur.get("nom"))).get("position"));
            writer.write("', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            writer.write(((String)unJoueur.get("age")).substring(0, 2));
            writer.write(", ");
            if (unJoueur.containsKey("recu-force")) writer.write((String)unJoueur.get("recu-force"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-force")) writer.write((String)unJoueur.get("lastup-force"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("recu-endurance")) writer.write((String)unJoueur.get("recu-endurance"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-endurance")) writer.write((String)unJoueur.get("lastup-endurance"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("recu-rapidite")) writer.write((String)unJoueur.get("recu-rapidite"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-rapidite")) writer.write((String)unJoueur.get("lastup-rapidite"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("recu-passes")) writer.write((String)unJoueur.get("recu-passes"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-passes")) writer.write((String)unJoueur.get("lastup-passes"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("recu-reception")) writer.write((String)unJoueur.get("recu-reception"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-reception")) writer.write((String)unJoueur.get("lastup-reception"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("recu-plaquage")) writer.write((String)unJoueur.get("recu-plaquage"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-plaquage")) writer.write((String)unJoueur.get("lastup-plaquage"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("recu-pied")) writer.write((String)unJoueur.get("recu-pied"));
            else writer.write("0");
            writer.write(", ");
            if (unJoueur.containsKey("lastup-pied")) writer.write((String)unJoueur.get("lastup-pied"));
            else writer.write("0");
            writer.write(")");
        }
        writer.write(");\n");
        writer.write("?>");
        writer.close();
    }

}
