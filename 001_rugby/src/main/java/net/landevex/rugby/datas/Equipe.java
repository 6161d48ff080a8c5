/*
 * Posts to the club page and reads the team name, president, location, creation date, standing,
 * league id, pool and financial state from the joined HTML. The team, league and pool also go into
 * static fields of MyRugbyMania; JournalDeBord reads TEAM from there. The pool is written back
 * into the classpath rugby.properties, and all values go into club/club.txt. The creation date
 * string is returned to the caller.
 */
package net.landevex.rugby.datas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class Equipe
{
  HttpClient client;
  String directory;
  String login;
  public String traiterEquipe(HttpClient theClient, String theDirectory, String theLogin) throws Exception
  {
    client = theClient;
    directory = theDirectory;
    login = theLogin;

    // The POST carries langue_sel=francais, so the page comes back with the French labels searched
    // for below.
    PostMethod method = new PostMethod(MyRugbyMania.CONNECTION_URL + "club.php");
    NameValuePair data[] = { new NameValuePair("langue_sel", "francais") };
    method.setRequestBody(data);
    
    client.executeMethod(method);

    // Lines are joined with no separator, so a label split across lines still matches as one
    // string.
    BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));

    // Transformer la page HTML en String
    StringBuffer equipe = new StringBuffer();
    String inputLine;

    while ((inputLine = in.readLine()) != null)
    {
      equipe.append(inputLine);
    }

    in.close();

    return analyserEquipe(equipe);
  }

  private String analyserEquipe(StringBuffer theEquipe) throws Exception
  {
    String equipe = theEquipe.toString();

    // The team name is the text after the '>' that closes the element with class 'titre1'. A
    // leading image tag is skipped so its markup is not taken as the name.
    String team = equipe.substring(equipe.indexOf("class='titre1'"), equipe.length());
    team = team.substring(team.indexOf(">") + 1, team.length());
    
    if ( team.indexOf("<img")==0 ){
      team = team.substring(team.indexOf(">")+1, team.length());
    }
    
    team = team.substring(0, team.indexOf("<")).trim();
    
    // Each pass cuts 6 leading characters while "&nbsp;" occurs anywhere, so the entities must be
    // leading: "&nbsp;&nbsp;Lions" becomes "Lions".
    while ( team.indexOf("&nbsp;") != -1 ){
      team = team.substring(6,team.length());
    }
        
    // TEAM is a shared static field; JournalDeBord searches its journal page for this value to
    // find where the entries begin.
    MyRugbyMania.TEAM = team;
    System.out.print(" " + MyRugbyMania.TEAM + " ... ");

    // Adding 8 skips "sident :", so only the name up to the next tag remains.
    String president = equipe.substring(equipe.indexOf("sident :") + 8, equipe.length());
    president = president.substring(0, president.indexOf("<")).trim();

    String temp = equipe.substring(equipe.indexOf("Localisation :") + 14, equipe.length());
    // The location joins the text up to and including "/ " with the text of the next element. For
    // example, " Nord / <a>Lille</a>" gives "Nord / Lille".
    String localistation = temp.substring(0, temp.indexOf("/ ") + 2).trim() + " ";
    temp = temp.substring(temp.indexOf(">") + 1, temp.length());
    localistation += temp.substring(0, temp.indexOf("<"));

    // Adding 12 skips the 11-character marker and one more character; the date ends at the next
    // space.
    String depuis = equipe.substring(equipe.indexOf("Depuis le :") + 12, equipe.length());
    depuis = depuis.substring(0, depuis.indexOf(" ")).trim();

    temp = equipe.substring(equipe.indexOf("classement :") + 12, equipe.length());
    String classement = temp.substring(0, temp.indexOf(":")).trim();
    
    // Adding 29 skips the link prefix. The league id runs to the first '&' of the query, and the
    // pool name is the link text.
    temp = temp.substring(temp.indexOf("standingsleague.php?parligue=") + 29, temp.length());
    MyRugbyMania.LIGUE = temp.substring(0, temp.indexOf("&"));
    String poule = temp.substring(temp.indexOf(">") + 1, temp.length());
    poule = poule.substring(0, poule.indexOf("<")).trim();
    
    // Ajout dans le fichier rugby.properties
    Properties property = new Properties();
    InputStream lecture = MyRugbyMania.class.getResourceAsStream("/rugby.properties");
    property.load(lecture);
    lecture.close();
    // Only poule is changed; the other keys read from the resource are written back with it.
    property.setProperty("poule", poule);        
    // The target is the file behind the resource URI, writable only when rugby.properties is a
    // plain file on the classpath, not an entry inside a jar.
    FileOutputStream out = new FileOutputStream(new File(MyRugbyMania.class.getResource("/rugby.properties").toURI()));
    property.store(out, "# MyRugbyMania - " + MyRugbyMania.VERSION_EFFECTIF);
    out.close();

    String finance = equipe.substring(equipe.indexOf("Situation financiere :"), equipe.length());
    finance = finance.substring(finance.indexOf(">") + 1, finance.length());
    finance = finance.substring(0, finance.indexOf("<")).trim();

    Properties props = new Properties();
    // The file is not read first, so after the store it holds just the seven keys set below.
    File file = new File(directory + "/club/club.txt");

    props.setProperty("localistation", localistation);
    props.setProperty("president", president);
    props.setProperty("club", MyRugbyMania.TEAM);
    props.setProperty("classement", classement);
    props.setProperty("depuis", depuis);
    MyRugbyMania.POULE = poule;
    props.setProperty("poule", poule);
    props.setProperty("finance", finance);

    // Sauvegarder l'équipe
    FileOutputStream ecriture = new FileOutputStream(file);
    props.store(ecriture, "# MyRugbyMania - " + MyRugbyMania.VERSION_EFFECTIF);
    ecriture.close();

    // Renvoyer la date de création
    return depuis;
  }
}
