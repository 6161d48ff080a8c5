/*
 * Turns a club's exported text data under one base directory into PHP include files under its
 * datas folder. The inputs are match sheets, squad and training files, the club, stadium and
 * standings files, and the finance journal. extract is the entry point, and its call order
 * matters. Match sheets are first summed per season and category into the season lists,
 * historiqueSelection and derniersMatch, then merged into saisonsTous and ranked into
 * bestInSaison. traiterEffectif then stamps player ids into the season maps and fills
 * feuilleDeMatch through traiterJoueur. Statistics are kept as decimal strings and parsed back at
 * every sum.
 */
package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.collections.FastHashMap;

/**
 * Holds the state of one export run in its fields, and the private steps pass data to each other
 * only through them. extract replaces every collection field at its start, so a second call on the
 * same instance starts from empty statistics.
 */
public class ExtractPHP
{
	/**
	 * Base directory of the run. Inputs are read from its club, matchs and effectif subfolders,
	 * and every output file goes under its datas subfolder.
	 */
	String directory;
	/**
	 * Name given as nom to the default best-of-season records that are written for a season with
	 * no players.
	 */
	String premierJoueur;
	/**
	 * Name of the tracked club. Each match sheet's locaux and visiteurs values are compared with
	 * it to decide whose players are counted. traiterEquipe overwrites it with the value read from
	 * club.txt.
	 */
	String club;
	/**
	 * Championship statistics, as one TreeMap per season index from 0 to NB_SAISONS-1. Each maps a
	 * player name to a map of string values such as joue, essai, transformation, penalite, drop,
	 * niveau, joueNote and position.
	 */
	List saisons;
	/**
	 * Same layout as saisons, filled from the friendly match sheets.
	 */
	List saisonsAmical;
	/**
	 * Same layout as saisons, filled from the cup match sheets.
	 */
	List saisonsCoupe;
	/**
	 * Per-season union of the three categories, built by mergerStatistiques. Counters are summed,
	 * and ratings are averaged by the number of rated games.
	 */
	List saisonsTous;
	/**
	 * One map per season with the keys championnat, amical and tous. Each key holds the list of
	 * six best-player records (type, nom, position, nb) that traiterEquipe writes.
	 */
	List bestInSaison;
	/**
	 * Season end dates as dd/MM/yyyy strings, indexed like the season lists. traiterStatsMatchs
	 * assigns each match to the first of them that is not before the match date.
	 */
	List dateSaisons;
	/**
	 * Maps a player name to a position, and that position to a record holding the latest date
	 * (Long millis), joue, points and average note, over all three categories. The writers take
	 * the position with the latest date as the player's current one.
	 */
	Map historiqueSelection;
	/**
	 * Maps a player name to a TreeMap from match time in millis to a detail map (id, contre,
	 * points, note). Iteration therefore runs from the oldest match to the newest.
	 */
	Map derniersMatch;
	/**
	 * Maps a position number to the player shown on the team sheet. traiterJoueur fills it and
	 * traiterFeuilleDeMatch writes it. Its keys are Strings in a TreeMap, so positions sort as
	 * text: 1, 10, 11, and so on, then 2, 20, 3.
	 */
	Map feuilleDeMatch;
	int nbMatchAmical = 0;
	int nbMatchChampionnat = 0;
	int nbMatchCoupe = 0;

	/**
	 * Runs the whole export for one base directory, one list of season end dates and one club
	 * name. The order of the steps is fixed because each reads what the earlier ones left in the
	 * fields. An Exception from any step stops the rest, and the files already written stay on
	 * disk.
	 */
	@SuppressWarnings("deprecation")
	public void extract(final String theDirectory, final List theSaison, final String theClub) throws Exception
	{
		this.directory = theDirectory;
		this.dateSaisons = theSaison;
		this.club = theClub;

		// Fresh collections on every call, so nothing from an earlier run on this instance leaks
		// into the statistics.
		this.historiqueSelection = new FastHashMap();
		// A TreeMap, so equipe.inc.php lists the positions in the textual order of their keys.
		this.feuilleDeMatch = new TreeMap();
		this.derniersMatch = new FastHashMap();

		this.saisons = new FastArrayList();
		this.saisonsAmical = new FastArrayList();
		this.saisonsCoupe = new FastArrayList();
		this.saisonsTous = new FastArrayList();
		// Each of the four category lists gets one empty TreeMap per season before any match is
		// read, so a season index can always be looked up. Keying the TreeMaps by player name
		// fixes the order of the PHP rows and decides ties in the best-of-season search.
		for (int i = 0; i < MyRugbyMania.NB_SAISONS; i++)
		{
			this.saisons.add(new TreeMap());
		}
		for (int i = 0; i < MyRugbyMania.NB_SAISONS; i++)
		{
			this.saisonsAmical.add(new TreeMap());
		}
		for (int i = 0; i < MyRugbyMania.NB_SAISONS; i++)
		{
			this.saisonsCoupe.add(new TreeMap());
		}
		for (int i = 0; i < MyRugbyMania.NB_SAISONS; i++)
		{
			this.saisonsTous.add(new TreeMap());
		}

		// Each season gets three empty leader lists, filled by mergerStatistiques. There is no
		// coupe key, so cup figures are ranked only as part of tous.
		this.bestInSaison = new FastArrayList();
		for (int i = 0; i < MyRugbyMania.NB_SAISONS; i++)
		{
			Map bests = new FastHashMap();
			bests.put("championnat", new FastArrayList());
			bests.put("amical", new FastArrayList());
			bests.put("tous", new FastArrayList());

			bestInSaison.add(bests);
		}

		// Creates the three output folders when they are absent. mkdirs also creates any missing
		// parent, such as datas itself.
		File file = new File(this.directory + "/datas/club");
		if (!(file.isDirectory() && file.exists()))
		{
			file.mkdirs();
		}

		file = new File(this.directory + "/datas/effectif");
		if (!(file.isDirectory() && file.exists()))
		{
			file.mkdirs();
		}

		file = new File(this.directory + "/datas/matchs");
		if (!(file.isDirectory() && file.exists()))
		{
			file.mkdirs();
		}

		// Each category folder is read into its own season list. All three lists must be filled
		// before mergerStatistiques combines them into saisonsTous and ranks the leaders.
		this.traiterStatsMatchs("championnat", this.saisons);
		this.traiterStatsMatchs("amical", this.saisonsAmical);
		this.traiterStatsMatchs("coupe", this.saisonsCoupe);
		// Ranking runs here, before traiterEffectif adds zero-stat entries for squad players
		// without matches. Those entries therefore never take part in the best-of-season search.
		this.mergerStatistiques();

		// traiterEffectif must precede traiterMatchs, which reads the ids it stores in the last
		// championship season. It must also precede traiterFeuilleDeMatch, whose data its call to
		// traiterJoueur collects.
		this.traiterEffectif();
		this.traiterMatchs();
		// traiterEquipe writes bestInSaison to club.inc.php and replaces club with the name from
		// club.txt. The match statistics were already computed with the argument given to extract.
		this.traiterEquipe();
		this.traiterStade();
		this.traiterCalendrier();
		this.traiterClassement();
		this.traiterFeuilleDeMatch();
		this.traiterEntrainement();
		this.traiterReference();
		// Only constructing these two objects with the directory is needed here; the references
		// are not used again.
		@SuppressWarnings("unused")
		final EvaluationChart chart = new EvaluationChart(this.directory);
		@SuppressWarnings("unused")
		final StadeChart chart2 = new StadeChart(this.directory);
		// Finances run last and read only the journal file and MyRugbyMania's season dates, not
		// the fields filled above.
		this.traiterFinances();
	}

