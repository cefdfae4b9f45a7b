// kazdy tisknutelny znak (32..126) se posune v tomto rozsahu o znak klice na aktualni pozici;
// ostatni znaky (\r, \n, NAK) projdou beze zmeny
public class Crypto {
	static String klic = "";
	private static int poziceVen = 0;

	static byte CodeByte(byte znak) {
		// Position grows with every coded byte until CryptOutReset, so the key character used
		// depends on how many bytes were coded since the last reset.
		return (byte) posun(znak, poziceVen++, 1);
	}

	static void CryptOutReset() {
		poziceVen = 0;
	}

	// dekoduje jeden cely radek od pozice 0
	static String DecodeString(String radek) {
		char[] znaky = radek.toCharArray();
		for (int i = 0; i < znaky.length; i++) {
			znaky[i] = posun(znaky[i], i, -1);
		}
		return new String(znaky);
	}

	private static char posun(int znak, int pozice, int smer) {
		if (znak < 32 || znak > 126 || klic.isEmpty()) {
			return (char) znak;
		}
		// floorMod keeps the result in 32..126 even for negative sums. Example: key 'A' (65), 'a'
		// (97): 97-32+65=130, mod 95=35, gives 'C'; decoding gives 35-65=-30, floorMod 65, back to
		// 'a'.
		return (char) (32 + Math.floorMod(znak - 32 + smer * klic.charAt(pozice % klic.length()), 95));
	}
}
