/*
 * Tests the launcher's update-then-start flow against a local ServeurRugby. rugby.properties
 * decides whether a version check happens, the server answers checkVersion and serves the jar, and
 * the test reads back a system property that the started program sets to its arguments and build
 * label. Each test starts from an old jar in the working folder and a newer 1.6 jar in the update
 * folder.
 */
package net.landevex.rugby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ServeurRugby;

public class MyRugbyManiaStartupTest {

    /** Le jar du programme, dans le dossier de travail du lanceur. */
    File programme = new File("myRugbyMania.jar");
    /**
     * Written at the root of the test classpath, where the startup reads its settings; nettoyer
     * deletes it.
     */
    File proprietes;
    File miseAJour;
    ServeurRugby serveur;

    @Before
    public void preparer() throws Exception {
        proprietes = new File(new File(MyRugbyManiaStartupTest.class.getResource("/").toURI()), "rugby.properties");
        miseAJour = Files.createTempDirectory("miseajour").toFile();
        creerProgramme("ancien", programme);
        creerProgramme("nouveau", new File(miseAJour, "myRugbyMania-1.6.jar"));
        // One temporary folder serves as both the site and the update folder; port 0 takes a free
        // port, which is read back later for the proxy setting.
        serveur = new ServeurRugby(miseAJour, "moi", "secret", miseAJour);
        serveur.demarrer(0);
        // Cleared so that a value left by an earlier test cannot pass for a start in this one.
        System.clearProperty("myRugbyMania.demarre");
    }

    @After
    public void nettoyer() {
        serveur.arreter();
        programme.delete();
        proprietes.delete();
    }

    /** Un MyRugbyMania qui note ses arguments et sa version dans une propriete systeme. */
    private static void creerProgramme(String theVersion, File theJar) throws Exception {
        File sources = Files.createTempDirectory("programme").toFile();
        File source = new File(sources, "MyRugbyMania.java");
        Files.write(source.toPath(), ("package net.landevex.rugby; public class MyRugbyMania { public static void main(String[] args) {"
                + " System.setProperty(\"myRugbyMania.demarre\", String.join(\" \", args) + \" " + theVersion + "\"); } }").getBytes("UTF-8"));
        // Compiles with the system Java compiler, which exists only when the tests run on a JDK; 0
        // means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", sources.getPath(), source.getPath()));
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(theJar));
        // The jar holds only the class and no manifest; the assertions read the property in this
        // same JVM.
        jar.putNextEntry(new ZipEntry("net/landevex/rugby/MyRugbyMania.class"));
        jar.write(Files.readAllBytes(new File(sources, "net/landevex/rugby/MyRugbyMania.class").toPath()));
        jar.close();
    }

    private void configurer(String theLogin, String theVersion) throws Exception {
        Properties props = new Properties();
        if (theLogin != null) {
            props.setProperty("login", theLogin);
            props.setProperty("version", theVersion);
            // The proxy routes update requests to ServeurRugby, which looks only at the path,
            // whatever host is named.
            props.setProperty("proxy.name", "127.0.0.1");
            props.setProperty("proxy.port", "" + serveur.getPort());
        }
        FileOutputStream out = new FileOutputStream(proprietes);
        props.store(out, null);
        out.close();
    }

    /** Sans login, le programme demarre aussitot avec les memes arguments. */
    @Test
    public void demarrageSansLogin() throws Exception {
        configurer(null, null);
        new MyRugbyManiaStartup().execute(new String[] { "all" });
        assertEquals("all ancien", System.getProperty("myRugbyMania.demarre"));
    }

    /** Une version plus recente proposee est telechargee dans myRugbyMania.jar, puis demarree. */
    @Test
    public void miseAJour() throws Exception {
        configurer("moi", "1.5");
        new MyRugbyManiaStartup().execute(new String[] { "all" });
        // Posting 1.5 against myRugbyMania-1.6.jar makes comparer return a positive value, so the
        // server answers Download and the launcher replaces the jar byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(miseAJour, "myRugbyMania-1.6.jar").toPath()), Files.readAllBytes(programme.toPath()));
        assertEquals("all nouveau", System.getProperty("myRugbyMania.demarre"));
    }

    /** Un telechargement en erreur (404) laisse le programme en place, qui demarre. */
    @Test
    public void telechargementEnErreur() throws Exception {
        // A directory named as version 1.7 wins the comparison over 1.6, but servir finds no
        // regular file and answers 404.
        new File(miseAJour, "myRugbyMania-1.7.jar").mkdir();
        byte[] ancien = Files.readAllBytes(programme.toPath());
        configurer("moi", "1.5");
        new MyRugbyManiaStartup().execute(new String[] { "all" });
        assertArrayEquals(ancien, Files.readAllBytes(programme.toPath()));
        assertEquals("all ancien", System.getProperty("myRugbyMania.demarre"));
    }

    /** A jour, rien n'est telecharge et le programme en place demarre. */
    @Test
    public void versionAJour() throws Exception {
        // Equal versions compare to 0, not greater, so the server answers Version a jour.
        configurer("moi", "1.6");
        new MyRugbyManiaStartup().execute(new String[] { "extraction" });
        assertEquals("extraction ancien", System.getProperty("myRugbyMania.demarre"));
    }
}
