/*
 * Lists the entries of a fixed directory, prints each name and loads each file that exists into
 * one shared Properties object.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class LectureEffectif {

    public LectureEffectif() {
    }

	public static void main(String[] args) throws Exception {
		Properties prop = new Properties();
		File file = new File("D:/temp/myRugbyManiaRC2/monclub/effectif");
		String[] list = file.list();
		for (int i=0; i<list.length; i++) {
			// Clearing first means each file's keys start from an empty set.
			prop.clear();
			System.out.println(list[i]);
			file = new File("D:/temp/myRugbyManiaRC2/monclub/effectif/" + list[i]);
			if (file.exists()) {
				FileInputStream lecture = new FileInputStream(file);
				prop.load(lecture);
				lecture.close();
			}
		}
	}
	
}
