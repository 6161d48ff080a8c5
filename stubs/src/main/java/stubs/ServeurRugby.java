package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN : remplace, pour les essais sur cette machine, le site du jeu et le serveur de mises a
 * jour de MyRugbyMania, qu'on ne peut pas joindre d'ici. Il sert des pages, il ne calcule pas le
 * jeu.
 *
 * Lancement : java -cp stubs/target/classes stubs.ServeurRugby PORT DOSSIER_SITE LOGIN MOT_DE_PASSE
 * [DOSSIER_MISES_A_JOUR]. Il n'ecoute que sur 127.0.0.1.
 *
 * Regle des pages : une demande de PAGE.php est servie par le fichier PAGE[_VALEUR]*.html du
 * dossier du site, ou chaque VALEUR est celle d'un parametre autre que langue_sel, dans l'ordre
 * ou ils arrivent (ceux de l'adresse, puis ceux du corps d'un POST). Exemples :
 * player.php?langue_sel=francais&id_player=101 donne player_101.html ; parties.php avec
 * parsaison=2 en POST donne parties_2.html ; club.php donne club.html. Fichier absent : 404.
 *
 * login.php : un POST dont log_id et log_password valent LOGIN et MOT_DE_PASSE recoit un 302 vers
 * club.php ; tout autre recoit une page sans redirection.
 *
 * Mises a jour : un POST a /myRugbyMania/checkVersion.php (login, version) repond
 * "Download : FICHIER" quand le dossier des mises a jour contient un fichier
 * myRugbyMania-VERSION.jar de version plus recente que celle postee (comparaison nombre par
 * nombre des parties separees par des points, une version absente valant 0 ; la plus recente
 * l'emporte), sinon
 * "Version a jour". Un GET de /myRugbyMania/files/FICHIER sert ce fichier.
 *
 * Les demandes passees par un proxy portent une adresse complete : seul leur chemin compte, quel
 * que soit l'hote nomme.
 */
public class ServeurRugby implements HttpHandler {

    private final File site;
    private final String login;
    private final String motDePasse;
    private final File miseAJour;
    private HttpServer serveur;

    public ServeurRugby(File theSite, String theLogin, String theMotDePasse, File theMiseAJour) {
        site = theSite;
        login = theLogin;
        motDePasse = theMotDePasse;
        miseAJour = theMiseAJour;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("Usage : ServeurRugby PORT DOSSIER_SITE LOGIN MOT_DE_PASSE [DOSSIER_MISES_A_JOUR]");
            System.exit(1);
        }
        ServeurRugby serveur = new ServeurRugby(new File(args[1]), args[2], args[3],
                args.length > 4 ? new File(args[4]) : null);
        serveur.demarrer(Integer.parseInt(args[0]));
        System.out.println("Stand-in MyRugbyMania sur http://127.0.0.1:" + serveur.getPort() + "/");
    }

    /** Demarre l'ecoute sur 127.0.0.1 ; le port 0 en prend un libre. */
    public void demarrer(int thePort) throws IOException {
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", thePort), 0);
        serveur.createContext("/", this);
        serveur.start();
    }

    public int getPort() {
        return serveur.getAddress().getPort();
    }

    public void arreter() {
        serveur.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String chemin = exchange.getRequestURI().getPath();
            List parametres = new ArrayList();
            lireParametres(exchange.getRequestURI().getRawQuery(), parametres);
            if ("POST".equals(exchange.getRequestMethod())) {
                lireParametres(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"), parametres);
            }
            StringBuffer trace = new StringBuffer(exchange.getRequestMethod()).append(' ').append(chemin);
            for (int i = 0; i < parametres.size(); i++) {
                trace.append(' ').append(((String[]) parametres.get(i))[0]).append('=').append(((String[]) parametres.get(i))[1]);
            }
            System.out.println(trace);

            if (chemin.equals("/myRugbyMania/checkVersion.php")) {
                String fichier = plusRecente(valeur(parametres, "version"));
                repondre(exchange, 200, (fichier == null ? "Version a jour" : "Download : " + fichier).getBytes("ISO-8859-1"));
            } else if (chemin.startsWith("/myRugbyMania/files/")) {
                servir(exchange, new File(miseAJour, chemin.substring("/myRugbyMania/files/".length())));
            } else if (chemin.endsWith("/login.php")) {
                if (login.equals(valeur(parametres, "log_id")) && motDePasse.equals(valeur(parametres, "log_password"))) {
                    exchange.getResponseHeaders().set("Location", "club.php");
                    repondre(exchange, 302, new byte[0]);
                } else {
                    repondre(exchange, 200, "<html><body>Identifiants incorrects</body></html>".getBytes("ISO-8859-1"));
                }
            } else {
                String page = chemin.substring(chemin.lastIndexOf('/') + 1);
                StringBuffer nom = new StringBuffer(page.endsWith(".php") ? page.substring(0, page.length() - 4) : page);
                for (int i = 0; i < parametres.size(); i++) {
                    String[] parametre = (String[]) parametres.get(i);
                    if (!parametre[0].equals("langue_sel")) {
                        nom.append('_').append(parametre[1]);
                    }
                }
                servir(exchange, new File(site, nom.append(".html").toString()));
            }
        } finally {
            exchange.close();
        }
    }

    private static void lireParametres(String theTexte, List theParametres) throws IOException {
        if (theTexte == null || theTexte.length() == 0) {
            return;
        }
        String[] paires = theTexte.split("&");
        for (int i = 0; i < paires.length; i++) {
            int egal = paires[i].indexOf('=');
            String nom = egal == -1 ? paires[i] : paires[i].substring(0, egal);
            String valeur = egal == -1 ? "" : paires[i].substring(egal + 1);
            theParametres.add(new String[] { URLDecoder.decode(nom, "ISO-8859-1"), URLDecoder.decode(valeur, "ISO-8859-1") });
        }
    }

    private static String valeur(List theParametres, String theNom) {
        for (int i = 0; i < theParametres.size(); i++) {
            String[] parametre = (String[]) theParametres.get(i);
            if (parametre[0].equals(theNom)) {
                return parametre[1];
            }
        }
        return null;
    }

    /** Le fichier myRugbyMania-VERSION.jar le plus recent, s'il l'est plus que theVersion. */
    private String plusRecente(String theVersion) {
        String meilleur = null;
        String meilleureVersion = theVersion == null || theVersion.trim().length() == 0 ? "0" : theVersion;
        String[] fichiers = miseAJour == null ? null : miseAJour.list();
        for (int i = 0; fichiers != null && i < fichiers.length; i++) {
            if (fichiers[i].startsWith("myRugbyMania-") && fichiers[i].endsWith(".jar")) {
                String version = fichiers[i].substring("myRugbyMania-".length(), fichiers[i].length() - 4);
                if (comparer(version, meilleureVersion) > 0) {
                    meilleur = fichiers[i];
                    meilleureVersion = version;
                }
            }
        }
        return meilleur;
    }

    static int comparer(String theA, String theB) {
        String[] a = theA.split("\\.");
        String[] b = theB.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static void servir(HttpExchange theExchange, File theFichier) throws IOException {
        if (theFichier.isFile()) {
            repondre(theExchange, 200, Files.readAllBytes(theFichier.toPath()));
        } else {
            System.out.println("   fichier absent : " + theFichier);
            repondre(theExchange, 404, new byte[0]);
        }
    }

    private static void repondre(HttpExchange theExchange, int theCode, byte[] theCorps) throws IOException {
        theExchange.sendResponseHeaders(theCode, theCorps.length == 0 ? -1 : theCorps.length);
        OutputStream out = theExchange.getResponseBody();
        out.write(theCorps);
        out.close();
    }
}
