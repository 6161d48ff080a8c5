/*
 * Downloads a club's match history from pages under MyRugbyMania.CONNECTION_URL and keeps it as
 * local property files. traiterMatchs reads the number of seasons, fetches each season's fixture
 * table and passes each row to traiterUneLigne. That method skips rows dated before debut, queues
 * unplayed fixtures and skips reports already stored at the current version. Any other played
 * match has its report fetched and parsed by traiterUnMatch or traiterUnMatchv2, which feed each
 * live row to analyseAction or analyseActionv2; these update per-match fields and the result is
 * written to matchs/<type>/<id>.txt. traiterCalendrier then merges all stored files with the
 * queued fixtures in date order into matchs/calendrier.txt.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastHashMap;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * One instance carries all the state of a run: the fields below hold the row and match being
 * parsed and are reset per match in traiterUneLigne, so matches must be handled one at a time
 * through traiterMatchs.
 */
public class Matchs {

	/**
	 * HTTP client given to traiterMatchs and reused for every request; any session or cookies it
	 * holds come from the caller.
	 */
	HttpClient client;

	/**
	 * Root folder: match files go to directory/matchs/<type>/<id>.txt and the calendar to
	 * directory/matchs/calendrier.txt.
	 */
	String directory;

	/**
	 * Start date in dd/MM/yyyy; fixture rows dated before it are only logged and never stored.
	 */
	String debut;

	/**
	 * Club name searched in the fixture table; it ends the row loop in analyserMatchs and fills
	 * pour or contre in traiterUneLigne.
	 */
	String team;

	/**
	 * Visiting side of the current row, written as "visiteurs"; it equals team when the club plays
	 * away.
	 */
	String contre;

	/**
	 * Home side of the current row, written as "locaux"; it equals team when the club plays at
	 * home, and it decides which player block goes to teamMap.
	 */
	String pour;

	/**
	 * Home kicker: set by each successful home conversion or penalty, and by a missed one only
	 * while still empty; drops never set it.
	 */
	String butteur;

	/**
	 * Visitors' kicker, kept by the same rules as butteur.
	 */
	String butteurAd;

	/**
	 * Text inside the parentheses of the row's type cell; it is also the subfolder name under
	 * matchs.
	 */
	String typeMatch;

	/**
	 * Home and away scores as read from the fixture row, stored unchanged as score.pour and
	 * score.contre.
	 */
	String scorePour;

	String scoreContre;

	/**
	 * Row date in dd/MM/yyyy, split from the first cell; heure below holds the part after the
	 * space.
	 */
	String date;

	String heure;

	/**
	 * Match id taken from the report link, or empty when the row has no id_match link; it names
	 * the stored file.
	 */
	String idMatch;

	/**
	 * Home players of the report being parsed, keyed by displayed name; each value holds niveau,
	 * position and counters essai, transformation, penalite and drop, plus id in the second
	 * format.
	 */
	Map teamMap;

	/**
	 * Visiting players, with the same structure as teamMap.
	 */
	Map adMap;

	/**
	 * Successful home tries, counted one per scoring try row.
	 */
	int nbEssai = 0;

	/**
	 * Successful visitor tries.
	 */
	int nbEssaiAd = 0;

	/**
	 * Successful and missed home conversions; together they are stored as made/attempted.
	 */
	int nbTransfo = 0;

	int nbTransfoRate = 0;

	/**
	 * Visitor conversions, made and missed.
	 */
	int nbTransfoAd = 0;

	int nbTransfoAdRate = 0;

	/**
	 * Home penalties made and missed, stored like conversions.
	 */
	int nbPenalite = 0;

	int nbPenaliteRate = 0;

	int nbPenaliteAd = 0;

	int nbPenaliteAdRate = 0;

	/**
	 * Home drops made and missed; drops count toward the score but never change the kicker.
	 */
	int nbDrop = 0;

	int nbDropRate = 0;

	int nbDropAd = 0;

	int nbDropAdRate = 0;

	/**
	 * Sum of the integer levels of home players at positions 1 to 15 that show a level; positions
	 * 16 to 20 never add to it.
	 */
	int noteTeam;

	/**
	 * Same sum for the visiting side.
	 */
	int noteAd;

	/**
	 * Side of the previous action: true when it went to the home branch. A row with no recognised
	 * player and no try wording is given to that same side.
	 */
	boolean isLastActionForTeam = false;

	/**
	 * Comma-separated "name(minute)" list of home tries; when empty the file shows "Aucun".
	 */
	String essaiTeam;

	String essaiAd;

	/**
	 * Comma-separated minutes of successful home conversions; the kicker's name is put in front
	 * when stored.
	 */
	String transfoTeam;

	String transfoAd;

	String penaliteTeam;

	String penaliteAd;

	String dropTeam;

	String dropAd;

	/**
	 * Running number for calendar keys match.N.*; reset in traiterMatchs so that the earliest date
	 * gets N = 1.
	 */
	int matchCount;

	/**
	 * Score after each successful action as "home-away, " pieces; the trailing separator is cut
	 * off when stored.
	 */
	String evolution;

	/**
	 * Score after the last successful action at minute 40 or earlier, with stoppage such as "40+2"
	 * counted as 40.
	 */
	String mitemps;

	/**
	 * Running home score rebuilt from the action rows: 5 per try, 2 per conversion, 3 per penalty
	 * or drop.
	 */
	int scoreLocaux;

	int scoreVisiteurs;

	Properties nonJoue;

	/**
	 * TreeMap keyed by match date in milliseconds, so iteration is in date order; entries on the
	 * same day share a key and the later put replaces the earlier one.
	 */
	Map matchTrie;

