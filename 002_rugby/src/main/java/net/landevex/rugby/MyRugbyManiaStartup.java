/*
 * Launches the application after an optional update check. It reads rugby.properties from the
 * classpath and, when a login is set, posts the login and version to an update service, through
 * the configured proxy if there is one. When the reply names a file, that file is downloaded over
 * myRugbyMania.jar. runMyRM then loads that jar in a new class loader and calls its main class's
 * main method with the original arguments. Both paths through execute end in runMyRM, so the jar
 * is opened only after any download has finished.
 */
package net.landevex.rugby;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class MyRugbyManiaStartup
{
	/**
	 * Classe de départ de l'application. Lance la classe net.landevex.rugby.MyRugbyMania
	 */
	public static void main(String[] args) throws Exception {
		MyRugbyManiaStartup myRugbyMania = new MyRugbyManiaStartup();
		myRugbyMania.execute(args);
	}
	
	public void execute(String[] theArgs) throws Exception
	{
		System.out.println("****************************************");
		System.out.println("              MyRugbyMania");
		System.out.println("****************************************");
		
		System.out.println("Vérification des mises à jour disponibles ...");
		
		Properties property = new Properties();
		try {
			// getResourceAsStream gives null when the resource is absent, and Properties.load then
			// throws NullPointerException, which is why that exception is caught with IOException.
			property.load(MyRugbyManiaStartup.class.getResourceAsStream("/rugby.properties"));	
		} catch (IOException | NullPointerException e) {
			System.out.println("Impossible de trouver le fichier rugby.properties !!!");
			System.exit(-1);
		}
		
		String version = property.getProperty("version");	
		String login = property.getProperty("login");	
		String proxy = property.getProperty("proxy.name");	
		String port = property.getProperty("proxy.port");	
		String proxyUser = property.getProperty("proxy.username");	
		String proxyPwd = property.getProperty("proxy.password");	

		// Without a login the update check is skipped and the jar already on disk is launched
		// unchanged.
		if(login == null)
		{
			runMyRM(theArgs);
			return;
		}
		
		/*
		 * Recherche des mises à jour
		 */
		HttpClient client = new HttpClient();
		if(proxy != null)
		{
			// proxy.port must be present and numeric when proxy.name is set, otherwise trim or
			// parseInt throws and startup stops.
			client.getHostConfiguration().setProxyHost(new ProxyHost(proxy.trim(), Integer.parseInt(port.trim())));
			if(proxyUser != null)
			{
				Credentials defaultcreds = new UsernamePasswordCredentials(proxyUser, proxyPwd);
				// AuthScope.ANY applies these credentials to any host, port or realm that issues a
				// challenge, including the proxy.
				client.getState().setCredentials(AuthScope.ANY, defaultcreds);
			}
				
			System.out.println("\nUtilisation du proxy : " + client.getHostConfiguration().getProxyHost() + " sur le port " + client.getHostConfiguration().getProxyPort());
		}
		PostMethod method = new PostMethod("http://www.rugbyupdates.example/myRugbyMania/checkVersion.php");

		// Ajout des arguments
		NameValuePair[] data = { new NameValuePair("login", login), new NameValuePair("version", version)};
		method.setRequestBody(data);

		// Exécution de la requête http
		client.executeMethod(method);
		
		// Récupération du flux en sortie
		BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
		StringBuffer read = new StringBuffer();
		String inputLine;
		// Lines are joined without separators, so a multi-line reply becomes one string and only
		// its start is tested below.
		while ((inputLine = in.readLine()) != null) 
			read.append(inputLine);
		in.close();
		
		String reading = read.toString();
		
		/*
		 * Si une nouvelle version a été trouvée
		 */
		if(reading.startsWith("Download : "))
		{
			System.out.println("Une nouvelle version est disponible !");
			// For a reply "Download : rm-2.jar", indexOf finds the first colon, substring gives "
			// rm-2.jar", and trim yields "rm-2.jar", which is appended to the files path.
			String fileName = reading.substring(reading.indexOf(":")+1, reading.length()).trim();
			System.out.print("Téléchargement en cours du fichier " + fileName + " ...");
			GetMethod getMethod = new GetMethod("http://www.rugbyupdates.example/myRugbyMania/files/" + fileName);
			// Une page d'erreur ne remplace pas le programme en place
			if(client.executeMethod(getMethod) == HttpStatus.SC_OK)
			{
				// This relative path, in the working directory, is the same one runMyRM loads.
				File cible = new File("myRugbyMania.jar");
				OutputStream out = new FileOutputStream(cible);
				InputStream reader = getMethod.getResponseBodyAsStream();
				byte[] buffer = new byte[2048];
				int len;
				
				while((len = reader.read(buffer)) != -1)
				{  
					out.write(buffer, 0, len);
				}
				out.close();
				System.out.println(" Téléchargement terminé !");
			}
			else
				System.out.println(" Téléchargement impossible, la version actuelle est conservée !");
			
			// Runs on both status branches, so the connection is handed back to the client either
			// way.
			getMethod.releaseConnection();
		}
		else
			System.out.println("Votre version de MyRugbyMania est à jour !");
		
		runMyRM(theArgs);
	}

	private void runMyRM(String[] theArgs) throws Exception
	{	
		// myRugbyMania.jar est ouvert ici seulement, apres un eventuel telechargement
		ClassLoader loader = new URLClassLoader(new URL[] {new File("myRugbyMania.jar").toURI().toURL()});
		Class myClass = Class.forName("net.landevex.rugby.MyRugbyMania", true, loader);
		// "[Ljava.lang.String;" is the binary name of String[], so this finds main(String[]). The
		// arguments are wrapped in an Object array so that the whole array is passed as the single
		// parameter.
		Method method = myClass.getMethod("main", new Class[] {Class.forName("[Ljava.lang.String;")} );
		method.invoke( myClass, new Object[] { theArgs } );
	}
}
