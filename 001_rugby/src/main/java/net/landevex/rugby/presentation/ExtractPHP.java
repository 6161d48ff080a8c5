package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.collections.FastHashMap;

public class ExtractPHP
{
	String directory;
	String premierJoueur;
	String club;
	List saisons;
	List saisonsAmical;
	List saisonsCoupe;
	List saisonsTous;
	List bestInSaison;
	List dateSaisons;
	Map historiqueSelection;
	Map derniersMatch;
	Map feuilleDeMatch;
	int nbMatchAmical = 0;
	int nbMatchChampionnat = 0;
	int nbMatchCoupe = 0;

	/**
	 * Rebuilds all per-run state, with one map per season for each match type, then writes the
	 * output. The three match types are loaded before mergerStatistiques runs, and the remaining
	 * steps follow in a fixed order.
	 */
	@SuppressWarnings("deprecation")
	public void extract(final String theDirectory, final List theSaison, final String theClub) throws Exception
	{
		this.directory = theDirectory;
		this.dateSaisons = theSaison;
		this.club = theClub;

		this.historiqueSelection = new FastHashMap();
		this.feuilleDeMatch = new TreeMap();
		this.derniersMatch = new FastHashMap();

		this.saisons = new FastArrayList();
		this.saisonsAmical = new FastArrayList();
		this.saisonsCoupe = new FastArrayList();
		this.saisonsTous = new FastArrayList();
		// theSaison must list end dates for these NB_SAISONS slots. A season index beyond the list
		// size would fail in get.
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

		this.bestInSaison = new FastArrayList();
		for (int i = 0; i < MyRugbyMania.NB_SAISONS; i++)
		{
			// One entry per season, holding a list for each of championnat, amical and tous.
			Map bests = new FastHashMap();
			bests.put("championnat", new FastArrayList());
			bests.put("amical", new FastArrayList());
			bests.put("tous", new FastArrayList());

			bestInSaison.add(bests);
		}

		File file = new File(this.directory + "/datas/club");
		// Output folders are created when absent, including any missing parent folders.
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

		this.traiterStatsMatchs("championnat", this.saisons);
		this.traiterStatsMatchs("amical", this.saisonsAmical);
		this.traiterStatsMatchs("coupe", this.saisonsCoupe);
		this.mergerStatistiques();

		this.traiterEffectif();
		this.traiterMatchs();
		this.traiterEquipe();
		this.traiterStade();
		this.traiterCalendrier();
		this.traiterClassement();
		this.traiterFeuilleDeMatch();
		this.traiterEntrainement();
		this.traiterReference();
		@SuppressWarnings("unused")
		final EvaluationChart chart = new EvaluationChart(this.directory);
		@SuppressWarnings("unused")
		final StadeChart chart2 = new StadeChart(this.directory);
		this.traiterFinances();
	}

