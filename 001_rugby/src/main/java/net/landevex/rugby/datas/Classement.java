/*
 * Downloads each season's league standings page over HTTP, scrapes its team rows from the HTML,
 * and saves them as a properties file club/saisonN.txt under the given directory.
 * traiterClassement walks the seasons from the last down to the first. It skips a season whose
 * file exists and carries the current version stamp, but it always refetches the last season.
 * While parsing the last season, analyserClassement finds the row for MyRugbyMania.TEAM and reads
 * the club history page to fill lesPoules for earlier seasons. That is why the loop must run in
 * descending order: earlier seasons only get a pool once the last one has been parsed.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class Classement {

    /**
     * Set by traiterClassement and reused by analyserClassement for the history request, so it
     * must be assigned before any parsing.
     */
    HttpClient client;

    String directory;

    /**
     * Only its size is used, as the season count and as the highest season number.
     */
    List lesSaisons;

    /**
     * Tableau qui va contenir le numero des poules pour les saisons jouees par l'equipe 
     * specifiee dans MyRugbyMania.properties
     */
    String[] lesPoules;


    /**
     * Recupere et enregistre le classement de chaque saison.
     *
     * @param theClient
     * @param theDirectory
     * @param theSaisons 
     */
    public void traiterClassement(HttpClient theClient, String theDirectory, List theSaisons) throws Exception {

        client = theClient;
        directory = theDirectory;
        lesSaisons = theSaisons;

        // Index is season number minus one, so with 4 seasons season 4 is slot 3. Slots stay null
        // until the history page provides a pool.
        lesPoules = new String[lesSaisons.size()];
        // Pour la derniere saison la poule est connu
        lesPoules[lesSaisons.size() - 1] = MyRugbyMania.POULE;

        // One instance serves every season; it is cleared before each load so a stale mrm.version
        // cannot carry over.
        Properties property = new Properties();

        // Parcours toute les saisons jouees
        for (int i = lesSaisons.size(); i > 0; i--) {

            // The loop variable is the season number itself, from lesSaisons.size() down to 1,
            // giving saison4.txt, saison3.txt and so on.
            File file = new File(theDirectory + "/club/saison" + i + ".txt");
            boolean force = false;

			// On charge les proprietes du fichier
			if (file.exists()) {
				// On commence par charger le properties pour lire le numero de version, sans garder
				// celui du fichier precedent
				property.clear();
				FileInputStream lecture = new FileInputStream(file);
				property.load(lecture);
				lecture.close();

				// Si la version du fichier est differente de celle du programme on va le reecrire
				if (!MyRugbyMania.VERSION_CLASSEMENT.equals(property.getProperty("mrm.version"))) {
					// A file with no mrm.version also lands here, since getProperty returns null
					// and equals is then false.
					force = true;
				}
			}

            // Null when the history page gave no pool for this season; such a season is then
            // skipped without any message.
            String currentPoule = lesPoules[i - 1];

            // Le classement de la saison en cours est toujours recupere
            if (!file.exists() || i == lesSaisons.size() || force) {

                if (currentPoule != null) {

                    // On recupere et on decortique le classement
                    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "standingsleague.php?parligue=" + MyRugbyMania.LIGUE + "&parsaison=" + i + "&parpoule=" + currentPoule);
                    // The whole body is read and joined without line breaks, so the parser below
                    // works on one string and markers can be searched across original lines.
                    client.executeMethod(method);

                    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                    String inputLine;
                    StringBuffer classement = new StringBuffer(); 

                    while ((inputLine = in.readLine()) != null) {
                        classement.append(inputLine);
                    }
                    in.close();

                    System.out.print("   Traitement du classement de la saison " + i + " poule " + currentPoule);

                    analyserClassement (classement, i, currentPoule);

                    System.out.println(" ... OK");
                }
            } else { 
                if (currentPoule != null) System.out.println("   Traitement du classement de la saison " + i + " poule " + currentPoule + " ... deja traitee !");
            }
        } 
    }
    
    /**
     * Parses by repeatedly cutting the string past the last marker found, so columns must appear
     * in exactly the order read below; if a marker is missing, indexOf returns -1 and substring
     * throws, which aborts the whole run.
     */
    private void analyserClassement (StringBuffer theClassement, int theSaison, String thePoule) throws Exception {

        String classement = theClassement.toString(); 
        
        // Suppression de l'entete du tableau
        classement = classement.substring(classement.indexOf(">Dif<"), classement.length());
        // Drops everything before the "Dif" header cell, then everything before the first
        // following row, so the first "<td" found is the first team's rank.
        classement = classement.substring(classement.indexOf("<tr"), classement.length());
        
        Properties props = new Properties();
        
        props.put("poule", thePoule);
        
        // Reads exactly ten rows, one per team of a pool.
        for (int i = 0; i < 10; i++) {
            
            String position = (i + 1) + "";
            
            // Classement
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            // Cutting after "<td" plus one stops the same cell from matching again; then the text
            // between ">" and the next "<" is the cell value, e.g. "<td class=x>3</td>" gives "3".
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String place = classement.substring(0, classement.indexOf("<"));
            
            // Nom de l'equipe
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf("<a") + 1, classement.length());
            // Skips the 8 characters of "id_club=" and takes the id up to the closing single quote
            // of the link.
            classement = classement.substring(classement.indexOf("id_club=") + 8, classement.length());
            String id = classement.substring(0, classement.indexOf("'"));
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String nom = classement.substring(0, classement.indexOf("<"));
            
            // Match joue
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String joue = classement.substring(0, classement.indexOf("<"));
            
            // Victoire
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String victoire = classement.substring(0, classement.indexOf("<"));
            
            // Match null
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String nulle = classement.substring(0, classement.indexOf("<"));
            
            // Defaite
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String defaite = classement.substring(0, classement.indexOf("<"));
            
            // Points pour
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String plus = classement.substring(0, classement.indexOf("<"));
            
            // Points contre
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String moins = classement.substring(0, classement.indexOf("<"));
            
            // Difference
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String diff = classement.substring(0, classement.indexOf("<"));
            
            // Bonus
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String bonus = classement.substring(0, classement.indexOf("<"));
            
            // Point
            classement = classement.substring(classement.indexOf("<td") + 1, classement.length());
            classement = classement.substring(classement.indexOf(">") + 1, classement.length());
            String point = classement.substring(0, classement.indexOf("<"));
            
            // Keys take the form team.<row>.<field>, e.g. team.1.nom, with rows numbered from 1 in
            // page order.
            props.put("team." + position + ".classement", place);
            props.put("team." + position + ".nom", nom);
            props.put("team." + position + ".point", point);
            props.put("team." + position + ".joue", joue);
            props.put("team." + position + ".victoire", victoire);
            props.put("team." + position + ".nulle", nulle);
            props.put("team." + position + ".defaite", defaite);
            props.put("team." + position + ".diff", diff);
            props.put("team." + position + ".plus", plus);
            props.put("team." + position + ".moins", moins);
            props.put("team." + position + ".bonus", bonus); 
            
			// Only while parsing the last season (its number equals the array length) does finding
			// the configured team trigger the history lookup, which fills the pools of earlier
			// seasons before the descending loop reaches them.
			if (nom.equals(MyRugbyMania.TEAM) && theSaison == lesPoules.length) {
				// On va aller chercher l'historique de l'equipe afin de connaitre 
				// la poule de chacune des saisons qu'elle a jouees
	            GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "vclub_his.php?id_club=" + id);
	            client.executeMethod(method);

	            BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
	            String inputLine;
	            StringBuffer listeSaisons = new StringBuffer(); 

	            while ((inputLine = in.readLine()) != null) {
	                listeSaisons.append(inputLine);
	            }
	            in.close();

	            // Suppression de l'entete
	            String saisons = listeSaisons.toString();
	            // Skips past the "Historique club" marker plus one more character, so "Saison"
	            // searches start inside the history.
	            saisons = saisons.substring(saisons.indexOf("Historique club") + 16, saisons.length());

	            int nbFind = 0;

	            while (saisons.indexOf("Saison") != -1) {
	                // Advances past the 6 letters of "Saison"; the season number is the trimmed
	                // text up to the next colon.
	                saisons = saisons.substring(saisons.indexOf("Saison") + 6, saisons.length());

	                // Numero de la saison
	                String nbSaison = saisons.substring(0, saisons.indexOf(":")).trim();

	                // Si on trouve parpoule avant Saison
	                if (saisons.indexOf("parpoule=") != -1 && saisons.indexOf("parpoule=") < saisons.indexOf("Saison")) {

	                    // The pool is taken only when "parpoule=" comes before the next "Saison".
	                    // For the final entry no later "Saison" exists, indexOf gives -1, and the
	                    // test is false, so that entry's pool is not read here.
	                    saisons = saisons.substring(saisons.indexOf("parpoule="), saisons.length());
	                    saisons = saisons.substring(saisons.indexOf(">") + 1, saisons.length());
	                    String poule = saisons.substring(0, saisons.indexOf("<")).trim();

	                    // Attention le numero poule d'une saison n'est pas memorise dans le classement
	                    // mais dans lesPoules
	                    lesPoules[Integer.parseInt(nbSaison)-1] = poule;
	                    // Counts only the entries that yielded a pool.
	                    nbFind++;
	                }
	            }

				// Si on n'a pas trouve toutes les saisons, l'equipe n'a pas joue certaines d'entre elles
				if (nbFind + 1 < MyRugbyMania.LES_SAISONS.size()) {

					System.out.println("\n   Cette equipe n'a pas joue toutes les saisons");

					// Lowers the real season count once per missing season: with 5 seasons and
					// nbFind 2, j takes the values 3 and 4, so the count drops by 2.
					for (int j = nbFind + 1; j < MyRugbyMania.LES_SAISONS.size(); j++) {

						MyRugbyMania.NB_SAISONS_REEL--;
					}
				}
			}
        }
        
        // This stamp is what traiterClassement compares on the next run to decide whether to
        // refetch.
        props.put("mrm.version", MyRugbyMania.VERSION_CLASSEMENT);
        
        // Overwrites any earlier file for this season.
        File file = new File(directory + "/club/saison" + theSaison + ".txt");
        FileOutputStream ecriture = new FileOutputStream(file);
        props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_CLASSEMENT);
        ecriture.close();
    }
       
}
