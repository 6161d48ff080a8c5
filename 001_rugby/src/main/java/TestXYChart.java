import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 *
 * Génère un graphique de séries temporelles de test.
 *
 */
public class TestXYChart {

	public static void main(String[] args) throws Exception {
		new TestXYChart("Evaluation en match");
	}

	public TestXYChart(String title) throws Exception {
		super();
		
		XYDataset dataset = createDataset();
		JFreeChart chart = createChart(dataset);
		chart.setTitle(title);
		ChartUtilities.saveChartAsJPEG(new File("c:/chart3.jpg"), chart, 500, 300);
	}
	
	
	/**
	 * Creates a new dataset.
	 *
	 * @return The dataset.
	 */
	private static XYDataset createDataset() throws Exception {
		
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Date category1 = format.parse("12/03/2006");
		Date category2 = format.parse("13/03/2006");
		Date category3 = format.parse("14/03/2006");
		Date category4 = format.parse("15/03/2006");
		Date category5 = format.parse("16/03/2006");
		
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		TimeSeries series1 = new TimeSeries("First");
		TimeSeries series2 = new TimeSeries("Second");
		series1.add(new Day(category1), 1.0);
		series1.add(new Day(category2), 4.0);
		series1.add(new Day(category3), 3.0);
		series1.add(new Day(category4), 5.0);
		series1.add(new Day(category5), 5.0);
		series2.add(new Day(category1), 5.0);
		series2.add(new Day(category2), 7.0);
		series2.add(new Day(category3), 6.0);
		series2.add(new Day(category4), 8.0);
		series2.add(new Day(category5), 4.0);
	
		dataset.addSeries(series1);
		dataset.addSeries(series2);
		
        return dataset;

	}
	
	
	/**
	 * Creates a chart.
	 *
	 * @param dataset  a dataset.
	 *
	 * @return The chart.
	 */
	private static JFreeChart createChart(XYDataset dataset) {
		
		// create the chart...
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
			"Bar Chart Demo", 				// chart title
			"Category",						// domain axis label
			"Value",						// range axis label
			dataset,                  		// data set
			true,							// legend
			true,                     		// tooltips?
			false                     		// URLs?
		);
		
		// set the background color for the chart...
		chart.setBackgroundPaint(Color.white);
		
		return chart;
		
	}
	
	
}