	/**
	 * Traite les matchs de toutes les saisons et met a jour le calendrier
	 * @param theClient
	 * @throws Exception
	 */
	public void traiterMatchs(HttpClient theClient, String theDirectory, String theDebut, String theTeam) throws Exception {
		// These fields outlive a previous call, so the sorted map and the calendar counter are
		// recreated here before any season is read.
		client = theClient;
		directory = theDirectory;
		debut = theDebut;
		team = theTeam;
		matchCount = 0;
		matchTrie = new TreeMap();
		// The first request posts only the language; its page supplies the season selector that is
		// read below.
		PostMethod method = new PostMethod(MyRugbyMania.CONNECTION_URL + "parties.php");
		NameValuePair[] data = {
				new NameValuePair("langue_sel", "francais")
		};
		method.setRequestBody(data);
		client.executeMethod(method);
		// readLine drops the line breaks, so every search below works on one string with no
		// newline characters.
		BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
		StringBuffer matchs = new StringBuffer();
		String inputLine;
		while ((inputLine = in.readLine()) != null) {
			matchs.append(inputLine);
		}
		in.close();
		String saison = matchs.toString();
		// Keep the text from "Saison :" on; the option tags after it list the seasons.
		saison = saison.substring(saison.indexOf("Saison :"), saison.length());
		boolean find = false;
		String value = "1";
		// Each pass moves one character past the current "option" and reads its value attribute.
		// The loop stops at the option whose "selected" comes before the next '>'. Example: values
		// 1, 2, 3 with 3 selected give "3". If "selected" no longer occurs in the rest of the
		// page, indexOf gives -1, which is below any '>' index, so the current option is taken.
		// With no option at all, value stays "1".
		while (saison.indexOf("option") != -1 && find == false) {
			saison = saison.substring(saison.indexOf("option") + 1, saison.length());
			value = saison.substring(saison.indexOf("value='") + 7, saison.length());
			value = value.substring(0, value.indexOf("'"));
			if(saison.indexOf("selected") < saison.indexOf(">")) {
				find = true;
				System.out.println(value + " saison(s) a traiter");
			}
		}
		// Seasons are requested as 1 to nbSaison in ascending order, so LES_SAISONS receives their
		// end dates in that order.
		int nbSaison = Integer.parseInt(value);
		for(int i=1; i<=nbSaison; i++) {
			// Each season is asked for by number through the parsaison field, with the same
			// language value.
			method = new PostMethod(MyRugbyMania.CONNECTION_URL + "parties.php");
			NameValuePair[] data2 = {
					new NameValuePair("langue_sel", "francais"),
					new NameValuePair("parsaison", i + "")
			};
			method.setRequestBody(data2);
			client.executeMethod(method);
			in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
			matchs = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				matchs.append(inputLine);
			}
			in.close();
			// analyserMatchs returns the date of the last row it handled, which serves as the
			// season's end date; a season with no row naming the team gives "01/01/2006".
			String dateFin = analyserMatchs(matchs);
			System.out.println("Fin de la saison " + i + " le " + dateFin);
			// Ajout de la fin de la saison dans la liste des saisons
			MyRugbyMania.LES_SAISONS.add(dateFin);
		}
		// The calendar is built only after every season has been read, because unplayed fixtures
		// are put into matchTrie during the season loop.
		traiterCalendrier();
		// recuperer le nb de saison
		MyRugbyMania.NB_SAISONS = MyRugbyMania.LES_SAISONS.size();
		MyRugbyMania.NB_SAISONS_REEL = MyRugbyMania.LES_SAISONS.size();
	}

	/**
	 * Rebuilds calendrier.txt from the stored match files and the queued fixtures, writing one
	 * numbered block per date in ascending order.
	 */
	private void traiterCalendrier() throws Exception {
		Properties calendrier = new Properties();
		// Loading the previous calendar first keeps any of its keys that this run does not
		// rewrite.
		File file = new File(directory + "/matchs/calendrier.txt");
		if(file.exists()) {
			FileInputStream lecture = new FileInputStream(file);
			calendrier.load(lecture);
			lecture.close();
		}
		file = new File(directory + "/matchs/");
		// Each subfolder of matchs is a match type; plain files such as calendrier.txt fail the
		// isDirectory test and are skipped.
		if(file.isDirectory() && file.exists()) {
			String[] types = file.list();
			for(int i=0; i<types.length; i++) {
				file = new File(directory + "/matchs/" + types[i]);
				if(file.isDirectory()) {
					String[] matchs = file.list();
					for(int j=0; j<matchs.length; j++) {
						traiterUnElement(types[i], matchs[j], matchTrie);
					}
				}
			}
			// Keys come out in ascending date order, and the pre-increment numbers the first entry
			// 1.
			Iterator i = matchTrie.keySet().iterator();
			while (i.hasNext()) {
				Map match = (Map)matchTrie.get(i.next());
				calendrier.setProperty("match." + ++matchCount + ".date", (String)match.get("date"));
				calendrier.setProperty("match." + matchCount + ".heure", (String)match.get("heure"));
				calendrier.setProperty("match." + matchCount + ".pour", (String)match.get("pour"));
				calendrier.setProperty("match." + matchCount + ".contre", (String)match.get("contre"));
				calendrier.setProperty("match." + matchCount + ".type", (String)match.get("type"));
				// Entries read from stored files always carry the scorePour key, while those
				// queued for unplayed fixtures in traiterUneLigne do not, so only played matches
				// get score, id and note properties.
				if(match.containsKey("scorePour")) {
					calendrier.setProperty("match." + matchCount + ".scorePour", (String)match.get("scorePour"));
					calendrier.setProperty("match." + matchCount + ".scoreContre", (String)match.get("scoreContre"));
					calendrier.setProperty("match." + matchCount + ".id", (String)match.get("id"));
					calendrier.setProperty("match." + matchCount + ".notePour", (String)match.get("notePour"));
					calendrier.setProperty("match." + matchCount + ".noteContre", (String)match.get("noteContre"));
				}
			}
			file = new File(directory + "/matchs/calendrier.txt");
			FileOutputStream ecriture = new FileOutputStream(file);
			calendrier.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_MATCH);
			ecriture.close();
		} else {
			// Also reached when no played match has yet created the matchs folder.
			throw new Exception("Impossible de lire les fichiers !");
		}
	}

	/**
	 * Turns one stored match file into a calendar entry. The id is the file name before its first
	 * '.', so "1234.txt" gives "1234", and the sort key is the file's date parsed as dd/MM/yyyy at
	 * midnight.
	 */
	private void traiterUnElement(String theType, String theMatch, Map theMatchsTrie) throws Exception {
		File file = new File(directory + "/matchs/" + theType + "/" + theMatch);
		if(file.exists()) {
			Properties props = new Properties();
			FileInputStream lecture = new FileInputStream(file);
			props.load(lecture);
			lecture.close();
			Map match = new FastHashMap();
			match.put("date", props.getProperty("date"));
			match.put("heure",props.getProperty("heure"));
			match.put("pour", props.getProperty("locaux"));
			match.put("contre", props.getProperty("visiteurs"));
			match.put("type", theType);
			match.put("scorePour", props.getProperty("score.pour"));
			match.put("scoreContre", props.getProperty("score.contre"));
			match.put("id", theMatch.substring(0, theMatch.indexOf(".")));
			match.put("notePour", props.getProperty("note.pour"));
			match.put("noteContre", props.getProperty("note.contre"));
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			// A stored match on the same day as an already queued fixture replaces it under the
			// same key.
			theMatchsTrie.put(new Long(format.parse(props.getProperty("date")).getTime()), match);
		} else {
			throw new Exception("Impossible de lire les fichiers !");
		}
	}

	/**
	 * Parses the fixture rows of one season page until the team name no longer occurs in the rest
	 * of the text, and returns the date of the last row parsed.
	 */
	private String analyserMatchs(StringBuffer theMatchs) throws Exception {
		// Enlever l'entete
		String matchs = theMatchs.toString();
		// The offsets 11 and 7 are the lengths of "Deconnexion" and "<table>", so each cut starts
		// just after its marker; the next cut drops the table's header row.
		matchs = matchs.substring(matchs.indexOf("Deconnexion") + 11, matchs.length());
		// Enlever l'entete du tableau
		matchs = matchs.substring(matchs.indexOf("<table>") + 7, matchs.length());
		matchs = matchs.substring(matchs.indexOf("</tr>") + 4, matchs.length());
		// Lire le calendrier ligne apres ligne
		String date = "01/01/2006";
		// Rows after the last one mentioning team are never read; each pass cuts at the next
		// "</tr>" and moves 5 characters, the length of that tag.
		while (matchs.indexOf(team) != -1) {
			String uneLigne = matchs.substring(0, matchs.indexOf("</tr>"));
			matchs = matchs.substring(matchs.indexOf("</tr>") + 5, matchs.length());
			date = traiterUneLigne(uneLigne);
		}
		return date;
	}

	/**
	 * Reads one fixture row cell by cell (date and time, opponent, score, report link, type) into
	 * fields. It then skips the row if it is dated before debut, queues it if unplayed, skips it
	 * if already stored at the current version, and otherwise fetches and parses the report. The
	 * row's date is returned in every case.
	 */
	private String traiterUneLigne(String theLigne) throws Exception {
		// Enlever le <td>
		theLigne = theLigne.substring(theLigne.indexOf("<td>") + 4, theLigne.length());
		// recuperer la date de l'action
		date = theLigne.substring(0, theLigne.indexOf("</td>"));
		// The first cell holds date and time separated by a space, so "12/03/2007 20:30" gives
		// date "12/03/2007" and heure "20:30".
		heure = date.substring(date.indexOf(" ")+1, date.length());
		date = date.substring(0, date.indexOf(" "));
		// Reperer si la team est pour ou contre
		theLigne = theLigne.substring(theLigne.indexOf("<td>") + 4, theLigne.length());
		// A link in the second cell marks an away game: the linked name is the home side, so pour
		// takes it and contre takes team. Otherwise team is at home and the visitor is the text
		// between the first '>' and the next '<'.
		if (theLigne.startsWith("<a")) {
			// On est en exterieur
			theLigne = theLigne.substring(theLigne.indexOf(">") + 1, theLigne.length());
			pour = theLigne.substring(0, theLigne.indexOf("<"));
			contre = team;
		} else {
			// On est a domicile
			theLigne = theLigne.substring(theLigne.indexOf(">") + 1, theLigne.length());
			pour = team;
			contre = theLigne.substring(0, theLigne.indexOf("<"));

		}
		// Recuperer le score
		theLigne = theLigne.substring(theLigne.indexOf("<td>") + 4, theLigne.length());
		// The score cell "home - away" is split on its first '-', so "21 - 13" gives "21" and
		// "13", and the unplayed form ". - ." gives "." and ".".
		String score = theLigne.substring(0, theLigne.indexOf("</td>")).trim();
		scorePour = score.substring(0, score.indexOf("-")).trim();
		scoreContre = score.substring(score.indexOf("-") + 1, score.length()).trim();
		// Recuperer si la version est differene
		String version = "0";
		// Recuperer l'id du match
		if (theLigne.indexOf("cr_match") != -1) {
			// Version stays "0" when the row has no cr_match link. It becomes "2" when the page
			// name before '?' contains "v2", and "1" otherwise.
			theLigne = theLigne.substring(theLigne.indexOf("cr_match"), theLigne.length());
			version = theLigne.substring(0, theLigne.indexOf("?"));
			// Vesrion dans la quelle est traite le match
			if (version.indexOf("v2") != -1) {
				version = "2";
			} else {
				version = "1";
			}
		}
		// Laigne contient soit le lien vers le match soit un espace
		idMatch = "";
		// The id is the text after "id_match=" up to the quote, then cut at '#', so
		// "id_match=5678#r'" gives "5678". In either branch the next "<td>" found below is the
		// type cell's.
		if (theLigne.indexOf("id_match=") != -1) {
			theLigne = theLigne.substring(theLigne.indexOf("id_match=") + 9, theLigne.length());
			idMatch = theLigne.substring(0, theLigne.indexOf("'"));
			idMatch = idMatch.substring(0, idMatch.indexOf("#"));
		} else {
			theLigne = theLigne.substring(theLigne.indexOf("<td>") + 4, theLigne.length());
		}
		// Recuperer si le match est ami / coupe / championnat
		theLigne = theLigne.substring(theLigne.indexOf("<td>") + 4, theLigne.length());
		typeMatch = theLigne.substring(0, theLigne.indexOf("</td>")).trim();
		// The type is the text between the first '(' and ')' of its cell, so "(Amical)" gives
		// "Amical".
		typeMatch = typeMatch.substring(typeMatch.indexOf("(") + 1, typeMatch.indexOf(")")).trim();
		System.out.print("   " + idMatch + " - " + date + " - " + typeMatch);
		// ne traiter que les matchs a partir de la date de debut
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		// Both dates are compared at midnight of their day, so a match played on the start date
		// itself is processed.
		if (format.parse(date).getTime() >= format.parse(debut).getTime()) {
			// Unplayed fixtures are only queued in matchTrie for the calendar, with no scores, and
			// no match file is written for them.
			if (score.equals(". - .")) {
				Map match = new FastHashMap();
				match.put("date", date);
				match.put("heure",heure);
				match.put("pour", pour);
				match.put("contre", contre);
				match.put("type", typeMatch);
				matchTrie.put(new Long(format.parse(date).getTime()), match);
				System.out.println(" ... Match non joue");
				return date + "";
			}
			File file = new File(directory + "/matchs/" + typeMatch);
			// mkdirs creates the type folder so that list() below has a folder to read.
			file.mkdirs();
			String[] list = file.list();
			boolean find = false;
			// find turns true only when idMatch.txt already exists in the type folder.
			for (int i=0; i<list.length; i++) {
				if (list[i].equals(idMatch + ".txt")) {
					find = true;
				}
			}
			if (find) {
				System.out.print(" ... Match deja traite");
				System.out.print(" ... Verification ...");
				file = new File(directory + "/matchs/" + typeMatch + "/" + idMatch + ".txt");
				Properties props = new Properties();
				FileInputStream lecture = new FileInputStream(file);
				props.load(lecture);
				lecture.close();
				// A version "1" file is current when its mrm.version equals VERSION_MATCH. Any
				// other report, including version "0", is compared with VERSION_MATCH+"v2", which
				// is the stamp traiterUnMatchv2 writes. On a mismatch the code falls through to a
				// new parse that overwrites the file.
				if (version.equals("1")) {
					if (MyRugbyMania.VERSION_MATCH.equals(props.getProperty("mrm.version"))) {
						// deja traite
						System.out.println(" OK");
						return date + "";
					} else {
						// la version n'est pas la derniere
						System.out.print(" La version est incorrecte, retraitement du match ...");
					}
				} else {
					if ((MyRugbyMania.VERSION_MATCH + "v2").equals(props.getProperty("mrm.version"))) {
						// deja traite
						System.out.println(" OK");
						return date + "";
					} else {
						// la version n'est pas la derniere
						System.out.print(" La version est incorrecte, retraitement du match ...");
					}
				}
			}
			// All match accumulators are fields, so they must be cleared here before each report
			// is parsed. Without this, the counts, scores and summaries of the previous match
			// would be added to this one.
			isLastActionForTeam = false;
			nbEssai = 0;
			nbEssaiAd = 0;
			nbTransfo = 0;
			nbTransfoRate = 0;
			nbTransfoAd = 0;
			nbTransfoAdRate = 0;
			nbPenalite = 0;
			nbPenaliteRate = 0;
			nbPenaliteAd = 0;
			nbPenaliteAdRate = 0;
			nbDrop = 0;
			nbDropRate = 0;
			nbDropAd = 0;
			nbDropAdRate = 0;
			noteTeam = 0;
			noteAd = 0;
			essaiTeam = "";
			essaiAd = "";
			transfoTeam = "";
			transfoAd = "";
			penaliteTeam = "";
			penaliteAd = "";
			dropTeam = "";
			dropAd = "";
			butteur = "";
			butteurAd = "";
			evolution = "";
			mitemps = "";
			scoreLocaux = 0;
			scoreVisiteurs = 0;
			// traiter selon la version du compte rendu
			try {
				// Only version "1" uses the first report page; "2" and "0" both use cr_matchv2. A
				// parse failure is printed to System.err and the season loop goes on with the next
				// row, and NEW_GAME is set only after a parse succeeds.
				if (version.equals("1")){
				traiterUnMatch(idMatch);
				} else {
				traiterUnMatchv2(idMatch);
				}
				MyRugbyMania.NEW_GAME = true;
				System.out.println(" ... OK");
			} catch (Exception e) {
				e.printStackTrace(System.err);
				System.out.println(" ... Erreur de traitement ! Consultez le fichier err.log");
			}
		} else {
			System.out.println(" ... Non traite (anterieur a la naissance du club)");
		}
		// Returning the date even for skipped rows lets analyserMatchs report the last row's date
		// as the season's end.
		return date + "";
	}

	/**
	 * Parses a first-format report. It reads the weather, both player lists with levels,
	 * possession, the try summary and the crowd figures, replays the live rows through
	 * analyseAction, and writes the result to matchs/<typeMatch>/<idMatch>.txt. The path uses the
	 * idMatch field; the parameter is only used in the URL.
	 */
	private void traiterUnMatch(String theIdMatch) throws Exception {
		String smatch = "";
		// An empty body is fetched again after 3 seconds, with no limit on the number of attempts.
		while (smatch.equals("")) {
			GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "cr_match.php?langue_sel=francais&id_match="+ theIdMatch);
			client.executeMethod(method);
			BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
			StringBuffer match = new StringBuffer();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				match.append(inputLine);
			}
			in.close();
			smatch = match.toString();
			if (smatch.equals("")) {
				// reponse vide, attendre avant de reessayer
				Thread.sleep(3000);
			}
		}
		// enlever l'entete
		String meteo = smatch.substring(smatch.indexOf("<img src='images/meteo") + 17, smatch.length());
		// The offset 17 is the length of "<img src='images/", so meteo starts at "meteo" and runs
		// to the first '.'; "images/meteo3.gif" gives "meteo3".
		meteo = meteo.substring(0, meteo.indexOf("."));
		smatch = smatch.substring(smatch.indexOf("Deconnexion") + 11, smatch.length());
		// enlever l'entete du tableau
		smatch = smatch.substring(smatch.indexOf("<table>") + 7, smatch.length());
		// The second "<table>" opens the live table: its text up to "</table>" is the action log.
		// The summary begins after the next "<table " tag and its closing '>'.
		smatch = smatch.substring(smatch.indexOf("<table>") + 7, smatch.length());
		// extraire les elements live
		String live = smatch.substring(0, smatch.indexOf("</table>"));
		// enlever les elements live
		smatch = smatch.substring(smatch.indexOf("<table ") + 7, smatch.length());
		// extraire le recapitulatif
		String recap = smatch.substring(smatch.indexOf(">")+1, smatch.length());
		// creer les tableaux de joueur
		teamMap = new FastHashMap();
		adMap = new FastHashMap();
		// Two club blocks are read. The one whose link text is exactly pour fills teamMap and the
		// other fills adMap, so teamMap holds the home side whatever order the page uses.
		boolean team = false;
		for (int t=0; t<2; t++) {
			if (recap.indexOf("id_club=") != -1) {
				recap = recap.substring(recap.indexOf("id_club="), recap.length());
				recap = recap.substring(recap.indexOf(">"), recap.length());
				Map current;
				if (recap.startsWith(">" + pour + "<")) {
					team = true;
					current = teamMap;
				} else {
					team = false;
					current = adMap;
				}
				recap = recap.substring(1, recap.length());
				// extraire les joueurs
				String niveau = "";
				// Positions 1 to 20 are found in order by their "n -" marker, and three tag skips
				// reach the name. A level counts only for positions up to 15, when a title
				// attribute appears before the next position's marker (for 15, anywhere after it);
				// its alt value must be an integer or parseInt throws. Every other player gets
				// "N/A".
				for (int i=1; i<21; i++) {
					recap = recap.substring(recap.indexOf(i + " -"), recap.length());
					recap = recap.substring(recap.indexOf(">") + 1, recap.length());
					recap = recap.substring(recap.indexOf(">") + 1, recap.length());
					recap = recap.substring(recap.indexOf(">") + 1, recap.length());
					String joueur = i + " -" + recap.substring(0, recap.indexOf("<")).trim();
					if ((i < 16 && recap.indexOf("title='") < recap.indexOf((i+1) + " -")
						&& recap.indexOf("title='") != -1)
						||
							(i == 15 && recap.indexOf("title='") != -1)) {
						recap = recap.substring(recap.indexOf("alt='") + 5, recap.length());
						niveau = recap.substring(0, recap.indexOf("'"));
						if (team) {
							noteTeam = noteTeam + Integer.parseInt(niveau);
						} else {
							noteAd = noteAd + Integer.parseInt(niveau);
						}
					} else {
						niveau = "N/A";
					}
					String nomJoueur = joueur.substring(joueur.indexOf("-")+1, joueur.length()).trim();
					// Empty slots add no entry; two players with the same name share one key, and
					// the later one replaces the earlier.
					if (!nomJoueur.equals("")) {
						Map detail = new FastHashMap();
						detail.put("niveau", niveau);
						detail.put("position", joueur.substring(0, joueur.indexOf("-")).trim());
						detail.put("essai", new Integer(0));
						detail.put("transformation", new Integer(0));
						detail.put("penalite", new Integer(0));
						detail.put("drop", new Integer(0));
						current.put(nomJoueur, detail);
					}
					// Move to the next tag so the following marker search starts after this
					// player's name.
					recap = recap.substring(recap.indexOf("<"), recap.length());
				}
			}
		}
		// recuperer la possession locaux
		String possLocaux = null;
		// The home possession is the text of the first cell after "POSSESSION"; the visitors'
		// figure is stored as 100 minus it, so 58 gives 42.
		if (recap.indexOf("POSSESSION") != -1) {
			recap = recap.substring(recap.indexOf("POSSESSION"), recap.length());
			recap = recap.substring(recap.indexOf("<td") + 1, recap.length());
			possLocaux = recap.substring(recap.indexOf(">") + 1, recap.indexOf("<")).trim();
		}
		// recuperer le recap des essais
		String detailMatch = "";
		boolean badGame = false;
		// When "Essais :" is absent, detailMatch stays empty and badGame stays false. When it
		// appears after the next "<table", or no "<table" follows it, badGame is set and the live
		// log is not replayed, which leaves all action counters at zero.
		if(recap.indexOf("Essais :") < recap.indexOf("<table")) {
			if(recap.indexOf("Essais :") != -1) {
				detailMatch = recap.substring(recap.indexOf("Essais :"), recap.indexOf("<table"));
			}
		} else {
			if(recap.indexOf("Essais :") != -1) {
				// Bug de recuperation d'essais
				badGame = true;
			}
		}
		// recuperer la billeterie
		recap = recap.substring(recap.indexOf("Billeterie :") + 12, recap.length());
		// Crowd figures are read in page order as the text between each label and the next '<';
		// each offset is its label's length, e.g. 12 for "Billeterie :".
		String billeterie = recap.substring(0, recap.indexOf("<")).trim();
		// recuperer les presidentielles
		recap = recap.substring(recap.indexOf("sidentielle :") + 13, recap.length());
		String president = recap.substring(0, recap.indexOf("<")).trim();
		// recuperer la tribune opposse
		recap = recap.substring(recap.indexOf("Tribune oppos") + 17, recap.length());
		String oppose = recap.substring(0, recap.indexOf("<")).trim();
		// recuperer le virage
		recap = recap.substring(recap.indexOf("Virage :") + 8, recap.length());
		String virage = recap.substring(0, recap.indexOf("<")).trim();
		// recuperer le virage visiteurs
		recap = recap.substring(recap.indexOf("Virage visiteurs :") + 18, recap.length());
		String virageVisiteur = recap.substring(0, recap.indexOf("<")).trim();
		// recuperer la main courante
		recap = recap.substring(recap.indexOf("Main courante :") + 15, recap.length());
		String mainCourante = recap.substring(0, recap.indexOf("<")).trim();
		// live, gestion des < td>, analyser le live que si le recap des essais est exploitable
		if (!badGame) {
			// Each row is prepended to live2, so the rows are replayed in the reverse of page
			// order. The running score, the half-time score, the choice of kicker and the
			// last-side rule in analyseAction all depend on this order.
			String live2 = "";
			while (live.indexOf("</tr>") != -1) {
				live2 = live.substring(0, live.indexOf("</tr>")) + "</tr>" + live2;
				live = live.substring(live.indexOf("</tr>") + 5, live.length());
			}
			live = live2;
			while (live.indexOf("</tr>") != -1) {
				String uneLigne = live.substring(0, live.indexOf("</tr>"));
				live = live.substring(live.indexOf("</tr>") + 5, live.length());
				// Rows with neither bold text nor a kick word are not replayed.
				if (uneLigne.indexOf("<b>") != -1 ||
				uneLigne.indexOf("drop") != -1 ||
				uneLigne.indexOf("Drop") != -1 ||
				uneLigne.indexOf("p\u00e9nalit\u00e9") != -1 ||
				uneLigne.indexOf("P\u00e9nalit\u00e9") != -1 ||
				uneLigne.indexOf("transformation") != -1 ||
				uneLigne.indexOf("Transformation") != -1) {
					analyseAction(uneLigne, detailMatch);
				}
			}
		}
		// Stocker les infos
		Properties props = new Properties();
		File file = new File(directory + "/matchs/" + typeMatch + "/" + idMatch + ".txt");
		props.setProperty("mrm.version", MyRugbyMania.VERSION_MATCH);
		props.setProperty("date", date);
		props.setProperty("heure", heure);
		props.setProperty("billeterie", billeterie);
		props.setProperty("meteo", meteo);
		props.setProperty("nb.president", president);
		props.setProperty("nb.oppose", oppose);
		props.setProperty("nb.virage", virage);
		props.setProperty("nb.virageVisiteur", virageVisiteur);
		props.setProperty("nb.mainCourante", mainCourante);
		props.setProperty("locaux", pour);
		props.setProperty("visiteurs", contre);
		if (possLocaux != null) {
			props.setProperty("possession.locaux", possLocaux);
			props.setProperty("possession.visiteurs", 100-Integer.parseInt(possLocaux) + "");
		}
		props.setProperty("score.pour", scorePour);
		props.setProperty("score.contre", scoreContre);
		// The trailing ", " is dropped, so "5-0, 12-0, " becomes "5-0, 12-0"; with no scoring
		// action both score fields default to "0-0".
		if (evolution.equals("")) {
			props.setProperty("score.evolution", "0-0");
		} else {
			props.setProperty("score.evolution", evolution.substring(0, evolution.length() - 2).trim());
		}
		if (mitemps.equals("")) {
			props.setProperty("score.mitemps", "0-0");
		} else {
			props.setProperty("score.mitemps", mitemps);
		}
		props.setProperty("note.pour", noteTeam + "");
		props.setProperty("note.contre", noteAd + "");
		props.setProperty("butteur.locaux", butteur);
		props.setProperty("butteur.visiteurs", butteurAd);
		props.setProperty("stats.locaux.essai", nbEssai + "");
		props.setProperty("stats.visiteurs.essai", nbEssaiAd + "");
		// Kick stats are written as made/attempted, so 2 made and 1 missed gives "2/3".
		props.setProperty("stats.locaux.transformation", nbTransfo + "/" + (nbTransfo + nbTransfoRate));
		props.setProperty("stats.visiteurs.transformation", nbTransfoAd + "/" + (nbTransfoAd + nbTransfoAdRate));
		props.setProperty("stats.locaux.penalite", nbPenalite + "/" + (nbPenalite + nbPenaliteRate));
		props.setProperty("stats.visiteurs.penalite", nbPenaliteAd + "/" + (nbPenaliteAd + nbPenaliteAdRate));
		props.setProperty("stats.locaux.drop", nbDrop + "/" + (nbDrop + nbDropRate));
		props.setProperty("stats.visiteurs.drop", nbDropAd + "/" + (nbDropAd + nbDropAdRate));
		if (essaiTeam.equals("")) {
			props.setProperty("resume.locaux.essai", "Aucun");
		} else {
			props.setProperty("resume.locaux.essai", essaiTeam);
		}
		if (essaiAd.equals("")) {
			props.setProperty("resume.visiteurs.essai", "Aucun");
		} else {
			props.setProperty("resume.visiteurs.essai", essaiAd);
		}
		if (transfoTeam.equals("")) {
			props.setProperty("resume.locaux.transformation", "Aucune");
		} else {
			// Conversion and penalty summaries put all the minutes under the one name held in
			// butteur, e.g. "X(12, 55)"; the try and drop lists already carry a name for each
			// entry.
			props.setProperty("resume.locaux.transformation", butteur + "(" + transfoTeam + ")");
		}
		if (transfoAd.equals("")) {
			props.setProperty("resume.visiteurs.transformation", "Aucune");
		} else {
			props.setProperty("resume.visiteurs.transformation", butteurAd + "(" + transfoAd + ")");
		}
		if (penaliteTeam.equals("")) {
			props.setProperty("resume.locaux.penalite", "Aucune");
		} else {
			props.setProperty("resume.locaux.penalite", butteur + "(" + penaliteTeam + ")");
		}
		if (penaliteAd.equals("")) {
			props.setProperty("resume.visiteurs.penalite", "Aucune");
		} else {
			props.setProperty("resume.visiteurs.penalite", butteurAd + "(" + penaliteAd + ")");
		}
		if (dropTeam.equals("")) {
			props.setProperty("resume.locaux.drop", "Aucun");
		} else {
			props.setProperty("resume.locaux.drop", dropTeam);
		}
		if (dropAd.equals("")) {
			props.setProperty("resume.visiteurs.drop", "Aucun");
		} else {
			props.setProperty("resume.visiteurs.drop", dropAd);
		}
		// Players are written under their position number, e.g. locaux.joueur.10.nom. Only the
		// player whose name equals butteur also gets the side's made and missed kick totals.
		Iterator i = teamMap.keySet().iterator();
		while (i.hasNext()) {
			String nom = (String)i.next();
			Map detail = (Map)teamMap.get(nom);
			String position = (String)detail.get("position");
			props.setProperty("locaux.joueur." + position + ".nom", nom);
			props.setProperty("locaux.joueur." + position + ".niveau", (String)detail.get("niveau"));
			props.setProperty("locaux.joueur." + position + ".essai", ((Integer)detail.get("essai")).intValue() + "");
			props.setProperty("locaux.joueur." + position + ".transformation", ((Integer)detail.get("transformation")).intValue() + "");
			props.setProperty("locaux.joueur." + position + ".penalite", ((Integer)detail.get("penalite")).intValue() + "");
			props.setProperty("locaux.joueur." + position + ".drop", ((Integer)detail.get("drop")).intValue() + "");
			if (nom.equals(butteur)) {
				props.setProperty("locaux.joueur." + position + ".nbTransfo.reussi", nbTransfo + "");
				props.setProperty("locaux.joueur." + position + ".nbTransfo.rate", nbTransfoRate + "");
				props.setProperty("locaux.joueur." + position + ".nbPenalite.reussi", nbPenalite + "");
				props.setProperty("locaux.joueur." + position + ".nbPenalite.rate", nbPenaliteRate + "");
				props.setProperty("locaux.joueur." + position + ".nbDrop.reussi", nbDrop + "");
				props.setProperty("locaux.joueur." + position + ".nbDrop.rate", nbDropRate + "");
			}
		}
		i = adMap.keySet().iterator();
		while (i.hasNext()) {
			String nom = (String)i.next();
			Map detail = (Map)adMap.get(nom);
			String position = (String)detail.get("position");
			props.setProperty("visiteurs.joueur." + position + ".nom", nom);
			props.setProperty("visiteurs.joueur." + position + ".niveau", (String)detail.get("niveau"));
			props.setProperty("visiteurs.joueur." + position + ".essai", ((Integer)detail.get("essai")).intValue() + "");
			props.setProperty("visiteurs.joueur." + position + ".transformation", ((Integer)detail.get("transformation")).intValue() + "");
			props.setProperty("visiteurs.joueur." + position + ".penalite", ((Integer)detail.get("penalite")).intValue() + "");
			props.setProperty("visiteurs.joueur." + position + ".drop", ((Integer)detail.get("drop")).intValue() + "");
			if (nom.equals(butteurAd)) {
				props.setProperty("visiteurs.joueur." + position + ".nbTransfo.reussi", nbTransfoAd + "");
				props.setProperty("visiteurs.joueur." + position + ".nbTransfo.rate", nbTransfoAdRate + "");
				props.setProperty("visiteurs.joueur." + position + ".nbPenalite.reussi", nbPenaliteAd + "");
				props.setProperty("visiteurs.joueur." + position + ".nbPenalite.rate", nbPenaliteAdRate + "");
				props.setProperty("visiteurs.joueur." + position + ".nbDrop.reussi", nbDropAd + "");
				props.setProperty("visiteurs.joueur." + position + ".nbDrop.rate", nbDropAdRate + "");
			}
		}
		// The file is overwritten in full; the stamp checked on the next run is mrm.version and
		// not this header comment.
		FileOutputStream ecriture = new FileOutputStream(file);
		props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_MATCH);
		ecriture.close();
	}

	/**
	 * Traite un match a partir du compte rendu cr_matchv2
	 * @param theIdMatch
	 */
	private void traiterUnMatchv2(String theIdMatch) throws Exception{
		// Parses a second-format report. Crowd figures and weather come before the player blocks,
		// and each player carries an id used to find the name in the live log and in
		// Effectif.joueurs. Every row with a report icon is replayed, with no badGame check. The
		// file is stamped VERSION_MATCH+"v2".
		String smatch = "";
		while (smatch.equals("")) {
			GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "cr_matchv2.php?langue_sel=francais&id_match=" + theIdMatch);
			client.executeMethod(method);
			BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
			StringBuffer match = new StringBuffer();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				match.append(inputLine);
			}
			in.close();
			smatch = match.toString();
			if (smatch.equals("")) {
				// reponse vide, attendre avant de reessayer
				Thread.sleep(3000);
			}
		}
		// enlever l'entete
		smatch = smatch.substring(smatch.indexOf("Deconnexion") + 11, smatch.length());
		// enlever l'entete du tableau
		smatch = smatch.substring(smatch.indexOf("<table>") + 7, smatch.length());
		// The live table is cut out as in the first format; the cut after it moves past
		// "</table>", whose length is 8.
		smatch = smatch.substring(smatch.indexOf("<table>") + 7, smatch.length());
		// extraire les elements live
		String live = smatch.substring(0, smatch.indexOf("</table>"));
		// enlever les elements live
		smatch = smatch.substring(smatch.indexOf("</table>") + 8, smatch.length());
		// recuperer la possession locaux
		String possLocaux = null;
		if (smatch.indexOf("POSSESSION") != -1) {
			smatch = smatch.substring(smatch.indexOf("POSSESSION"), smatch.length());
			smatch = smatch.substring(smatch.indexOf("<td") + 1, smatch.length());
			possLocaux = smatch.substring(smatch.indexOf(">") + 1, smatch.indexOf("<")).trim();
		}
		// recuperer le recap des essais et le debut du recapitulatif
		String detailMatch = "";
		if(smatch.indexOf("Essais :") != -1) {
			// detailMatch runs from "Essais :" to the next "<table". When it stays empty,
			// analyseActionv2 has no summary to fall back on.
			detailMatch = smatch.substring(smatch.indexOf("Essais :"), smatch.indexOf("<table"));
		}
		// Move past the table that closes this area before searching for the crowd labels.
		smatch = smatch.substring(smatch.indexOf("</table>") + 8, smatch.length());
		// Recuperer les terasses et centrales
		// recuperer la billeterie
		smatch = smatch.substring(smatch.indexOf("Billeterie :") + 12, smatch.length());
		String billeterie = smatch.substring(0, smatch.indexOf("<")).trim();
		// recuperer les presidentielles
		smatch = smatch.substring(smatch.indexOf("sidentielle :") + 13, smatch.length());
		String president = smatch.substring(0, smatch.indexOf("<")).trim();
		// Recuperer la meteo
		String meteo = smatch.substring(smatch.indexOf("<img src='images/meteo") + 17, smatch.length());
		// Weather is read ahead of the current position without moving smatch, so the next cut
		// still finds "Tribune oppos".
		meteo = meteo.substring(0, meteo.indexOf("."));
		// recuperer la tribune opposee
		smatch = smatch.substring(smatch.indexOf("Tribune oppos") + 17, smatch.length());
		String oppose = smatch.substring(0, smatch.indexOf("<")).trim();
		// recuperer le virage
		smatch = smatch.substring(smatch.indexOf("Virage :") + 8, smatch.length());
		String virage = smatch.substring(0, smatch.indexOf("<")).trim();
		// recuperer le virage visiteurs
		smatch = smatch.substring(smatch.indexOf("Virage visiteurs :") + 18, smatch.length());
		String virageVisiteur = smatch.substring(0, smatch.indexOf("<")).trim();
		// recuperer la main courante
		smatch = smatch.substring(smatch.indexOf("Main courante :") + 15, smatch.length());
		String mainCourante = smatch.substring(0, smatch.indexOf("<")).trim();
		// Recuperer les joueurs les buteurs
		// Extraire le recapitulatif
		String recap = smatch;
		// creer les tableaux de joueur
		teamMap = new FastHashMap();
		adMap = new FastHashMap();
		boolean team = false;
		for (int t=0; t<2; t++) {
			if (recap.indexOf("id_club=") != -1) {
				recap = recap.substring(recap.indexOf("id_club="), recap.length());
				recap = recap.substring(recap.indexOf(">"), recap.length());
				Map current;
				if (recap.startsWith(">" + pour + "<")) {
					team = true;
					current = teamMap;
				} else {
					team = false;
					current = adMap;
				}
				recap = recap.substring(1, recap.length());
				// extraire les joueurs
				String niveau = "";
				for (int i=1; i<21; i++) {
					// Second-format markers are "n- ", with the dash before the space; the id is
					// the text after "id_player=" (10 characters) up to the quote.
					recap = recap.substring(recap.indexOf(i + "- "), recap.length());
					// Recuperer l'id du joueur
					recap = recap.substring(recap.indexOf("id_player=") + 10, recap.length());
					String idJoueur = recap.substring(0, recap.indexOf("'"));
					// mettre l'entete du joueur
					recap = recap.substring(recap.indexOf(">") + 1, recap.length());
					String joueur = i + " -" + recap.substring(0, recap.indexOf("<")).trim();
					// recuperer le niveau
					if ((i < 16 && recap.indexOf("title='") < recap.indexOf((i+1) + "- ")
						&& recap.indexOf("title='") != -1)
						||
							(i == 15 && recap.indexOf("title='") != -1)) {
						recap = recap.substring(recap.indexOf("alt='") + 5, recap.length());
						niveau = recap.substring(0, recap.indexOf("'"));
						if (team) {
							noteTeam = noteTeam + Integer.parseInt(niveau);
						} else {
							noteAd = noteAd + Integer.parseInt(niveau);
						}
					} else {
						niveau = "N/A";
					}
					// Recuperer son nom sur live
					String nomJoueur;
					// Name priority: the link text for this id in the live log (searched as '=' +
					// id + '"'), else the roster text, and finally the "Nom" entry of
					// Effectif.joueurs when that map holds the id.
					if (live.indexOf("=" + idJoueur + "\"") != -1) {
						nomJoueur = live.substring(live.indexOf("=" + idJoueur + "\""), live.length());
						nomJoueur = nomJoueur.substring(nomJoueur.indexOf(">") + 1, nomJoueur.length());
						nomJoueur = nomJoueur.substring(0, nomJoueur.indexOf("<"));
					} else {
						nomJoueur = joueur.substring(joueur.indexOf("-")+1, joueur.length()).trim();
					}
					// recuperer son nom dans l'effectif
					if(Effectif.joueurs.containsKey(idJoueur)) {
						Map detailJoueur = (Map)Effectif.joueurs.get(idJoueur);
						nomJoueur = (String)detailJoueur.get("Nom");
					}
					if (!nomJoueur.equals("")) {
						Map detail = new FastHashMap();
						detail.put("niveau", niveau);
						detail.put("position", joueur.substring(0, joueur.indexOf("-")).trim());
						detail.put("essai", new Integer(0));
						detail.put("transformation", new Integer(0));
						detail.put("penalite", new Integer(0));
						detail.put("drop", new Integer(0));
						// memoriser l'id du joueur
						detail.put("id", idJoueur);
						// Keeping the id lets analyseActionv2 match action rows by id rather than
						// by name.
						current.put(nomJoueur, detail);
					}
					recap = recap.substring(recap.indexOf("<"), recap.length());
				}
			}
		}
		// live, gestion des < td
		String live2 = "";
		// Rows are reversed exactly as in traiterUnMatch, for the same order-dependent counters.
		while (live.indexOf("</tr>") != -1) {
			live2 = live.substring(0, live.indexOf("</tr>")) + "</tr>" + live2;
			live = live.substring(live.indexOf("</tr>") + 5, live.length());
		}
		live = live2;
		while (live.indexOf("</tr>") != -1) {
			String uneLigne = live.substring(0, live.indexOf("</tr>"));
			live = live.substring(live.indexOf("</tr>") + 5, live.length());
			// Every row with a report icon is replayed; the icon name decides the kind of action
			// in analyseActionv2.
			if (uneLigne.indexOf("images/report_") != -1 ) {
				analyseActionv2(uneLigne, detailMatch);
			}
		}
		// Stocker les infos
		Properties props = new Properties();
		File file = new File(directory + "/matchs/" + typeMatch + "/" + idMatch + ".txt");
		// The "v2" suffix is what traiterUneLigne compares so that this match is skipped on the
		// next run.
		props.setProperty("mrm.version", MyRugbyMania.VERSION_MATCH + "v2");
		props.setProperty("date", date);
		props.setProperty("heure", heure);
		props.setProperty("billeterie", billeterie);
		props.setProperty("meteo", meteo);
		props.setProperty("nb.president", president);
		props.setProperty("nb.oppose", oppose);
		props.setProperty("nb.virage", virage);
		props.setProperty("nb.virageVisiteur", virageVisiteur);
		props.setProperty("nb.mainCourante", mainCourante);
		props.setProperty("locaux", pour);
		props.setProperty("visiteurs", contre);
		if (possLocaux != null) {
			props.setProperty("possession.locaux", possLocaux);
			props.setProperty("possession.visiteurs", 100-Integer.parseInt(possLocaux) + "");
		}
		props.setProperty("score.pour", scorePour);
		props.setProperty("score.contre", scoreContre);
		if (evolution.equals("")) {
			props.setProperty("score.evolution", "0-0");
		} else {
			props.setProperty("score.evolution", evolution.substring(0, evolution.length() - 2).trim());
		}
		if (mitemps.equals("")) {
			props.setProperty("score.mitemps", "0-0");
		} else {
			props.setProperty("score.mitemps", mitemps);
		}
		props.setProperty("note.pour", noteTeam + "");
		props.setProperty("note.contre", noteAd + "");
		props.setProperty("butteur.locaux", butteur);
		props.setProperty("butteur.visiteurs", butteurAd);
		props.setProperty("stats.locaux.essai", nbEssai + "");
		props.setProperty("stats.visiteurs.essai", nbEssaiAd + "");
		props.setProperty("stats.locaux.transformation", nbTransfo + "/" + (nbTransfo + nbTransfoRate));
		props.setProperty("stats.visiteurs.transformation", nbTransfoAd + "/" + (nbTransfoAd + nbTransfoAdRate));
		props.setProperty("stats.locaux.penalite", nbPenalite + "/" + (nbPenalite + nbPenaliteRate));
		props.setProperty("stats.visiteurs.penalite", nbPenaliteAd + "/" + (nbPenaliteAd + nbPenaliteAdRate));
		props.setProperty("stats.locaux.drop", nbDrop + "/" + (nbDrop + nbDropRate));
		props.setProperty("stats.visiteurs.drop", nbDropAd + "/" + (nbDropAd + nbDropAdRate));
		if (essaiTeam.equals("")) {
			props.setProperty("resume.locaux.essai", "Aucun");
		} else {
			props.setProperty("resume.locaux.essai", essaiTeam);
		}
		if (essaiAd.equals("")) {
			props.setProperty("resume.visiteurs.essai", "Aucun");
		} else {
			props.setProperty("resume.visiteurs.essai", essaiAd);
		}
		if (transfoTeam.equals("")) {
			props.setProperty("resume.locaux.transformation", "Aucune");
		} else {
			props.setProperty("resume.locaux.transformation", butteur + "(" + transfoTeam + ")");
		}
		if (transfoAd.equals("")) {
			props.setProperty("resume.visiteurs.transformation", "Aucune");
		} else {
			props.setProperty("resume.visiteurs.transformation", butteurAd + "(" + transfoAd + ")");
		}
		if (penaliteTeam.equals("")) {
			props.setProperty("resume.locaux.penalite", "Aucune");
		} else {
			props.setProperty("resume.locaux.penalite", butteur + "(" + penaliteTeam + ")");
		}
		if (penaliteAd.equals("")) {
			props.setProperty("resume.visiteurs.penalite", "Aucune");
		} else {
			props.setProperty("resume.visiteurs.penalite", butteurAd + "(" + penaliteAd + ")");
		}
		if (dropTeam.equals("")) {
			props.setProperty("resume.locaux.drop", "Aucun");
		} else {
			props.setProperty("resume.locaux.drop", dropTeam);
		}
		if (dropAd.equals("")) {
			props.setProperty("resume.visiteurs.drop", "Aucun");
		} else {
			props.setProperty("resume.visiteurs.drop", dropAd);
		}
		Iterator i = teamMap.keySet().iterator();
		while (i.hasNext()) {
			String nom = (String)i.next();
			Map detail = (Map)teamMap.get(nom);
			String position = (String)detail.get("position");
			props.setProperty("locaux.joueur." + position + ".nom", nom);
			props.setProperty("locaux.joueur." + position + ".niveau", (String)detail.get("niveau"));
			props.setProperty("locaux.joueur." + position + ".essai", ((Integer)detail.get("essai")).intValue() + "");
			props.setProperty("locaux.joueur." + position + ".transformation", ((Integer)detail.get("transformation")).intValue() + "");
			props.setProperty("locaux.joueur." + position + ".penalite", ((Integer)detail.get("penalite")).intValue() + "");
			props.setProperty("locaux.joueur." + position + ".drop", ((Integer)detail.get("drop")).intValue() + "");
			if (nom.equals(butteur)) {
				props.setProperty("locaux.joueur." + position + ".nbTransfo.reussi", nbTransfo + "");
				props.setProperty("locaux.joueur." + position + ".nbTransfo.rate", nbTransfoRate + "");
				props.setProperty("locaux.joueur." + position + ".nbPenalite.reussi", nbPenalite + "");
				props.setProperty("locaux.joueur." + position + ".nbPenalite.rate", nbPenaliteRate + "");
				props.setProperty("locaux.joueur." + position + ".nbDrop.reussi", nbDrop + "");
				props.setProperty("locaux.joueur." + position + ".nbDrop.rate", nbDropRate + "");
			}
		}
		i = adMap.keySet().iterator();
		while (i.hasNext()) {
			String nom = (String)i.next();
			Map detail = (Map)adMap.get(nom);
			String position = (String)detail.get("position");
			props.setProperty("visiteurs.joueur." + position + ".nom", nom);
			props.setProperty("visiteurs.joueur." + position + ".niveau", (String)detail.get("niveau"));
			props.setProperty("visiteurs.joueur." + position + ".essai", ((Integer)detail.get("essai")).intValue() + "");
			props.setProperty("visiteurs.joueur." + position + ".transformation", ((Integer)detail.get("transformation")).intValue() + "");
			props.setProperty("visiteurs.joueur." + position + ".penalite", ((Integer)detail.get("penalite")).intValue() + "");
			props.setProperty("visiteurs.joueur." + position + ".drop", ((Integer)detail.get("drop")).intValue() + "");
			if (nom.equals(butteurAd)) {
				props.setProperty("visiteurs.joueur." + position + ".nbTransfo.reussi", nbTransfoAd + "");
				props.setProperty("visiteurs.joueur." + position + ".nbTransfo.rate", nbTransfoAdRate + "");
				props.setProperty("visiteurs.joueur." + position + ".nbPenalite.reussi", nbPenaliteAd + "");
				props.setProperty("visiteurs.joueur." + position + ".nbPenalite.rate", nbPenaliteAdRate + "");
				props.setProperty("visiteurs.joueur." + position + ".nbDrop.reussi", nbDropAd + "");
				props.setProperty("visiteurs.joueur." + position + ".nbDrop.rate", nbDropAdRate + "");
			}
		}
		FileOutputStream ecriture = new FileOutputStream(file);
		props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_MATCH);
		ecriture.close();
	}

	/**
	 * Applies one live row of a first-format report to the match fields: it classifies the row,
	 * finds a player, assigns the action to the home (teamMap) or visiting (adMap) side, and
	 * updates counts, scores and summaries.
	 */
	private void analyseAction(String theLigne, String theDetailMatch) {
		// si action reussie ou non
		boolean reussi = false;
		boolean essai = false;
		boolean transformation = false;
		boolean penalite = false;
		boolean drop = false;
		// Bold text marks a successful action. A row without it is a miss, and only the kick
		// counters record misses.
		if (theLigne.indexOf("<b>") != -1) {
			reussi = true;
		}
		// Only one kind is set, checked in the order try, conversion, penalty, drop, so a row that
		// mentions a try and a conversion counts as a try.
		if (theLigne.indexOf("ESSAI") != -1 || theLigne.indexOf("Essai") != -1 || theLigne.indexOf("essai") != -1) {
			essai = true;
		} else if (theLigne.indexOf("Transformation") != -1 || theLigne.indexOf("transformation") != -1) {
			transformation = true;
		} else if (theLigne.indexOf("P\u00e9nalit\u00e9") != -1 || theLigne.indexOf("p\u00e9nalit\u00e9") != -1) {
			penalite = true;
		} else if (theLigne.indexOf("Drop") != -1 || theLigne.indexOf("drop") != -1) {
			drop = true;
		}
		// enlever le 1er td, le joueur et l'action
		theLigne = theLigne.substring(theLigne.indexOf("class='haut'>") + 13, theLigne.length());
		// recuperer la minute
		String time = theLigne.substring(0, theLigne.indexOf("<"));
		// recuperer le joueur de l'effectif
		Iterator i = teamMap.keySet().iterator();
		// The minute is the text right after "class='haut'>" (13 characters) up to the next tag,
		// e.g. "63" or "40+2". The home player whose name occurs earliest in the rest of the row
		// is chosen. Visitors are searched only when no home name matches, so a row naming players
		// of both sides goes to the home player.
		int lastIndex = -1;
		String find = "";
		while (i.hasNext()) {
			String nom = (String)i.next();
			if (theLigne.indexOf(nom) != -1) {
				if (lastIndex == -1 || theLigne.indexOf(nom) < lastIndex) {
					lastIndex = theLigne.indexOf(nom);
					find = nom;
				}
			}
		}
		// recuperer le joueur adverse
		int lastIndexAd = -1;
		String findAd = "";
		if (lastIndex == -1) {
			i = adMap.keySet().iterator();
			while (i.hasNext()) {
				String nomAd = (String)i.next();
				if (theLigne.indexOf(nomAd) != -1) {
					if (lastIndexAd == -1 || theLigne.indexOf(nomAd) < lastIndexAd) {
						lastIndexAd = theLigne.indexOf(nomAd);
						findAd = nomAd;
					}
				}
			}
		}
		// Traiter une transfo ou penalite sans joueurs, action collegue traitees
		// essais de penalites
		if (lastIndex == -1 && lastIndexAd == -1) {
			// si l'action est un essai sans joueur identifie
			if ((theLigne.indexOf("ESSAI") != -1 || theLigne.indexOf("Essai") != -1 || theLigne.indexOf("essai") != -1)) {
				// essai de penalite
				if (!(theLigne.indexOf(pour)==-1 && theLigne.indexOf(contre)==-1)) {
					// For a try with no player: if only one club is named, that side gets a
					// penalty try; if both are named, the side named first gets it, so pour at 10
					// and contre at 30 gives the home side. If neither club is named, both indexes
					// stay at -1.
					if (theLigne.indexOf(pour)!=-1 && theLigne.indexOf(contre)==-1) {
						// essai pour l'equipe
						lastIndex = 0;
						find = "Essai de p\u00e9nalit\u00e9";
					} else if (theLigne.indexOf(pour)==-1 && theLigne.indexOf(contre)!=-1) {
						// essai pour l'adversaire
						lastIndexAd = 0;
						findAd = "Essai de p\u00e9nalit\u00e9";
					} else {
						// Les 2 equipes sont nommes
						if (theLigne.indexOf(pour) > theLigne.indexOf(contre)) {
							// l'essai est celui de l'adversaire
							lastIndexAd = 0;
							findAd = "Essai de p\u00e9nalit\u00e9";
						} else if (theLigne.indexOf(pour) < theLigne.indexOf(contre)) {
							// l'essai est celui de l'equipe
							lastIndex = 0;
							find = "Essai de p\u00e9nalit\u00e9";
						}
					}
				}
			} else {
				// si c'est la derniere action equipe
				if (isLastActionForTeam) {
					// A non-try row with no player, such as a conversion, goes to the side of the
					// previous action, with find or findAd left empty.
					lastIndex = 0;
				} else {
					// sinon c'est la derniere action pour l'adversaire
					lastIndexAd = 0;
				}
			}
		}
		// The visitor branch needs a visitor and no home player. Anything still unattributed, such
		// as a try naming neither club, falls to the home branch with an empty name.
		if (lastIndex == -1 && lastIndexAd != -1) {
			isLastActionForTeam = false;
			// traiter les actions adverses
			Map leJoueur = (Map)adMap.get(findAd);
			if (reussi) {
				if (essai) {
					nbEssaiAd++;
					if (!essaiAd.equals("")) {
						essaiAd += ", ";
					}
					if (!findAd.equals("Essai de p\u00e9nalit\u00e9")) {
						// When the row's player is not listed as "name (minute)" in the try
						// summary, the scorer is taken from the summary: the text before "
						// (minute)", after its last comma (or after the first ':' if there is
						// none), then after any remaining ':'. With "Essais : A (12), B (35)",
						// minute 35 gives "B" and minute 12 gives "A".
						if (theDetailMatch.indexOf(findAd + " (" + time + ")") == -1) {
							// le joueur implique n'a pas marque
							String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
							if (detail.indexOf(",") != -1) {
								detail = detail.substring(detail.lastIndexOf(",") + 1, detail.length()).trim();
							} else {
								detail = detail.substring(detail.indexOf(":") + 1, detail.length()).trim();
							}
							if (detail.indexOf(":") != -1) {
								detail = detail.substring(detail.lastIndexOf(":") + 1, detail.length()).trim();
							}
							// leJoueur becomes null when that name is not in adMap; the try still
							// counts for the side, but no player counter changes.
							leJoueur = (Map)adMap.get(detail);
							findAd = detail;
						}
					}
					essaiAd += findAd + "(" + time + ")";
					scoreVisiteurs += 5;
					if (leJoueur != null) {
						leJoueur.put("essai", new Integer(((Integer)leJoueur.get("essai")).intValue() + 1));
					}
				}
				if (transformation) {
					nbTransfoAd++;
					// A successful conversion or penalty makes this player the side's kicker,
					// replacing any earlier one.
					butteurAd = findAd;
					scoreVisiteurs += 2;
					if (!transfoAd.equals("")) {
						transfoAd += ", ";
					}
					transfoAd += time;
					if (leJoueur != null) {
						leJoueur.put("transformation", new Integer(((Integer)leJoueur.get("transformation")).intValue() + 1));
					}
				}
				if (penalite) {
					nbPenaliteAd++;
					butteurAd = findAd;
					scoreVisiteurs += 3;
					if (!penaliteAd.equals("")) {
						penaliteAd += ", ";
					}
					penaliteAd += time;
					if (leJoueur != null) {
						leJoueur.put("penalite", new Integer(((Integer)leJoueur.get("penalite")).intValue() + 1));
					}
				}
				if (drop) {
					nbDropAd++;
					scoreVisiteurs += 3;
					if (!dropAd.equals("")) {
						dropAd += ", ";
					}
					dropAd += findAd + "(" + time + ")";
					if (leJoueur != null) {
						leJoueur.put("drop", new Integer(((Integer)leJoueur.get("drop")).intValue() + 1));
					}
				}
				// Any scoring action at minute 40 or before, including stoppage such as "40+3",
				// overwrites mitemps, so it ends as the score after the last such action.
				if (time.indexOf("+") != -1) {
					if (Integer.parseInt(time.substring(0, time.indexOf("+"))) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				} else {
					if(Integer.parseInt(time) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				}
				// Each successful action appends the running score, so a visitor try then its
				// conversion add "0-5, 0-7, ".
				evolution += scoreLocaux + "-" + scoreVisiteurs + ", ";
			} else {
				if (transformation) {
					// A miss sets the kicker only while none is recorded, so a later success still
					// replaces it.
					if (butteurAd.equals("")) {
						butteurAd = findAd;
					}
					nbTransfoAdRate++;
				}
				if (penalite) {
					if (butteurAd.equals("")) {
						butteurAd = findAd;
					}
					nbPenaliteAdRate++;
				}
				// Missed drops are counted but never set the kicker.
				if (drop) {
					nbDropAdRate++;
				}
			}
		} else {
			Map leJoueur = (Map)teamMap.get(find);
			// This flag is set for every row that reaches the home branch, including rows that
			// arrived here unattributed.
			isLastActionForTeam = true;
			// traiter les action equipes
			if (reussi) {
				if (essai) {
					nbEssai++;
					scoreLocaux += 5;
					if (!essaiTeam.equals("")) {
						essaiTeam+= ", ";
					}
					// rajouter le joueur si besoin, pas de joueur sur mauvaise info
					if (!find.equals("Essai de p\u00e9nalit\u00e9")) {
						// Same summary lookup as on the visitor side, this time resolved against
						// teamMap.
						if (theDetailMatch.indexOf(find + " (" + time + ")") == -1) {
							// le joueur implique n'a pas marque
							String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
							if (detail.indexOf(",") != -1) {
								detail = detail.substring(detail.lastIndexOf(",") + 1, detail.length()).trim();
							} else {
								detail = detail.substring(detail.indexOf(":") + 1, detail.length()).trim();
							}
							if (detail.indexOf(":") != -1) {
								detail = detail.substring(detail.lastIndexOf(":") + 1, detail.length()).trim();
							}
							leJoueur = (Map)teamMap.get(detail);
							find = detail;
						}
					}
					essaiTeam += find + "(" + time + ")";
					if (leJoueur != null) {
						leJoueur.put("essai", new Integer(((Integer)leJoueur.get("essai")).intValue() + 1));
					}
				}
				if (transformation) {
					butteur = find;
					scoreLocaux += 2;
					nbTransfo++;
					if (!transfoTeam.equals("")) {
						transfoTeam += ", ";
					}
					transfoTeam += time;
					if (leJoueur != null) {
						leJoueur.put("transformation", new Integer(((Integer)leJoueur.get("transformation")).intValue() + 1));
					}
				}
				if (penalite) {
					butteur = find;
					scoreLocaux += 3;
					nbPenalite++;
					if (!penaliteTeam.equals("")) {
						penaliteTeam += ", ";
					}
					penaliteTeam += time;
					if (leJoueur != null) {
						leJoueur.put("penalite", new Integer(((Integer)leJoueur.get("penalite")).intValue() + 1));
					}
				}
				if (drop) {
					nbDrop++;
					scoreLocaux += 3;
					if (!dropTeam.equals("")) {
						dropTeam += ", ";
					}
					dropTeam += find + "(" + time + ")";
					if (leJoueur != null) {
						leJoueur.put("drop", new Integer(((Integer)leJoueur.get("drop")).intValue() + 1));
					}
				}
				if (time.indexOf("+") != -1) {
					if (Integer.parseInt(time.substring(0, time.indexOf("+"))) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				} else {
					if(Integer.parseInt(time) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				}
				// evolution du score
				evolution += scoreLocaux + "-" + scoreVisiteurs + ", ";
			} else {
				if (transformation) {
					if (butteur.equals("")) {
						butteur = find;
					}
					nbTransfoRate++;
				}
				if (penalite) {
					if (butteur.equals("")) {
						butteur = find;
					}
					nbPenaliteRate++;
				}
				if (drop) {
					nbDropRate++;
				}
			}
		}
	}

	/**
	 * Second-format counterpart of analyseAction: success and kind come from report icon names,
	 * players are matched by id, and the row's last cell and the try summary can replace the
	 * player found.
	 */
	private void analyseActionv2(String theLigne, String theDetailMatch) {
		// si action reussie ou non
		boolean reussi = false;
		boolean essai = false;
		boolean transformation = false;
		boolean penalite = false;
		boolean drop = false;
		// report_try and the icons ending in "ok" mark success, while the "ko" forms are misses.
		// Conversion, penalty and drop exclude each other in that order, and a conversion icon
		// clears the try flag, so a row with both counts as a conversion.
		if (theLigne.indexOf("report_try") != -1 ||
				theLigne.indexOf("report_convok") != -1 ||
				theLigne.indexOf("report_penok") != -1 ||
				theLigne.indexOf("report_dropok") != -1) {
			reussi = true;
		}
		if (theLigne.indexOf("report_try") != -1) {
			essai = true;
		}
		if (theLigne.indexOf("report_convok")!= -1 ||
				theLigne.indexOf("report_convko") != -1) {
			transformation = true;
			essai = false;
		} else if (theLigne.indexOf("report_penok") != -1 ||
				theLigne.indexOf("report_penko") != -1) {
			penalite = true;
		} else if (theLigne.indexOf("report_dropok") != -1 ||
				theLigne.indexOf("report_dropko") != -1) {
			drop = true;
		}
		// enlever le 1er td, le joueur et l'action
		theLigne = theLigne.substring(theLigne.indexOf("class='haut'>") + 13, theLigne.length());
		// recuperer la minute
		String time = theLigne.substring(0, theLigne.indexOf("<"));
		// recuperer le joueur de l'effectif
		Iterator i = teamMap.keySet().iterator();
		int lastIndex = -1;
		String find = "";
		while (i.hasNext()) {
			String nom = (String) i.next();
			Map detailJoueur = (Map)teamMap.get(nom);
			String id = (String)detailJoueur.get("id");
			// Ids are matched as substrings of the row, and the earliest home id wins. Visitors
			// are searched only when no home id matched.
			if (theLigne.indexOf(id) != -1) {
				if (lastIndex == -1 || theLigne.indexOf(id) < lastIndex) {
					lastIndex = theLigne.indexOf(id);
					find = nom;
				}
			}
		}
		// recuperer le joueur adverse
		int lastIndexAd = -1;
		String findAd = "";
		if (lastIndex == -1) {
			i = adMap.keySet().iterator();
			while (i.hasNext()) {
				String nomAd = (String) i.next();
				Map detailJoueur = (Map)adMap.get(nomAd);
				String id = (String)detailJoueur.get("id");
				if (theLigne.indexOf(id) != -1) {
					if (lastIndexAd == -1 || theLigne.indexOf(id) < lastIndexAd) {
						lastIndexAd = theLigne.indexOf(id);
						findAd = nomAd;
					}
				}
			}
		}
		// Recupere le joueur dans le resume du match
		theLigne = theLigne.substring(0, theLigne.length() - 1);
		// Cut down to the row's last cell text: drop the final character, take what follows the
		// last '>' and stop at the next '<'. For "...<td>text</td>" this yields "text"; the
		// club-name checks below then look only at this text.
		theLigne = theLigne.substring(theLigne.lastIndexOf(">") + 1, theLigne.length());
		theLigne = theLigne.substring(0, theLigne.indexOf("<")).trim();
		// With an empty last cell and the minute present in the try summary, the player comes from
		// the summary: a name found in adMap goes to the visitors, any other name to the home
		// side.
		if (theLigne.equals("") && theDetailMatch.indexOf(" (" + time + ")") != -1) {
			String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
			if (detail.indexOf(",") != -1) {
				detail = detail.substring(detail.lastIndexOf(",") + 1, detail.length()).trim();
			} else {
				detail = detail.substring(detail.indexOf(":") + 1, detail.length()).trim();
			}
			if (detail.indexOf(":") != -1) {
				detail = detail.substring(detail.lastIndexOf(":") + 1, detail.length()).trim();
			}
			if(adMap.containsKey(detail)) {
				findAd = detail;
				lastIndex = -1;
				lastIndexAd = 0;
			} else {
				find = detail;
				lastIndex = 0;
				lastIndexAd = -1;
			}
		}
		// Recuperer le joueur s'il est indique dans l'entete du match (qui ne liste que les essais)
		if (essai && theDetailMatch.indexOf(" (" + time + ")") != -1) {
			// A try whose minute appears in the summary takes its scorer from there, overriding
			// the id match.
			String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
			if (detail.indexOf(",") != -1) {
				detail = detail.substring(detail.lastIndexOf(",") + 1, detail.length()).trim();
			} else {
				detail = detail.substring(detail.indexOf(":") + 1, detail.length()).trim();
			}
			if (detail.indexOf(":") != -1) {
				detail = detail.substring(detail.lastIndexOf(":") + 1, detail.length()).trim();
			}
			if(adMap.containsKey(detail)) {
				findAd = detail;
				lastIndex = -1;
				lastIndexAd = 0;
			} else {
				find = detail;
				lastIndex = 0;
				lastIndexAd = -1;
			}
		}
		// Traiter une transfo ou penalite sans joueurs, action collegue traitees
		// essais de penalites
		if (lastIndex == -1 && lastIndexAd == -1) {
			// si l'action est un essai sans joueur identifie
			if ((theLigne.indexOf("ESSAI") != -1 || theLigne.indexOf("Essai") != -1 || theLigne.indexOf("essai") != -1)) {
				// essai de penalite
				if (!(theLigne.indexOf(pour)==-1 && theLigne.indexOf(contre)==-1)) {
					// Club names are looked for only in the last-cell text kept above; otherwise
					// the rules match analyseAction.
					if (theLigne.indexOf(pour)!=-1 && theLigne.indexOf(contre)==-1) {
						// essai pour l'equipe
						lastIndex = 0;
						find = "Essai de p\u00e9nalit\u00e9";
					} else if (theLigne.indexOf(pour)==-1 && theLigne.indexOf(contre)!=-1) {
						// essai pour l'adversaire
						lastIndexAd = 0;
						findAd = "Essai de p\u00e9nalit\u00e9";
					} else {
						// Les 2 equipes sont nommes
						if (theLigne.indexOf(pour) > theLigne.indexOf(contre)) {
							// l'essai est celui de l'adversaire
							lastIndexAd = 0;
							findAd = "Essai de p\u00e9nalit\u00e9";
						} else if (theLigne.indexOf(pour) < theLigne.indexOf(contre)) {
							// l'essai est celui de l'equipe
							lastIndex = 0;
							find = "Essai de p\u00e9nalit\u00e9";
						}
					}
				}
			} else {
				// si c'est la derniere action equipe
				if (isLastActionForTeam) {
					lastIndex = 0;
				} else {
					// sinon c'est la derniere action pour l'adversaire
					lastIndexAd = 0;
				}
			}
		}
		if (lastIndex == -1 && lastIndexAd != -1) {
			isLastActionForTeam = false;
			Map leJoueur;
			// Si c'est un joueur adverse de MRM
			if (findAd.equals("") && theDetailMatch.indexOf(" (" + time + ")") != -1) {
				// A visitor action without a name, e.g. one given by the last-side rule, takes its
				// name from the summary at this minute when present. That name may be absent from
				// adMap, which leaves leJoueur null.
				String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
				if(detail.indexOf(",") != -1) {
					detail = detail.substring(detail.lastIndexOf(",")+1, detail.length()).trim();
				} else {
					detail = detail.substring(detail.indexOf(":")+1, detail.length()).trim();
				}
				if(detail.indexOf(":") != -1) {
					detail = detail.substring(detail.lastIndexOf(":")+1, detail.length()).trim();
				}
				leJoueur = (Map)adMap.get(detail);
				findAd = detail;
			} else {
				leJoueur = (Map)adMap.get(findAd);
			}
			// Traiter les actions adverses
			if (reussi) {
				if (essai) {
					nbEssaiAd++;
					if (!essaiAd.equals("")) {
						essaiAd += ", ";
					}
					if (!findAd.equals("Essai de p\u00e9nalit\u00e9")) {
						if (theDetailMatch.indexOf(findAd + " (" + time + ")") == -1) {
							// le joueur implique n'a pas marque
							String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
							if (detail.indexOf(",") != -1) {
								detail = detail.substring(detail.lastIndexOf(",") + 1, detail.length()).trim();
							} else {
								detail = detail.substring(detail.indexOf(":") + 1, detail.length()).trim();
							}
							if (detail.indexOf(":") != -1) {
								detail = detail.substring(detail.lastIndexOf(":") + 1, detail.length()).trim();
							}
							leJoueur = (Map)adMap.get(detail);
							findAd = detail;
						}
					}
					essaiAd += findAd + "(" + time + ")";
					scoreVisiteurs += 5;
					if (leJoueur != null) {
						leJoueur.put("essai", new Integer(((Integer)leJoueur.get("essai")).intValue() + 1));
					}
				}
				if (transformation) {
					nbTransfoAd++;
					butteurAd = findAd;
					scoreVisiteurs += 2;
					if (!transfoAd.equals("")) {
						transfoAd += ", ";
					}
					transfoAd += time;
					if (leJoueur != null) {
						leJoueur.put("transformation", new Integer(((Integer)leJoueur.get("transformation")).intValue() + 1));
					}
				}
				if (penalite) {
					nbPenaliteAd++;
					butteurAd = findAd;
					scoreVisiteurs += 3;
					if (!penaliteAd.equals("")) {
						penaliteAd += ", ";
					}
					penaliteAd += time;
					if (leJoueur != null) {
						leJoueur.put("penalite", new Integer(((Integer)leJoueur.get("penalite")).intValue() + 1));
					}
				}
				if (drop) {
					nbDropAd++;
					scoreVisiteurs += 3;
					if (!dropAd.equals("")) {
						dropAd += ", ";
					}
					dropAd += findAd + "(" + time + ")";
					if (leJoueur != null) {
						leJoueur.put("drop", new Integer(((Integer)leJoueur.get("drop")).intValue() + 1));
					}
				}
				if (time.indexOf("+") != -1) {
					if (Integer.parseInt(time.substring(0, time.indexOf("+"))) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				} else {
					if(Integer.parseInt(time) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				}
				evolution += scoreLocaux + "-" + scoreVisiteurs + ", ";
			} else {
				if (transformation) {
					if (butteurAd.equals("")) {
						butteurAd = findAd;
					}
					nbTransfoAdRate++;
				}
				if (penalite) {
					if (butteurAd.equals("")) {
						butteurAd = findAd;
					}
					nbPenaliteAdRate++;
				}
				if (drop) {
					nbDropAdRate++;
				}
			}
		} else {
			Map leJoueur;
			// Same recovery for the home side, with the name resolved against teamMap.
			if (find.equals("") && theDetailMatch.indexOf(" (" + time + ")") != -1) {
				String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
				if(detail.indexOf(",") != -1) {
					detail = detail.substring(detail.lastIndexOf(",")+1, detail.length()).trim();
				} else {
					detail = detail.substring(detail.indexOf(":")+1, detail.length()).trim();
				}
				if(detail.indexOf(":") != -1) {
					detail = detail.substring(detail.lastIndexOf(":")+1, detail.length()).trim();
				}
				leJoueur = (Map)teamMap.get(detail);
				find = detail;
			} else {
				leJoueur = (Map)teamMap.get(find);
			}
			isLastActionForTeam = true;
			// traiter les action equipes
			if (reussi) {
				if (essai) {
					nbEssai++;
					scoreLocaux += 5;
					if (!essaiTeam.equals("")) {
						essaiTeam+= ", ";
					}
					// rajouter le joueur si besoin, pas de joueur sur mauvaise info
					if (!find.equals("Essai de p\u00e9nalit\u00e9")) {
						// Unless it is a penalty try, a scorer not listed at this minute is
						// replaced by the name taken from the summary.
						if (theDetailMatch.indexOf(find + " (" + time + ")") == -1) {
							// le joueur implique n'a pas marque
							String detail = theDetailMatch.substring(0, theDetailMatch.indexOf(" (" + time + ")"));
							if (detail.indexOf(",") != -1) {
								detail = detail.substring(detail.lastIndexOf(",") + 1, detail.length()).trim();
							} else {
								detail = detail.substring(detail.indexOf(":") + 1, detail.length()).trim();
							}
							if (detail.indexOf(":") != -1) {
								detail = detail.substring(detail.lastIndexOf(":") + 1, detail.length()).trim();
							}
							leJoueur = (Map)teamMap.get(detail);
							find = detail;
						}
					}
					essaiTeam += find + "(" + time + ")";
					if (leJoueur != null) {
						leJoueur.put("essai", new Integer(((Integer)leJoueur.get("essai")).intValue() + 1));
					}
				}
				if (transformation) {
					butteur = find;
					scoreLocaux += 2;
					nbTransfo++;
					if (!transfoTeam.equals("")) {
						transfoTeam += ", ";
					}
					transfoTeam += time;
					if (leJoueur != null) {
						leJoueur.put("transformation", new Integer(((Integer)leJoueur.get("transformation")).intValue() + 1));
					}
				}
				if (penalite) {
					butteur = find;
					scoreLocaux += 3;
					nbPenalite++;
					if (!penaliteTeam.equals("")) {
						penaliteTeam += ", ";
					}
					penaliteTeam += time;
					if (leJoueur != null) {
						leJoueur.put("penalite", new Integer(((Integer)leJoueur.get("penalite")).intValue() + 1));
					}
				}
				if (drop) {
					nbDrop++;
					scoreLocaux += 3;
					if (!dropTeam.equals("")) {
						dropTeam += ", ";
					}
					dropTeam += find + "(" + time + ")";
					if (leJoueur != null) {
						leJoueur.put("drop", new Integer(((Integer)leJoueur.get("drop")).intValue() + 1));
					}
				}
				if (time.indexOf("+") != -1) {
					if (Integer.parseInt(time.substring(0, time.indexOf("+"))) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				} else {
					if(Integer.parseInt(time) <= 40) {
						mitemps = scoreLocaux + "-" + scoreVisiteurs;
					}
				}
				// evolution du score
				evolution += scoreLocaux + "-" + scoreVisiteurs + ", ";
			} else {
				if (transformation) {
					if (butteur.equals("")) {
						butteur = find;
					}
					nbTransfoRate++;
				}
				if (penalite) {
					if (butteur.equals("")) {
						butteur = find;
					}
					nbPenaliteRate++;
				}
				if (drop) {
					nbDropRate++;
				}
			}
		}
	}

}
