/*
 * Builds area charts of match ratings from the properties file matchs/calendrier.txt and saves one
 * JPEG per match type plus one for all matches. The constructor seeds the "tous" dataset, then
 * createDataset calls traiterCalendrier, which fills _matchs with only the matches that have a
 * notePour. It then spreads those matches into one dataset per type. Each dataset then goes
 * through createChart and is written out at 800x300.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.collections.FastHashMap;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 *
 * Génère un graphique en aires des notes de match, par type de match.
 *
 */
public class TestAreaChart {

	/**
	 * Keys are the match date in epoch milliseconds. Because this is a TreeMap, iteration runs in
	 * date order, which sets the left-to-right order of chart categories.
	 */
	private Map _matchs;
	/**
	 * Maps a match type, or "tous", to its dataset.
	 */
	private Map categories;
	private String directory = "d:/temp/myRugbyManiaRC2/";

	public static void main(String[] args) throws Exception {
		new TestAreaChart("Evaluation en match : ");
	}

	public TestAreaChart(String title) throws Exception {
		super();
		
		// "tous" is added before createDataset runs, so the lookup at the end of each loop pass
		// always finds it.
		categories = new FastHashMap();
		categories.put("tous",new DefaultCategoryDataset());
		createDataset();
		Iterator i2 = categories.keySet().iterator();
		while (i2.hasNext()) {
			String type = (String) i2.next();
			
			JFreeChart chart = createChart((CategoryDataset) categories.get(type));
			chart.setTitle(title + type);
			// The file name comes from the map key, so type "tous" gives chart-tous.jpg.
			ChartUtilities.saveChartAsJPEG(new File("c:/chart-" + type + ".jpg"), chart, 800, 300);
		}
	}
	
	
	/**
	 * Remplit les datasets de chaque type de match.
	 */
	private void createDataset() throws Exception {
		traiterCalendrier();
		
		Iterator i = _matchs.keySet().iterator();
        while (i.hasNext()) {
            Map detail = (Map) _matchs.get(i.next());
        	String type = (String) detail.get("type");
        	// A dataset is created the first time a type appears.
        	if (!categories.containsKey(type)) {
        		categories.put(type, new DefaultCategoryDataset());
        	}
            DefaultCategoryDataset dataset = (DefaultCategoryDataset) categories.get(type);
            // The row key is the type and the column key is the date label. Two matches of the
            // same type with the same label leave only the later value.
            dataset.addValue(Integer.parseInt((String) detail.get("note")), "" + detail.get("type"), "" + detail.get("date"));

            dataset = (DefaultCategoryDataset) categories.get("tous");
            // Every match also goes into the single "tous" row, so that chart mixes all types in
            // one date sequence.
            dataset.addValue(Integer.parseInt((String) detail.get("note")), "tous", "" + detail.get("date"));
        }
        
	}
	
	
	/**
	 * Creates a chart.
	 *
	 * @param dataset  a dataset.
	 *
	 * @return The chart.
	 */
	private static JFreeChart createChart(CategoryDataset dataset) {
		
		// create the chart...
		JFreeChart chart = ChartFactory.createAreaChart(
			"Bar Chart Demo", 				// chart title
			"Date",							// domain axis label
			"Note",							// range axis label
			dataset,                  		// data set
			PlotOrientation.VERTICAL,		// orientation
			false,                     		// include legend
			true,                     		// tooltips?
			true                     		// URLs?
		);
		
		// set the background color for the chart...
		chart.setBackgroundPaint(Color.white);
		
		// get a reference to the plot for further customisation...
		CategoryPlot plot = chart.getCategoryPlot();
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.white);
		
		// set the range axis to display integers only...
		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Notes are parsed as integers, so whole-number ticks match the data.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		// The cast holds because createAreaChart installs an AreaRenderer.
		AreaRenderer renderer = (AreaRenderer) plot.getRenderer();
		        // set up gradient paints for series...
		        GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, Color.blue, 0.0f, 0.0f, new Color(0, 0, 64));
		        GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, Color.green, 0.0f, 0.0f, new Color(0, 64, 0));
		        GradientPaint gp2 = new GradientPaint(0.0f, 0.0f, Color.red, 0.0f, 0.0f, new Color(64, 0, 0));
		        renderer.setSeriesPaint(0, gp0);
		        renderer.setSeriesPaint(1, gp1);
		        renderer.setSeriesPaint(2, gp2);

		        // Half transparency lets overlapping areas show through.
		        plot.setForegroundAlpha(0.5f);

		CategoryAxis domainAxis = plot.getDomainAxis();
		// Labels are tilted by π/6 (30 degrees) so that the long "date heure" labels fit.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
		
		return chart;
		
	}

	private void traiterCalendrier() throws Exception {
		_matchs = new TreeMap();
		
		File file = new File(directory + "/matchs/calendrier.txt");
		if (!file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}
		Properties property = new Properties();
		FileInputStream lecture = new FileInputStream(file);
		property.load(lecture);
		lecture.close();
		
        Iterator it = property.keySet().iterator();
        Map matchs = new TreeMap();
        while (it.hasNext()) {
                String key = (String) it.next();
                String value = property.getProperty(key);
                // Keys need at least two dots: "x.12.date" becomes "12.date", then num "12" and
                // field "date". A key with fewer dots makes the substring calls throw.
                key = key.substring(key.indexOf(".") + 1, key.length());
                String num = key.substring(0, key.indexOf("."));
                key = key.substring(key.indexOf(".") + 1, key.length());
                // Integer keys in a TreeMap keep the matches in numeric order, so "10" sorts after
                // "9".
                if (!matchs.containsKey(new Integer(num))) {
                        matchs.put(new Integer(num), new FastHashMap());
                }
                Map map = (Map) matchs.get(new Integer(num));
                map.put(key, value);
        }
        
        it = matchs.keySet().iterator();
        while (it.hasNext()) {
                Map map = (Map) matchs.get(it.next());
        		// si on a une note d'enregistrée => on a eu un match
        		if (map.get("notePour") != null) {
	                String type = (String) map.get("type");
	                
	            	Map detail = new FastHashMap();
	            	// The label joins date and heure with a space, so matches on the same day stay
	            	// apart here.
	            	detail.put("date", map.get("date") + " " + map.get("heure"));
	            	detail.put("note", map.get("notePour"));
	            	detail.put("type", type);
	
	            	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	            	// Only the day part is parsed. Two rated matches on the same date collide, and
	            	// the later number overwrites the earlier one.
	            	_matchs.put(new Long(format.parse((String) map.get("date")).getTime()), detail);
	            	
        		}
        }		
	}

	
}
