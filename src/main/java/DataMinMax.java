// meze=min,max; bez radku meze nejsou
public class DataMinMax {
	private boolean enable = false;
	private double min, max;

	/**
	 * Needs two comma-separated numbers, such as "0,100"; because enable is set last, a parse
	 * failure leaves the limits disabled.
	 */
	void nastav(String hodnota) {
		String[] casti = hodnota.split(",");
		min = Double.parseDouble(casti[0].trim());
		max = Double.parseDouble(casti[1].trim());
		enable = true;
	}

	boolean isEnable() {
		return enable;
	}

	double getMin() {
		return min;
	}

	double getMax() {
		return max;
	}
}
