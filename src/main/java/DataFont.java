/*
 * Stores a font name and point size parsed from a "name,size" value, and builds a plain Font that
 * GetFont shrinks one point at a time until the text fits the given box.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

// pismo=nazev,velikost
public class DataFont {
	String nazev = "Dialog";
	int velikost = 12;

	void nastav(String hodnota) {
		String[] casti = hodnota.split(",");
		nazev = casti[0].trim();
		velikost = Integer.parseInt(casti[1].trim());
	}

	// pismo z definice, zmensovane, dokud se text nevejde do rozmeru
	Font GetFont(Component component, String text, Dimension dim) {
		Font font = new Font(nazev, Font.PLAIN, velikost);
		// A zero width or height means there is no box, so the font keeps its defined size.
		if (dim.width == 0 || dim.height == 0) {
			return font;
		}
		while (font.getSize() > 1) {
			FontMetrics fm = component.getFontMetrics(font);
			if (fm.stringWidth(text) <= dim.width && fm.getHeight() <= dim.height) {
				break;
			}
			font = font.deriveFont((float) (font.getSize() - 1));
		}
		return font;
	}
}
