package net.landevex.rugby;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import net.landevex.rugby.datas.Classement;
import net.landevex.rugby.datas.Effectif;
import net.landevex.rugby.datas.Entrainement;
import net.landevex.rugby.datas.Equipe;
import net.landevex.rugby.datas.JournalDeBord;
import net.landevex.rugby.datas.Matchs;
import net.landevex.rugby.datas.Stade;
import net.landevex.rugby.presentation.ExtractPHP;

import org.apache.commons.collections.FastArrayList;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 
 * Point d'entrée de MyRugbyMania : lit la configuration, se connecte à
 * RugbyMania, traite le site et génère les fichiers PHP.
 * 
 */
public class MyRugbyMania {
    public static String VERSION = "1.5";

    public static String VERSION_MATCH = "1.4.2";

    public static String VERSION_EFFECTIF = "1.4.1";

    public static String VERSION_CALENDRIER = "1.4.1";

    public static String VERSION_CLASSEMENT = "1.4.1";

    public static String VERSION_ENTRAINEMENT = "1.4.1";

    public static String VERSION_JOURNAL = "1.4.1";

    // L'adresse de connexion au site RugbyMania
    public static String CONNECTION_URL = "http://www.rugbymania.net/";

    private static String LOGIN = "login";

    private static String PWD = "password";

    private static String URL = "url";

    private static String DIRECTORY = "directory";

    private static String SAISONS = "saisons";

    private static String SAISONS_REEL = "saisons.reel";

    String login;

    String pwd;

    // Le nom de mon equipe
    public static String TEAM;

    // Le championnat auquel je participe
    public static String LIGUE;

    // Est ce que je joue un match youpideldou =)
    public static boolean NEW_GAME = false;

    // Le repertoire racine de stockage de donnees
    String directory;

    // La saison la plus ancienne que je connais
    String depuis;

    // Chaque saison que je connais
    public static List LES_SAISONS;

    // Le nombre de saisons au total
    public static int NB_SAISONS = 0;

    // Le nombre de saisons effectives
    public static int NB_SAISONS_REEL = 0;

    // Le numero de la poule
    public static String POULE;

    public static void main(String[] args) {
        MyRugbyMania myRugbyMania = new MyRugbyMania();

        // Si j'ai donne un mode d'execution
        if (args.length > 0) {
            myRugbyMania.execute(args);
        }

    }

    HttpClient client;

    String proxy, port, proxyUser, proxyPwd;