	/**
	 * Reads every file under matchs/<theType> as a properties file and adds each match to one
	 * season of theSaison. Totals are keyed by player name; derniersMatch and historiqueSelection
	 * are filled at the same time. The season maps are never cleared here, so calling this twice
	 * on the same list counts matches twice.
	 */
	private void traiterStatsMatchs(final String theType, final List theSaison) throws Exception
	{
		File file = new File(this.directory + "/matchs/" + theType);
		if (file.isDirectory() && file.exists())
		{
			final String[] matchs = file.list();
			for (int i = 0; i < matchs.length; i++)
			{
				Properties props = new Properties();
				file = new File(this.directory + "/matchs/" + theType + "/" + matchs[i]);

				props.load(new FileInputStream(file));

				int saison = 0;
				// dateSaisons holds season end dates as dd/MM/yyyy and must be in ascending order.
				// A match goes to the first season whose end date is on or after the match date,
				// and saison is 1-based. With ends 30/06/2007 and 30/06/2008, a match on
				// 15/09/2007 gets saison 2.
				for (int it = 0; it < this.dateSaisons.size(); it++)
				{
					final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
					if (format.parse(props.getProperty("date")).getTime() <= format.parse((String) this.dateSaisons.get(it)).getTime())
					{
						saison = it + 1;
						break;
					}
				}
				// A match dated after the last configured end date matches no season and stops the
				// whole extraction.
				if (saison == 0)
				{
					throw new Exception("Impossible de d\u00e9terminer la saison, verifiez les param\u00e8tres dans rugby.properties");
				}

				final Map effectif = (Map) theSaison.get(saison - 1);
				final Map effectifLocaux = new TreeMap();
				final Map effectifVisiteurs = new TreeMap();

				String key;
				String value;

				for (Iterator it = props.keySet().iterator(); it.hasNext(); )
				{
					key = (String) it.next();
					value = props.getProperty(key);
					if (key.indexOf("joueur") != -1)
					{
						// Keys look like type.joueur.position.attribut. For example,
						// locaux.joueur.10.essai gives type "locaux", position "10" and attribut
						// "essai". Any key containing "joueur" is parsed this way.
						String type = key.substring(0, key.indexOf("."));
						key = key.substring(key.indexOf(".")+1, key.length());
						key = key.substring(key.indexOf(".")+1, key.length());
						String position = key.substring(0, key.indexOf("."));
						String attribut = key.substring(key.indexOf(".")+1, key.length());
						Map effectifCourant ;
						// effectifLocaux collects the club's own side, whether it played at home
						// or away. Only effectifLocaux is read below.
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

						if (!effectifCourant.containsKey(position))
						{
							effectifCourant.put(position, new FastHashMap());
						}

						final Map joueur = (Map) effectifCourant.get(position);
						if (joueur.containsKey(joueur))
						{
							int count = Integer.parseInt((String) joueur.get(joueur));
							count += Integer.parseInt(value);
							joueur.put(attribut, new StringBuffer().append(count).toString());
						}
						else
						{
							joueur.put(attribut, value);
						}
					}
				}
				String nom;
				for (Iterator eff = effectifLocaux.keySet().iterator(); eff.hasNext(); )
				{
					key = (String) eff.next();
					final Map values = (Map) effectifLocaux.get(key);
					nom = (String) values.get("nom");
					// nom must be removed before the attribute loop, which parses every remaining
					// value except position and niveau as an integer. A name left in would make
					// parseInt throw.
					values.remove("nom");
					values.put("position", key);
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
					if (props.getProperty("locaux").equals(this.club))
					{
						detailMatch.put("id", matchs[i]);
						detailMatch.put("contre", props.getProperty("visiteurs"));
						// Points are 5 per essai, 2 per transformation and 3 per penalite or drop.
						// For example, 1 essai, 2 transformations and 1 penalite give 5 + 4 + 3 =
						// 12. All four keys must be present and numeric for this player.
						detailMatch.put("points", new StringBuffer().append(Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".essai").toString())) * 5 + Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".transformation").toString())) * 2 + Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".penalite").toString())) * 3 + Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".drop").toString())) * 3).toString());
						detailMatch.put("note", props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".niveau").toString()));
					}
					else
					{
						detailMatch.put("id", matchs[i]);
						// Away matches are shown with "@ " before the host's name.
						detailMatch.put("contre", new StringBuffer("@ ").append(props.getProperty("locaux")).toString());
						detailMatch.put("points", new StringBuffer().append(Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".essai").toString())) * 5 + Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".transformation").toString())) * 2 + Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".penalite").toString())) * 3 + Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".drop").toString())) * 3).toString());
						detailMatch.put("note", props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".niveau").toString()));
					}

					final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

					// Keyed by the match date in milliseconds, so a player's matches sort
					// chronologically. A second match on the same day replaces the first.
					derniers.put(new Long(format.parse(props.getProperty("date")).getTime()), detailMatch);

					if (!this.historiqueSelection.containsKey(nom))
					{
						this.historiqueSelection.put(nom, new FastHashMap());
					}
					final Map historiques = (Map) this.historiqueSelection.get(nom);
					if (historiques.containsKey(values.get("position")))
					{
						final Map historique = (Map) historiques.get(values.get("position"));

						float note;
						// An earlier N/A note counts as 0 when the average is rebuilt.
						if (historique.get("note").equals("N/A"))
						{
							note = Float.parseFloat("0.00");
						}
						else
						{
							note = Float.parseFloat((String) historique.get("note"));
						}
						int joue = Integer.parseInt((String) historique.get("joue"));
						// The stored note is an average. It is multiplied back by joue to get a
						// sum, the new niveau is added, and the result is divided by the new
						// count. For example, 6.0 over 2 matches plus a 9 gives (12 + 9) / 3 =
						// 7.0.
						note *= joue;
						if (props.getProperty("locaux").equals(this.club))
						{
							if (props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".niveau").toString()) != null && !props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".niveau").toString()).equals("N/A"))
							{
								note += Float.parseFloat(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".niveau").toString()));
							}
						}
						else
						{
							if (props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".niveau").toString()) != null && !props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".niveau").toString()).equals("N/A"))
							{
								note += Float.parseFloat(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".niveau").toString()));
							}
						}
						int points = Integer.parseInt((String) historique.get("points"));
						if (props.getProperty("locaux").equals(this.club))
						{
							if (props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".essai").toString()) != null)
							{
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".essai").toString())) * 5;
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".transformation").toString())) * 2;
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".penalite").toString())) * 3;
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".drop").toString())) * 3;
							}
						}
						else
						{
							if (props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".essai").toString()) != null)
							{
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".essai").toString())) * 5;
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".transformation").toString())) * 2;
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".penalite").toString())) * 3;
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".drop").toString())) * 3;
							}
						}
						joue++;
						historique.put("joue", new StringBuffer().append(joue).toString());
						historique.put("points", new StringBuffer().append(points).toString());
						historique.put("note", new StringBuffer().append(note / joue).toString());
						final long date = format.parse(props.getProperty("date")).getTime();
						// Keeps the most recent date this player played at this position.
						if (((Long) historique.get("date")).longValue() < date)
						{
							historique.put("date", new Long(date));
						}
					}
					else
					{
						final Map historique = new TreeMap();
						historique.put("date", new Long(format.parse(props.getProperty("date")).getTime()));
						// The first match at a position starts the history. Its note is stored as
						// read, so it may be "N/A" or absent.
						historique.put("joue", "1");
						if (props.getProperty("locaux").equals(this.club))
						{
							historique.put("note", props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".niveau").toString()));
						}
						else
						{
							historique.put("note", props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".niveau").toString()));
						}
						int points = 0;
						if (props.getProperty("locaux").equals(this.club))
						{
							if (props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".essai").toString()) != null)
							{
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".essai").toString())) * 5;
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".transformation").toString())) * 2;
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".penalite").toString())) * 3;
								points += Integer.parseInt(props.getProperty(new StringBuffer("locaux.joueur.").append(values.get("position")).append(".drop").toString())) * 3;
							}
						}
						else
						{
							if (props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".essai").toString()) != null)
							{
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".essai").toString())) * 5;
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".transformation").toString())) * 2;
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".penalite").toString())) * 3;
								points += Integer.parseInt(props.getProperty(new StringBuffer("visiteurs.joueur.").append(values.get("position")).append(".drop").toString())) * 3;
							}
						}
						historique.put("points", new StringBuffer().append(points).toString());

						historiques.put(values.get("position"), historique);
					}
					Iterator last;
					for (last = values.keySet().iterator(); last.hasNext(); )
					{
						key = (String) last.next();
						// Every attribute except position and niveau is a per-match count and is
						// summed across matches.
						if (!(key.equals("position") || key.equals("niveau")))
						{
							if (joueur.containsKey(key))
							{
								int count = Integer.parseInt((String) joueur.get(key));
								count += Integer.parseInt((String) values.get(key));
								joueur.put(key, new StringBuffer().append(count).toString());
							}
							else
							{
								joueur.put(key, values.get(key));
							}

						}
						else
						{
							if (key.equals("position"))
							{
								joueur.put("position", values.get(key));
							}
							else
							{
								// A niveau of N/A is skipped and leaves the running average
								// unchanged.
								if (!values.get("niveau").equals("N/A"))
								{
									if (joueur.containsKey("niveau"))
									{
										float niveau = Float.parseFloat((String) joueur.get("niveau"));
										// This relies on joue still holding the count before this
										// match. joue is only incremented after this loop. For
										// example, 7.0 over 3 matches plus a 9 gives (21 + 9) / 4
										// = 7.5.
										niveau *= Integer.parseInt((String) joueur.get("joue"));
										niveau += Float.parseFloat((String) values.get(key));
										niveau /= Integer.parseInt((String) joueur.get("joue")) + 1;
										joueur.put("niveau", new StringBuffer().append(niveau).toString());
									}
									else
									{
										// ".0" is appended so the first value has the same float
										// form as later averages.
										joueur.put("niveau", new StringBuffer().append(values.get(key)).append(".0").toString());
									}
								}
							}
						}
					}
					if (joueur.containsKey("joue"))
					{
						int count = Integer.parseInt((String) joueur.get("joue"));
						joueur.put("joue", new StringBuffer().append(count + 1).toString());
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
			// With no directory for this type, the season maps stay empty and extraction carries
			// on.
			System.out.println(new StringBuffer("Pas de matchs de type ").append(theType).append("!").toString());
		}
	}

}
