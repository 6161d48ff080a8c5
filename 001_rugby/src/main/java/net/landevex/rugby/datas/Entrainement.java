/*
 * Fetches the training page over the given HttpClient and joins it into one string. It then reads
 * the selected option of the trainin, trainin1, trainin2, trainout, trainout1, trainout2 and
 * pl1_diet selects by cutting that string forward, one select after another. The values are merged
 * into effectif/entrainement.txt under keys that end with the date of the coming Thursday.
 * traiterEntrainement stores the client and directory before it calls analyserEntrainement, which
 * reads directory to find the file.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class Entrainement
{
  /**
   * Set on each call to traiterEntrainement; analyserEntrainement relies on directory having been
   * set there first.
   */
  HttpClient client;
  String directory;

  public void traiterEntrainement(HttpClient theClient, String theDirectory) throws Exception
  {
    client = theClient;
    directory = theDirectory;

    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "training.php?langue_sel=francais");
    client.executeMethod(method);

    // readLine drops line breaks and the lines are appended with no separator, so every marker
    // search below runs over one continuous string.
    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));

    // Transformer la page HTML en String
    StringBuffer entrainement = new StringBuffer();
    String inputLine;

    while ((inputLine = in.readLine()) != null)
    {
      entrainement.append(inputLine);
    }

    in.close();

    analyserEntrainement(entrainement);
  }

  private void analyserEntrainement(StringBuffer theEntrainement) throws Exception
  {
    String entrainement = theEntrainement.toString();

    // TRAININ
    entrainement = entrainement.substring(entrainement.indexOf("name=trainin>"), entrainement.length());

    // Adding 9 skips "selected>" itself. For trainin and trainout the value kept is the visible
    // option text up to the next '<', not its value attribute.
    entrainement = entrainement.substring(entrainement.indexOf("selected>") + 9, entrainement.length());
    String trainin = entrainement.substring(0, entrainement.indexOf("<"));

    // TRAININ 1
    entrainement = entrainement.substring(entrainement.indexOf("name=trainin1"), entrainement.length());
    String trainin1;

    // A "selected>" found past "trainin2" belongs to a later select, so it only counts when it
    // comes before that name. When "trainin2" is absent its index is -1 and the value stays empty.
    if (entrainement.indexOf("selected>") != -1 && entrainement.indexOf("selected>") <= entrainement.indexOf("trainin2"))
    {
      // Backing up 20 characters lands before the value= attribute of the selected option tag. For
      // "<option value=4 selected>" the next two cuts give "4", the text after "value=" up to the
      // first space.
      entrainement = entrainement.substring(entrainement.indexOf("selected>") - 20, entrainement.length());
      entrainement = entrainement.substring(entrainement.indexOf("value=") + 6, entrainement.length());

      trainin1 = entrainement.substring(0, entrainement.indexOf(" "));
    }
    else
    {
      // The string is not advanced here, so the search for "name=trainin2" still starts after
      // trainin1's name.
      trainin1 = "";
    }

    // TRAININ 2
    entrainement = entrainement.substring(entrainement.indexOf("name=trainin2"), entrainement.length());
    String trainin2;

    if (entrainement.indexOf("selected>") != -1 && entrainement.indexOf("selected>") <= entrainement.indexOf("trainout"))
    {
      entrainement = entrainement.substring(entrainement.indexOf("selected>") - 20, entrainement.length());
      entrainement = entrainement.substring(entrainement.indexOf("value=") + 6, entrainement.length());

      trainin2 = entrainement.substring(0, entrainement.indexOf(" "));
    }
    else
    {
      trainin2 = "";
    }

    // TRAINOUT
    entrainement = entrainement.substring(entrainement.indexOf("name=trainout"), entrainement.length());

    entrainement = entrainement.substring(entrainement.indexOf("selected>") + 9, entrainement.length());
    String trainout = entrainement.substring(0, entrainement.indexOf("<"));

    // TRAINOUT 1
    entrainement = entrainement.substring(entrainement.indexOf("name=trainout1"), entrainement.length());

    String trainout1;

    if (entrainement.indexOf("selected>") != -1 && entrainement.indexOf("selected>") <= entrainement.indexOf("trainout2"))
    {
      entrainement = entrainement.substring(entrainement.indexOf("selected>") - 20, entrainement.length());
      entrainement = entrainement.substring(entrainement.indexOf("value=") + 6, entrainement.length());

      trainout1 = entrainement.substring(0, entrainement.indexOf(" "));
    }
    else
    {
      trainout1 = "";
    }

    // TRAINOUT 2
    entrainement = entrainement.substring(entrainement.indexOf("name=trainout2"), entrainement.length());

    String trainout2;

    // pl1_diet is optional; without it the rest of the page belongs to trainout2.
    if (entrainement.indexOf("selected>") != -1 && (entrainement.indexOf("pl1_diet") == -1 || entrainement.indexOf("selected>") <= entrainement.indexOf("pl1_diet")))
    {
      entrainement = entrainement.substring(entrainement.indexOf("selected>") - 20, entrainement.length());
      entrainement = entrainement.substring(entrainement.indexOf("value=") + 6, entrainement.length());

      trainout2 = entrainement.substring(0, entrainement.indexOf(" "));
    }
    else
    {
      trainout2 = "";
    }

    // This select is optional; without it, or without a selected option, the value stays empty.
    String pl1_diet = "";

    if (entrainement.indexOf("name=pl1_diet") != -1 && entrainement.indexOf("selected>", entrainement.indexOf("name=pl1_diet")) != -1)
    {
      entrainement = entrainement.substring(entrainement.indexOf("name=pl1_diet"), entrainement.length());
      entrainement = entrainement.substring(entrainement.indexOf("selected>") - 20, entrainement.length());
      entrainement = entrainement.substring(entrainement.indexOf("value=") + 6, entrainement.length());

      pl1_diet = entrainement.substring(0, entrainement.indexOf(" "));
    }

    Properties props = new Properties();
    // The existing file is loaded first so keys from earlier weeks are kept; another run in the
    // same week overwrites only that week's keys.
    File file = new File(directory + "/effectif/entrainement.txt");

    if (file.exists())
    {
      FileInputStream lecture = new FileInputStream(file);
      props.load(lecture);
      lecture.close();
    }

    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    // Every key ends with the coming Thursday formatted as dd/MM/yyyy, so the file holds one set
    // of values per week.
    props.setProperty("trainin." + format.format(new Date(findThursday())), trainin);
    props.setProperty("trainin1." + format.format(new Date(findThursday())), trainin1);
    props.setProperty("trainin2." + format.format(new Date(findThursday())), trainin2);

    // Correction de "passes" en "passe"
    if (trainout.equals("passes"))
    {
      trainout = "passe";
    }

    // Correction de "coup de pied" en "pied"
    if (trainout.equals("coup de pied"))
    {
      trainout = "pied";
    }

    // Correction de "reception..." en "reception"
    if (trainout.startsWith("reception"))
    {
      trainout = "reception";
    }

    props.setProperty("trainout." + format.format(new Date(findThursday())), trainout);
    props.setProperty("trainout1." + format.format(new Date(findThursday())), trainout1);
    props.setProperty("trainout2." + format.format(new Date(findThursday())), trainout2);
    props.setProperty("pl1_diet." + format.format(new Date(findThursday())), pl1_diet);

    // Sauvegarder les entrainements
    FileOutputStream ecriture = new FileOutputStream(file);
    props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_ENTRAINEMENT);
    ecriture.close();
  }

  /**
   * Returns midnight at the start of the next Thursday strictly after today, in the default time
   * zone.
   */
  private long findThursday()
  {
    // La date correspond au prochain jeudi

    Calendar calendar = new GregorianCalendar();
    Date date = new Date();
    calendar.setTime(date);
    // Remettre la date à 0 => date du jour à 0:00:00
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    // On a Thursday, stepping one day first makes the loop run on to the Thursday a week later
    // instead of returning today. A Monday reaches Thursday after three steps.
    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
    {
      // L'entrainement sera le prochain jeudi
      calendar.add(Calendar.DATE, 1);
    }

    while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY)
    {
      calendar.add(Calendar.DATE, 1);
    }

    return calendar.getTimeInMillis();
  }
}
