/*
 * Parses a fixed dd/MM/yyyy date and prints its DAY_OF_WEEK and whether it is a Thursday.
 */
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TestTrouverJeudi {

	public TestTrouverJeudi() {
		super();
	}

	public static void main(String[] args) throws Exception {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(format.parse("06/04/2006"));
		// 6 April 2006 gives 5, which equals Calendar.THURSDAY, so the next line prints true.
		System.out.println(cal.get(Calendar.DAY_OF_WEEK));
		System.out.println(cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY);

	}
	
}
