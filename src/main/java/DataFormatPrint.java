/*
 * Parses typed text into a stored double, and formats doubles with a String.format pattern that
 * gives one decimal place by default.
 */
import javax.swing.JOptionPane;

// format=%.1f
public class DataFormatPrint {
	String format = "%.1f";
	private double real;

	/**
	 * On bad input, real keeps its previous value and the method returns false.
	 */
	boolean TextNaReal(String text, boolean zobrazitChybu) {
		try {
			real = Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			if (zobrazitChybu) {
				JOptionPane.showMessageDialog(null, "Chybně zadané číslo: " + text);
			}
			return false;
		}
	}

	double getReal() {
		return real;
	}

	String RealNaText(double hodnota) {
		return String.format(format, hodnota);
	}
}