    public void execute(String[] theArgs) {

        System.out.println("****************************************");
        System.out.println("              MyRugbyMania");
        System.out.println("");
        System.out.println("                 " + VERSION);
        System.out.println("****************************************");

        // Je traite le fichier de proprietes
        System.out.print("Lecture des parametres de configuration .");
        treatProperties();
        System.out.println(" OK");

        if (theArgs[0].equals("all")) {

            // Je me connecte a RugbyMania
            System.out.print("Connexion a RugbyMania ...");
            if (!connectToRugbyMania()) {
                System.out.println("Impossible de se connecter à RugbyMania !");
                System.exit(-1);
            }
            System.out.println(" Connecte !");

            // Je traite l'ensemble du site
            treatSite();
        } else {
            // Sans connexion, je reprends les saisons et le club du dernier traitement du site
            readSaisons();
        }
        
        // Je gère l'export des données
        System.out.print("\nExtraction des fichiers PHP");
		ExtractPHP extract = new ExtractPHP();
		try {
			extract.extract(directory, LES_SAISONS, TEAM);
		} catch (Exception e) {
			System.out.println("Impossible d'extraire les données pour le site !!!");
			e.printStackTrace();
			System.exit(-1);
		}
		System.out.println(" ... OK");        
        
        
		System.out.print("\nTraitement termine ... appuyez sur une touche ");
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			input.readLine();		
		} catch (IOException e) {
			System.out.println("Impossible de lire la valeur !");
			System.exit(-1);
		}
		
    }

    /**
     * Je verifie les proprietes et si besoin, je demande les elements de
     * configuration
     */
    private void treatProperties() {
        LES_SAISONS = new FastArrayList();
        Properties property = loadProperties();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        System.out.print(".");

        login = property.getProperty(LOGIN);

        if (login == null) {
            System.out.print("\nIndiquez votre login RugbyMania : ");
            try {
                login = input.readLine();
            } catch (IOException e) {
                System.out.println("Impossible de lire la valeur !");
                System.exit(-1);
            }
            property.setProperty(LOGIN, login);
            saveProperties(property);
        }
        System.out.print(".");

        pwd = property.getProperty(PWD);

        if (pwd == null) {
            System.out.print("\nIndiquez votre mot de passe RugbyMania : ");
            try {
                pwd = input.readLine();
            } catch (IOException e) {
                System.out.println("Impossible de lire la valeur !");
                System.exit(-1);
            }
            property.setProperty(PWD, pwd);
            saveProperties(property);
        }
        System.out.print(".");

        directory = property.getProperty(DIRECTORY);

        if (directory == null) {
            System.out
                    .print("\nIndiquez le répertoire où vous voulez générer les fichiers (ex: C:\\MyRugbyMania) : ");
            try {
                directory = input.readLine();
                directory = directory.replace('\\', '/');
                if (!directory.endsWith("/")) {
                    directory = directory + "/";
                }
            } catch (IOException e) {
                System.out.println("Impossible de trouver lire la valeur !");
                System.exit(-1);
            }
            property.setProperty(DIRECTORY, directory);
            saveProperties(property);
        }

        File file = new File(directory);

        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }
        file = new File(directory + "/effectif");
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }
        file = new File(directory + "/matchs");
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }
        file = new File(directory + "/club");
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }

        proxy = property.getProperty("proxy.name");
        port = property.getProperty("proxy.port");
        proxyUser = property.getProperty("proxy.username");
        proxyPwd = property.getProperty("proxy.password");

        String url = property.getProperty(URL);

        if (url != null) {
            CONNECTION_URL = url;
        }

        // Je passe la version que je viens d'executer
        property.setProperty("version", VERSION);
        saveProperties(property);
    }

    /**
     * Je lis le fichier rugby.properties
     */
    private Properties loadProperties() {
        Properties property = new Properties();
        try {
            InputStream lecture = MyRugbyMania.class.getResourceAsStream("/rugby.properties");
            property.load(lecture);
            lecture.close();
        } catch (IOException | NullPointerException e) {
            System.out.println("Impossible de trouver le fichier rugby.properties !!!");
            System.exit(-1);
        }
        return property;
    }

    private void saveProperties(Properties theProperty) {
        try {
            // L'URI garde lisible un chemin avec des espaces
            FileOutputStream out = new FileOutputStream(new File(MyRugbyMania.class.getResource("/rugby.properties").toURI()));
            theProperty.store(out, "# MyRugbyMania - " + VERSION);
            out.close();
        } catch (FileNotFoundException e) {
            System.out.println("Impossible d'enregistrer le fichier");
        } catch (IOException | URISyntaxException e) {
            System.out.println("Impossible d'enregistrer le fichier");
        }
    }

    /**
     * Je me connecte à RugbyMania
     * 
     * @return true si la connexion a réussi, false sinon
     */
    private boolean connectToRugbyMania() {

        try {
            client = new HttpClient();

            // Est ce que je dois utiliser un proxy
            if (proxy != null) {

                client.getHostConfiguration().setProxyHost(new ProxyHost(proxy.trim(), Integer.parseInt(port.trim())));

                if (proxyUser != null) {
                    Credentials defaultcreds = new UsernamePasswordCredentials(proxyUser, proxyPwd);
                    client.getState().setCredentials(AuthScope.ANY, defaultcreds);
                }
                System.out.println("\nUtilisation du proxy : " + client.getHostConfiguration().getProxyHost()
                        + " sur le port " + client.getHostConfiguration().getProxyPort());
            }

            // Je me connecte à RugbyMania
            PostMethod method = new PostMethod(CONNECTION_URL + "login.php");

            NameValuePair[] data = { new NameValuePair("log_id", login),
                    new NameValuePair("log_password", pwd), };
            method.setRequestBody(data);

            int statusCode = client.executeMethod(method);

            // Je dois me faire rediriger vers "club.php"
            if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {

                String redirectLocation = "";

                // Je recherche le header de redirection
                Header locationHeader = method.getResponseHeader("location");
                if (locationHeader != null) {
                    redirectLocation = locationHeader.getValue();
                }
                // Pas de redirection ... il y a un probleme de logs
                else {
                    System.out.println("Login ou mot de passe incorrect ! Impossible de se connecter !");
                    System.exit(-1);
                }

                if (!redirectLocation.equals("club.php")) {
                    System.out.println("Login ou mot de passe incorrect ! Impossible de se connecter !");
                    System.exit(-1);
                }
            }
            // Pas de redirection ... il y a un probleme de logs
            else {
                System.out.println("Login ou mot de passe incorrect ! Impossible de se connecter !");
                System.exit(-1);
            }
            method.releaseConnection();

            return true;

        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Je m'occupe de tout traiter dans RugbyMania en générant les fichiers que
     * j'ai besoin
     */
    private void treatSite() {
        // Je regarde si je joue le jour meme
        if (isMatchDay(System.currentTimeMillis())) {
            NEW_GAME = true;
        } else {
            NEW_GAME = false;
        }

        // Je me place des le depart sur le traitement le club
        System.out.print("Traitement du club ...");

        try {
            Equipe equipe = new Equipe();
            depuis = equipe.traiterEquipe(client, directory, login);
        } catch (Exception e) {
            System.out.println("Impossible de traiter le club !");
            e.printStackTrace();
            System.exit(-1);
        }
        System.out.println(" OK");

        // Traitement du stade
        System.out.print("Traitement du stade ...");

        try {
            Stade stade = new Stade();
            stade.traiterStade(client, directory);
        } catch (Exception e) {
            System.out.println("Impossible de traiter le stade !");
            e.printStackTrace();
            System.exit(-1);
        }
        System.out.println(" OK");

        // Le journal de bord
        System.out.print("Traitement du journal ...");

        try {
            JournalDeBord journal = new JournalDeBord();
            journal.traiterJournalDeBord(client, directory);
        } catch (Exception e) {
            System.out.println("Impossible de traiter le journal de bord !");
            e.printStackTrace();
            System.exit(-1);
        }
        System.out.println(" OK");

        // L'entrainement de la semaine
        System.out.print("Traitement de l'entrainement ...");
        try {
            Entrainement entrainement = new Entrainement();
            entrainement.traiterEntrainement(client, directory);
        } catch (Exception e) {
            System.out.println("Impossible de traiter l'entrainement !");
            e.printStackTrace();
            System.exit(-1);
        }
        System.out.println(" OK");

        System.out.println("Traitement de l'effectif :");

        try {
            Effectif effectif = new Effectif();
            effectif.traiterEffectif(client, directory);
        } catch (Exception e) {
            System.out.println("Impossible de traiter l'effectif !");
            e.printStackTrace();
            System.exit(-1);
        }

        System.out.println("Traitement des matchs :");

        try {
            Matchs matchs = new Matchs();
            matchs.traiterMatchs(client, directory, depuis, TEAM);
        } catch (Exception e) {
            System.out.println("Impossible de traiter les matchs !");
            e.printStackTrace();
            System.exit(-1);
        }

        System.out.println("Traitement du classement :");

        try {
            Classement classement = new Classement();
            classement.traiterClassement(client, directory, LES_SAISONS);
        } catch (Exception e) {
            System.out.println("Impossible de traiter les classements !");
            e.printStackTrace();
            System.exit(-1);
        }

        // Je garde les saisons pour une extraction sans connexion (rugby.properties est relu : Equipe y a ecrit la poule)
        Properties property = loadProperties();
        StringBuffer saisons = new StringBuffer();
        for (int i = 0; i < LES_SAISONS.size(); i++) {
            saisons.append(i == 0 ? "" : ",").append(LES_SAISONS.get(i));
        }
        property.setProperty(SAISONS, saisons.toString());
        property.setProperty(SAISONS_REEL, "" + NB_SAISONS_REEL);
        saveProperties(property);

        System.out.println("Terminé !");

    }

    /**
     * Je relis les saisons gardees dans rugby.properties et le nom du club dans club/club.txt
     */
    private void readSaisons() {
        Properties property = loadProperties();
        Properties club = new Properties();
        try {
            InputStream lecture = new FileInputStream(directory + "/club/club.txt");
            club.load(lecture);
            lecture.close();
        } catch (IOException e) {
            System.out.println("Aucun traitement du site a reprendre, lancez d'abord MyRugbyMania all");
            System.exit(-1);
        }
        String saisons = property.getProperty(SAISONS, "");
        if (saisons.length() > 0) {
            LES_SAISONS.addAll(Arrays.asList(saisons.split(",")));
        }
        NB_SAISONS = LES_SAISONS.size();
        NB_SAISONS_REEL = Integer.parseInt(property.getProperty(SAISONS_REEL, "" + NB_SAISONS));
        TEAM = club.getProperty("club");
    }

    /**
     * Je regarde si la date correspond à quand je joue en match
     * 
     * @param today la date en millisecondes
     * @return true le dimanche et le mardi
     */
    private boolean isMatchDay(long today) {

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(today));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if ((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                || (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)) {
            return true;
        }

        return false;
    }

}
