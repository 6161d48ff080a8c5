package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.collections.FastHashMap;

public class ExtractPHP {

	String directory;

	/**
	 * Adds the "recu-" and "lastup-" entries per training type to the player. It does nothing for
	 * a player without sessions.
	 */
	private void traiterEntrainementUnitaire(String key, Map unJoueur, Map lesEntrainements) throws Exception {
		if (!lesEntrainements.containsKey(key)) {
			return;
		}
		Map joueurEntraine = (Map) lesEntrainements.get(key);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		for (Iterator i = joueurEntraine.keySet().iterator(); i.hasNext(); ) {
			String entrainement = (String) i.next();
			// Dates are map keys, so two sessions on the same date count once.
			unJoueur.put("recu-" + entrainement, "" + ((Map) joueurEntraine.get(entrainement)).size());
			// The lookup key joins the training type, ".up." and the player's current value for
			// that type. Dates are compared only when that key exists.
			if (unJoueur.containsKey(entrainement + ".up." + unJoueur.get(entrainement))) {
				Map dates = (Map) joueurEntraine.get(entrainement);
				String last = (String) unJoueur.get(entrainement + ".up." + unJoueur.get(entrainement));
				Date dLast = format.parse(last);
				List list = new FastArrayList();
				for (Iterator j = dates.keySet().iterator(); j.hasNext(); ) {
					if (((Date) j.next()).getTime() > dLast.getTime()) {
						list.add("");
					}
				}
				// The stored value is the number of session dates strictly after the last-up date,
				// minus one. For example, dates 01/03, 05/03 and 09/03 with last-up 02/03 give two
				// later dates and store "1". When no date is later, it stores "-1".
				unJoueur.put("lastup-" + entrainement, "" + (list.size() - 1));
			} else {
				unJoueur.put("lastup-" + entrainement, "0");
			}
		}
	}

