// ZASTUPCE ZARIZENI (stand-in): neni to skutecny ridici system, jen maly TCP server pro zkouseni
// VisXPort, ktery mluvi protokolem EPNP. Spusteni: java stubs/Zarizeni.java PORT HESLO [DOTAZ=HODNOTA ...]
// Zapis ulozi DATA pod dotazem a vrati je, cteni vrati ulozenou hodnotu, neznamy dotaz odpovi "!".
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Zarizeni {
	static String heslo;
	static Map<String, String> hodnoty = new HashMap<String, String>();
	static Pattern epnp = Pattern.compile("(@..)?\\*[0-9A-Fa-f]{6}[^@*]*");

	public static void main(String[] args) throws IOException {
		heslo = args[1];
		for (int i = 2; i < args.length; i++) {
			int rovnase = args[i].lastIndexOf('=');
			hodnoty.put(args[i].substring(0, rovnase), args[i].substring(rovnase + 1));
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Zarizeni ceka na portu " + args[0]);
		while (true) {
			try (Socket spojeni = server.accept()) {
				System.out.println("pripojeno: " + spojeni.getRemoteSocketAddress());
				obsluz(spojeni);
			} catch (IOException e) {
				System.out.println("spojeni preruseno: " + e.getMessage());
			}
			System.out.println("odpojeno");
		}
	}

	static void obsluz(Socket spojeni) throws IOException {
		BufferedReader vstup = new BufferedReader(
				new InputStreamReader(spojeni.getInputStream(), StandardCharsets.ISO_8859_1));
		OutputStream vystup = spojeni.getOutputStream();
		String radek;
		while ((radek = vstup.readLine()) != null) {
			String ramec = sifra(radek, -1);
			System.out.println("prijato: " + ramec);
			int krizek = ramec.lastIndexOf('#');
			String odpoved;
			if (krizek < 0 || !ramec.substring(krizek + 1).equals(String.format("%02X", soucet(ramec.substring(0, krizek))))) {
				odpoved = "\u0015";
			} else if (krizek == 0) {
				continue; // prazdny ramec
			} else {
				StringBuilder data = new StringBuilder();
				Matcher m = epnp.matcher(ramec.substring(0, krizek));
				while (m.find()) {
					int konecDotazu = m.group().indexOf('*') + 7;
					String dotaz = m.group().substring(0, konecDotazu);
					String hodnota = m.group().substring(konecDotazu);
					if (hodnota.isEmpty()) {
						hodnota = hodnoty.get(dotaz);
					} else {
						hodnoty.put(dotaz, hodnota);
					}
					data.append(hodnota == null ? dotaz.replace('*', '!') : dotaz + hodnota);
				}
				odpoved = data + String.format("#%02X", soucet(data.toString()));
			}
			System.out.println("odeslano: " + odpoved);
			vystup.write((sifra(odpoved, 1) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			vystup.flush();
		}
	}

	static int soucet(String data) {
		int soucet = 0;
		for (char znak : data.toCharArray()) {
			soucet = (soucet + znak) & 255;
		}
		return soucet;
	}

	// sifra zarizeni: tisknutelny znak posunut o znak hesla na sve pozici v radku; prazdne heslo nesifruje
	static String sifra(String radek, int smer) {
		StringBuilder vysledek = new StringBuilder();
		for (int i = 0; i < radek.length(); i++) {
			char znak = radek.charAt(i);
			if (znak >= 32 && znak <= 126 && !heslo.isEmpty()) {
				znak = (char) (32 + Math.floorMod(znak - 32 + smer * heslo.charAt(i % heslo.length()), 95));
			}
			vysledek.append(znak);
		}
		return vysledek.toString();
	}
}
