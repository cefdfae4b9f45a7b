/*
 * Holds one read or write channel: its elements, a cursor that hands them out one by one, and a
 * waiting flag. When the last element reports done, the channel goes to its parent's ProcessData.
 */
import java.util.ArrayList;

// jeden kanal prvku: pro kazdou hodnotu ElementEPNP s jejim REAL
public class DataMem {
	enum PRIORITY {
		priorityHI, priorityLOW
	}

	public boolean lastInQueue = false;
	MyBase parentBase;
	boolean zapis;
	boolean ceka = false;
	ArrayList<ElementEPNP> elementy = new ArrayList<ElementEPNP>();
	/**
	 * Cursor for GetNextElementEPNP, which ResetEPNP rewinds to zero.
	 */
	private int pozice = 0;

	// definice: polozky "dotaz,typ" oddelene ';'
	DataMem(MyBase parentBase, boolean zapis, String definice) {
		this.parentBase = parentBase;
		this.zapis = zapis;
		for (String polozka : definice.split(";")) {
			String[] casti = polozka.split(",");
			// Each item must contain a comma, otherwise casti[1] throws.
			elementy.add(new ElementEPNP(this, casti[0].trim(), casti[1].trim()));
		}
	}

	MyBase getParentBase() {
		return parentBase;
	}

	double getDataREAL(int i) {
		return elementy.get(i).real.realvalue;
	}

	void setDataREAL(int i, double hodnota) {
		elementy.get(i).real.realvalue = hodnota;
	}

	/**
	 * Clears done and valid on every element, so ElementHotov waits for fresh answers.
	 */
	void ResetEPNP() {
		pozice = 0;
		for (ElementEPNP element : elementy) {
			element.real.done = false;
			element.real.valid = false;
		}
	}

	ElementEPNP GetNextElementEPNP() {
		return IsNextElement() ? elementy.get(pozice++) : null;
	}

	boolean IsNextElement() {
		return pozice < elementy.size();
	}

	boolean JsouPlatna() {
		for (ElementEPNP element : elementy) {
			if (!element.real.valid) {
				return false;
			}
		}
		return true;
	}

	// po poslednim hotovem elementu (platnem i neplatnem) zpracuje kanal prvek
	void ElementHotov() {
		for (ElementEPNP element : elementy) {
			if (!element.real.done) {
				return;
			}
		}
		getParentBase().ProcessData(this);
	}
}
