// texty=a;b;...
public class DataStringArray {
	private String[] texty = new String[0];

	void nastav(String hodnota) {
		// Replaces the whole list; String.split drops trailing empty items.
		texty = hodnota.split(";");
	}

	String getString(int i) {
		return texty[i];
	}
}
