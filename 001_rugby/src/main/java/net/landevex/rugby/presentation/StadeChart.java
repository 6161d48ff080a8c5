/*
 * Produces attendance charts and attendance summaries for the team's home matches.
 * traiterCalendrier walks each matchs/<type>/ directory and, through traiterUnElement, loads every
 * home match file into _matchs. createDataset then builds a five-series TimeSeriesCollection per
 * type in categories while tracking the best, least and last attended matches. The constructor
 * runs this chain, then writes one JPEG per type listed in stade-chart.inc.php. It then writes
 * affluence.inc.php with every home match, newest first, followed by the best, least and last
 * records.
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

public class StadeChart {
    /**
     * Home matches keyed by the epoch milliseconds of their day, so iteration runs oldest to
     * newest. Each value holds the match's properties plus id, type and the computed total.
     */
    private Map _matchs;
    /**
     * Match type, taken from the subdirectory name, mapped to its collection of five stand series.
     */
    private Map categories;

    private String directory;

    /**
     * best, least and last receive copies of match maps in createDataset. The constructor writes
     * their fields only once they contain an "id".
     */
    Map best = new FastHashMap();
    Map least = new FastHashMap();
    Map last = new FastHashMap();

    public StadeChart(String theDirectory) throws Exception {
        this.directory = theDirectory;
        this.categories = new FastHashMap();

        this.createDataset();

        Iterator i = this.categories.keySet().iterator();
        File cible = new File(this.directory + "/datas/club/stade-chart.inc.php");
        FileWriter writer = new FileWriter(cible);

        writer.write("<?\n");
        writer.write("  $stadechart = array(\n");

        // Each type writes stade-chart-<type>.jpg at 800x400.
        while (i.hasNext()) {
            String type = (String) i.next();

            JFreeChart chart = StadeChart.createChart((XYDataset) this.categories
                                                     .get(type),
                type);

            if (type.equals("tous")) {
                chart.setTitle("Affluence globale");
            } else {
                chart.setTitle("Affluence en " + type);
            }

            ChartUtilities.saveChartAsJPEG(new File(this.directory+"/datas/club/stade-chart-"
                    +type+".jpg"), chart, 800, 400);

            // The last image entry closes the PHP array. The listing order follows the hash
            // map.
            if (i.hasNext()) {
                writer.write("            'stade-chart-" + type + ".jpg',\n");
            } else {
                writer.write("            'stade-chart-" + type + ".jpg');\n");
            }
        }
        // Without any home match the array is closed empty.
        if (this.categories.isEmpty()) {
            writer.write("            );\n");
        }

        writer.write("?>");
        writer.close();

        // On met à jour le fichier affluence.inc.php
        cible = new File(this.directory + "/datas/club/affluence.inc.php");
        writer = new FileWriter(cible);

        writer.write("<?\n");
        writer.write("  $affluences = array(\n");

        // Negating the keys makes the ascending TreeMap run newest first. For example, days 100
        // and 200 become -100 and -200, so day 200 is written first.
        Map matchInverse = new TreeMap();
        i = this._matchs.keySet().iterator();
        while (i.hasNext()) {
            Long value = (Long) i.next();
            matchInverse.put(new Long(-value.longValue()), this._matchs.get(value));
        }

        i = matchInverse.keySet().iterator();

        while (i.hasNext()) {
            Map match = (Map) matchInverse.get(i.next());

            // Each row holds id, date, opponent, type, total attendance, weather and result, all
            // as single-quoted PHP strings.
            writer.write("    array('");
            writer.write((String) match.get("id"));
            writer.write("','");
            writer.write((String) match.get("date"));
            writer.write("','");
            // The replacement string is the regex text \\' so every ' in the opponent name becomes
            // \' and the single-quoted PHP string stays closed where intended.
            writer.write(((String) match.get("contre")).replaceAll("'", "\\\\'"));
            writer.write("','");
            writer.write((String) match.get("type"));
            writer.write("','");
            // The total is recomputed here from the five stand counts. It is the same sum
            // traiterUnElement stores under "total".
            writer.write(String.valueOf(Integer.parseInt((String) match.get("nb.president")) + Integer.parseInt((String) match.get("nb.virageVisiteur")) +
                          Integer.parseInt((String) match.get("nb.virage")) + Integer.parseInt((String) match.get("nb.oppose")) +
                          Integer.parseInt((String) match.get("nb.mainCourante"))));
            writer.write("','");
            writer.write((String) match.get("meteo"));
            writer.write("','");
            // The result code is 1 when score.pour is higher, N when the scores are equal, and 2
            // otherwise.
            if (Integer.parseInt((String) match.get("score.pour")) >
                Integer.parseInt((String) match.get("score.contre"))) {
                writer.write("1");
            } else if (Integer.parseInt((String) match.get("score.pour")) ==
                       Integer.parseInt((String) match.get("score.contre"))) {
                writer.write("N");
            } else {
                writer.write("2");
            }

            // Only the last row closes the outer array. The empty case is handled just after the
            // loop.
            if (i.hasNext()) {
                writer.write("'),\n");
            } else {
                writer.write("'));\n");
            }
        }
        if (matchInverse.isEmpty()) {
            writer.write("  );\n");
        }

        // Match avec le plus de spectateurs
        writer.write("  $best = array('");
        // With no home match, best holds only its starting "total" and no "id", so this line
        // becomes array('').
        if (best.containsKey("id")) {
            writer.write((String) best.get("id"));
            writer.write("','");
            writer.write((String) best.get("date"));
            writer.write("','");
            writer.write(((String) best.get("contre")).replaceAll("'", "\\\\'"));
            writer.write("','");
            writer.write((String) best.get("type"));
            writer.write("','");
            writer.write((String) best.get("nb.president"));
            writer.write("','");
            writer.write((String) best.get("nb.virageVisiteur"));
            writer.write("','");
            writer.write((String) best.get("nb.virage"));
            writer.write("','");
            writer.write((String) best.get("nb.oppose"));
            writer.write("','");
            writer.write((String) best.get("nb.mainCourante"));
            writer.write("','");
            writer.write((String) best.get("total"));
        }
        writer.write("');\n");

        // Match avec le moins de spectateurs
        writer.write("  $least = array('");
        // The same empty rule applies here. Fields follow the same order as best: the five stand
        // counts, then the total.
        if (least.containsKey("id")) {
            writer.write((String) least.get("id"));
            writer.write("','");
            writer.write((String) least.get("date"));
            writer.write("','");
            writer.write(((String) least.get("contre")).replaceAll("'", "\\\\'"));
            writer.write("','");
            writer.write((String) least.get("type"));
            writer.write("','");
            writer.write((String) least.get("nb.president"));
            writer.write("','");
            writer.write((String) least.get("nb.virageVisiteur"));
            writer.write("','");
            writer.write((String) least.get("nb.virage"));
            writer.write("','");
            writer.write((String) least.get("nb.oppose"));
            writer.write("','");
            writer.write((String) least.get("nb.mainCourante"));
            writer.write("','");
            writer.write((String) least.get("total"));
        }
        writer.write("');\n");

        // Dernier match
        writer.write("  $last = array('");
        // last is the newest home match, because createDataset copies every match into it in date
        // order.
        if (last.containsKey("id")) {
            writer.write((String) last.get("id"));
            writer.write("','");
            writer.write((String) last.get("date"));
            writer.write("','");
            writer.write(((String) last.get("contre")).replaceAll("'", "\\\\'"));
            writer.write("','");
            writer.write((String) last.get("type"));
            writer.write("','");
            writer.write((String) last.get("nb.president"));
            writer.write("','");
            writer.write((String) last.get("nb.virageVisiteur"));
            writer.write("','");
            writer.write((String) last.get("nb.virage"));
            writer.write("','");
            writer.write((String) last.get("nb.oppose"));
            writer.write("','");
            writer.write((String) last.get("nb.mainCourante"));
            writer.write("','");
            writer.write((String) last.get("total"));
        }
        writer.write("');\n");

        writer.write("?>");
        writer.close();
    }

    private void createDataset() throws Exception {
        this.traiterCalendrier();

        Iterator i = this._matchs.keySet().iterator();

        // The starting bounds mean that any positive total beats "0" and any total under 99999999
        // replaces the least seed. Comparisons are strict, so on equal totals the earlier match
        // keeps its place.
        best.put("total", "0");
        least.put("total", "99999999");

        while (i.hasNext()) {
            Map detail = (Map) this._matchs.get(i.next());

            String type = (String) detail.get("type");

            if (Integer.parseInt((String) best.get("total")) < Integer.parseInt((String) detail.get("total"))) {
                // Every match map carries the same set of keys, so putAll replaces all fields and
                // nothing from the previous holder is left.
                best.putAll(detail);
            }

            if (Integer.parseInt((String) least.get("total")) > Integer.parseInt((String) detail.get("total"))) {
                least.putAll(detail);
            }

            // Overwritten on each pass, so after the oldest-to-newest loop it holds the latest
            // match.
            last.putAll(detail);

            if (!this.categories.containsKey(type)) {
                this.categories.put(type, new TimeSeriesCollection());
            }

            TimeSeriesCollection dataset = (TimeSeriesCollection) this.categories
                    .get(type);

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

            // Only the first series sets exist. The five series are always added together, so its
            // presence stands for all five.
            boolean exist = false;
            TimeSeries series1;
            if (dataset.getSeries("Tribune Présidentielle") != null) {
                series1 = dataset.getSeries("Tribune Présidentielle");
                exist = true;
            } else {
                series1 = new TimeSeries("Tribune Présidentielle");
            }

            TimeSeries series2;
            if (dataset.getSeries("Virage Visiteur") != null) {
                series2 = dataset.getSeries("Virage Visiteur");
            } else {
                series2 = new TimeSeries("Virage Visiteur");
            }

            TimeSeries series3;
            if (dataset.getSeries("Virage") != null) {
                series3 = dataset.getSeries("Virage");
            } else {
                series3 = new TimeSeries("Virage");
            }

            TimeSeries series4;
            if (dataset.getSeries("Tribune Opposée") != null) {
                series4 = dataset.getSeries("Tribune Opposée");
            } else {
                series4 = new TimeSeries("Tribune Opposée");
            }

            TimeSeries series5;
            if (dataset.getSeries("Main courante") != null) {
                series5 = dataset.getSeries("Main courante");
            } else {
                series5 = new TimeSeries("Main courante");
            }

            // The date parse reads the leading dd/MM/yyyy. With one _matchs entry per day, each
            // Day is added once per series.
            series1.add(new Day(format.parse((String) detail.get("date"))),
                    Integer.parseInt((String) detail.get("nb.president")));
            series2.add(new Day(format.parse((String) detail.get("date"))),
                    Integer.parseInt((String) detail.get("nb.virageVisiteur")));
            series3.add(new Day(format.parse((String) detail.get("date"))),
                    Integer.parseInt((String) detail.get("nb.virage")));
            series4.add(new Day(format.parse((String) detail.get("date"))),
                    Integer.parseInt((String) detail.get("nb.oppose")));
            series5.add(new Day(format.parse((String) detail.get("date"))),
                    Integer.parseInt((String) detail.get("nb.mainCourante")));

            // The add order fixes series indices 0 to 4, and createChart relies on those indices
            // for its colours.
            if (!exist) {
                dataset.addSeries(series1);
                dataset.addSeries(series2);
                dataset.addSeries(series3);
                dataset.addSeries(series4);
                dataset.addSeries(series5);
            }
        }
    }

    /**
     * The title given here is replaced by the constructor, and a legend is shown only for the
     * "championnat" type. Colours by series index are red, blue, magenta, yellow and gray,
     * matching the order in which createDataset adds the stands.
     */
    private static JFreeChart createChart(XYDataset dataset, String theType) {
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "Bar Chart Demo",
                "Date",
                "Affluence",
                dataset,
                theType.equals("championnat"),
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
        GradientPaint gp2 = new GradientPaint(
                0.0f, 0.0f, Color.magenta, 0.0f, 0.0f, Color.magenta
        );
        GradientPaint gp3 = new GradientPaint(
                0.0f, 0.0f, Color.yellow, 0.0f, 0.0f, Color.yellow
        );
        GradientPaint gp4 = new GradientPaint(
                0.0f, 0.0f, Color.gray, 0.0f, 0.0f, Color.gray
        );
        renderer.setSeriesPaint(0, gp0);
        renderer.setSeriesPaint(1, gp1);
        renderer.setSeriesPaint(2, gp2);
        renderer.setSeriesPaint(3, gp3);
        renderer.setSeriesPaint(4, gp4);

        chart.setBackgroundPaint(Color.white);

        return chart;
    }

    /**
     * Each subdirectory of matchs/ is a match type and each file inside it is one match. Plain
     * files lying directly in matchs/ are skipped. The order of file.list does not matter, since
     * _matchs sorts by date.
     */
    private void traiterCalendrier() throws Exception {
        this._matchs = new TreeMap();

        File file = new File(this.directory + "/matchs/");

        // Fails before reading anything unless matchs/ exists and is a directory.
        if (!(file.isDirectory() && file.exists())) {
            throw new Exception("Impossible de lire les fichiers !");
        }

        String[] types = file.list();

        for (int i = 0; i < types.length; i++) {
            file = new File(this.directory + "/matchs/" + types[i]);
            if (file.isDirectory()) {
                String[] matchs = file.list();
                for (int j = 0; j < matchs.length; j++) {
                    this.traiterUnElement(types[i], matchs[j]);
                }
            }
        }

    }

    /**
     * Loads one match file as properties. It keeps the match only when locaux equals
     * MyRugbyMania.TEAM, so only home matches reach _matchs.
     */
    private void traiterUnElement(String theType, String theMatch) throws
            Exception {
        File file = new File(this.directory + "/matchs/" + theType + "/" +
                theMatch);

        if (!file.exists()) {
            throw new Exception("Impossible de lire les fichiers !");
        }

        Properties props = new Properties();
        FileInputStream lecture = new FileInputStream(file);
        props.load(lecture);
        lecture.close();
        if (props.getProperty("locaux").equals(MyRugbyMania.TEAM)) {
            Map match = new FastHashMap();

            // The id is the file name up to its first dot, so "42.txt" gives "42". A file name
            // without a dot makes subSequence throw.
            match.put("id", theMatch.subSequence(0, theMatch.indexOf(".")));
            match.put("date", props.getProperty("date"));
            match.put("heure", props.getProperty("heure"));
            match.put("meteo", props.getProperty("meteo"));
            match.put("score.pour", props.getProperty("score.pour"));
            match.put("score.contre", props.getProperty("score.contre"));
            match.put("pour", props.getProperty("locaux"));
            match.put("contre", props.getProperty("visiteurs"));
            match.put("type", theType);
            match.put("nb.president", props.getProperty("nb.president"));
            match.put("nb.virageVisiteur", props.getProperty("nb.virageVisiteur"));
            match.put("nb.virage", props.getProperty("nb.virage"));
            match.put("nb.oppose", props.getProperty("nb.oppose"));
            match.put("nb.mainCourante", props.getProperty("nb.mainCourante"));
            // The total is the sum of the five stands: for example, 1200+300+800+900+150 gives
            // "3350". It is stored as a string, like the counts.
            match.put("total",
                    String.valueOf(Integer.parseInt(props.getProperty("nb.president")) + Integer.parseInt(props.getProperty("nb.virageVisiteur")) +
                     Integer.parseInt(props.getProperty("nb.virage")) + Integer.parseInt(props.getProperty("nb.oppose")) +
                     Integer.parseInt(props.getProperty("nb.mainCourante"))));

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

            // Keyed by the day only. If two home matches share a date, the one processed later
            // replaces the other.
            this._matchs.put(new Long(format.parse(props.getProperty("date"))
                    .getTime()), match);
        }
    }
}
