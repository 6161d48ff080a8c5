package net.landevex.rugby.presentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

/**
 * Turns the club's text data under directory into PHP include files that assign each figure to a
 * PHP variable.
 */
public class ExtractPHP
{
	/**
	 * Root folder: the journal is read and the PHP file is written at paths built under it.
	 */
	String directory;

	// Traiter Finances : totaux des dépenses et revenus pour la semaine, la semaine dernière,
	// la saison en cours et les saisons précédentes, écrits en variables PHP
	public void traiterFinances() throws Exception {
		
		// On vérifie l'existence des fichiers
		File fichierJournal = new File(directory + "/club/journal.txt");
		// Only the journal's existence is checked. Lines that can't be parsed later throw during
		// the loop instead.
		if(!fichierJournal.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		
		// Chargement des datas
		String key;
		Properties journalTXT = new Properties();
		journalTXT.load(new FileInputStream(fichierJournal));

		// Ouverture du fichier php à écrire
		File fichierPHP = new File(directory + "/datas/club/finance.inc.php");
		// Opening the writer empties any existing finance.inc.php. If an exception is thrown
		// before close(), the file stays partly written.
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
		// Start of the current week: Monday 00:00:00.000. Which Monday this lands on depends on
		// the calendar's first day of week, which comes from the default locale.
		Calendar debutSemaine5 = new GregorianCalendar();
		debutSemaine5.setTimeInMillis(System.currentTimeMillis());
		debutSemaine5.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		debutSemaine5.set(Calendar.HOUR_OF_DAY, 0);
		debutSemaine5.set(Calendar.MINUTE, 0);
		debutSemaine5.set(Calendar.SECOND, 0);
		debutSemaine5.set(Calendar.MILLISECOND, 0);

		// Previous week spans the 7 days before debutSemaine5, up to but not including it.
		Calendar debutSemaine4 = new GregorianCalendar();
		debutSemaine4.setTime(debutSemaine5.getTime());
		debutSemaine4.add(Calendar.DAY_OF_MONTH, -7);

		Calendar debutSaison = new GregorianCalendar();
		// The season start is the date at index NB_SAISONS_REEL-2 of LES_SAISONS, read as
		// dd/MM/yyyy. A string in any other form makes parse throw.
		if(MyRugbyMania.NB_SAISONS_REEL >= 2) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			debutSaison.setTime(formatter.parse((String)MyRugbyMania.LES_SAISONS.get(MyRugbyMania.NB_SAISONS_REEL-2)));
			debutSaison.set(Calendar.HOUR_OF_DAY, 0);
			debutSaison.set(Calendar.MINUTE, 0);
			debutSaison.set(Calendar.SECOND, 0);
			debutSaison.set(Calendar.MILLISECOND, 0);
			
		} else {
			// With fewer than two seasons, the start is set 100 years ahead, so no entry passes
			// the season test and every entry goes to the previous-seasons sums.
			debutSaison.setTime(debutSemaine5.getTime());
			debutSaison.add(Calendar.YEAR, 100);
			debutSaison.set(Calendar.HOUR_OF_DAY, 0);
			debutSaison.set(Calendar.MINUTE, 0);
			debutSaison.set(Calendar.SECOND, 0);
			debutSaison.set(Calendar.MILLISECOND, 0);
		}
		
		while (it.hasNext()) {
			key = (String)it.next();
			// Each transaction is a pair of keys. The base key holds a timestamp in milliseconds,
			// and key+".detail" holds "type;amount". Base keys without a detail entry are ignored.
			// The sums do not depend on the order in which Properties returns the keys.
			if((key.indexOf(".detail") == -1) && (journalTXT.get(key+".detail") != null)) {
				// On récupère le détail de la transaction
				String detail = (String)journalTXT.get(key+".detail");
				// A detail with no ';' makes substring throw. A non-integer amount makes parseInt
				// throw. Either way the whole export stops.
				String type = detail.substring(0, detail.indexOf(";"));
				int montant = Integer.parseInt(detail.substring(detail.indexOf(";")+1,detail.length()));
				long timeStamp = Long.parseLong(journalTXT.getProperty(key));
				
				// Gestion de la semaine
				if(timeStamp >= debutSemaine5.getTimeInMillis()) {
					// Répartition selon le type
					if(type.equals("billeterie")) {
						// Types not listed in a chain are silently dropped from that bucket.
						// finContrat and miseEnVente both count as resiliations. ouverture and
						// exceptionnel both count as stade. prime counts as autre.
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
		depense_derniere_total = depense_derniere_achats + depense_derniere_resiliations + depense_derniere_salaires + depense_derniere_stade;
		depense_saison_total = depense_saison_achats + depense_saison_resiliations + depense_saison_salaires + depense_saison_stade;
		depense_saisons_total = depense_saisons_achats + depense_saisons_resiliations + depense_saisons_salaires + depense_saisons_stade;
		
		revenu_semaine_total = revenu_semaine_autre + revenu_semaine_billeterie + revenu_semaine_sponsor + revenu_semaine_vente;
		revenu_derniere_total = revenu_derniere_autre + revenu_derniere_billeterie + revenu_derniere_sponsor + revenu_derniere_vente;
		revenu_saison_total = revenu_saison_autre + revenu_saison_billeterie + revenu_saison_sponsor + revenu_saison_vente;
		revenu_saisons_total = revenu_saisons_autre + revenu_saisons_billeterie + revenu_saisons_sponsor + revenu_saisons_vente;
		
		// Net is revenue minus expense. For example, revenues of 5000 and expenses of 3200 give
		// 1800.
		total_semaine = revenu_semaine_total - depense_semaine_total;
		total_derniere = revenu_derniere_total - depense_derniere_total;
		total_saison = revenu_saison_total - depense_saison_total;
		total_saisons = revenu_saisons_total - depense_saisons_total;
		
		// Ecriture des variables sommes dépenses
		writer.write(" ");
		// The minus sign is written as text before the value. The PHP string reads as negative
		// only because expenses are summed as positive amounts. A stored 1200 is written as
		// '-1200'.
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

		// The closing tag must follow every variable. The file is opened with the short "<?" tag,
		// so PHP needs short tags enabled to run it.
		writer.write("?>");

		// Fermer le curseur d'écriture
		writer.close();
				
	}
	
}
