/*
 * Main window: reads the definition file into global settings and a row of visual elements, then
 * builds the SystemQueue and the TcpIp communicator from those settings. main constructs it from
 * the path in args[0], starts the communicator and then the queue, and shows the window. Key lines
 * before the first [type] header are global; after it, each key line configures the current
 * element, and each new header finishes the previous one. Static helpers log with timestamps; the
 * other methods report connection state, format checksums and resolve files beside the definition.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VisXPort extends JFrame {
	SystemQueue queue;
	TcpIp communicator;
	ListArrayMyBase listArrayMyBase = new ListArrayMyBase();
	int showipmode;
	JLabel DisconnectedInfo = new JLabel("ODPOJENO");
	JPanel plocha = new JPanel(null);
	File definice;

	public static void main(String[] args) throws IOException {
		VisXPort visXPort = new VisXPort(new File(args[0]).getAbsoluteFile());
		visXPort.communicator.start();
		visXPort.queue.Start();
		visXPort.setVisible(true);
	}

	// nacte definicni soubor: nastaveni spojeni a okna, pak prvky v poradi definice
	VisXPort(File definice) throws IOException {
		super("VisXPort - " + definice.getName());
		this.definice = definice;
		Map<String, String> nastaveni = new HashMap<String, String>();
		MyBase prvek = null;
		// Once any header has been seen, key lines never reach the global settings; under an
		// unknown type they are dropped.
		boolean vPrvku = false;
		Color pozadi = null;
		Color popredi = null;

		for (String radek : Files.readAllLines(definice.toPath(), StandardCharsets.UTF_8)) {
			radek = radek.trim();
			if (radek.startsWith("[")) {
				dokonciPrvek(prvek, pozadi, popredi);
				// Colours apply to one element only, so they are reset for the next header.
				pozadi = null;
				popredi = null;
				vPrvku = true;
				// A header without ']' throws here.
				String typ = radek.substring(1, radek.indexOf(']'));
				prvek = MyNState.getNewObjectByName(typ, this);
				if (prvek == null) {
					prvek = MyTextField.getNewObjectByName(typ, this);
				}
				if (prvek == null) {
					PrintERROR("Neznamy typ prvku [" + typ + "] - preskakuji.");
				}
				continue;
			}
			int rovnase = radek.indexOf('=');
			// Blank lines and any other lines without '=' are skipped.
			if (rovnase < 0) {
				continue;
			}
			// The split is at the first '=', so values may contain '=', as in
			// "hodnoty=off=0;on=1".
			String klic = radek.substring(0, rovnase).trim();
			String hodnota = radek.substring(rovnase + 1).trim();
			if (!vPrvku) {
				nastaveni.put(klic, hodnota);
			} else if (prvek != null) {
				// Unknown keys are ignored; each cteni or zapis line adds a channel, so channel
				// numbers follow line order.
				switch (klic) {
				case "umisteni":
					prvek.dataPlacement.nastav(hodnota);
					break;
				case "cteni":
					prvek.kanaly.add(new DataMem(prvek, false, hodnota));
					break;
				case "zapis":
					prvek.kanaly.add(new DataMem(prvek, true, hodnota));
					break;
				case "hodnoty":
					prvek.dataStringValueArray.nastav(hodnota);
					break;
				case "texty":
					prvek.dataStringArray.nastav(hodnota);
					break;
				case "format":
					prvek.dataFormatPrint.format = hodnota;
					break;
				case "meze":
					prvek.dataMinMax.nastav(hodnota);
					break;
				case "pismo":
					prvek.dataFont.nastav(hodnota);
					break;
				case "pozadi":
					// Color.decode accepts text such as "#FF0000" or "0xFF0000" and throws on
					// anything else.
					pozadi = Color.decode(hodnota);
					break;
				case "popredi":
					popredi = Color.decode(hodnota);
					break;
				}
			}
		}
		dokonciPrvek(prvek, pozadi, popredi);

		// Without heslo the key is empty, and Crypto passes text through unchanged.
		Crypto.klic = nastaveni.getOrDefault("heslo", "");
		showipmode = Integer.parseInt(nastaveni.getOrDefault("showip", "0"));
		// okno, refresh and port have no defaults; if one is missing, these lines throw.
		String[] okno = nastaveni.get("okno").split(",");
		setSize(Integer.parseInt(okno[0].trim()), Integer.parseInt(okno[1].trim()));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// plocha has no layout manager, so each element panel sits where updateSize's setBounds
		// puts it.
		getContentPane().add(plocha, BorderLayout.CENTER);
		DisconnectedInfo.setForeground(Color.RED);
		// The label starts visible, and ShowDISCONNECTED toggles it.
		getContentPane().add(DisconnectedInfo, BorderLayout.SOUTH);

		queue = new SystemQueue(this, Integer.parseInt(nastaveni.get("refresh")));
		communicator = new TcpIp(InetAddress.getByName(nastaveni.get("ip")),
				Integer.parseInt(nastaveni.get("port")), this);
	}

	private void dokonciPrvek(MyBase prvek, Color pozadi, Color popredi) {
		if (prvek == null) {
			return;
		}
		// Colours are applied after initUpdate, then the bounds are set, and finally the panel
		// joins plocha and listArrayMyBase, whose order is therefore the order of the known
		// headers.
		prvek.AddComponentsToPanel(prvek.panel);
		prvek.RegisterMyListeners();
		prvek.initUpdate();
		if (pozadi != null) {
			prvek.setColorBackround(pozadi);
		}
		if (popredi != null) {
			prvek.setColorForegroung(popredi);
		}
		prvek.updateSize();
		plocha.add(prvek.panel);
		listArrayMyBase.add(prvek);
	}

	static String printTime() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS"));
	}

	static void Print(String msg) {
		System.out.println(msg);
	}

	static void PrintTM(String msg) {
		System.out.println(printTime() + " " + msg);
	}

	static void PrintERROR(String msg) {
		System.out.println(printTime() + " CHYBA: " + msg);
	}

	// TcpIp nastavi IsConnected drive, nez vytvori datove toky
	boolean isConnected() {
		return communicator.IsConnected && communicator.myDataOutputStream != null;
	}

	// zavreni vstupu prevede cteci smycku TcpIp do vetve IOException, ktera spojeni navaze znovu
	void RestartTCP() {
		try {
			communicator.myBufferedReader.close();
		} catch (IOException e) {
			PrintERROR("chyba pri zavirani vstupu:" + e.toString());
		}
	}

	void ShowDISCONNECTED(boolean odpojeno) {
		DisconnectedInfo.setVisible(odpojeno);
	}

	/**
	 * Returns '#' followed by the value as two uppercase hex digits: 178 gives "#B2".
	 */
	String getsumstring(int sum) {
		return String.format("#%02X", sum);
	}

	URL getAbsUrl(String cesta) {
		try {
			// Resolves relative to the definition's folder: a definition in priklad with "a.png"
			// gives priklad/a.png.
			return new File(definice.getParentFile(), cesta).toURI().toURL();
		} catch (MalformedURLException e) {
			PrintERROR("chybna cesta:" + cesta);
			return null;
		}
	}
}
