/*
 * Fetches the stadium page, joins it into one string and reads the stadium name and six capacity
 * figures by searching for their labels in page order. The values are written into club/stade.txt,
 * which is replaced on each run.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class Stade
{
  HttpClient client;
  String directory;

  public void traiterStade(HttpClient theClient, String theDirectory) throws Exception
  {
    client = theClient;
    directory = theDirectory;

    GetMethod method = new GetMethod(MyRugbyMania.CONNECTION_URL + "stade.php?langue_sel=francais");
    client.executeMethod(method);

    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));

    // Transformer la page HTML en String
    StringBuffer stade = new StringBuffer();
    String inputLine;

    while ((inputLine = in.readLine()) != null)
    {
      stade.append(inputLine);
    }

    in.close();

    analyserStade(stade);
  }

  private void analyserStade(StringBuffer theStade) throws Exception
  {
    String stade = theStade.toString();

    stade = stade.substring(stade.indexOf("stadium.png"), stade.length());
    // Adding 5 skips alt=" so the name runs to the closing quote. For example, alt="Arena" gives
    // Arena.
    stade = stade.substring(stade.indexOf("alt") + 5, stade.length());
    String nom = stade.substring(0, stade.indexOf("\""));

    // Labels are searched in page order, each after the previous cut, so a label that appears
    // earlier on the page would not be found. "Virage :" does not match "Virage visiteurs :", so
    // those two values stay apart.
    stade = stade.substring(stade.indexOf("du stade :") + 10, stade.length());
    String capacite = stade.substring(0, stade.indexOf("<")).trim();

    stade = stade.substring(stade.indexOf("sidentielle :") + 13, stade.length());
    String president = stade.substring(0, stade.indexOf("<")).trim();

    // Adding 17 skips four characters beyond the 13-character marker, so the value starts after
    // the rest of the label.
    stade = stade.substring(stade.indexOf("Tribune oppos") + 17, stade.length());
    String oppose = stade.substring(0, stade.indexOf("<")).trim();

    stade = stade.substring(stade.indexOf("Virage :") + 8, stade.length());
    String virage = stade.substring(0, stade.indexOf("<")).trim();

    stade = stade.substring(stade.indexOf("Virage visiteurs :") + 18, stade.length());
    String virageVisiteur = stade.substring(0, stade.indexOf("<")).trim();

    stade = stade.substring(stade.indexOf("Main courante :") + 15, stade.length());
    String courant = stade.substring(0, stade.indexOf("<")).trim();

    Properties props = new Properties();
    // The file is not read first, so each store leaves just these seven keys.
    File file = new File(directory + "/club/stade.txt");

    props.setProperty("capacite", capacite);
    props.setProperty("president", president);
    props.setProperty("oppose", oppose);
    props.setProperty("virage", virage);
    props.setProperty("virageVisiteur", virageVisiteur);
    props.setProperty("courant", courant);
    props.setProperty("stade", nom);

    // Sauvegarder les caractéristiques stade
    FileOutputStream ecriture = new FileOutputStream(file);
    props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION);
    ecriture.close();
  }
}
