/*
 * Parses "text=number;..." into parallel lists of labels and values, appending on each call; a
 * label without '=' gets no value.
 */
import java.util.ArrayList;

// hodnoty=text=cislo;...;text - polozka bez cisla je vychozi (nejvyse jedna, posledni)
public class DataStringValueArray {
	private ArrayList<String> texty = new ArrayList<String>();
	private ArrayList<Double> hodnoty = new ArrayList<Double>();

	void nastav(String radek) {
		for (String polozka : radek.split(";")) {
			// The split is at the last '=', so "a=b=3" gives the label "a=b" and the value 3.
			int rovnase = polozka.lastIndexOf('=');
			if (rovnase < 0) {
				texty.add(polozka.trim());
			} else {
				texty.add(polozka.substring(0, rovnase).trim());
				hodnoty.add(Double.parseDouble(polozka.substring(rovnase + 1).trim()));
			}
		}
	}

	int getSize() {
		return texty.size();
	}

	String getString(int i) {
		return texty.get(i);
	}

	int getSizeValue() {
		return hodnoty.size();
	}

	double getValue(int i) {
		return hodnoty.get(i);
	}

	/**
	 * Gives the index of the unvalued label, assuming it is last: "off=0;on=1;unknown" has 3
	 * labels and 2 values, so the index is 2.
	 */
	int getDefaultIndex() {
		return IsDefaultString() ? hodnoty.size() : -1;
	}

	boolean IsDefaultString() {
		return texty.size() > hodnoty.size();
	}
}
