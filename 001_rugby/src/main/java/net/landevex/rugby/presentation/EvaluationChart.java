/*
 * Builds rating-over-time charts for the team from the match calendar and publishes them for a PHP
 * page. The constructor does all the work in a fixed order. traiterCalendrier reads
 * matchs/calendrier.txt into _matchs. createDataset groups those matches into one
 * TimeSeriesCollection per competition type, plus a combined "tous" collection, in categories. The
 * constructor then renders each collection to a JPEG through createChart and lists the image names
 * in eval-chart.inc.php.
 */
package net.landevex.rugby.presentation;

import java.awt.Color;
import java.awt.GradientPaint;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.landevex.rugby.MyRugbyMania;

import org.apache.commons.collections.FastHashMap;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class EvaluationChart {
	/**
	 * Played matches keyed by the epoch milliseconds of their day, so the TreeMap iterates oldest
	 * first. Each value is a map with date, notePour, noteContre and type.
	 */
	private Map _matchs;
	/**
	 * Competition type mapped to its TimeSeriesCollection, plus the extra "tous" key that collects
	 * every match whatever its type.
	 */
	private Map categories;

	private String directory;


	public EvaluationChart(String theDirectory) throws Exception {
		this.directory = theDirectory;
		this.categories = new FastHashMap();

		// Must run first: it fills both _matchs and categories, which the loop below reads.
		this.createDataset();

		Iterator i = this.categories.keySet().iterator();
		File cible = new File(this.directory+"/datas/club/eval-chart.inc.php");
		FileWriter writer = new FileWriter(cible);

		writer.write("<?\n");
		writer.write("  $evalchart = array(\n");

		while (i.hasNext()) {
			String type = (String) i.next();

			JFreeChart chart = EvaluationChart.createChart((XYDataset) this.categories
					                             .get(type),
					type);

			if (type.equals("tous")) {
				chart.setTitle("Evaluation globale");
			} else {
				chart.setTitle("Evaluation en " + type);
			}

			// Each category gets its own 800x300 JPEG named after the type, for example
			// eval-chart-tous.jpg for the global chart.
			ChartUtilities.saveChartAsJPEG(new File(this.directory+"/datas/club/eval-chart-"
					 +type+".jpg"), chart, 800, 300);

			// The last entry closes the PHP array, so the separator depends on whether
			// another category follows. The listing order is the hash map's iteration order.
			if (i.hasNext()) {
				writer.write("            'eval-chart-"+type+".jpg',\n");
			} else {
				writer.write("            'eval-chart-"+type+".jpg');\n");
			}
		}
		// Without any category the array is closed empty.
		if (this.categories.isEmpty()) {
			writer.write("            );\n");
		}

		writer.write("?>");
		writer.close();
	}

	private void createDataset() throws Exception {
		this.traiterCalendrier();

		Iterator i = this._matchs.keySet().iterator();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		while (i.hasNext()) {
			Map detail = (Map) this._matchs.get(i.next());

			String type = (String) detail.get("type");
			// A type's collection is created on its first match and reused for later matches of
			// that type.
			if (!this.categories.containsKey(type)) {
				this.categories.put(type, new TimeSeriesCollection());
			}

			TimeSeriesCollection dataset = (TimeSeriesCollection) this.categories
					                       .get(type);

			// exist tells whether the two series are already in the collection, so they are added
			// to it only once. Both series are always added together, so finding either one means
			// both are present.
			boolean exist = false;
			TimeSeries series1;
			if (dataset.getSeries("notePour") != null) {
				series1 = dataset.getSeries("notePour");
				exist = true;
			} else {
				series1 = new TimeSeries("notePour");
			}

			TimeSeries series2;
			if (dataset.getSeries("noteContre") != null) {
				series2 = dataset.getSeries("noteContre");
				exist = true;
			} else {
				series2 = new TimeSeries("noteContre");
			}
			// The date string is "date heure", but parse reads only the leading dd/MM/yyyy and
			// ignores the time after it. Because _matchs holds one entry per day, each Day is
			// added at most once per series.
			series1.add(new Day(format.parse((String) detail.get("date"))),
					    Integer.parseInt((String) detail.get("notePour")));
			series2.add(new Day(format.parse((String) detail.get("date"))),
						 Integer.parseInt((String) detail.get("noteContre")));

			if (!exist) {
				dataset.addSeries(series1);
				dataset.addSeries(series2);
			}

            // Every match is added a second time to "tous", repeating the same steps, so the
            // global chart covers all types.
            if (!this.categories.containsKey("tous")) {
                this.categories.put("tous", new TimeSeriesCollection());
            }

            dataset = (TimeSeriesCollection) this.categories
                                      .get("tous");

            exist = false;
            if (dataset.getSeries("notePour") != null) {
                series1 = dataset.getSeries("notePour");
                exist = true;
            } else {
                series1 = new TimeSeries("notePour");
            }

            if (dataset.getSeries("noteContre") != null) {
                series2 = dataset.getSeries("noteContre");
                exist = true;
            } else {
                series2 = new TimeSeries("noteContre");
            }
            series1.add(new Day(format.parse((String) detail.get("date"))),
                        Integer.parseInt((String) detail.get("notePour")));
            series2.add(new Day(format.parse((String) detail.get("date"))),
                         Integer.parseInt((String) detail.get("noteContre")));

            if (!exist) {
                dataset.addSeries(series1);
                dataset.addSeries(series2);
            }
		}
	}

	/**
	 * The title given here is replaced by the constructor, and a legend is shown only for "tous".
	 * Series 0 (notePour, added first) is drawn red and series 1 (noteContre) blue. A
	 * GradientPaint with the same colour at both ends paints a solid colour.
	 */
	private static JFreeChart createChart(XYDataset dataset, String theType) {
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				"Bar Chart Demo",
				"Date",
				"Note",
				dataset,
				theType.equals("tous"),
				true,
				false
				);
		XYPlot plot = (XYPlot) chart.getPlot();
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();

		GradientPaint gp0 = new GradientPaint(
				0.0f, 0.0f, Color.red, 0.0f, 0.0f, Color.red
				);
		GradientPaint gp1 = new GradientPaint(
				0.0f, 0.0f, Color.blue, 0.0f, 0.0f, Color.blue
				);
		renderer.setSeriesPaint(0, gp0);
		renderer.setSeriesPaint(1, gp1);

		chart.setBackgroundPaint(Color.white);

		return chart;
	}

	/**
	 * calendrier.txt holds properties keyed prefix.number.field. For example, "m.12.notePour"
	 * gives match 12, field notePour. Fields are first grouped per match number, then only matches
	 * that have a notePour value are kept.
	 */
	private void traiterCalendrier() throws Exception {
		this._matchs = new TreeMap();

		File file = new File(this.directory+"/matchs/calendrier.txt");

		if (!file.exists()) {
			throw new Exception("Impossible de lire les fichiers !");
		}

		Properties props = new Properties();
		FileInputStream lecture = new FileInputStream(file);
		props.load(lecture);
		lecture.close();

		Iterator it = props.keySet().iterator();
		Map matchs = new TreeMap();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = props.getProperty(key);

			// Drops the first segment. A key with fewer than two dots makes the substring below
			// throw.
			key = key.substring(key.indexOf(".") + 1, key.length());

			String num = key.substring(0, key.indexOf("."));
			key = key.substring(key.indexOf(".") + 1, key.length());

			if (!matchs.containsKey(new Integer(num))) {
				matchs.put(new Integer(num), new FastHashMap());
			}

			Map map = (Map) matchs.get(new Integer(num));

			map.put(key, value);

		}

		it = matchs.keySet().iterator();

		while (it.hasNext()) {
			Map map = (Map) matchs.get(it.next());

			if (map.get("notePour") != null) {
				String type = (String) map.get("type");
				Map detail = new FastHashMap();

				detail.put("date",
						   map.get("date") + " " +
						   map
						   .get("heure"));

				// When the team is not the "pour" side the two ratings are swapped, so notePour is
				// always the team's own rating and noteContre the opponent's.
				if (map.get("pour").equals(MyRugbyMania.TEAM)) {
					detail.put("notePour", map.get("notePour"));
					detail.put("noteContre", map.get("noteContre"));
				} else {
					detail.put("notePour", map.get("noteContre"));
					detail.put("noteContre", map.get("notePour"));
				}

				detail.put("type", type);

				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

				// Keyed by the day only. If two played matches share a date, the one with the
				// higher number is handled later and replaces the other.
				this._matchs.put(new Long(format.parse((String) map.get("date"))
						 .getTime()), detail);
			}
		}
	}
}
