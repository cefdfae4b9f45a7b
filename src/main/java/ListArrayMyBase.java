/*
 * Keeps elements in definition order with a cursor: getNextPrvek returns each in turn, then null
 * until resetPosition.
 */
import java.util.ArrayList;

// prvky v poradi definice
public class ListArrayMyBase extends ArrayList<MyBase> {
	private int pozice = 0;

	void resetPosition() {
		pozice = 0;
	}

	MyBase getNextPrvek() {
		return pozice < size() ? get(pozice++) : null;
	}
}