	private Map traiterLesEntrainement() throws Exception {
		Map entrainements = new FastHashMap();

		File file = new File(directory + "/effectif/entrainement.txt");
		if (!file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		Properties props = new Properties();
		props.load(new FileInputStream(file));

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		for (Iterator i = props.keySet().iterator(); i.hasNext(); ) {
			String key = (String) i.next();

			if (key.startsWith("trainin.")) {
				// The date is everything after the first dot. The same suffix finds both partner
				// ids under "trainin1." and "trainin2.".
				String currentDate = key.substring(key.indexOf(".") + 1, key.length());
				String type = props.getProperty(key);
				String idJoueur1 = props.getProperty("trainin1." + currentDate);
				String idJoueur2 = props.getProperty("trainin2." + currentDate);

				// Each session is recorded for both players, as player id, then type, then date.
				if (!entrainements.containsKey(idJoueur1)) {
					entrainements.put(idJoueur1, new FastHashMap());
				}
				Map currentMap = (Map) entrainements.get(idJoueur1);
				if (!currentMap.containsKey(type)) {
					// A TreeMap keyed by Date keeps each type's sessions in date order. The value
					// is always an empty string.
					currentMap.put(type, new TreeMap());
				}
				Map currentTraining = ((Map) currentMap.get(type));
				currentTraining.put(format.parse(currentDate), "");

				if (!entrainements.containsKey(idJoueur2)) {
					entrainements.put(idJoueur2, new FastHashMap());
				}
				currentMap = (Map) entrainements.get(idJoueur2);
				if (!currentMap.containsKey(type)) {
					currentMap.put(type, new TreeMap());
				}
				currentTraining = ((Map) currentMap.get(type));
				currentTraining.put(format.parse(currentDate), "");
			}
			if (key.startsWith("trainout.")) {
				String currentDate = key.substring(key.indexOf(".") + 1, key.length());
				String type = props.getProperty(key);
				// Only outgoing sessions rename "passe" to "passes", so they merge with the
				// attribute name used in the evaluation.
				if (type.equals("passe")) {
					type = "passes";
				}
				String idJoueur1 = props.getProperty("trainout1." + currentDate);
				String idJoueur2 = props.getProperty("trainout2." + currentDate);

				if (!entrainements.containsKey(idJoueur1)) {
					entrainements.put(idJoueur1, new FastHashMap());
				}
				Map currentMap = (Map) entrainements.get(idJoueur1);
				if (!currentMap.containsKey(type)) {
					currentMap.put(type, new TreeMap());
				}
				Map currentTraining = ((Map) currentMap.get(type));
				currentTraining.put(format.parse(currentDate), "");

				if (!entrainements.containsKey(idJoueur2)) {
					entrainements.put(idJoueur2, new FastHashMap());
				}
				currentMap = (Map) entrainements.get(idJoueur2);
				if (!currentMap.containsKey(type)) {
					currentMap.put(type, new TreeMap());
				}
				currentTraining = ((Map) currentMap.get(type));
				currentTraining.put(format.parse(currentDate), "");
			}
		}
		return entrainements;
	}

	/**
	 * Weights the player's attributes with the reference coefficients of the
	 * given position and returns the score formatted with two decimals.
	 */
	private String calculerEvaluation(Map theJoueur, String thePoste) throws Exception {
		int taille = Integer.parseInt(((String) theJoueur.get("taille")).trim());
		float poids = Float.parseFloat(((String) theJoueur.get("poids")).trim());
		int endurance = Integer.parseInt(((String) theJoueur.get("endurance")).trim());
		int force = Integer.parseInt(((String) theJoueur.get("force")).trim());
		int plaquage = Integer.parseInt(((String) theJoueur.get("plaquage")).trim());
		int rapidite = Integer.parseInt(((String) theJoueur.get("rapidite")).trim());
		int passes = Integer.parseInt(((String) theJoueur.get("passes")).trim());
		int reception = Integer.parseInt(((String) theJoueur.get("reception")).trim());
		int pied = Integer.parseInt(((String) theJoueur.get("pied")).trim());
		int experience = Integer.parseInt(((String) theJoueur.get("experience")).trim());
		Properties property = new Properties();
		property.load(MyRugbyMania.class.getResourceAsStream("/reference.properties"));

		// Every coefficient for the position must be present, or trim throws.
		int refTaille = Integer.parseInt(((String) property.get(thePoste + ".taille")).trim());
		int refPoids = Integer.parseInt(((String) property.get(thePoste + ".poids")).trim());
		int refEndurance = Integer.parseInt(((String) property.get(thePoste + ".endurance")).trim());
		int refForce = Integer.parseInt(((String) property.get(thePoste + ".force")).trim());
		int refPlaquage = Integer.parseInt(((String) property.get(thePoste + ".plaquage")).trim());
		int refRapidite = Integer.parseInt(((String) property.get(thePoste + ".rapidite")).trim());
		int refPasses = Integer.parseInt(((String) property.get(thePoste + ".passes")).trim());
		int refReception = Integer.parseInt(((String) property.get(thePoste + ".reception")).trim());
		int refPied = Integer.parseInt(((String) property.get(thePoste + ".pied")).trim());
		int refExperience = Integer.parseInt(((String) property.get(thePoste + ".experience")).trim());
		int globalTaille = Integer.parseInt(((String) property.get("taille")).trim());
		float globalPoids = Float.parseFloat(((String) property.get("poids")).trim());

		DecimalFormat df = new DecimalFormat("0.00");

		// Size and weight are counted relative to the global reference and scaled by 0.1. For
		// example, taille 190 against 180 contributes refTaille. The comma replacement gives a dot
		// whatever the default locale.
		return df.format(
			(((taille - globalTaille) * 0.1) * refTaille +
				((poids - globalPoids) * 0.1) * refPoids +
				endurance * refEndurance +
				force * refForce +
				plaquage * refPlaquage +
				rapidite * refRapidite +
				passes * refPasses +
				reception * refReception +
				experience * refExperience +
				pied * refPied) / 100.0 + Float.parseFloat("0.00")).replace(',', '.');
	}

}
