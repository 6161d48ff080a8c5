/*
 * Builds a local record of a rugby squad from the game's web pages and keeps a change history for
 * each player. traiterEffectif downloads the roster page, then traiterNiveau fills the shared
 * static map joueurs with each player's level, then analyserEffectif downloads every player page,
 * merges the parsed values into joueurs and hands the map to ecrireFichiers. ecrireFichiers writes
 * one properties file per player id under directory/effectif, plus effectif.txt (name to id) and
 * vendus.txt (ids no longer in the map). Parsing walks the HTML text from one marker to the next,
 * so every marker must appear in the expected order.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastHashMap;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class Effectif {

	/**
	 * Set by traiterEffectif and traiterNiveau; traiterPage, ecrireFichiers and estDansEffectif
	 * read these fields instead of taking parameters, so they must be set before those run.
	 */
	HttpClient client;
	String directory;
	/**
	 * Player id mapped to a map of that player's values; it is static and never cleared, so
	 * entries from earlier calls in the same JVM stay and are written again.
	 */
	public static Map joueurs = new FastHashMap();
	
  /**
	 * lit l'effectif puis récupère pour chaque joueur les différentes info
	 * @param theClient
	 * @param theDirectory
	 * @throws Exception
	 */
	public void traiterEffectif(HttpClient theClient, String theDirectory) throws Exception {
  	client = theClient;
  	directory = theDirectory;
  	
    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL+"effectif.php?langue_sel=francais");
    client.executeMethod(method);
		
		// lecture du résultat
    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
    
    StringBuffer effectif = new StringBuffer();
		String inputLine;
    // readLine drops line terminators, so the page becomes one long string and the markers
    // searched later can be matched across former line breaks.
    while ((inputLine = in.readLine()) != null) {
    	effectif.append(inputLine);
    }
		in.close();
		
		// Must run before analyserEffectif: it creates the per-player maps holding "niveau", which
		// analyserEffectif then merges into instead of replacing.
		traiterNiveau(theClient, theDirectory);
		
		analyserEffectif(effectif);
	}
	
	/**
	 * Each match of "player.php" yields one player; the string is cut forward after each read, so
	 * the loop ends once no link remains and then writes all files once.
	 */
	private void analyserEffectif(StringBuffer theEffectif) throws Exception {
		String effectif = theEffectif.toString();
		while (effectif.indexOf("player.php") != -1) {
			// recherche de l'id
			effectif = effectif.substring(effectif.indexOf("player.php")
					+ "player.php?id_player=".length(), effectif.length());
			// The id is the text between "id_player=" and the next ">", then cut at "#"; a link
			// without "#" makes substring(0, -1) throw and aborts the whole run.
			String id = effectif.substring(0, effectif.indexOf(">"));
			id = id.substring(0, id.indexOf("#"));
			
			effectif = effectif.substring(effectif.indexOf(">") + 1, effectif.length());
			// The player's name is the link text, up to the next "<".
			String nom = effectif.substring(0, effectif.indexOf("<"));
			
			System.out.print("   "+id + " - " + nom);
			
			Map stats = traiterPage(id);
			
			stats.put("Nom", nom);
			
			Map lesStats;
			// Merge rather than replace, so the "niveau" entry put by traiterNiveau survives next
			// to the page values.
			if (joueurs.containsKey(id)) {
				lesStats = (Map)joueurs.get(id);
			} else {
				lesStats = new FastHashMap();
			}
			lesStats.putAll(stats);
			
			joueurs.put(id, lesStats);
			
			System.out.println(" ... OK");
		}
		
		// aprés avoir récupérer toutes les informations je peux écrire les fichiers de l'effectif
		ecrireFichiers(joueurs);
	}

	/**
	 * Fetches one player page and extracts its values into a new map with fixed keys. Each step
	 * moves a cursor string past a label and reads up to the next delimiter, so a missing label
	 * makes indexOf return -1 and the substring either throws or reads from the wrong place.
	 */
	private Map traiterPage(String theId) throws Exception {
    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL+"player.php?langue_sel=francais&id_player="+theId);
    client.executeMethod(method);
		
		// lecture du résultat
    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
    
    StringBuffer player = new StringBuffer();
		String inputLine;
    while ((inputLine = in.readLine()) != null) {
    	player.append(inputLine);
    }
		in.close();
		
		String splayer = player.toString();

		// Everything before "Fiche d'identit" is dropped; the status is the text of the first
		// following td cell.
		splayer = splayer.substring(splayer.indexOf("Fiche d'identit"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td")+3, splayer.length());
		String status = splayer.substring(splayer.indexOf(">")+1, splayer.indexOf("<")).trim();

		// The added offsets skip the label text plus its accented ending and separator, so the
		// value starts right after it.
		splayer = splayer.substring(splayer.indexOf("Nationalit")+13, splayer.length());
		String nationalite = splayer.substring(0, splayer.indexOf("<")).trim();
		// Any nationality starting with "Espa" is stored as "Espana", so accented spellings give
		// one value.
		if (nationalite.startsWith("Espa")) {
			nationalite = "Espana";
		}
		
		splayer = splayer.substring(splayer.indexOf("Au club depuis :")+16, splayer.length());
		String depuis = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("age :")+5, splayer.length());
		String age = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("taille :")+8, splayer.length());
		String taille = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("poids :")+7, splayer.length());
		String poids = splayer.substring(0, splayer.indexOf("<")).trim();
		
		// Skill ratings are read from the alt attribute: the value starts five characters after
		// "alt=" (past the equals sign and opening quote) and ends at the next single quote.
		splayer = splayer.substring(splayer.indexOf("endurance :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String endurance = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("force :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String force = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("plaquage :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String plaquage = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("rapidite :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String rapidite = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("passes :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String passes = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("reception"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String reception = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("experience :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String experience = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("coup de pied :"), splayer.length());
		splayer = splayer.substring(splayer.indexOf("alt=")+5, splayer.length());
		String pied = splayer.substring(0, splayer.indexOf("'"));
		
		splayer = splayer.substring(splayer.indexOf("Salaire hebdomadaire :")+22, splayer.length());
		String salaire = splayer.substring(0, splayer.indexOf("<")).trim();
		
		// The category is the option marked "selected>" after the "categorie :" label.
		splayer = splayer.substring(splayer.indexOf("categorie :")+11, splayer.length());
		splayer = splayer.substring(splayer.indexOf("selected>")+9, splayer.length());
		String categorie = splayer.substring(0, splayer.indexOf("<")).trim();
		
		// Position ratings are read from the first td cell after each position label, in the
		// page's order.
		splayer = splayer.substring(splayer.indexOf("pilier")+6, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String pilier = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("talonneur")+9, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String talonneur = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("2eme ligne")+10, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String deuxieme = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("3eme ligne aile")+15, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String troisiemeAile = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("3eme ligne centre")+16, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String troisiemeCentre = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("demi de m")+13, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String melee = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("demi d'ouverture")+16, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String ouverture = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("ailier")+6, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String ailier = splayer.substring(0, splayer.indexOf("<")).trim();

		// "centre" is searched only after "ailier", by which point the cursor is already past
		// "3eme ligne centre", so the plain centre row is found instead.
		splayer = splayer.substring(splayer.indexOf("centre")+6, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String centre = splayer.substring(0, splayer.indexOf("<")).trim();
		
		splayer = splayer.substring(splayer.indexOf("arriere")+7, splayer.length());
		splayer = splayer.substring(splayer.indexOf("<td>")+4, splayer.length());
		String arriere = splayer.substring(0, splayer.indexOf("<")).trim();
		
		// These keys are the ones ecrireFichiers reads; renaming one here means renaming it there.
		Map result = new FastHashMap();
		result.put("Status", status);
		result.put("Nationalite", nationalite);
		result.put("Depuis", depuis);
		result.put("Age", age);
		result.put("Taille", taille);
		
		result.put("Poids", poids);
		result.put("Salaire", salaire);
		result.put("Categorie", categorie);
		
		result.put("Endurance", endurance);
		result.put("Force", force);
		result.put("Plaquage", plaquage);
		result.put("Rapidite", rapidite);
		result.put("Passes", passes);
		result.put("Reception", reception);
		result.put("Experience", experience);
		result.put("Pied", pied);
		
		result.put("Pilier", pilier);
		result.put("Talonneur", talonneur);
		result.put("Deuxieme", deuxieme);
		result.put("TroisiemeAile", troisiemeAile);
		result.put("TroisiemeCentre", troisiemeCentre);
		result.put("Melee", melee);
		result.put("Ouverture", ouverture);
		result.put("Ailier", ailier);
		result.put("Centre", centre);
		result.put("Arriere", arriere);
		
		return result;
	}
	
	/**
	 * For each player, loads the existing file if any, updates it and stores it again, so history
	 * keys kept in that file carry over between runs.
	 */
	private void ecrireFichiers(Map theJoueurs) throws Exception {
		Iterator i = theJoueurs.keySet().iterator();
		
		Properties props = new Properties();
		while (i.hasNext()) {
			props.clear();
			String id = (String)i.next();
			Map playeur = (Map)theJoueurs.get(id);
			
			File file = new File(directory+"/effectif/"+id+".txt");
			// Ids whose file path does not resolve inside the effectif folder are reported and get
			// no file.
			if (!estDansEffectif(file)) {
				System.err.println("Identifiant de joueur ignoré : "+id);
				continue;
			}
			if (file.exists()) {
				FileInputStream lecture = new FileInputStream(file);
				props.load(lecture);
				lecture.close();
			}
			
			props.setProperty("nom", (String)playeur.get("Nom"));
			// Values passed through traiterUneCaracteristique keep a change history; plain
			// setProperty just overwrites.
			traiterUneCaracteristique(props, "status", playeur, "Status");
			props.setProperty("nationalite", (String)playeur.get("Nationalite"));
			props.setProperty("depuis", (String)playeur.get("Depuis"));
			traiterUneCaracteristique(props, "age", playeur, "Age");
			props.setProperty("taille", (String)playeur.get("Taille"));
			traiterUneCaracteristique(props, "poids", playeur, "Poids");
			traiterUneCaracteristique(props, "salaire", playeur, "Salaire");
			props.setProperty("categorie", (String)playeur.get("Categorie"));
			
			traiterUneCaracteristique(props, "endurance", playeur, "Endurance");
			traiterUneCaracteristique(props, "force", playeur, "Force");
			traiterUneCaracteristique(props, "plaquage", playeur, "Plaquage");
			traiterUneCaracteristique(props, "rapidite", playeur, "Rapidite");
			traiterUneCaracteristique(props, "passes", playeur, "Passes");
			traiterUneCaracteristique(props, "reception", playeur, "Reception");
			traiterUneCaracteristique(props, "experience", playeur, "Experience");
			traiterUneCaracteristique(props, "pied", playeur, "Pied");
			
			// Position ratings only get a ".diff" key tracking gains.
			traiterUneNote(props, "pilier", playeur, "Pilier");
			traiterUneNote(props, "talonneur", playeur, "Talonneur");
			traiterUneNote(props, "deuxieme", playeur, "Deuxieme");
			traiterUneNote(props, "troisieme.aile", playeur, "TroisiemeAile");
			traiterUneNote(props, "troisieme.centre", playeur, "TroisiemeCentre");
			traiterUneNote(props, "melee", playeur, "Melee");
			traiterUneNote(props, "ouverture", playeur, "Ouverture");
			traiterUneNote(props, "ailier", playeur, "Ailier");
			traiterUneNote(props, "centre", playeur, "Centre");
			traiterUneNote(props, "arriere", playeur, "Arriere");
			
			// "niveau" comes from traiterNiveau, not from the player page.
			traiterUneCaracteristique(props, "niveau", playeur, "niveau");
			
			FileOutputStream ecriture = new FileOutputStream(file);
			props.store(ecriture, "# MyRugbyMania - "+MyRugbyMania.VERSION_EFFECTIF);
			ecriture.close();
		}
		
		props.clear();
		// The listing is taken after the per-player files are written, so it includes files just
		// created.
		File file = new File(directory+"/effectif/");
		String[] files = file.list();
		file = new File(directory+"/effectif/effectif.txt");
		if (file.exists()) {
			FileInputStream lecture = new FileInputStream(file);
			props.load(lecture);
			lecture.close();
		}
		Properties props2 = new Properties();
		File vendus = new File(directory+"/effectif/vendus.txt");
		if (vendus.exists()) {
			FileInputStream lecture = new FileInputStream(vendus);
			props2.load(lecture);
			lecture.close();
		}
		
		for (int j = 0; j < files.length; j++) {
			// Only per-player files count; the id is the file name up to its first dot, e.g.
			// "1234.txt" gives "1234".
			if (!files[j].equals("effectif.txt") && !files[j].equals("vendus.txt") && !files[j].equals("entrainement.txt")) {
				String id = files[j].substring(0, files[j].indexOf("."));
				// A listed id still in joueurs adds a name-to-id entry to effectif.txt; otherwise
				// it is marked "Vendu" in vendus.txt. Both files are loaded first, so earlier
				// entries stay.
				if (theJoueurs.containsKey(id)) {
					props.setProperty((String)((Map)theJoueurs.get(id)).get("Nom"), id);
				} else {
					props2.setProperty(id, "Vendu");
				}
			}
		}
		
		FileOutputStream ecriture = new FileOutputStream(file);
		props.store(ecriture, "# MyRugbyMania - "+MyRugbyMania.VERSION_EFFECTIF);
		ecriture.close();
		ecriture = new FileOutputStream(vendus);
		props2.store(ecriture, "# MyRugbyMania - "+MyRugbyMania.VERSION_EFFECTIF);
		ecriture.close();
	}
	
	/**
	 * Compares canonical paths, so "..", "." and links are resolved before checking that the file
	 * lies under directory/effectif; the added separator keeps a sibling folder sharing the prefix
	 * from matching.
	 */
	private boolean estDansEffectif(File theFile) throws IOException {
		String base = new File(directory+"/effectif/").getCanonicalPath() + File.separator;
		return theFile.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Both values must look like "<int>/..." or parseInt/substring throw. Example: stored "7/20",
	 * new "9/20" gives 7 < 9, so "<name>.diff" becomes "2".
	 */
	private void traiterUneNote(Properties theProps, String theCarac, Map thePlayeur, String theNewCarac) {
		if (theProps.getProperty(theCarac) != null
				&& !theProps.getProperty(theCarac).equals("Inconnu")
				&& thePlayeur.get(theNewCarac) != null
				&& !thePlayeur.get(theNewCarac).equals("Inconnu")) {
			
			String old = theProps.getProperty(theCarac);
			String current = (String)thePlayeur.get(theNewCarac);
			int oldValue = Integer.parseInt(old.substring(0, old.indexOf("/")).trim());
			int newValue = Integer.parseInt(current.substring(0, current.indexOf("/")).trim());
			
			if (oldValue < newValue) {
				theProps.setProperty(theCarac+".diff", ""+(newValue-oldValue));
			} else if (MyRugbyMania.NEW_GAME) {
				theProps.remove(theCarac+".diff");
			}
		}
		// Always overwrites with the new value, even when no comparison was made because one side
		// was missing or "Inconnu".
		theProps.setProperty(theCarac, (String)thePlayeur.get(theNewCarac));
	}
	
	/**
	 * Keeps a two-step history per value: ".old" is the previous value just after a change,
	 * ".old2" keeps it for up to 19 later runs, and ".up.<value>" records the Thursday the value
	 * changed. Any exception is reported and the property is left at its old value.
	 */
	private void traiterUneCaracteristique(Properties theProps, String theCarac, Map thePlayeur, String theNewCarac) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			
			// Promote last run's ".old" to ".old2" with a counter, so ".old" only lasts one run.
			if (theProps.getProperty(theCarac+".old") != null) {
				theProps.setProperty(theCarac+".old2", theProps.getProperty(theCarac+".old"));
				theProps.setProperty(theCarac+".old2.count", "0");
				theProps.remove(theCarac+".old");
			}
			
			// The counter is bumped in the same call it starts, so it reads 1 after promotion;
			// when it reaches 20 both ".old2" and its counter are removed.
			if (theProps.getProperty(theCarac+".old2.count") != null) {
				theProps.setProperty(theCarac+".old2.count", ""+(Integer.parseInt(theProps.getProperty(theCarac+".old2.count"))+1));
				if (theProps.getProperty(theCarac+".old2.count").equals("20")) {
					theProps.remove(theCarac+".old2");
					theProps.remove(theCarac+".old2.count");
				}
			}
	
			// A change: the previous value becomes ".old", the new value gets a dated ".up" key,
			// and the older ".old2" is discarded. Example: age "24" to "25" gives age.old=24 and
			// age.up.25 set to that Thursday.
			if (theProps.getProperty(theCarac) != null && !thePlayeur.get(theNewCarac).equals(theProps.getProperty(theCarac))) {
				theProps.setProperty(theCarac+".old", theProps.getProperty(theCarac));
				// The date is the update Thursday from findThursday, formatted as dd/MM/yyyy.
				theProps.setProperty(theCarac+".up."+thePlayeur.get(theNewCarac), format.format(new Date(findThursday(theCarac))));
				theProps.remove(theCarac+".old2");
				theProps.remove(theCarac+".old2.count");
			}
			
			// Clears a ".old2" left without a counter, so ".old2" exists only while counted.
			if (theProps.getProperty(theCarac+".old2") != null && !theProps.containsKey(theCarac+".old2.count")) {
				theProps.remove(theCarac+".old2");
			}
			
			theProps.setProperty(theCarac, (String)thePlayeur.get(theNewCarac));
		} catch (Exception e) {
			System.err.println("Problème de mise à jour de la caractéristique : "+theNewCarac);
			System.err.println("Joueur concerné : "+thePlayeur);
		}
	}
	
	// jeudi de la mise à jour : le précédent, sauf pour le poids à partir du mardi (le suivant)
	private long findThursday(String theCarac) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// Time is cut to midnight so the returned instant is the start of the Thursday.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int add = 1;
		if (calendar.get(Calendar.DAY_OF_WEEK) > Calendar.THURSDAY) {
			add = -1;
		}
		// The later branches always decide the direction, overriding the first test. "poids" walks
		// back only on Sunday or Monday and forward otherwise; every other value walks back.
		// Example: on a Friday, "poids" moves forward 6 days to next Thursday, "age" back 1 day.
		if (calendar.get(Calendar.DAY_OF_WEEK) < Calendar.TUESDAY && theCarac.equals("poids")) {
			add = -1;
		} else if (theCarac.equals("poids")) {
			add = 1;
		} else {
			add = -1;
		}
		
		// On a Thursday the loop does not run and today's date is returned.
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, add);
		}
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Reads the squad level page and stores each player's level in joueurs as a new one-entry map,
	 * replacing any map already held for that id.
	 */
	private void traiterNiveau(HttpClient theClient, String theDirectory) throws Exception {
  	client = theClient;
  	directory = theDirectory;
  	
    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL+"club_eff.php?langue_sel=francais");
    client.executeMethod(method);
		
		// lecture du résultat
    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
    
    StringBuffer niveaux = new StringBuffer();
		String inputLine;
    while ((inputLine = in.readLine()) != null) {
    	niveaux.append(inputLine);
    }
    in.close();
    
    String lesNiveaux = niveaux.toString();
    // Parsing starts at "L'effectif"; the page must contain it or substring(-1) throws.
    lesNiveaux = lesNiveaux.substring(lesNiveaux.indexOf("L'effectif"), lesNiveaux.length());
    while (lesNiveaux.indexOf("vplayer.php") != -1) {
    	String id = lesNiveaux.substring(lesNiveaux.indexOf("id_player=")+10, lesNiveaux.length());
    	// The cursor moves only past "id_player=", so the following "niveau :" belongs to this
    	// player.
    	lesNiveaux = lesNiveaux.substring(lesNiveaux.indexOf("id_player=")+10, lesNiveaux.length());
    	// The id ends at the closing quote and then at "#", so the link must contain both.
    	id = id.substring(0, id.indexOf("'"));
    	id = id.substring(0, id.indexOf("#"));
    	String niveau = lesNiveaux.substring(lesNiveaux.indexOf("niveau :"), lesNiveaux.length());
    	// The level is the quoted alt value after "niveau :", as for the skill ratings.
    	niveau = niveau.substring(niveau.indexOf("alt='")+5, niveau.length());
    	niveau = niveau.substring(0, niveau.indexOf("'"));
    	
			Map stats = new FastHashMap();			
			stats.put("niveau", niveau);

			joueurs.put(id, stats);
    }
	}
}