	/**
	 * Reads every file in matchs/<theType> and adds the tracked club's players' figures to the
	 * season maps in theSaison, to historiqueSelection and to derniersMatch. A missing folder only
	 * prints a message, so that category contributes nothing. Each file needs date (dd/MM/yyyy),
	 * locaux, visiteurs and keys shaped <side>.joueur.<position>.<attribute>.
	 */
	private void traiterStatsMatchs(final String theType, final List theSaison) throws Exception
	{
		File file = new File(this.directory + "/matchs/" + theType);
		if (file.isDirectory() && file.exists())
		{
			// file.list gives names in no set order. The sums do not depend on that order, because
			// historiqueSelection keeps the latest date by comparing dates and derniersMatch sorts
			// by date.
			final String[] matchs = file.list();
			for (int i = 0; i < matchs.length; i++)
			{
				Properties props = new Properties();
				file = new File(this.directory + "/matchs/" + theType + "/" + matchs[i]);

				FileInputStream lecture = new FileInputStream(file);
				props.load(lecture);
				lecture.close();

				// Season lookup takes the first dateSaisons entry whose end date is on or after
				// the match date, giving a 1-based season. With end dates E1 < E2, a match after
				// E1 but not after E2 stops at it = 1, so saison is 2 and index 1 is used. A match
				// later than every end date leaves 0 and throws.
				int saison = 0;
				for (int it = 0; it < this.dateSaisons.size(); it++)
				{
					// parse throws ParseException when either date is not in dd/MM/yyyy form,
					// which stops the whole export.
					final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
					if (format.parse(props.getProperty("date")).getTime() <= format.parse((String) this.dateSaisons.get(it)).getTime())
					{
						saison = it + 1;
						break;
					}
				}
				if (saison == 0)
				{
					throw new Exception("Impossible de d\u00e9terminer la saison, verifiez les param\u00e8tres dans rugby.properties");
				}

				// effectif is this season's map for the category. The two TreeMaps collect this
				// match's raw attributes per shirt number: effectifLocaux for the tracked club on
				// whichever side it played, effectifVisiteurs for the other team.
				final Map effectif = (Map) theSaison.get(saison - 1);
				final Map effectifLocaux = new TreeMap();
				final Map effectifVisiteurs = new TreeMap();

				String key;
				String value;

				// Keys are split as <side>.joueur.<position>.<attribute>. For
				// locaux.joueur.12.essai, type is locaux, the two cuts leave 12.essai, then
				// position is 12 and attribut is essai. Any key containing joueur is assumed to
				// have this shape; one with too few dots makes substring throw.
				for (Iterator it = props.keySet().iterator(); it.hasNext(); )
				{
					key = (String) it.next();
					value = props.getProperty(key);
					if (key.indexOf("joueur") != -1)
					{
						String type = key.substring(0, key.indexOf("."));
						key = key.substring(key.indexOf(".")+1, key.length());
						key = key.substring(key.indexOf(".")+1, key.length());
						String position = key.substring(0, key.indexOf("."));
						String attribut = key.substring(key.indexOf(".")+1, key.length());
						Map effectifCourant ;
						// The side is chosen by name, so home and away sheets both feed
						// effectifLocaux with the tracked club's players. On a sheet where neither
						// side matches, every player goes to effectifVisiteurs and the loop below
						// adds nothing.
						if (type.equals("locaux") && props.getProperty("locaux").equals(this.club))
						{
							effectifCourant = effectifLocaux;
						}
						else if (type.equals("visiteurs") && props.getProperty("visiteurs").equals(this.club))
						{
							effectifCourant = effectifLocaux;
						}
						else
						{
							effectifCourant = effectifVisiteurs;
						}

						// One attribute map per shirt number. Further keys of the same position in
						// this file go into the same map.
						if (!effectifCourant.containsKey(position))
						{
							effectifCourant.put(position, new FastHashMap());
						}

						final Map joueur = (Map) effectifCourant.get(position);
						if (joueur.containsKey(joueur))
						{
							int count = Integer.parseInt((String) joueur.get(joueur));
							count += Integer.parseInt(value);
							joueur.put(attribut, "" + count);
						}
						else
						{
							joueur.put(attribut, value);
						}
					}
				}
				// For each of the tracked club's shirt numbers, in textual TreeMap order, the name
				// replaces the nom key and the shirt number is stored as position. The match is
				// then folded into the season record, the selection history and the last-matches
				// list.
				String nom;
				for (Iterator eff = effectifLocaux.keySet().iterator(); eff.hasNext(); )
				{
					key = (String) eff.next();
					final Map values = (Map) effectifLocaux.get(key);
					nom = (String) values.get("nom");
					values.remove("nom");
					values.put("position", key);
					// Season entries are keyed by player name, so two players with the same name
					// share one record.
					if (!effectif.containsKey(nom))
					{
						effectif.put(nom, new FastHashMap());
					}
					final Map joueur = (Map) effectif.get(nom);
					if (!this.derniersMatch.containsKey(nom))
					{
						this.derniersMatch.put(nom, new TreeMap());
					}
					final Map derniers = (Map) this.derniersMatch.get(nom);

					Map detailMatch = new FastHashMap();
					// Builds the detail for the last-matches list. contre gets an @ prefix when
					// the club played away. Points are essai × 5 + transformation × 2 + penalite ×
					// 3 + drop × 3, so 1 essai, 2 transformations, 1 penalite and 0 drop give 12.
					// All four keys must exist for the position, or parseInt throws.
					if (props.getProperty("locaux").equals(this.club))
					{
						detailMatch.put("id", matchs[i]);
						detailMatch.put("contre", props.getProperty("visiteurs"));
						detailMatch.put("points", "" + (Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".essai")) * 5 + Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".transformation")) * 2 + Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".penalite")) * 3 + Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".drop")) * 3));
						detailMatch.put("note", props.getProperty("locaux.joueur." + values.get("position") + ".niveau"));
					}
					else
					{
						detailMatch.put("id", matchs[i]);
						detailMatch.put("contre", "@ " + props.getProperty("locaux"));
						detailMatch.put("points", "" + (Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".essai")) * 5 + Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".transformation")) * 2 + Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".penalite")) * 3 + Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".drop")) * 3));
						detailMatch.put("note", props.getProperty("visiteurs.joueur." + values.get("position") + ".niveau"));
					}

					// Formatter for the match date, reused for the last-matches key and the
					// selection dates below.
					final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

					// Keyed by match time in millis, so a second match of the same player on the
					// same date replaces the first entry.
					derniers.put(new Long(format.parse(props.getProperty("date")).getTime()), detailMatch);

					// historiqueSelection is shared by the three category calls, so a player has
					// one record per position covering friendly, cup and championship matches
					// together.
					if (!this.historiqueSelection.containsKey(nom))
					{
						this.historiqueSelection.put(nom, new FastHashMap());
					}
					final Map historiques = (Map) this.historiqueSelection.get(nom);
					// For a position already recorded, note becomes a running average over every
					// selection there. A stored 6.0 over 2 games plus a new 9 gives 6.0 × 2 = 12,
					// then 12 + 9 = 21; joue becomes 3 and note 7.0. A new N/A rating adds nothing
					// to the sum while joue still rises.
					if (historiques.containsKey(values.get("position")))
					{
						final Map historique = (Map) historiques.get(values.get("position"));

						float note;
						// An earlier N/A or absent note counts as 0 when the average is rebuilt.
						if (historique.get("note") == null || historique.get("note").equals("N/A"))
						{
							note = Float.parseFloat("0.00");
						}
						else
						{
							note = Float.parseFloat((String) historique.get("note"));
						}
						// joue, points and note are kept as strings in the record and parsed back
						// on each update.
						int joue = Integer.parseInt((String) historique.get("joue"));
						note *= joue;
						if (props.getProperty("locaux").equals(this.club))
						{
							if (props.getProperty("locaux.joueur." + values.get("position") + ".niveau") != null && !props.getProperty("locaux.joueur." + values.get("position") + ".niveau").equals("N/A"))
							{
								note += Float.parseFloat(props.getProperty("locaux.joueur." + values.get("position") + ".niveau"));
							}
						}
						else
						{
							if (props.getProperty("visiteurs.joueur." + values.get("position") + ".niveau") != null && !props.getProperty("visiteurs.joueur." + values.get("position") + ".niveau").equals("N/A"))
							{
								note += Float.parseFloat(props.getProperty("visiteurs.joueur." + values.get("position") + ".niveau"));
							}
						}
						// Points are added only when the essai key exists; the transformation,
						// penalite and drop keys are then expected as well.
						int points = Integer.parseInt((String) historique.get("points"));
						if (props.getProperty("locaux").equals(this.club))
						{
							if (props.getProperty("locaux.joueur." + values.get("position") + ".essai") != null)
							{
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".essai")) * 5;
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".transformation")) * 2;
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".penalite")) * 3;
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".drop")) * 3;
							}
						}
						else
						{
							if (props.getProperty("visiteurs.joueur." + values.get("position") + ".essai") != null)
							{
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".essai")) * 5;
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".transformation")) * 2;
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".penalite")) * 3;
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".drop")) * 3;
							}
						}
						// joue counts every selection at this position, rated or not, and it is
						// the divisor of the new average.
						joue++;
						historique.put("joue", "" + joue);
						historique.put("points", "" + points);
						historique.put("note", "" + (note / joue));
						// date keeps the latest selection at this position. The writers sort a
						// player's positions by it to find his current one.
						final long date = format.parse(props.getProperty("date")).getTime();
						if (((Long) historique.get("date")).longValue() < date)
						{
							historique.put("date", new Long(date));
						}
					}
					else
					{
						// First selection at this position. The TreeMap record starts at joue 1,
						// the raw niveau as note (which can be N/A or absent), and this match's
						// points.
						final Map historique = new TreeMap();
						historique.put("date", new Long(format.parse(props.getProperty("date")).getTime()));
						historique.put("joue", "1");
						if (props.getProperty("locaux").equals(this.club))
						{
							historique.put("note", props.getProperty("locaux.joueur." + values.get("position") + ".niveau"));
						}
						else
						{
							historique.put("note", props.getProperty("visiteurs.joueur." + values.get("position") + ".niveau"));
						}
						int points = 0;
						if (props.getProperty("locaux").equals(this.club))
						{
							if (props.getProperty("locaux.joueur." + values.get("position") + ".essai") != null)
							{
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".essai")) * 5;
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".transformation")) * 2;
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".penalite")) * 3;
								points += Integer.parseInt(props.getProperty("locaux.joueur." + values.get("position") + ".drop")) * 3;
							}
						}
						else
						{
							if (props.getProperty("visiteurs.joueur." + values.get("position") + ".essai") != null)
							{
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".essai")) * 5;
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".transformation")) * 2;
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".penalite")) * 3;
								points += Integer.parseInt(props.getProperty("visiteurs.joueur." + values.get("position") + ".drop")) * 3;
							}
						}
						historique.put("points", "" + points);

						historiques.put(values.get("position"), historique);
					}
					// Folds this match into the season record. Every counter is summed as an
					// integer and position is overwritten by the latest processed match. niveau is
					// averaged over rated matches only, so every attribute other than position and
					// niveau must be an integer string.
					Iterator last;
					for (last = values.keySet().iterator(); last.hasNext(); )
					{
						key = (String) last.next();
						if (!(key.equals("position") || key.equals("niveau")))
						{
							// Summing example: 2 essais already stored plus 1 in this match stores
							// the string 3.
							if (joueur.containsKey(key))
							{
								int count = Integer.parseInt((String) joueur.get(key));
								count += Integer.parseInt((String) values.get(key));
								joueur.put(key, "" + count);
							}
							else
							{
								joueur.put(key, values.get(key));
							}

						}
						else
						{
							// position simply takes the shirt number of this match; earlier
							// numbers stay only in historiqueSelection.
							if (key.equals("position"))
							{
								joueur.put("position", values.get(key));
							}
							else
							{
								// An N/A rating leaves niveau and joueNote unchanged, so the
								// player's average covers rated matches only.
								if (!values.get("niveau").equals("N/A"))
								{
									if (joueur.containsKey("niveau"))
									{
										float niveau = Float.parseFloat((String) joueur.get("niveau"));
										// joueNote counts the rated matches before this one, the
										// N/A ones left out. For example, 7.0 over 3 rated
										// matches plus a 9 gives (21 + 9) / 4 = 7.5.
										int joueNote = Integer.parseInt((String) joueur.get("joueNote"));
										niveau *= joueNote;
										niveau += Float.parseFloat((String) values.get(key));
										niveau /= joueNote + 1;
										joueur.put("niveau", "" + niveau);
										joueur.put("joueNote", "" + (joueNote + 1));
									}
									else
									{
										// The first rating is stored with .0 appended and joueNote
										// 1, e.g. 7 becomes 7.0. The stats writer later cuts the
										// value at its decimal point.
										joueur.put("niveau", values.get(key) + ".0");
										joueur.put("joueNote", "1");
									}
								}
							}
						}
					}
					// joue counts every match of this category and season in which the player
					// appeared, rated or not.
					if (joueur.containsKey("joue"))
					{
						int count = Integer.parseInt((String) joueur.get("joue"));
						joueur.put("joue", "" + (count + 1));
					}
					else
					{
						joueur.put("joue", "1");
					}
				}
			}
		}
		else
		{
			// A category without a folder is not an error; its season maps just stay empty.
			System.out.println("Pas de matchs de type " + theType + "!");
		}
	}

   /**
    * Merges the player statistics of the friendly, cup and championship seasons
    * into the combined totals, then records the best players of each season for
    * each category (essai, transformation, penalite, drop, point, note).
    */
   private void mergerStatistiques()
   {
      //for AMICAL
      // for each season
      for (int noSaison=0;noSaison<saisonsAmical.size();noSaison++)
      {
         //get the squad of this season
         Map effectif = (Map) saisonsAmical.get(noSaison);
         // saisonsTous is indexed like the category lists. A player already present there from an
         // earlier category is merged; otherwise his map is copied in whole.
         Map effectifTous = (Map) saisonsTous.get(noSaison);

         //explore each player in this season
         Iterator levEffectif = effectif.keySet().iterator();
         while (levEffectif.hasNext())
         {
            //following this player
            String keyJoueur = (String) levEffectif.next();
            Map joueur = (Map) effectif.get(keyJoueur);
            // Friendlies are merged first, then cup, then championship. For a player in several
            // categories, the position kept is the one merged last.
            if (effectifTous.containsKey(keyJoueur))
            {
               //get the "complete stats" for this player
               Map joueurTous = (Map) effectifTous.get(keyJoueur);

               // Rated games before this merge, whatever order the keys come in
               int joueNoteTous = joueurTous.containsKey("joueNote") ? Integer.parseInt((String) joueurTous.get("joueNote")) : 0;

               //let's merge
               Iterator levStatsJoueur = joueur.keySet().iterator();
               while (levStatsJoueur.hasNext())
               {
                  keyJoueur = (String) levStatsJoueur.next();


                  // joueNote, joue and every other key fall to the summing branch below. After the
                  // merge joueNote therefore holds the total of rated games across categories,
                  // ready to weight the next category's rating.
                  if (keyJoueur.equals("position") || keyJoueur.equals("niveau"))
                  {
                     if (keyJoueur.equals("position")) joueurTous.put("position",joueur.get(keyJoueur));
                     else
                     {
                        //only if the player has a rating
                        if (!((String)joueur.get("niveau")).equals("N/A"))
                        {
                           // Both ratings are weighted by their "joueNote", the rated games,
                           // which is stored with every rating.
                           if (joueurTous.containsKey("niveau"))
                           {
                              //average weighted by the rated games played
                              float niveau = Float.parseFloat((String) joueurTous.get("niveau"));
                              // The stored rating is weighted by the rated games joueurTous held
                              // before this merge, the new one by its own; e.g. 6.0 over 4 games
                              // plus 8.0 over 1 game gives (6.0*4+8*1)/5 = 6.4.
                              niveau *= joueNoteTous;
                              // The new rating is weighted by its own category's joueNote; the
                              // stored one is weighted by the count taken before this player's
                              // keys were merged.
                              niveau += Float.parseFloat( (String) joueur.get(keyJoueur)) * Integer.parseInt( (String) joueur.get("joueNote"));
                              niveau /= joueNoteTous + Integer.parseInt( (String) joueur.get("joueNote"));
                              joueurTous.put("niveau", niveau+"");
                           }
                           else
                           {
                              // First rating for this player in tous. It is copied, with .0
                              // appended when it has no decimal point, so 7 becomes 7.0.
                              String niveau = (String) joueur.get(keyJoueur);
                              if (niveau.indexOf(".")!=-1) joueurTous.put("niveau", joueur.get(keyJoueur));
                              else joueurTous.put("niveau", joueur.get(keyJoueur)+".0");
                           }
                        }
                     }
                  }
                  else
                  {
                     // Counters add up: 3 essais in friendlies and 2 in the cup give 5 in tous.
                     if (joueurTous.containsKey(keyJoueur))
                     {
                        //get the stats for this player
                        int nb = Integer.parseInt((String) joueurTous.get(keyJoueur));

                        //merge with the current read
                        nb += Integer.parseInt((String) joueur.get(keyJoueur));

                        //register the stats
                        joueurTous.put(keyJoueur, nb+"");
                     }
                     else
                     {
                        //put the stat as it is (joue, essai, transformation,...)
                        joueurTous.put(keyJoueur, joueur.get(keyJoueur));
                     }
                  }
               }
            }
            else
            {
               //put a new entry in this season statistic
               Map newJoueur = new FastHashMap();
               // putAll copies the map, so later merges into tous leave the friendly record
               // unchanged; the values are immutable strings.
               newJoueur.putAll(joueur);
               effectifTous.put(keyJoueur, newJoueur);
            }
         }
      }

      //for COUPE
      // for each season
      for (int noSaison=0;noSaison<saisonsCoupe.size();noSaison++)
      {
         //get the squad of this season
         Map effectif = (Map) saisonsCoupe.get(noSaison);
         // Cup seasons are merged with the same rules as the friendly ones, on top of what those
         // left in saisonsTous.
         Map effectifTous = (Map) saisonsTous.get(noSaison);

         //explore each player in this season
         Iterator levEffectif = effectif.keySet().iterator();
         while (levEffectif.hasNext())
         {
            //following this player
            String keyJoueur = (String) levEffectif.next();
            Map joueur = (Map) effectif.get(keyJoueur);
            if (effectifTous.containsKey(keyJoueur))
            {
               //get the "complete stats" for this player
               Map joueurTous = (Map) effectifTous.get(keyJoueur);

               // Rated games before this merge, whatever order the keys come in
               int joueNoteTous = joueurTous.containsKey("joueNote") ? Integer.parseInt((String) joueurTous.get("joueNote")) : 0;

               //let's merge
               Iterator levStatsJoueur = joueur.keySet().iterator();
               while (levStatsJoueur.hasNext())
               {
                  keyJoueur = (String) levStatsJoueur.next();


                  if (keyJoueur.equals("position") || keyJoueur.equals("niveau"))
                  {
                     if (keyJoueur.equals("position")) joueurTous.put("position",joueur.get(keyJoueur));
                     else
                     {
                        //only if the player has a rating
                        if (!((String)joueur.get("niveau")).equals("N/A"))
                        {
                           if (joueurTous.containsKey("niveau"))
                           {
                              //average weighted by the rated games played
                              float niveau = Float.parseFloat((String) joueurTous.get("niveau"));
                              niveau *= joueNoteTous;
                              niveau += Float.parseFloat( (String) joueur.get(keyJoueur)) * Integer.parseInt( (String) joueur.get("joueNote"));
                              niveau /= joueNoteTous + Integer.parseInt( (String) joueur.get("joueNote"));
                              joueurTous.put("niveau", niveau+"");
                           }
                           else
                           {
                              String niveau = (String) joueur.get(keyJoueur);
                              if (niveau.indexOf(".")!=-1) joueurTous.put("niveau", joueur.get(keyJoueur));
                              else joueurTous.put("niveau", joueur.get(keyJoueur)+".0");
                           }
                        }
                     }
                  }
                  else
                  {
                     if (joueurTous.containsKey(keyJoueur))
                     {
                        //get the stats for this player
                        int nb = Integer.parseInt((String) joueurTous.get(keyJoueur));

                        //merge with the current read
                        nb += Integer.parseInt((String) joueur.get(keyJoueur));

                        //register the stats
                        joueurTous.put(keyJoueur, nb+"");
                     }
                     else
                     {
                        //put the stat as it is (joue, essai, transformation,...)
                        joueurTous.put(keyJoueur, joueur.get(keyJoueur));
                     }
                  }
               }
            }
            else
            {
               //put a new entry in this season statistic
               Map newJoueur = new FastHashMap();
               newJoueur.putAll(joueur);
               effectifTous.put(keyJoueur, newJoueur);
            }
         }
      }

      //for CHAMPIONNAT
      // for each season
      for (int noSaison=0;noSaison<saisons.size();noSaison++)
      {
         //get the squad of this season
         Map effectif = (Map) saisons.get(noSaison);
         // Championship seasons are merged last, with the same rules. Their position therefore
         // overrides the others for players who also played cup or friendly matches.
         Map effectifTous = (Map) saisonsTous.get(noSaison);

         //explore each player in this season
         Iterator levEffectif = effectif.keySet().iterator();
         while (levEffectif.hasNext())
         {
            //following this player
            String keyJoueur = (String) levEffectif.next();
            Map joueur = (Map) effectif.get(keyJoueur);
            if (effectifTous.containsKey(keyJoueur))
            {
               //get the "complete stats" for this player
               Map joueurTous = (Map) effectifTous.get(keyJoueur);

               // Rated games before this merge, whatever order the keys come in
               int joueNoteTous = joueurTous.containsKey("joueNote") ? Integer.parseInt((String) joueurTous.get("joueNote")) : 0;

               //let's merge
               Iterator levStatsJoueur = joueur.keySet().iterator();
               while (levStatsJoueur.hasNext())
               {
                  keyJoueur = (String) levStatsJoueur.next();


                  if (keyJoueur.equals("position") || keyJoueur.equals("niveau"))
                  {
                     if (keyJoueur.equals("position")) joueurTous.put("position",joueur.get(keyJoueur));
                     else
                     {
                        //only if the player has a rating
                        if (!((String)joueur.get("niveau")).equals("N/A"))
                        {
                           if (joueurTous.containsKey("niveau"))
                           {
                              //average weighted by the rated games played
                              float niveau = Float.parseFloat((String) joueurTous.get("niveau"));
                              niveau *= joueNoteTous;
                              niveau += Float.parseFloat( (String) joueur.get(keyJoueur)) * Integer.parseInt( (String) joueur.get("joueNote"));
                              niveau /= joueNoteTous + Integer.parseInt( (String) joueur.get("joueNote"));
                              joueurTous.put("niveau", niveau+"");
                           }
                           else
                           {
                              String niveau = (String) joueur.get(keyJoueur);
                              if (niveau.indexOf(".")!=-1) joueurTous.put("niveau", joueur.get(keyJoueur));
                              else joueurTous.put("niveau", joueur.get(keyJoueur)+".0");
                           }
                        }
                     }
                  }
                  else
                  {
                     if (joueurTous.containsKey(keyJoueur))
                     {
                        //get the stats for this player
                        int nb = Integer.parseInt((String) joueurTous.get(keyJoueur));

                        //merge with the current read
                        nb += Integer.parseInt((String) joueur.get(keyJoueur));

                        //register the stats
                        joueurTous.put(keyJoueur, nb+"");
                     }
                     else
                     {
                        //put the stat as it is (joue, essai, transformation,...)
                        joueurTous.put(keyJoueur, joueur.get(keyJoueur));
                     }
                  }
               }
            }
            else
            {
               //put a new entry in this season statistic
               Map newJoueur = new FastHashMap();
               newJoueur.putAll(joueur);
               effectifTous.put(keyJoueur, newJoueur);
            }
         }
      }



      //find the best players of each season --------------------------------------
      //by saison
      for (int indice=0;indice<saisons.size();indice++)
      {
         // get this season
         Map saison = (Map) saisons.get(indice);

        // iterate over the players
        Iterator levteam = saison.keySet().iterator();

        //points of the last player, -1 while the season is empty
        int max = -1;

        // The six records each hold nb as a string plus nom and position. value holds
        // transformation, nb holds drop, valuePenalite holds essai, valueDrop holds penalite,
        // valuePoint holds points and valueNote holds the rating.
        Map value = new FastHashMap();
        Map nb = new FastHashMap();
        Map valuePenalite = new FastHashMap();
        Map valueDrop = new FastHashMap();
        Map valuePoint = new FastHashMap();
        Map valueNote = new FastHashMap();

        while (levteam.hasNext())
        {
           // get this player name and stats
           String key = (String) levteam.next();
           Map team = (Map) saison.get(key);

           // Every player here must carry drop, transformation, essai and penalite. At this stage
           // every entry comes from match sheets, where the summing loop stored each attribute of
           // the sheet.
           int value2 = Integer.parseInt((String) team.get("drop"));
           // A record without nb yet means no player has been seen, so the first player always
           // takes it.
           if (!nb.containsKey("nb") || value2>Integer.parseInt((String)nb.get("nb")))
           {
              //new best drop
              nb.put("nb",value2+"");
              nb.put("nom",key);
              nb.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("transformation"));
           if (!value.containsKey("nb") || value2>Integer.parseInt((String)value.get("nb")))
           {
              //new best transformation
              value.put("nb",value2+"");
              value.put("nom",key);
              value.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("essai"));
           if (!valuePenalite.containsKey("nb") || value2>Integer.parseInt((String)valuePenalite.get("nb")))
           {
              //new best essai
              valuePenalite.put("nb",value2+"");
              valuePenalite.put("nom",key);
              valuePenalite.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("penalite"));
           if (!valueDrop.containsKey("nb") || value2>Integer.parseInt((String)valueDrop.get("nb")))
           {
              //new best penalite
              valueDrop.put("nb",value2+"");
              valueDrop.put("nom",key);
              valueDrop.put("position",team.get("position"));
           }
           //total = drop*3 + trans*2 + essai*5 + penalite*3
           max = Integer.parseInt((String)team.get("drop"))*3 + Integer.parseInt((String)team.get("transformation"))*2 + Integer.parseInt((String)team.get("essai"))*5 + Integer.parseInt((String)team.get("penalite"))*3;
           if (!valuePoint.containsKey("nb") || max>Integer.parseInt((String)valuePoint.get("nb")))
           {
              //new best points
              valuePoint.put("nb",max+"");
              valuePoint.put("nom",key);
              valuePoint.put("position",team.get("position"));
           }

           //a player without a rating counts as 0.0
           float value1 = 0;
           if (team.containsKey("niveau"))
           {
              value1 = Float.parseFloat((String)team.get("niveau"));
           }
           else value1 = Float.parseFloat("0.0");
           // Ratings compare as floats, and nb stores the float's text, such as 7.25.
           // traiterEquipe rounds it to two decimals when writing.
           if (!valueNote.containsKey("nb") || value1>Float.parseFloat((String)valueNote.get("nb")))
           {
              //new best note
              valueNote.put("nb",value1+"");
              valueNote.put("nom",key);
              valueNote.put("position",team.get("position"));
           }
        }//end while

        // Only the loop body sets max, so -1 means the season map was empty. Each of the six
        // records then gets nb 0 and an empty position.
        if (max==-1)
        {
           //empty season: default entries
           value        .put("nb","0");
           value        .put("nom", premierJoueur);
           value        .put("position","");
           valuePenalite.put("nb","0");
           valuePenalite.put("nom", premierJoueur);
           valuePenalite.put("position","");
           nb           .put("nb","0");
           nb           .put("nom", premierJoueur);
           nb           .put("position","");
           valueDrop    .put("nb","0");
           valueDrop    .put("nom", premierJoueur);
           valueDrop    .put("position","");
           valuePoint   .put("nb","0");
           valuePoint   .put("nom", premierJoueur);
           valuePoint   .put("position","");
           valueNote    .put("nb","0");
           valueNote    .put("nom", premierJoueur);
           valueNote    .put("position","");
        }

        //register the bests of this season
        List champ = (List) ((Map)this.bestInSaison.get(indice)).get("championnat");
        valuePenalite.put("type", "essai");
        champ.add(valuePenalite);
        value.put("type", "transformation");
        champ.add(value);
        valueDrop.put("type", "pénalité");
        champ.add(valueDrop);
        nb.put("type", "drop");
        champ.add(nb);
        valuePoint.put("type", "point");
        champ.add(valuePoint);
        valueNote.put("type", "note");
        champ.add(valueNote);
      }
      //by saison amical
      for (int indice=0;indice<saisonsAmical.size();indice++)
      {
         // get the players of the season
         Map saison = (Map) saisonsAmical.get(indice);

        // iterate over the players
        Iterator levteam = saison.keySet().iterator();

        //points of the last player, -1 while the season is empty
        int max = -1;

        Map value = new FastHashMap();
        Map nb = new FastHashMap();
        Map valuePenalite = new FastHashMap();
        Map valueDrop = new FastHashMap();
        Map valuePoint = new FastHashMap();
        Map valueNote = new FastHashMap();

        while (levteam.hasNext())
        {
           // get this player
           String key = (String) levteam.next();
           Map team = (Map) saison.get(key);

           int value2 = Integer.parseInt((String) team.get("drop"));
           if (!nb.containsKey("nb") || value2>Integer.parseInt((String)nb.get("nb")))
           {
              //new best drop
              nb.put("nb",value2+"");
              nb.put("nom",key);
              nb.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("transformation"));
           if (!value.containsKey("nb") || value2>Integer.parseInt((String)value.get("nb")))
           {
              //new best transformation
              value.put("nb",value2+"");
              value.put("nom",key);
              value.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("essai"));
           if (!valuePenalite.containsKey("nb") || value2>Integer.parseInt((String)valuePenalite.get("nb")))
           {
              //new best essai
              valuePenalite.put("nb",value2+"");
              valuePenalite.put("nom",key);
              valuePenalite.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("penalite"));
           if (!valueDrop.containsKey("nb") || value2>Integer.parseInt((String)valueDrop.get("nb")))
           {
              //new best penalite
              valueDrop.put("nb",value2+"");
              valueDrop.put("nom",key);
              valueDrop.put("position",team.get("position"));
           }
           //total = drop*3 + trans*2 + essai*5 + penalite*3
           max = Integer.parseInt((String)team.get("drop"))*3 + Integer.parseInt((String)team.get("transformation"))*2 + Integer.parseInt((String)team.get("essai"))*5 + Integer.parseInt((String)team.get("penalite"))*3;
           if (!valuePoint.containsKey("nb") || max>Integer.parseInt((String)valuePoint.get("nb")))
           {
              //new best points
              valuePoint.put("nb",max+"");
              valuePoint.put("nom",key);
              valuePoint.put("position",team.get("position"));
           }

           float value1 = 0;
           if (team.containsKey("niveau"))
           {
              value1 = Float.parseFloat((String)team.get("niveau"));
           }
           else value1 = Float.parseFloat("0.0");
           if (!valueNote.containsKey("nb") || value1>Float.parseFloat((String)valueNote.get("nb")))
           {
              //new best note
              valueNote.put("nb",value1+"");
              valueNote.put("nom",key);
              valueNote.put("position",team.get("position"));
           }
        }//end while

        if (max==-1)
        {
           //empty season: default entries
           value        .put("nb","0");
           value        .put("nom",premierJoueur);
           value        .put("position","");
           valuePenalite.put("nb","0");
           valuePenalite.put("nom",premierJoueur);
           valuePenalite.put("position","");
           nb           .put("nb","0");
           nb           .put("nom",premierJoueur);
           nb           .put("position","");
           valueDrop    .put("nb","0");
           valueDrop    .put("nom",premierJoueur);
           valueDrop    .put("position","");
           valuePoint   .put("nb","0");
           valuePoint   .put("nom",premierJoueur);
           valuePoint   .put("position","");
           valueNote   .put("nb","0");
           valueNote   .put("nom",premierJoueur);
           valueNote   .put("position","");
        }

        //register the bests of this season
        List champ = (List) ((Map)this.bestInSaison.get(indice)).get("amical");
        valuePenalite.put("type", "essai");
        champ.add(valuePenalite);
        value.put("type", "transformation");
        champ.add(value);
        valueDrop.put("type", "pénalité");
        champ.add(valueDrop);
        nb.put("type", "drop");
        champ.add(nb);
        valuePoint.put("type", "point");
        champ.add(valuePoint);
        valueNote.put("type", "note");
        champ.add(valueNote);
      }
      //by saison tous
      for (int indice=0;indice<saisonsTous.size();indice++)
      {
         // get the players of the season
         Map saison = (Map) saisonsTous.get(indice);

        // iterate over the players
        Iterator levteam = saison.keySet().iterator();

        //points of the last player, -1 while the season is empty
        int max = -1;

        Map value = new FastHashMap();
        Map nb = new FastHashMap();
        Map valuePenalite = new FastHashMap();
        Map valueDrop = new FastHashMap();
        Map valuePoint = new FastHashMap();
        Map valueNote = new FastHashMap();

        while (levteam.hasNext())
        {
           // get this player
           String key = (String) levteam.next();
           Map team = (Map) saison.get(key);

           int value2 = Integer.parseInt((String) team.get("drop"));
           if (!nb.containsKey("nb") || value2>Integer.parseInt((String)nb.get("nb")))
           {
              //new best drop
              nb.put("nb",value2+"");
              nb.put("nom",key);
              nb.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("transformation"));
           if (!value.containsKey("nb") || value2>Integer.parseInt((String)value.get("nb")))
           {
              //new best transformation
              value.put("nb",value2+"");
              value.put("nom",key);
              value.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("essai"));
           if (!valuePenalite.containsKey("nb") || value2>Integer.parseInt((String)valuePenalite.get("nb")))
           {
              //new best essai
              valuePenalite.put("nb",value2+"");
              valuePenalite.put("nom",key);
              valuePenalite.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("penalite"));
           if (!valueDrop.containsKey("nb") || value2>Integer.parseInt((String)valueDrop.get("nb")))
           {
              //new best penalite
              valueDrop.put("nb",value2+"");
              valueDrop.put("nom",key);
              valueDrop.put("position",team.get("position"));
           }
           //total = drop*3 + trans*2 + essai*5 + penalite*3
           max = Integer.parseInt((String)team.get("drop"))*3 + Integer.parseInt((String)team.get("transformation"))*2 + Integer.parseInt((String)team.get("essai"))*5 + Integer.parseInt((String)team.get("penalite"))*3;
           if (!valuePoint.containsKey("nb") || max>Integer.parseInt((String)valuePoint.get("nb")))
           {
              //new best points
              valuePoint.put("nb",max+"");
              valuePoint.put("nom",key);
              valuePoint.put("position",team.get("position"));
           }

           float value1 = 0;
           if (team.containsKey("niveau"))
           {
              value1 = Float.parseFloat((String)team.get("niveau"));
           }
           else value1 = Float.parseFloat("0.0");
           if (!valueNote.containsKey("nb") || value1>Float.parseFloat((String)valueNote.get("nb")))
           {
              //new best note
              valueNote.put("nb",value1+"");
              valueNote.put("nom",key);
              valueNote.put("position",team.get("position"));
           }
        }//end while

        if (max==-1)
        {
           //empty season: default entries
           value        .put("nb","0");
           value        .put("nom",premierJoueur);
           value        .put("position","");
           valuePenalite.put("nb","0");
           valuePenalite.put("nom",premierJoueur);
           valuePenalite.put("position","");
           nb           .put("nb","0");
           nb           .put("nom",premierJoueur);
           nb           .put("position","");
           valueDrop    .put("nb","0");
           valueDrop    .put("nom",premierJoueur);
           valueDrop    .put("position","");
           valuePoint   .put("nb","0");
           valuePoint   .put("nom",premierJoueur);
           valuePoint   .put("position","");
           valueNote   .put("nb","0");
           valueNote   .put("nom",premierJoueur);
           valueNote   .put("position","");
        }

        //register the bests of this season
        List champ = (List) ((Map)this.bestInSaison.get(indice)).get("tous");
        valuePenalite.put("type", "essai");
        champ.add(valuePenalite);
        value.put("type", "transformation");
        champ.add(value);
        valueDrop.put("type", "pénalité");
        champ.add(valueDrop);
        nb.put("type", "drop");
        champ.add(nb);
        valuePoint.put("type", "point");
        champ.add(valuePoint);
        valueNote.put("type", "note");
        champ.add(valueNote);
      }
   }

    /**
     * Traiter le bloc pour le club.
     *
     * @throws Exception
     *             S'il y a un problème.
     */
    private void traiterEquipe() throws Exception {
        // club.txt must exist. Its club, president, depuis, localistation, finance, classement and
        // poule values are each written as a quoted PHP string through echapper, so a missing key
        // is written as the text null.
        File file = new File(directory + "/club/club.txt");
        
        // Tester si le fichier existe.
        if (!file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }
        
        Properties props = new Properties();
        FileInputStream lecture = new FileInputStream(file);
        props.load(lecture);
        lecture.close();
        
        // Le fichier.
        File cible = new File(directory + "/datas/club/club.inc.php");
        FileWriter writer = new FileWriter(cible);
        
        writer.write("<?" + "\n");
        
        // La date de mise à jour et les saisons.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // update is today's date. saison and nbsaison publish the two season counts that the PHP
        // arrays below are indexed by.
        writer.write("    $update='" + format.format(new Date()) + "';" + "\n");
        writer.write("    $saison='" + MyRugbyMania.NB_SAISONS + "';" + "\n");
        writer.write("    $nbsaison='" + MyRugbyMania.NB_SAISONS_REEL + "';" + "\n");
        
        // Le nom du club.
        writer.write("    $club_nom='" + echapper(props.getProperty("club")) + "';" + "\n");
        // From here on, club holds the name read from club.txt.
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
        
        // DecimalFormat follows the default locale, which may use a comma. replace(',', '.') below
        // keeps a dot in the PHP value.
        DecimalFormat df = new DecimalFormat("0.00");
        
        // Only the last NB_SAISONS_REEL seasons are written, each under its 1-based number. With
        // NB_SAISONS 5 and NB_SAISONS_REEL 2, i runs 3 and 4 and the PHP keys are 4 and 5.
        for (int i = MyRugbyMania.NB_SAISONS - MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $saison_bests[" + (i + 1) + "] = array(");
            Map lesTypes = (Map)bestInSaison.get(i);
            
            // lesTypes is a FastHashMap holding championnat, amical and tous, so the three groups
            // come out in hash order. num counts groups so no comma follows the last one.
            Iterator it = lesTypes.keySet().iterator();
            
            int num = 0;
            
            while (it.hasNext()) {
                num++;
                String type = (String)it.next();
                
                List bests = (List)lesTypes.get(type);
                
                for (int j = 0; j < bests.size(); j++) {
                    Map current = (Map)bests.get(j);
                    
                    // A record whose name is null, such as an empty-season default when
                    // premierJoueur is null, is written with empty name, position and value
                    // fields.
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
                        
                        // Only the note record is reformatted to two decimals, with
                        // DecimalFormat's default half-even rounding, so 7.256 gives 7.26.
                        if (current.get("type").equals("note")) {
                            writer.write(df.format(Float.parseFloat((String)current.get("nb"))).replace(',', '.'));
                        }
                        else {
                            writer.write(echapper(current.get("nb")));
                        }
                        
                        // Records inside a group are separated by "),\n"; the last one closes with
                        // ")" and the group separator is added after the loop.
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
        // calendrier.txt holds keys of the form <prefix>.<match number>.<field>. Every key needs
        // two dots, or substring throws.
        File file = new File(directory + "/matchs/calendrier.txt");
        
        // Tester si le fichier existe.
        if (!file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }
        
        Properties props = new Properties();
        FileInputStream lecture = new FileInputStream(file);
        props.load(lecture);
        lecture.close();
        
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
            
            // Integer keys make the TreeMap sort matches by number, so match 2 comes before match
            // 10.
            if (!matchs.containsKey(new Integer(num))) {
                matchs.put(new Integer(num), new FastHashMap());
            }
            
            Map map = (Map)matchs.get(new Integer(num));
            
            map.put(key, value);
        }
        
        it = matchs.keySet().iterator();
        
        while (it.hasNext()) {
            Map map = (Map)matchs.get(it.next());
            
            // Fields are written in the fixed order date, heure, pour, contre, type, scorePour,
            // scoreContre, id, notePour, noteContre. A field missing for a match is written as
            // null by echapper.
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
            
            // The last match closes both the row and the outer array with "));".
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
        
        // Every subfolder of matchs counts as a match type. Plain files at that level, such as
        // calendrier.txt, are skipped by the isDirectory test.
        String[] types = file.list();
        
        for (int i = 0; i < types.length; i++) {
            file = new File(directory + "/matchs/" + types[i]);
            
            if (file.isDirectory()) {
                String[] matchs = file.list(); 
                
                for (int j = 0; j < matchs.length; j++) {
                    // Each match file of each type gets its own include file; the type folder's
                    // name is written as typeMatch.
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
        FileInputStream lecture = new FileInputStream(file);
        props.load(lecture);
        lecture.close();
        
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
        // The stats and summary arrays always have four entries, in the order essai,
        // transformation, penalite, drop.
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
        
        // Twenty slots per team, with keys numbered 1 to 20. An absent slot is written as an empty
        // string, so PHP index n always holds shirt number n + 1.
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
        // Ids are written for one side only: locaux when its name equals MyRugbyMania.TEAM,
        // otherwise visiteurs. The PHP variable name follows the chosen side.
        if (props.getProperty("locaux").equals(MyRugbyMania.TEAM)) {
            type = "locaux";
        }
        
        // Ids come from the last championship season map, where traiterEffectif stored them
        // earlier in the run. A name not found there, or found without id, gives an empty slot.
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
        
        // Ratings are written only for slots that have a name, as stored, so N/A stays N/A.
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
            // Reads club/saison<n>.txt for each written season, n being the 1-based number. A
            // missing file throws after the output file was already opened.
            File file = new File(directory + "/club/saison" + (i + 1) + ".txt");
            
            // Tester si le fichier existe.
            if (!file.exists()) {
                throw new Exception("Impossible de lire les fichiers !");
            }
            
            Properties props = new Properties();
            FileInputStream lecture = new FileInputStream(file);
            props.load(lecture);
            lecture.close();
            
            // Each season entry starts with the pool name and the season's end date from
            // dateSaisons, followed by the team rows.
            writer.write("    $classement[" + (i + 1) + "] = array('");
            writer.write(echapper(props.getProperty("poule")));
            writer.write("', '");
            writer.write(echapper(dateSaisons.get(i)));
            writer.write("',\n");
            
            // Exactly ten teams, team.1 to team.10. Their numeric fields are written unquoted, so
            // each must be a PHP number; a missing one is written as null.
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
                
                // Row 10 closes both the team row and the season array.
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
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // just added before each quote would be doubled too. O'Neil becomes O\'Neil.
        // String.valueOf turns a null value into the text null.
        return String.valueOf(value).replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
    }

    /*
     * Reads the squad files and writes the PHP include files for the squad statistics,
     * characteristics, evaluations, status and follow-up.
     */
    private void traiterEffectif() throws Exception {
        // vendus.txt is optional. Its keys are ids of sold players: they are written as vendu in
        // the stats and skipped in the other files.
        List vendus = new FastArrayList();
        File file = new File(this.directory + "/effectif/vendus.txt");
        if (file.exists()) {
            Properties prop = new Properties();
            FileInputStream lecture = new FileInputStream(file);
            prop.load(lecture);
            lecture.close();
            vendus.addAll(prop.keySet());
        }
        // effectif must be a folder. Every file in it except effectif.txt, vendus.txt and
        // entrainement.txt is read as one player, whose id is the file name before its first dot.
        file = new File(this.directory + "/effectif");
        if ((!file.isDirectory()) || (!file.exists()))
            throw new Exception("Impossible de lire les fichiers !");
        String[] joueurs = file.list();
        Map effectif = new FastHashMap();
        for (int i = 0; i < joueurs.length; i++) {
            if ((joueurs[i].equals("effectif.txt")) || (joueurs[i].equals("vendus.txt")) || (joueurs[i].equals("entrainement.txt")))
                continue;
            file = new File(this.directory + "/effectif/" + joueurs[i]);
            Properties props = new Properties();
            FileInputStream lecture = new FileInputStream(file);
            props.load(lecture);
            lecture.close();
            // joueur receives every property of the player file, including the .old, .old2, .up.
            // and evaluation keys that the later writers read.
            Map joueur = new FastHashMap();
            joueur.putAll(props);
            String id = joueurs[i].substring(0, joueurs[i].indexOf("."));
            effectif.put(id, joueur);
            // In each season of each category, the player's entry gets id, nationalite and
            // categorie. A squad player without matches gets a zero entry, so every current player
            // appears in every stats array. joueur's position is copied from each entry found, so
            // the last assignment, from saisonsTous, wins.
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
                    // Zero entry: all counters are 0, the position is empty, and there is no
                    // niveau, so the stats writer prints 0 as the rating.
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
        // stats.inc.php gets one array per category and written season. Each row holds id or
        // vendu, current position, name, joue, points, essai, transformation, penalite, drop,
        // rating, nationality and an A flag for forwards.
        File cible = new File(this.directory + "/datas/effectif/stats.inc.php");
        FileWriter writer = new FileWriter(cible);
        writer.write("<?\n");
        writer.write("    $stats_championnat = array();\n");
        int i;
        for (i = MyRugbyMania.NB_SAISONS-MyRugbyMania.NB_SAISONS_REEL; i < MyRugbyMania.NB_SAISONS; i++) {
            writer.write("    $stats_championnat[" + (i+1) + "] = array(\n");
            Map laSaison = (Map)saisons.get(i);
            Iterator it = laSaison.keySet().iterator();
            int num = 0;
            while (it.hasNext()) {
                num++;
                String key = (String)it.next();
                Map unJoueur = (Map)laSaison.get(key);
                writer.write("               array('");
                // An entry without id belongs to a player known only from match sheets; one whose
                // id is in vendus.txt is sold. Both are written as vendu.
                if ((unJoueur.containsKey("id")) && (!vendus.contains(unJoueur.get("id")))) writer.write((String)unJoueur.get("id"));
                else writer.write("vendu");
                writer.write("', '");
                // The current position is the one whose selection record has the latest date.
                // Dates are negated, so the TreeMap's first key is the newest; two positions with
                // the same latest date keep the one iterated last.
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
                // Points are recomputed as essai × 5 + transformation × 2 + penalite × 3 + drop ×
                // 3, so 2, 1, 0 and 1 give 10 + 2 + 0 + 3 = 15.
                writer.write("" + (Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3));
                writer.write(", ");
                writer.write((String)unJoueur.get("essai"));
                writer.write(", ");
                writer.write((String)unJoueur.get("transformation"));
                writer.write(", ");
                writer.write((String)unJoueur.get("penalite"));
                writer.write(", ");
                writer.write((String)unJoueur.get("drop"));
                writer.write(", '");
                // The rating is cut, not rounded, to two decimals: 7.4567 gives 7.45, and 7.5
                // stays 7.5. The value must contain a dot, which holds for ratings built with .0
                // or taken from a float.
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
                if (unJoueur.containsKey("nationalite")) writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
                else writer.write("unknown");
                // Forwards, whose categorie is avant, get the flag A; everyone else gets an empty
                // flag.
                if (unJoueur.containsKey("categorie")) {
                    if (unJoueur.get("categorie").equals("avant")) writer.write("', 'A");
                    else writer.write("', '");
                }
                else writer.write("', '");
                // num counts rows, so only the last row of a season lacks the trailing comma.
                if (num < laSaison.size()) writer.write("'),\n");
                else writer.write("')");
            }
            writer.write(");\n");
        }
        // Same rows for the friendly seasons, with the same position lookup and vendu rule.
        writer.write("    $stats_amical = array();\n");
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
                writer.write("" + (Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3));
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
                if (unJoueur.containsKey("nationalite")) writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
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
        // Same rows for the cup seasons.
        writer.write("    $stats_coupe = array();\n");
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
                writer.write("" + (Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3));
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
                if (unJoueur.containsKey("nationalite")) writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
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
        // Same rows for the merged seasons, whose counters include all three categories.
        writer.write("    $stats_tous = array();\n");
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
                writer.write("" + (Integer.parseInt((String)unJoueur.get("essai"))*5+Integer.parseInt((String)unJoueur.get("transformation"))*2+Integer.parseInt((String)unJoueur.get("penalite"))*3+Integer.parseInt((String)unJoueur.get("drop"))*3));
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
                if (unJoueur.containsKey("nationalite")) writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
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
        // caracteristiques.inc.php lists the current attributes of every unsold squad player, in
        // the hash order of the effectif map.
        cible = new File(this.directory + "/datas/effectif/caracteristiques.inc.php");
        writer = new FileWriter(cible);
        writer.write("<?\n");
        writer.write("    $carcteristiques = array(\n");
        Iterator it = effectif.keySet().iterator();
        int num = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            // effectif is keyed by id, as is vendus, so sold players are skipped here. num counts
            // written rows, placing a comma before every row except the first.
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            // traiterJoueur writes this player's own page and fills feuilleDeMatch, which
            // traiterFeuilleDeMatch reads later in the run.
            traiterJoueur(unJoueur, key);
            writer.write("        array(");
            // The id is written as a bare PHP literal, while the name is quoted with its
            // apostrophes escaped.
            writer.write(key);
            if (unJoueur.get("categorie").equals("avant")) writer.write(", 'A', '");
            else writer.write(", '', '");
            writer.write(((String)unJoueur.get("nom")).replaceAll("'", "\\\\'"));
            writer.write("', ");
            // Only the first two characters of age are kept, e.g. a value starting with 23 gives
            // 23.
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
            writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
            writer.write("', '");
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
        // carcteristiques_up gives each attribute's previous value from its .old key, or '' when
        // that key is absent.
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
        // carcteristiques_up_old gives, for each attribute, its .old2 value followed by
        // .old2.count, or two empty strings when absent.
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
            // When .old2 is present, its .old2.count companion is read without a check, and a
            // missing count is written as null.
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
        // evaluations.inc.php holds, per player, ten scores computed by calculerEvaluation, one
        // per position group, followed by the ten stored evaluations.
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
            // Each call reads the player's raw attributes and the group's coefficients; the score
            // comes back as text with two decimals and a dot.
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
            writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
            writer.write("', '");
            // A stored evaluation is the text before its first /, trimmed. An Inconnu value or an
            // absent key gives an empty field, and a value without / makes substring throw.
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
            writer.write("')");
        }
        writer.write(");\n");
        writer.write("?>");
        writer.close();
        // status.inc.php writes age, status, salary, nationality, depuis and, if the player file
        // has one, its niveau.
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
            writer.write(((String)unJoueur.get("status")).replaceAll("'", "\\\\'"));
            writer.write("', '");
            // Salary keeps only the text before its first space; a value without a space makes
            // substring throw.
            writer.write(((String)unJoueur.get("salaire")).substring(0, ((String)unJoueur.get("salaire")).indexOf(" ")));
            writer.write("', '");
            writer.write(((String)unJoueur.get("nationalite")).replaceAll("'", "\\\\'"));
            writer.write("', '");
            writer.write((String)unJoueur.get("depuis"));
            writer.write("', '");
            if (unJoueur.containsKey("niveau")) writer.write((String)unJoueur.get("niveau"));
            writer.write("')");
        }
        writer.write(");\n");
        writer.write("?>");
        writer.close();
        // suivi.inc.php writes the training follow-up: recu-<type> and lastup-<type> for force,
        // endurance, rapidite, passes, reception, plaquage and pied, or 0 when absent.
        cible = new File(this.directory + "/datas/effectif/suivi.inc.php");
        writer = new FileWriter(cible);
        writer.write("<?\n");
        writer.write("    $suivi = array(\n");
        it = effectif.keySet().iterator();
        num = 0;
        // entrainement.txt is read once, giving player id to training type to session dates. It
        // must exist, or this step throws.
        Map lesEntrainements = traiterLesEntrainement();
        while (it.hasNext()) {
            String key = (String)it.next();
            Map unJoueur = (Map)effectif.get(key);
            if (vendus.contains(key)) continue;
            if (++num > 1) writer.write(",\n");
            // Adds the recu- and lastup- keys to this player's map just before they are written.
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

	/**
	 * For each training type in the player's history, sets recu-<type> to the number of distinct
	 * session dates. lastup-<type> counts the session dates strictly after the date stored under
	 * <type>.up.<current value of type>, minus one, so three later dates give 2. Without that key,
	 * lastup is 0.
	 */
	private void traiterEntrainementUnitaire(String key, Map unJoueur, Map lesEntrainements) throws Exception {
		// Players who are absent from the training file get no recu- or lastup- keys, and suivi
		// writes 0 for them.
		if (!lesEntrainements.containsKey(key)) {
			return;
		}
		Map joueurEntraine = (Map) lesEntrainements.get(key);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		for (Iterator i = joueurEntraine.keySet().iterator(); i.hasNext(); ) {
			String entrainement = (String) i.next();
			unJoueur.put("recu-" + entrainement, "" + ((Map) joueurEntraine.get(entrainement)).size());
			// The .up. key is built from the player's current value for the type, e.g. force 12
			// looks up force.up.12.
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
				unJoueur.put("lastup-" + entrainement, "" + (list.size() - 1));
			} else {
				unJoueur.put("lastup-" + entrainement, "0");
			}
		}
	}

	/**
	 * Builds a map from player id to training type to a TreeMap of session dates. A trainin.<date>
	 * or trainout.<date> key gives the type, and the matching trainin1/trainin2 or
	 * trainout1/trainout2 keys give the two players. Dates as keys make a repeated session count
	 * once.
	 */
	private Map traiterLesEntrainement() throws Exception {
		Map entrainements = new FastHashMap();

		File file = new File(directory + "/effectif/entrainement.txt");
		if (!file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		Properties props = new Properties();
		FileInputStream lecture = new FileInputStream(file);
		props.load(lecture);
		lecture.close();

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		for (Iterator i = props.keySet().iterator(); i.hasNext(); ) {
			String key = (String) i.next();

			// Player keys such as trainin1.<date> are read only through the lookups below, never
			// on their own.
			if (key.startsWith("trainin.")) {
				String currentDate = key.substring(key.indexOf(".") + 1, key.length());
				String type = props.getProperty(key);
				String idJoueur1 = props.getProperty("trainin1." + currentDate);
				String idJoueur2 = props.getProperty("trainin2." + currentDate);

				if (!entrainements.containsKey(idJoueur1)) {
					entrainements.put(idJoueur1, new FastHashMap());
				}
				Map currentMap = (Map) entrainements.get(idJoueur1);
				if (!currentMap.containsKey(type)) {
					currentMap.put(type, new TreeMap());
				}
				Map currentTraining = ((Map) currentMap.get(type));
				// parse throws when the key's suffix is not a dd/MM/yyyy date.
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
				// Only a trainout type of passe is renamed to passes, the spelling used by the
				// player attribute and by traiterEntrainementUnitaire's key lookups.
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
		// Every attribute must be present and parse as an integer, except poids, which may be
		// decimal; otherwise this throws.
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
		// reference.properties is loaded from the classpath on every call, so ten times per player
		// in evaluations.inc.php.
		InputStream lecture = MyRugbyMania.class.getResourceAsStream("/reference.properties");
		property.load(lecture);
		lecture.close();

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
		// The global taille and poids are baselines: only the player's difference from them,
		// scaled by 0.1, is weighted.
		int globalTaille = Integer.parseInt(((String) property.get("taille")).trim());
		float globalPoids = Float.parseFloat(((String) property.get("poids")).trim());

		DecimalFormat df = new DecimalFormat("0.00");

		// Example: taille 185 with baseline 180 and coefficient 10 gives 0.5 × 10 = 5. A poids
		// equal to its baseline gives 0, and endurance 10 with coefficient 20 gives 200. With all
		// other terms 0, the sum is 205 / 100 = 2.05, written 2.05 even under a comma locale.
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

    /**
     * Writes datas/effectif/<id>.inc.php from effectif/<id>.txt. The page holds the player's
     * identity and attributes, kicking counters per season and category, stored evaluations,
     * selection history and last three matches. It also records him in feuilleDeMatch for his
     * newest position when that selection is more recent than the stored holder's.
     */
    private void traiterJoueur(Map theJoueur, String theKey) throws Exception {
        File aFile = new File(directory + "/effectif/" + theKey + ".txt");
        if (!aFile.exists()) throw new Exception("Impossible de lire les fichiers !");
        Properties aProperties = new Properties();
        FileInputStream lecture = new FileInputStream(aFile);
        aProperties.load(lecture);
        lecture.close();
        
        File aFileOut = new File(this.directory + "/datas/effectif/"+ theKey + ".inc.php");
        FileWriter aFileWriter = new FileWriter(aFileOut);
        aFileWriter.write("<?\n");
        aFileWriter.write("    $nom='"+ aProperties.getProperty("nom").replaceAll("'", "\\\\'") +"';\n");
        aFileWriter.write("    $age='"+ aProperties.getProperty("age")+"';\n");
        // Any status containing "bonne" is reduced to 'Bonne'. Other statuses are written with
        // their quotes escaped.
        if (aProperties.getProperty("status").indexOf("bonne")!=-1) {
            // Any status containing bonne is written as Bonne.
            aFileWriter.write("    $sante='Bonne';\n");
        } else {
            aFileWriter.write("    $sante='"+ aProperties.getProperty("status").replaceAll("'", "\\\\'")+"';\n");
        }
        aFileWriter.write("    $nationalite='"+ aProperties.getProperty("nationalite").replaceAll("'", "\\\\'")+"';\n");
        aFileWriter.write("    $salaire='"+ aProperties.getProperty("salaire")+"';\n");
        // Numeric attributes are written as bare PHP literals, so each must be a valid number in
        // the player file.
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
        aFileWriter.write("    $categorie='"+ aProperties.getProperty("categorie").replaceAll("'", "\\\\'")+"';\n");
        aFileWriter.write("    $depuis='"+ aProperties.getProperty("depuis")+"';\n");

        // buteur becomes true when any season of any category holds kicking counters, marked by
        // nbPenalite.reussi, under this player's name.
        boolean buteur = false;
        aFileWriter.write("    $buteurChampionnat=array();\n");
        // Kicking arrays are indexed from 0, unlike the 1-based season keys of the other files. A
        // season without kicking data for the player gets an empty array.
        for(int cpt=0;cpt<this.saisons.size();cpt++) {
            aFileWriter.write("    $buteurChampionnat["+cpt+"]=array(");
            Map aSaison = (Map) this.saisons.get(cpt);
            Iterator aIterator = aSaison.keySet().iterator();
            while(aIterator.hasNext()) {
                String aNom = (String) aIterator.next();
                Map aStat = (Map) aSaison.get(aNom);
                // The match is by name, not id. Once nbPenalite.reussi is present, the other five
                // counters are read as they are, and a missing one is written as null.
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
        // buteurTotal reads saisonsTous. Its loop bound uses saisons.size(), which is equal
        // because all four lists get NB_SAISONS entries in extract.
        aFileWriter.write("    $buteurTotal=array();\n");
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
        String aVirgule = "";
        // Each stored evaluation is written as the text before its /, skipping Inconnu values.
        // aVirgule places a comma before every entry except the first. The key must exist, since
        // equals is called on the value returned by getProperty.
        if (!aProperties.getProperty("pilier").equals("Inconnu")) {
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
            // The apostrophe in this label is already escaped for the PHP string.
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
        aFileWriter.write("     );\n");
        
        DecimalFormat aDf = new DecimalFormat("0.00");
        
        // Selections are sorted newest first. Each row holds the position label, the shirt number,
        // games, average note (N/A when absent, 0.0 or N/A) and points.
        aFileWriter.write("    $selections=array(\n");
        if (this.historiqueSelection.containsKey(aProperties.getProperty("nom"))) {
            Map aSelections = (Map) this.historiqueSelection.get(aProperties.getProperty("nom"));
            Map aMap = new TreeMap();
            Iterator aIterator = aSelections.keySet().iterator();
            while (aIterator.hasNext()) {
                String aKey = (String) aIterator.next();
                Map aDatas = (Map) aSelections.get(aKey);
                aDatas.put("position", aKey);
                // negated date so that the most recent selection comes first
                aMap.put(new Long(-((Long)aDatas.get("date")).longValue()),aDatas);
            }

            Iterator it = aMap.keySet().iterator();
            int cpt = 0;
            while (it.hasNext()) {
                Map aDatas = (Map) aMap.get(it.next());
                
                aFileWriter.write("        array('");
                // Numbers 1 and 3 write Pilier, 2 Talonneur, 4 and 5 2ème ligne, 6 and 7 3ème
                // ligne aile, 8 3ème ligne centre, 9 Demi de mêlée, 10 Demi d'ouverture, 12 and 13
                // Centre, 11 and 14 Ailier, 15 Arrière, and 16 to 20 Remplacant. Any other number
                // writes an empty label.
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
                aFileWriter.write((String) aDatas.get("position"));
                aFileWriter.write(", ");
                aFileWriter.write((String) aDatas.get("joue"));
                aFileWriter.write(", ");
                if (!aDatas.containsKey("note") || aDatas.get("note") == null || aDatas.get("note").equals("0.0") || aDatas.get("note").equals("N/A")) aFileWriter.write("'N/A'");
                else aFileWriter.write(aDf.format(Float.parseFloat((String) aDatas.get("note"))).toString().replace(',','.'));

                aFileWriter.write(", ");
                aFileWriter.write((String) aDatas.get("points"));
                aFileWriter.write(")");
                // cpt counts rows, so the last selection has no trailing comma.
                if (cpt < aMap.size()-1) aFileWriter.write(",\n");
                
                // Only the newest selection, cpt 0, can enter the team sheet. A holder with an
                // older date is dropped, so after all players each position goes to its most
                // recent pick; on equal dates the player processed first stays.
                if (cpt == 0) {
                    if (this.feuilleDeMatch.containsKey(aDatas.get("position"))) {
                        Map aFeuille = (Map) this.feuilleDeMatch.get(aDatas.get("position"));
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
                        
                        // The evaluation comes from the stored value of the group matching the
                        // shirt number, plus its .diff key when present. An Inconnu value or a
                        // replacement number gives an empty evaluation.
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
        
        // Last matches are read from derniersMatch in date order, so the skip below keeps the
        // newest entries.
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
                // The match id is the file name before its first dot, written unquoted.
                aFileWriter.write(((String) aMap.get("id")).substring(0,((String) aMap.get("id")).indexOf(".")));
                aFileWriter.write(", '");
                aFileWriter.write(((String) aMap.get("contre")).replaceAll("'", "\\\\'"));
                aFileWriter.write("', ");
                aFileWriter.write((String) aMap.get("points"));
                aFileWriter.write(", ");
                // A missing note is written 'N/A' like "N/A". "0.0" is printed as 0.00, unlike in
                // $selections, where it becomes 'N/A'.
                if (aMap.get("note") == null || aMap.get("note").equals("N/A")) aFileWriter.write("'N/A'");
                else aFileWriter.write(aDf.format(Float.parseFloat((String) aMap.get("note"))).toString().replace(',','.').replace(',','.'));
                aFileWriter.write(")");
                // Skipped entries also advance cpt, so cpt reaches size - 1 on the newest match,
                // which gets no comma.
                if (cpt < aDatas.size()-1) aFileWriter.write(",\n");
                cpt++;
            }
        }

        aFileWriter.write("     );\n");
        aFileWriter.write("?>");
        aFileWriter.close();
    }

    /**
     * Prepare une valeur pour une chaine PHP entre apostrophes
     */
    private static String echapperChainePHP(String valeur) {
        // Same escaping as echapper, but for a String: a null value makes replaceAll throw here
        // instead of printing null.
        return valeur.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
    }

    /**
     * Traitement de la feuille de match
     */
    private void traiterFeuilleDeMatch() throws Exception {
        // Writes one $equipe line per position, in feuilleDeMatch's key order. The position key,
        // id, joue, poids and experience go out unquoted; the name and evaluation are quoted.
        File fichier = new File(directory+"/datas/club/equipe.inc.php");

        FileWriter fw = new FileWriter(fichier);
        fw.write("<?\n");
        fw.write("    $equipe = array();\n");

        Iterator poste = feuilleDeMatch.keySet().iterator();
        while (poste.hasNext()) {
            String key = (String) poste.next();
            Map joueur = (Map) feuilleDeMatch.get(key);

            fw.write("    $equipe[");
            fw.write(key);
            fw.write("] = array(");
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
            // The diff is optional and leaves an empty string when the player file had no .diff
            // key for that group.
            if (joueur.containsKey("evaluation.diff")) {
            	fw.write(echapperChainePHP((String) joueur.get("evaluation.diff")));
            }
            fw.write("');\n");
        }

        fw.write("?>");
        fw.close();
    }

    /**
     * Traitement du fichier 'stade'
     */
    private void traiterStade() throws Exception {
        // stade.txt must exist. Each value is written as an escaped PHP string, and a missing key
        // makes echapperChainePHP throw.
        File f = new File(directory+"/club/stade.txt");
        if (!f.exists()) throw new Exception("Impossible de lire les fichiers !");
        Properties stade = new Properties();

        FileInputStream lecture = new FileInputStream(f);
        stade.load(lecture);
        lecture.close();

        File fichier = new File(directory+"/datas/club/stade.inc.php");

        FileWriter fw = new FileWriter(fichier);
        fw.write("<?\n");
        fw.write("   $stade_virageVisiteur='");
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
        fw.write(stade.getProperty("stade").replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'"));
        fw.write("';\n");
        fw.write("?>");

        fw.close();
    }

    /**
     * Copies the global baselines and the ten coefficients of each of the ten position groups from
     * the classpath reference.properties into PHP variables. Values are written unquoted, and each
     * .passes key is published under a _passe name.
     */
    private void traiterReference() throws Exception {
        Properties reference = new Properties();
        InputStream lecture = MyRugbyMania.class.getResourceAsStream("/reference.properties");
        reference.load(lecture);
        lecture.close();

        File fichier = new File(directory+"/datas/reference.inc.php");

        FileWriter fw = new FileWriter(fichier);
        fw.write("<?\n");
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

	/**
	 * Writes entrainement.inc.php. First come the sessions planned for the next Thursday; then
	 * every session date in the file, newest first, with each type's trained players and the level
	 * they reached. findOtherUp adds upgrades that match no session.
	 */
	private void traiterEntrainement() throws Exception {
		File file = new File(directory + "/effectif/entrainement.txt");
		if (!file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		Properties props = new Properties();
		FileInputStream lecture = new FileInputStream(file);
		props.load(lecture);
		lecture.close();

		//
		// 1 On commence par écrire les entraînements du prochain jeudi
		//
		File cible = new File(directory + "/datas/effectif/entrainement.inc.php");
		FileWriter writer = new FileWriter(cible);
		writer.write("<?\n");
		// The next Thursday's date, in the dd/MM/yyyy form used as key suffix. With no session
		// that day, these four values print null.
		String date = findThursday();

		// Variable names join the session type with 21 for the first player and 26 for the second.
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
			// Every key is read as <name>.<dd/MM/yyyy>. A key without a parseable date after its
			// first dot makes parse throw and stops the step.
			String key = (String) i.next();

			// On récupère la partie date
			date = key.substring(key.indexOf(".") + 1, key.length());
			long lDate = format.parse(date).getTime();

			// Negated times make the TreeMap list the newest date first; all keys of one date
			// share one map.
			if (!entrainements.containsKey(new Long( -lDate))) {
				entrainements.put(new Long( -lDate), new FastHashMap());
			}
			Map map = (Map) entrainements.get(new Long( -lDate));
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
			// pl1_diet names the player on the weight programme. getNom gives XXXXX when his file
			// is absent, and getUp gives the level he reached on that date, if any.
			joueur.put("nom", getNom((String) map.get("pl1_diet")));
			joueur.put("training", "true");
			// The date is rebuilt from the negated key, so getUp can compare it as text with the
			// player's .up. values.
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
		// Each week is labelled week-of-year/year, followed by the session's day/month/year, with
		// 1 added to Calendar's 0-based month.
		i = entrainementsTraites.keySet().iterator();
		while (i.hasNext()) {
			Long LDate = (Long) i.next();
			Map map = (Map) entrainementsTraites.get(LDate);

			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis( -LDate.longValue());
			writer.write("        array('");
			// WEEK_OF_YEAR follows the default locale's week rules, so the label can differ
			// between machines.
			writer.write("" + cal.get(Calendar.WEEK_OF_YEAR));
			writer.write("/");
			writer.write("" + cal.get(Calendar.YEAR) + "(" + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + ")");
			writer.write("', array(\n");
			// Types within a week come out in FastHashMap hash order. Players keep their insertion
			// order: session players first, then findOtherUp additions.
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
					writer.write(((String) joueur.get("nom")).replaceAll("'", "\\\\'"));
					writer.write("','");
					writer.write((String) joueur.get("training"));
					writer.write("','");
					if (joueur.containsKey("up")) {
						writer.write((String) joueur.get("up"));
					}
					writer.write("')");
					// Players inside a type are separated by commas, with none after the last.
					if (j < joueurs.size() - 1) {
						writer.write(",");
					}
				}
				if (i2.hasNext()) {
					writer.write("),\n");
				} else {
					writer.write(")");
				}
			}
			// The last week closes the player list, the week array and the outer array together.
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
		// When today is a Thursday it first moves one day, so the result is always a future
		// Thursday at midnight, 1 to 7 days ahead: a Monday gives 3 days, a Thursday 7.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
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
		// Unlike the no-argument version, a Thursday maps to itself; any other day moves forward,
		// so a Friday moves 6 days.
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

	/**
	 * Returns the level after .up. in the first key <type>.up.<level> of the player's file whose
	 * value equals theDate. It returns an empty string when the file or such a key is absent.
	 */
	private String getUp(String theId, String theType, String theDate) throws Exception {
		File file = new File(directory + "/effectif/" + theId + ".txt");
		if (!file.exists()) {
			return "";
		}
		Properties props = new Properties();
		FileInputStream lecture = new FileInputStream(file);
		props.load(lecture);
		lecture.close();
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
					return key.substring(key.indexOf(".up.") + 4, key.length());
				}
			}
		}
		return "";
	}

	/**
	 * XXXXX is returned when the player's file is absent; the + "" turns a missing nom into the
	 * text null.
	 */
	private String getNom(String theId) throws Exception {
		File file = new File(directory + "/effectif/" + theId + ".txt");
		if (!file.exists()) {
			return "XXXXX";
		}
		Properties props = new Properties();
		FileInputStream lecture = new FileInputStream(file);
		props.load(lecture);
		lecture.close();
		return props.getProperty("nom") + "";
	}

	/**
	 * On ajoute les ups différents des resultats de l'analyses de période des entrainements
	 * @throws Exception en cas d'erreur
	 */
	private void findOtherUp(Map theEntrainements) throws Exception {
		// Scans every player file for keys <type>.up.<level> whose value is a dd/MM/yyyy date.
		// Each date is moved forward to its Thursday, and the player is added with training false
		// to that week's list for the type, creating the week or type when needed.
		File file = new File(directory + "/effectif");
		if (!file.isDirectory() || !file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		String[] joueurs = file.list();
		for (int i = 0; i < joueurs.length; i++) {
			if (joueurs[i].equals("effectif.txt") || joueurs[i].equals("vendus.txt") || joueurs[i].equals("entrainement.txt")) {
				continue;
			}
			file = new File(directory + "/effectif/" + joueurs[i]);
			Properties props = new Properties();
			FileInputStream lecture = new FileInputStream(file);
			props.load(lecture);
			lecture.close();
			Iterator it = props.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = props.getProperty(key);
				if (key.indexOf(".up.") != -1) {
					// C'est une ligne recherchée
					long lDate = format.parse(value).getTime();
					// Moving to the Thursday lines the upgrade up with the session keys, which are
					// keyed by negated Thursday times.
					lDate = findThursday(lDate);

					if (!theEntrainements.containsKey(new Long( -lDate))) {
						theEntrainements.put(new Long( -lDate), new FastHashMap());
					}
					Map entrainement = (Map) theEntrainements.get(new Long( -lDate));
					String newValue = key.substring(key.indexOf(".up.") + 4, key.length());
					key = key.substring(0, key.indexOf("."));
					// passes is renamed passe, the type spelling used by the session entries, so
					// both land in the same list.
					if (key.equals("passes")) {
						key = "passe";
					}
					if (!entrainement.containsKey(key)) {
						entrainement.put(key, new FastArrayList());
					}
					List ups = (List) entrainement.get(key);

					// On cherche si on a pas déjà le joueur
					boolean exists = false;
					// A player already listed for this type and week, whether from a session or an
					// earlier upgrade, is left as is; names are compared, not ids.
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

	// Traiter Finances : totaux des dépenses et revenus pour la semaine, la semaine dernière,
	// la saison en cours et les saisons précédentes, écrits en variables PHP
	public void traiterFinances() throws Exception {
		
		// On vérifie l'existence des fichiers
		File fichierJournal = new File(directory + "/club/journal.txt");
		// The journal must exist. Each of its base keys maps to a timestamp in millis, and
		// <key>.detail holds <type>;<amount>.
		if(!fichierJournal.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		
		// Chargement des datas
		String key;
		Properties journalTXT = new Properties();
		FileInputStream lecture = new FileInputStream(fichierJournal);
		journalTXT.load(lecture);
		lecture.close();

		// Ouverture du fichier php à écrire
		File fichierPHP = new File(directory + "/datas/club/finance.inc.php");
		FileWriter writer = new FileWriter(fichierPHP);
		writer.write("<?\n");

		// Variables utiles au transfert des datas
		int depense_semaine_salaires=0, depense_derniere_salaires=0, depense_saison_salaires=0, depense_saisons_salaires=0;
		int depense_semaine_achats=0, depense_derniere_achats=0, depense_saison_achats=0, depense_saisons_achats=0;
		int depense_semaine_resiliations=0, depense_derniere_resiliations=0, depense_saison_resiliations=0, depense_saisons_resiliations=0;
		int depense_semaine_stade=0, depense_derniere_stade=0, depense_saison_stade=0, depense_saisons_stade=0;
		int depense_semaine_total=0, depense_derniere_total=0, depense_saison_total=0, depense_saisons_total=0;
		
		int revenu_semaine_billeterie=0, revenu_derniere_billeterie=0, revenu_saison_billeterie=0, revenu_saisons_billeterie=0;
		int revenu_semaine_sponsor=0, revenu_derniere_sponsor=0, revenu_saison_sponsor=0, revenu_saisons_sponsor=0;
		int revenu_semaine_vente=0, revenu_derniere_vente=0, revenu_saison_vente=0, revenu_saisons_vente=0;
		int revenu_semaine_autre=0, revenu_derniere_autre=0, revenu_saison_autre=0, revenu_saisons_autre=0;
		int revenu_semaine_total=0, revenu_derniere_total=0, revenu_saison_total=0, revenu_saisons_total=0;
		
		int total_semaine=0, total_derniere=0, total_saison=0, total_saisons=0;
		
		// Extraire le détail du journal
		Iterator it = journalTXT.keySet().iterator();
		// Start of the current week: Monday 00:00:00.000. The week is set to start on Monday,
		// whatever the default locale, so a Sunday stays in the week that began six days before.
		Calendar debutSemaine5 = new GregorianCalendar();
		debutSemaine5.setFirstDayOfWeek(Calendar.MONDAY);
		debutSemaine5.setTimeInMillis(System.currentTimeMillis());
		debutSemaine5.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		debutSemaine5.set(Calendar.HOUR_OF_DAY, 0);
		debutSemaine5.set(Calendar.MINUTE, 0);
		debutSemaine5.set(Calendar.SECOND, 0);
		debutSemaine5.set(Calendar.MILLISECOND, 0);

		// Start of last week: seven days before this week's Monday at midnight.
		Calendar debutSemaine4 = new GregorianCalendar();
		debutSemaine4.setTime(debutSemaine5.getTime());
		debutSemaine4.add(Calendar.DAY_OF_MONTH, -7);

		Calendar debutSaison = new GregorianCalendar();
		// The season starts where the previous one ended: the date at index NB_SAISONS-2 of
		// LES_SAISONS, read as dd/MM/yyyy. A string in any other form makes parse throw.
		if(MyRugbyMania.NB_SAISONS >= 2) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			debutSaison.setTime(formatter.parse((String)MyRugbyMania.LES_SAISONS.get(MyRugbyMania.NB_SAISONS-2)));
			debutSaison.set(Calendar.HOUR_OF_DAY, 0);
			debutSaison.set(Calendar.MINUTE, 0);
			debutSaison.set(Calendar.SECOND, 0);
			debutSaison.set(Calendar.MILLISECOND, 0);
			
		} else {
			// With fewer than two seasons, the season start is a hundred years ahead. No entry
			// then counts for the current season, and all of them go to the earlier-seasons
			// totals.
			debutSaison.setTime(debutSemaine5.getTime());
			debutSaison.add(Calendar.YEAR, 100);
			debutSaison.set(Calendar.HOUR_OF_DAY, 0);
			debutSaison.set(Calendar.MINUTE, 0);
			debutSaison.set(Calendar.SECOND, 0);
			debutSaison.set(Calendar.MILLISECOND, 0);
		}
		
		while (it.hasNext()) {
			key = (String)it.next();
			// Only base keys are handled: a key without .detail whose <key>.detail exists. For a
			// detail of salaires;1500, type is salaires and montant is 1500; a detail without ;
			// makes substring throw.
			if((key.indexOf(".detail") == -1) && (journalTXT.get(key+".detail") != null)) {
				// On récupère le détail de la transaction
				String detail = (String)journalTXT.get(key+".detail");
				String type = detail.substring(0, detail.indexOf(";"));
				int montant = Integer.parseInt(detail.substring(detail.indexOf(";")+1,detail.length()));
				long timeStamp = Long.parseLong(journalTXT.getProperty(key));
				
				// Gestion de la semaine
				if(timeStamp >= debutSemaine5.getTimeInMillis()) {
					// Répartition selon le type
					if(type.equals("billeterie")) {
						// prime counts as other income, finContrat and miseEnVente as termination
						// costs, and ouverture and exceptionnel as stadium costs. Any other type
						// is ignored. This week and last week exclude each other, and older
						// entries reach neither.
						revenu_semaine_billeterie += montant;
					} else if(type.equals("sponsor")) {
						revenu_semaine_sponsor += montant;
					} else if(type.equals("salaires")) {
						depense_semaine_salaires += montant;
					} else if(type.equals("stade")) {
						depense_semaine_stade += montant;
					} else if(type.equals("achat")) {
						depense_semaine_achats += montant;
					} else if(type.equals("vente")) {
						revenu_semaine_vente += montant;
					} else if(type.equals("prime")) {
						revenu_semaine_autre += montant;
					} else if(type.equals("finContrat")) {
						depense_semaine_resiliations += montant;
					} else if(type.equals("miseEnVente")) {
						depense_semaine_resiliations += montant;
					} else if(type.equals("ouverture")) {
						depense_semaine_stade += montant;
					} else if(type.equals("exceptionnel")) {
						depense_semaine_stade += montant;
					}
					
				}
				// Gestion de la dernière semaine
				else if(timeStamp >= debutSemaine4.getTimeInMillis()) {
					// Répartition selon le type
					if(type.equals("billeterie")) {
						// Reached only for entries from the seven days before this Monday.
						revenu_derniere_billeterie += montant;
					} else if(type.equals("sponsor")) {
						revenu_derniere_sponsor += montant;
					} else if(type.equals("salaires")) {
						depense_derniere_salaires += montant;
					} else if(type.equals("stade")) {
						depense_derniere_stade += montant;
					} else if(type.equals("achat")) {
						depense_derniere_achats += montant;
					} else if(type.equals("vente")) {
						revenu_derniere_vente += montant;
					} else if(type.equals("prime")) {
						revenu_derniere_autre += montant;
					} else if(type.equals("finContrat")) {
						depense_derniere_resiliations += montant;
					} else if(type.equals("miseEnVente")) {
						depense_derniere_resiliations += montant;
					} else if(type.equals("ouverture")) {
						depense_derniere_stade += montant;
					} else if(type.equals("exceptionnel")) {
						depense_derniere_stade += montant;
					}
					
				} 

				// Gestion de la saison
				if(timeStamp > debutSaison.getTimeInMillis()) {
					// Répartition selon le type
					if(type.equals("billeterie")) {
						// The season split is independent of the week split. Every entry also goes
						// either to the current season, when strictly after its start, or to the
						// earlier seasons.
						revenu_saison_billeterie += montant;
					} else if(type.equals("sponsor")) {
						revenu_saison_sponsor += montant;
					} else if(type.equals("salaires")) {
						depense_saison_salaires += montant;
					} else if(type.equals("stade")) {
						depense_saison_stade += montant;
					} else if(type.equals("achat")) {
						depense_saison_achats += montant;
					} else if(type.equals("vente")) {
						revenu_saison_vente += montant;
					} else if(type.equals("prime")) {
						revenu_saison_autre += montant;
					} else if(type.equals("finContrat")) {
						depense_saison_resiliations += montant;
					} else if(type.equals("miseEnVente")) {
						depense_saison_resiliations += montant;
					} else if(type.equals("ouverture")) {
						depense_saison_stade += montant;
					} else if(type.equals("exceptionnel")) {
						depense_saison_stade += montant;
					}
					
				} else {
					// Saisons précédentes : répartition selon le type
					if(type.equals("billeterie")) {
						revenu_saisons_billeterie += montant;
					} else if(type.equals("sponsor")) {
						revenu_saisons_sponsor += montant;
					} else if(type.equals("salaires")) {
						depense_saisons_salaires += montant;
					} else if(type.equals("stade")) {
						depense_saisons_stade += montant;
					} else if(type.equals("achat")) {
						depense_saisons_achats += montant;
					} else if(type.equals("vente")) {
						revenu_saisons_vente += montant;
					} else if(type.equals("prime")) {
						revenu_saisons_autre += montant;
					} else if(type.equals("finContrat")) {
						depense_saisons_resiliations += montant;
					} else if(type.equals("miseEnVente")) {
						depense_saisons_resiliations += montant;
					} else if(type.equals("ouverture")) {
						depense_saisons_stade += montant;
					} else if(type.equals("exceptionnel")) {
						depense_saisons_stade += montant;
					}
					
				} 

			}
		}

		// Calcul des totaux
		depense_semaine_total = depense_semaine_achats + depense_semaine_resiliations + depense_semaine_salaires + depense_semaine_stade;
		// Totals are summed per period, and each balance is income minus expenses: 5000 of income
		// and 3500 of expenses give 1500.
		depense_derniere_total = depense_derniere_achats + depense_derniere_resiliations + depense_derniere_salaires + depense_derniere_stade;
		depense_saison_total = depense_saison_achats + depense_saison_resiliations + depense_saison_salaires + depense_saison_stade;
		depense_saisons_total = depense_saisons_achats + depense_saisons_resiliations + depense_saisons_salaires + depense_saisons_stade;
		
		revenu_semaine_total = revenu_semaine_autre + revenu_semaine_billeterie + revenu_semaine_sponsor + revenu_semaine_vente;
		revenu_derniere_total = revenu_derniere_autre + revenu_derniere_billeterie + revenu_derniere_sponsor + revenu_derniere_vente;
		revenu_saison_total = revenu_saison_autre + revenu_saison_billeterie + revenu_saison_sponsor + revenu_saison_vente;
		revenu_saisons_total = revenu_saisons_autre + revenu_saisons_billeterie + revenu_saisons_sponsor + revenu_saisons_vente;
		
		total_semaine = revenu_semaine_total - depense_semaine_total;
		total_derniere = revenu_derniere_total - depense_derniere_total;
		total_saison = revenu_saison_total - depense_saison_total;
		total_saisons = revenu_saisons_total - depense_saisons_total;
		
		// Ecriture des variables sommes dépenses
		writer.write(" ");
		// Expenses are kept positive and written with a leading minus inside the string, so 1500
		// becomes '-1500' and zero becomes '-0'.
		writer.write("  $depense_semaine_salaires='-" + depense_semaine_salaires + "';\n");
		writer.write("  $depense_derniere_salaires='-" + depense_derniere_salaires + "';\n");
		writer.write("  $depense_saison_salaires='-" + depense_saison_salaires + "';\n");
		writer.write("  $depense_saisons_salaires='-" + depense_saisons_salaires + "';\n");
		writer.write("  $depense_semaine_achats='-" + depense_semaine_achats + "';\n");
		writer.write("  $depense_derniere_achats='-" + depense_derniere_achats + "';\n");
		writer.write("  $depense_saison_achats='-" + depense_saison_achats + "';\n");
		writer.write("  $depense_saisons_achats='-" + depense_saisons_achats + "';\n");
		writer.write("  $depense_semaine_resiliations='-" + depense_semaine_resiliations + "';\n");
		writer.write("  $depense_derniere_resiliations='-" + depense_derniere_resiliations + "';\n");
		writer.write("  $depense_saison_resiliations='-" + depense_saison_resiliations + "';\n");
		writer.write("  $depense_saisons_resiliations='-" + depense_saisons_resiliations + "';\n");
		writer.write("  $depense_semaine_stade='-" + depense_semaine_stade + "';\n");
		writer.write("  $depense_derniere_stade='-" + depense_derniere_stade + "';\n");
		writer.write("  $depense_saison_stade='-" + depense_saison_stade + "';\n");
		writer.write("  $depense_saisons_stade='-" + depense_saisons_stade + "';\n");
		writer.write("  $depense_semaine_total='-" + depense_semaine_total + "';\n");
		writer.write("  $depense_derniere_total='-" + depense_derniere_total + "';\n");
		writer.write("  $depense_saison_total='-" + depense_saison_total + "';\n");
		writer.write("  $depense_saisons_total='-" + depense_saisons_total + "';\n");
		writer.write("\n");
		
		// Ecriture des variables sommes revenus
		writer.write("  $revenu_semaine_billeterie='" + revenu_semaine_billeterie + "';\n");
		writer.write("  $revenu_derniere_billeterie='" + revenu_derniere_billeterie + "';\n");
		writer.write("  $revenu_saison_billeterie='" + revenu_saison_billeterie + "';\n");
		writer.write("  $revenu_saisons_billeterie='" + revenu_saisons_billeterie + "';\n");
		writer.write("  $revenu_semaine_sponsor='" + revenu_semaine_sponsor + "';\n");
		writer.write("  $revenu_derniere_sponsor='" + revenu_derniere_sponsor + "';\n");
		writer.write("  $revenu_saison_sponsor='" + revenu_saison_sponsor + "';\n");
		writer.write("  $revenu_saisons_sponsor='" + revenu_saisons_sponsor + "';\n");
		writer.write("  $revenu_semaine_vente='" + revenu_semaine_vente + "';\n");
		writer.write("  $revenu_derniere_vente='" + revenu_derniere_vente + "';\n");
		writer.write("  $revenu_saison_vente='" + revenu_saison_vente + "';\n");
		writer.write("  $revenu_saisons_vente='" + revenu_saisons_vente + "';\n");
		writer.write("  $revenu_semaine_autre='" + revenu_semaine_autre + "';\n");
		writer.write("  $revenu_derniere_autre='" + revenu_derniere_autre + "';\n");
		writer.write("  $revenu_saison_autre='" + revenu_saison_autre + "';\n");
		writer.write("  $revenu_saisons_autre='" + revenu_saisons_autre + "';\n");
		writer.write("  $revenu_semaine_total='" + revenu_semaine_total + "';\n");
		writer.write("  $revenu_derniere_total='" + revenu_derniere_total + "';\n");
		writer.write("  $revenu_saison_total='" + revenu_saison_total + "';\n");
		writer.write("  $revenu_saisons_total='" + revenu_saisons_total + "';\n");
		writer.write("\n");
		
		// Ecriture des totaux
		writer.write("  $total_semaine='" + total_semaine + "';\n");
		writer.write("  $total_derniere='" + total_derniere + "';\n");
		writer.write("  $total_saison='" + total_saison + "';\n");
		writer.write("  $total_saisons='" + total_saisons + "';\n");

		writer.write("?>");

		// Fermer le curseur d'écriture
		writer.close();
				
	}
}
