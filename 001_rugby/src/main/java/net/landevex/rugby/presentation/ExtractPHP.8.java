package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.collections.FastHashMap;

/**
 * Reads the effectif property files and writes a PHP include with next Thursday's slots and the
 * per-date training groups.
 */
public class ExtractPHP {

	String directory;

	private void traiterEntrainement() throws Exception {
		File file = new File(directory + "/effectif/entrainement.txt");
		if (!file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		Properties props = new Properties();
		props.load(new FileInputStream(file));

		//
		// 1 On commence par écrire les entraînements du prochain jeudi
		//
		File cible = new File(directory + "/datas/effectif/entrainement.inc.php");
		// The include file is overwritten on every run.
		FileWriter writer = new FileWriter(cible);
		writer.write("<?\n");
		String date = findThursday();

		// A missing property is written as the text null in the PHP name or value.
		writer.write("  $entrainement_" + props.getProperty("trainin." + date) + "_21='" + props.getProperty("trainin1." + date)
				+ "';\n");
		writer.write("  $entrainement_" + props.getProperty("trainin." + date) + "_26='" + props.getProperty("trainin2." + date)
				+ "';\n");
		writer.write("  $entrainement_" + props.getProperty("trainout." + date) + "_21='" + props.getProperty("trainout1." + date)
				+ "';\n");
		writer.write("  $entrainement_" + props.getProperty("trainout." + date) + "_26='" + props.getProperty("trainout2." + date)
				+ "';\n");

		//
		// 2 on prend toutes les autres datas et on les met dans une map indexée par date
		//
		Iterator i = props.keySet().iterator();
		Map entrainements = new TreeMap();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		while (i.hasNext()) {
			String key = (String) i.next();

			// On récupère la partie date
			date = key.substring(key.indexOf(".") + 1, key.length());
			// Every key must be "prefix.dd/MM/yyyy". A key with no dot is parsed whole, and an
			// unparsable date throws ParseException and stops the export.
			long lDate = format.parse(date).getTime();

			// Dates are stored negated so that the ascending TreeMap lists the most recent date
			// first. For example, 08/01 has larger millis than 01/01, so its negated key is
			// smaller and sorts ahead.
			if (!entrainements.containsKey(new Long( -lDate))) {
				entrainements.put(new Long( -lDate), new FastHashMap());
			}
			Map map = (Map) entrainements.get(new Long( -lDate));
			// For each date, values are keyed by prefix (trainin, trainin1, pl1_diet, ...).
			map.put(key.substring(0, key.indexOf(".")), props.getProperty(key)); // on indexe le joueur sur sa clé de prévision d'entrainement
		}

		// On crée une collection où on n'a pas les collections mais les listes de joueurs
		Map entrainementsTraites = new TreeMap();
		i = entrainements.keySet().iterator();
		while (i.hasNext()) {
			Long LDate = (Long) i.next();
			Map map = (Map) entrainements.get(LDate);

			if (!entrainementsTraites.containsKey(LDate)) {
				entrainementsTraites.put(LDate, new FastHashMap());
			}
			Map entrainement = (Map) entrainementsTraites.get(LDate);

			// On traite la situation du diet
			if (!entrainement.containsKey("poids")) {
				entrainement.put("poids", new FastArrayList());
			}
			List ups = (List) entrainement.get("poids");
			Map joueur = new FastHashMap();
			joueur.put("nom", getNom((String) map.get("pl1_diet")));
			joueur.put("training", "true");
			// The negated key is turned back into a positive date so it matches the dd/MM/yyyy
			// values in player files.
			String up = getUp((String) map.get("pl1_diet"), "poids", format.format(new Date(-LDate.longValue())));
			if (!up.equals("")) {
				joueur.put("up", up);
			}
			ups.add(joueur);

			// On traite la situation sur les entrées
			if (!entrainement.containsKey(map.get("trainin"))) {
				entrainement.put(map.get("trainin"), new FastArrayList());
			}
			ups = (List) entrainement.get(map.get("trainin"));
			joueur = new FastHashMap();
			joueur.put("nom", getNom((String) map.get("trainin1")));
			joueur.put("training", "true");
			up = getUp((String) map.get("trainin1"), (String) map.get("trainin"), format.format(new Date(-LDate.longValue())));
			if (!up.equals("")) {
				joueur.put("up", up);
			}
			ups.add(joueur);
			joueur = new FastHashMap();
			joueur.put("nom", getNom((String) map.get("trainin2")));
			joueur.put("training", "true");
			up = getUp((String) map.get("trainin2"), (String) map.get("trainin"), format.format(new Date(-LDate.longValue())));
			if (!up.equals("")) {
				joueur.put("up", up);
			}
			ups.add(joueur);

			// On traite la situation sur les sorties
			if (!entrainement.containsKey(map.get("trainout"))) {
				entrainement.put(map.get("trainout"), new FastArrayList());
			}
			ups = (List) entrainement.get(map.get("trainout"));
			joueur = new FastHashMap();
			joueur.put("nom", getNom((String) map.get("trainout1")));
			joueur.put("training", "true");
			up = getUp((String) map.get("trainout1"), (String) map.get("trainout"), format.format(new Date(-LDate.longValue())));
			if (!up.equals("")) {
				joueur.put("up", up);
			}
			ups.add(joueur);
			joueur = new FastHashMap();
			joueur.put("nom", getNom((String) map.get("trainout2")));
			joueur.put("training", "true");
			up = getUp((String) map.get("trainout2"), (String) map.get("trainout"), format.format(new Date(-LDate.longValue())));
			if (!up.equals("")) {
				joueur.put("up", up);
			}
			ups.add(joueur);

		}

		// On traite les ups autres que les situations réelles dans entrainement
		findOtherUp(entrainementsTraites);

		// On écrit les valeurs
		writer.write("  $entrainements = array(\n");
		i = entrainementsTraites.keySet().iterator();
		while (i.hasNext()) {
			Long LDate = (Long) i.next();
			Map map = (Map) entrainementsTraites.get(LDate);

			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis( -LDate.longValue());
			writer.write("        array('");
			// Week number and year come from the default locale's calendar rules.
			writer.write("" + cal.get(Calendar.WEEK_OF_YEAR));
			writer.write("/");
			writer.write("" + cal.get(Calendar.YEAR) + "(" + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + ")");
			writer.write("', array(\n");
			Iterator i2 = map.keySet().iterator();
			while (i2.hasNext()) {
				writer.write("            array(");
				String ent = (String) i2.next();
				List joueurs = (List) map.get(ent);
				writer.write("'");
				writer.write(ent);
				writer.write("',");
				for (int j = 0; j < joueurs.size(); j++) {
					writer.write("array(");
					Map joueur = (Map) joueurs.get(j);
					writer.write("'");
					// Single quotes in the name become \' so the PHP string literal stays closed.
					// The replacement "\\\\'" reaches the regex engine as \\' and produces a
					// literal backslash.
					writer.write(((String) joueur.get("nom")).replaceAll("'", "\\\\'"));
					writer.write("','");
					writer.write((String) joueur.get("training"));
					writer.write("','");
					if (joueur.containsKey("up")) {
						writer.write((String) joueur.get("up"));
					}
					writer.write("')");
					if (j < joueurs.size() - 1) {
						writer.write(",");
					}
				}
				// Commas go only between entries, so the last group and last date close without
				// one.
				if (i2.hasNext()) {
					writer.write("),\n");
				} else {
					writer.write(")");
				}
			}
			if (i.hasNext()) {
				writer.write(")),\n");
			} else {
				writer.write(")));\n");
			}
		}
		writer.write("?>");
		writer.close();
	}

	/**
	 * Permet de trouver le prochain jeudi
	 * @return String date
	 */
	private String findThursday() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// On a Thursday the search starts from Friday, so the result is the Thursday seven days
		// later, never today.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // On décale
		}

