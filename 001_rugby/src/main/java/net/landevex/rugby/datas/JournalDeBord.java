/*
 * Pages through the club journal 30 entries at a time and sorts each entry by patterns in its text
 * into a category with an amount. The amounts are added to running totals held in fields. Each
 * sorted entry is saved in club/journal.txt as a numbered key with its midnight timestamp and a
 * ".detail" key holding "type;amount". lastTime and nbEnreg are saved with them. Paging stops when
 * the page analysis returns 0, either on the last page or at an entry older than lastTime.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class JournalDeBord
{
  HttpClient client;
  String directory;

  /**
   * Running totals per category. They grow with every sorted entry and are never reset, so a
   * second call on the same instance adds to the first call's sums.
   */
  int sponsor = 0, billeterie = 0, stade = 0, achat = 0,
      vente = 0, finContrat = 0, exceptionnel = 0, salaires = 0;

  /**
   * Number of the last saved entry; new keys are numbered from nbEnreg + 1.
   */
  int nbEnreg = 0;

  public void traiterJournalDeBord(HttpClient theClient, String theDirectory) throws Exception
  {
    client = theClient;
    directory = theDirectory;

    Properties props = new Properties();
    File file = new File(directory + "/club/journal.txt");

    // Lire les propriétés si le fichier existe sinon rien
    if (file.exists())
    {
      FileInputStream lecture = new FileInputStream(file);
      props.load(lecture);
      lecture.close();
      // clear discards everything just loaded, so the file is rebuilt from the journal pages on
      // every run.
      props.clear();
    }

    // Mettre à jour le timestamp en mémoire
    Calendar calendar = new GregorianCalendar();
    // lastTime becomes midnight of a fixed day just before the epoch, because day 0 of January
    // rolls back one day. That is earlier than any journal date, so no entry is cut off.
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.MONTH, 0);
    calendar.set(Calendar.DATE, 0);
    calendar.set(Calendar.YEAR, 1970);
    props.setProperty("lastTime", "" + calendar.getTimeInMillis());
    props.setProperty("nbEnreg", "" + nbEnreg);

    // lastTime and nbEnreg go through props only to be read straight back. lastTime is removed so
    // it is not stored until the loop has produced the new value.
    String lastTime = props.getProperty("lastTime");
    props.remove("lastTime");
    nbEnreg = Integer.parseInt(props.getProperty("nbEnreg"));

    long newLastTime = 0;
    String newFirstDate = "";

    // Le paramètre debut correspond à l'enregistrement de début à afficher
    int debut = 0;
    boolean stop = false;

    // Each pass fetches the page of 30 entries that starts at debut.
    while (!stop)
    {
    // Récupération de la page
    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "journal.php?debut=" + debut + "&langue_sel=francais");
    client.executeMethod(method);

    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));

    // Transformer la page HTML en String
    StringBuffer journal = new StringBuffer();
    String inputLine;

    while ((inputLine = in.readLine()) != null)
    {
      journal.append(inputLine);
    }

    in.close();

    // Traitement de la page HTML
    newLastTime = analyserUnePageJournalDeBord(journal, debut + 30, lastTime, props);

    if (newLastTime == 0){
      stop = true;
    }    
    
    // Si première occurence de date, alors c'est lui qui sera enregistré
    if ( newFirstDate.equals("") ){
      if ( newLastTime != 0 ){
        newFirstDate = "" + newLastTime; 
      }
      else {
        newFirstDate = lastTime;
      }
    }
    
    debut += 30;
    } // while

    // The newest date seen is stored as lastTime, and nbEnreg as the number of the last entry
    // written.
    props.setProperty("lastTime", newFirstDate);
    props.setProperty("nbEnreg", "" + nbEnreg);
    
    // Sauvegarder
    FileOutputStream ecriture = new FileOutputStream(file);
    props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_JOURNAL);
    ecriture.close();

  }

  private long analyserUnePageJournalDeBord(StringBuffer theJournal, int theDebut, String theLastTime, Properties theProperty) throws Exception
  {
    String journal = theJournal.toString();

    // Entries are searched only after the first occurrence of the team name; if it is missing,
    // indexOf returns -1 and substring throws.
    journal = journal.substring(journal.indexOf(MyRugbyMania.TEAM), journal.length());

    String firstDate = "";
    String typeDeLigne = "";
    int montant = 0;

    // Each entry is two consecutive 'textlong' cells, the date and then the text; adding 11 skips
    // the "'textlong'>" marker.
    while (journal.indexOf("'textlong'>") != -1)
    {
      typeDeLigne = "";

      journal = journal.substring(journal.indexOf("'textlong'>") + 11, journal.length());
      String date = journal.substring(0, journal.indexOf("<"));

      journal = journal.substring(journal.indexOf("'textlong'>") + 11, journal.length());
      String text = journal.substring(0, journal.indexOf("<"));

      // Billeterie
      if (text.indexOf("billeterie") != -1)
      {
        // The amount is the first word after ':'. For example, "billeterie : 12500 euros" gives
        // 12500; Integer.parseInt throws on anything that is not a plain integer.
        text = text.substring(text.indexOf(":") + 1, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        billeterie += Integer.parseInt(text);
        typeDeLigne = "billeterie";
        montant = Integer.parseInt(text);
      }

      // Sponsor
      if (text.indexOf("sponsor") != -1)
      {
        text = text.substring(text.indexOf(":") + 1, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        sponsor += Integer.parseInt(text);
        typeDeLigne = "sponsor";
        montant = Integer.parseInt(text);
      }

      // Prime
      if (text.indexOf("prime d'un montant de") != -1)
      {
        // Premiums are added to the sponsor total but saved with the type "prime".
        text = text.substring(text.indexOf("prime d'un montant de") + 21, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        sponsor += Integer.parseInt(text);
        typeDeLigne = "prime";
        montant = Integer.parseInt(text);
      }

      // Salaire
      if (text.indexOf("salaires") != -1)
      {
        // The salary amount is the first word after '('.
        text = text.substring(text.indexOf("(") + 1, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        salaires += Integer.parseInt(text);
        typeDeLigne = "salaires";
        montant = Integer.parseInt(text);
      }

      // Construction stade
      if (text.indexOf("construction") != -1)
      {
        // Adding 11 skips the 10-character marker and one more character before the amount.
        text = text.substring(text.indexOf("s'elevent ") + 11, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        stade += Integer.parseInt(text);
        typeDeLigne = "stade";
        montant = Integer.parseInt(text);
      }

      // Achat joueur
      if (text.indexOf("Vous avez pay") != -1)
      {
        text = text.substring(text.indexOf("Vous avez pay") + 14, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        achat += Integer.parseInt(text);
        typeDeLigne = "achat";
        montant = Integer.parseInt(text);
      }

      // Vente joueur
      if (text.indexOf("suite au transfert") != -1)
      {
        // The match is on "suite au transfert", but the amount is read after "Vous avez recu ".
        text = text.substring(text.indexOf("Vous avez recu ") + 15, text.length()).trim();
        text = text.substring(0, text.indexOf(" "));

        vente += Integer.parseInt(text);
        typeDeLigne = "vente";
        montant = Integer.parseInt(text);
      }

      // Fin contrat
      if (text.indexOf("contrat resili") != -1)
      {
        // These entries carry a fixed amount instead of one read from the text; putting a player
        // up for sale below also adds to the finContrat total.
        finContrat += 1000;
        typeDeLigne = "finContrat";
        montant = 1000;
      }

      // Mise en vente joueur
      if (text.indexOf("Vous avez mis un joueur en vente") != -1)
      {
        finContrat += 800;
        typeDeLigne = "miseEnVente";
        montant = 800;
      }

      // Ouverture stade
      if (text.indexOf("Vous avez ouvert") != -1)
      {
        exceptionnel += 20000;
        typeDeLigne = "ouverture";
        montant = 20000;
      }

      // Changement stade
      if (text.indexOf(" le nom de votre stade") != -1)
      {
        // Both name changes go into exceptionnel under the type "exceptionnel": 10000 for the
        // stadium and 8000 for the club.
        exceptionnel += 10000;
        typeDeLigne = "exceptionnel";
        montant = 10000;
      }

      // Changement club
      if (text.indexOf(" le nom de votre club") != -1)
      {
        exceptionnel += 8000;
        typeDeLigne = "exceptionnel";
        montant = 8000;
      }

      if (!typeDeLigne.equals(""))
      {
        // Formattage de la date
        Calendar realDate = new GregorianCalendar();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // Only the part before the first space is parsed as dd/MM/yyyy, so the time of day is
        // dropped and entries are compared by day.
        realDate.setTime(format.parse(date.substring(0, date.indexOf(" "))));

        // Remettre la date à 0:00:00
        realDate.set(Calendar.HOUR_OF_DAY, 0);
        realDate.set(Calendar.MINUTE, 0);
        realDate.set(Calendar.SECOND, 0);
        realDate.set(Calendar.MILLISECOND, 0);

        // Arrêt dès qu'une date est inférieure à LastTime
        Calendar lastTime = new GregorianCalendar();
        lastTime.setTimeInMillis(Long.parseLong(theLastTime));
        // An entry on the same day as lastTime is kept. The first strictly older one returns 0 and
        // stops paging; newer entries on this page were already saved by then.
        if (lastTime.getTimeInMillis() > realDate.getTimeInMillis())
        {
          return 0;
        }

          // Sauvegarder
          theProperty.setProperty("" + (++nbEnreg), "" + realDate.getTimeInMillis());
          theProperty.setProperty(nbEnreg + ".detail", typeDeLigne + ";" + montant);
      
      }
      // firstDate is the date of the first entry on the page, whether or not it was sorted.
      if (firstDate.equals("")){
        firstDate = date;
      }
    }

    // A page with no link to the next offset is the last one, so 0 ends the loop.
    if (journal.indexOf("debut=" + theDebut) == -1){
      return 0;
    }
    
    // Date de retour
    Calendar realDate = new GregorianCalendar();
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    realDate.setTime(format.parse(firstDate.substring(0, firstDate.indexOf(" "))));

    // Remettre la date à 0:00:00
    realDate.set(Calendar.HOUR_OF_DAY, 0);
    realDate.set(Calendar.MINUTE, 0);
    realDate.set(Calendar.SECOND, 0);
    realDate.set(Calendar.MILLISECOND, 0);

    return realDate.getTimeInMillis();
  }
}
