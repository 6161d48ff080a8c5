/*
 * Builds a throwaway club setup for end-to-end tests. It creates a temporary root holding a copy
 * of ../stubs/site, an installation folder and a data folder, and starts a ServeurRugby on that
 * copy. configurer writes rugby.properties, and lancer then runs MyRugbyMania in a separate JVM,
 * typing the given console text and keeping the output in sortie and the exit status in code. lire
 * and texte read back what a run wrote under donnees, and changerPage edits the served copy
 * between runs. arreter must be called to stop the server, so callers put it in a finally block.
 */
package net.landevex.rugby;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import stubs.ServeurRugby;

/**
 * Aide aux essais : une copie des pages d'exemple de stubs/site servie par le stand-in sur
 * 127.0.0.1, un dossier d'installation avec son rugby.properties et un dossier de donnees ;
 * MyRugbyMania y est lance comme un utilisateur le lance, dans une JVM a part.
 */
public class Installation {

    /**
     * Credentials the server is built with; configurer always writes LOGIN but takes the password
     * as a parameter, so a wrong one can be tried.
     */
    public static final String LOGIN = "moi";
    public static final String MOT_DE_PASSE = "secret";

    public final File racine;
    public final File site;
    public final File installation;
    public final File donnees;
    public ServeurRugby serveur;
    /**
     * sortie and code are overwritten by each lancer call and describe only the last run.
     */
    public String sortie;
    public int code;

    public Installation() throws IOException {
        // Each instance gets its own temporary root, so tests never share site pages or data
        // folders.
        racine = Files.createTempDirectory("myrugbymania").toFile();
        site = new File(racine, "site");
        installation = new File(racine, "installation");
        donnees = new File(racine, "donnees");
        installation.mkdirs();
        // The relative path is resolved against the JVM working directory, so the tests must run
        // from a sibling folder of stubs.
        copier(new File("../stubs/site"), site);
        serveur = new ServeurRugby(site, LOGIN, MOT_DE_PASSE, null);
        // url() builds the address from getPort() rather than from this argument.
        serveur.demarrer(0);
    }

    public String url() {
        return "http://127.0.0.1:" + serveur.getPort() + "/";
    }

    /** rugby.properties complet : le site du stand-in, le login, le mot de passe et les donnees. */
    public void configurer(String theMotDePasse) throws IOException {
        Properties props = new Properties();
        props.setProperty("url", url());
        props.setProperty("login", LOGIN);
        props.setProperty("password", theMotDePasse);
        // A trailing slash is appended; TraitementCompletTest.configuration expects the same
        // "/"-terminated form after the program saves its own settings.
        props.setProperty("directory", donnees.getPath() + "/");
        ecrire(props, new File(installation, "rugby.properties"));
    }

    /** Lance MyRugbyMania avec theArgument, theConsole etant tape au clavier. */
    public String lancer(String theArgument, String theConsole) throws Exception {
        // Same java.home and test classpath as the running JVM, with the installation folder,
        // which holds rugby.properties, placed ahead of it.
        ProcessBuilder builder = new ProcessBuilder(new String[] {
                System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Djava.awt.headless=true",
                "-cp", installation.getPath() + File.pathSeparator + System.getProperty("java.class.path"),
                "net.landevex.rugby.MyRugbyMania", theArgument });
        // Merging stderr into stdout lets the single read loop below drain everything, so the
        // child cannot stall on an unread error pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        OutputStream clavier = process.getOutputStream();
        // All keyboard input is sent at once and the stream is closed, so the child sees end of
        // input after the last line; "\n" answers just one prompt.
        clavier.write(theConsole.getBytes("UTF-8"));
        clavier.close();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream lu = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Output is read to end of stream before waitFor, because waiting first could block
        // forever if the child fills the pipe.
        while ((len = in.read(buffer)) != -1) {
            lu.write(buffer, 0, len);
        }
        code = process.waitFor();
        sortie = lu.toString("UTF-8");
        return sortie;
    }

    public Properties lire(String theChemin) throws IOException {
        Properties props = new Properties();
        // theChemin is relative to donnees, for example "effectif/101.txt".
        FileInputStream in = new FileInputStream(new File(donnees, theChemin));
        props.load(in);
        in.close();
        return props;
    }

    public String texte(String theChemin) throws IOException {
        return new String(Files.readAllBytes(new File(donnees, theChemin).toPath()), "UTF-8");
    }

    /** Remplace une page du site servi par une copie ou theAvant devient theApres. */
    public void changerPage(String thePage, String theAvant, String theApres) throws IOException {
        File page = new File(site, thePage);
        String texte = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        // Failing here stops a test from running silently against a page that did not change;
        // replace then changes every occurrence, not only the first.
        if (texte.indexOf(theAvant) == -1) {
            throw new IOException(theAvant + " absent de " + thePage);
        }
        Files.write(page.toPath(), texte.replace(theAvant, theApres).getBytes("UTF-8"));
    }

    public static void ecrire(Properties theProps, File theFichier) throws IOException {
        FileOutputStream out = new FileOutputStream(theFichier);
        theProps.store(out, null);
        out.close();
    }

    public static void copier(File theSource, File theCible) throws IOException {
        // Directories are created and walked recursively; files already at the target are
        // replaced.
        if (theSource.isDirectory()) {
            theCible.mkdirs();
            String[] noms = theSource.list();
            for (int i = 0; i < noms.length; i++) {
                copier(new File(theSource, noms[i]), new File(theCible, noms[i]));
            }
        } else {
            Files.copy(theSource.toPath(), theCible.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public void arreter() {
        serveur.arreter();
    }
}