		// On arrive au prochain jeudi
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // On décale
		}
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * Permet de trouver le jeudi correspondant à une date quelconque
	 * @param theDate la date
	 * @return long date du jeudi
	 */
	private long findThursday(long theDate) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date(theDate));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// On arrive au jeudi
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // On décale
		}
		return calendar.getTimeInMillis();
	}

	private String getUp(String theId, String theType, String theDate) throws Exception {
		File file = new File(directory + "/effectif/" + theId + ".txt");
		if (!file.exists()) {
			return "";
		}
		Properties props = new Properties();
		props.load(new FileInputStream(file));
		Iterator i = props.keySet().iterator();

		// On rectifie le theType
		if (theType.equals("passe")) {
			theType = "passes";
		}
		// On cherche la clé du type theType dont la valeur est la date donnée
		while (i.hasNext()) {
			String key = (String) i.next();
			if (key.startsWith(theType + ".up.")) {
				if (props.get(key).equals(theDate)) {
					// Returns the text after ".up." for the first key of that type whose value is
					// the date. Properties iteration order is hash order, so when several keys
					// match, which one wins is not fixed.
					return key.substring(key.indexOf(".up.") + 4, key.length());
				}
			}
		}
		return "";
	}

	private String getNom(String theId) throws Exception {
		File file = new File(directory + "/effectif/" + theId + ".txt");
		if (!file.exists()) {
			return "XXXXX";
		}
		Properties props = new Properties();
		props.load(new FileInputStream(file));
		// A file without "nom" gives the text "null", because null + "" is "null".
		return props.getProperty("nom") + "";
	}

	/**
	 * On ajoute les ups différents des resultats de l'analyses de période des entrainements
	 * @throws Exception en cas d'erreur
	 */
	private void findOtherUp(Map theEntrainements) throws Exception {
		File file = new File(directory + "/effectif");
		if (!file.isDirectory() || !file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		String[] joueurs = file.list();
		for (int i = 0; i < joueurs.length; i++) {
			// Every other file in the directory is loaded as a player's properties.
			if (joueurs[i].equals("effectif.txt") || joueurs[i].equals("vendus.txt") || joueurs[i].equals("entrainement.txt")) {
				continue;
			}
			file = new File(directory + "/effectif/" + joueurs[i]);
			Properties props = new Properties();
			props.load(new FileInputStream(file));
			Iterator it = props.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = props.getProperty(key);
				// Any key containing ".up." must hold a dd/MM/yyyy value, or parse throws.
				if (key.indexOf(".up.") != -1) {
					// C'est une ligne recherchée
					long lDate = format.parse(value).getTime();
					lDate = findThursday(lDate);

					if (!theEntrainements.containsKey(new Long( -lDate))) {
						theEntrainements.put(new Long( -lDate), new FastHashMap());
					}
					Map entrainement = (Map) theEntrainements.get(new Long( -lDate));
					String newValue = key.substring(key.indexOf(".up.") + 4, key.length());
					key = key.substring(0, key.indexOf("."));
					if (key.equals("passes")) {
						key = "passe";
					}
					if (!entrainement.containsKey(key)) {
						entrainement.put(key, new FastArrayList());
					}
					List ups = (List) entrainement.get(key);

					// On cherche si on a pas déjà le joueur
					boolean exists = false;
					for (int j = 0; j < ups.size(); j++) {
						Map up = (Map) ups.get(j);
						if (up.get("nom").equals(props.get("nom"))) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						Map up = new FastHashMap();
						up.put("nom", props.get("nom"));
						up.put("up", newValue);
						up.put("training", "false");
						ups.add(up);
					}
				}
			}
		}
	}

}
