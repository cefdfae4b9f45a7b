/*
 * End-to-end tests run the program through VisXPort.main against a device process started from
 * stubs/Zarizeni.java on a free loopback port. Each test writes a definition derived from
 * priklad/vizualizace.txt and starts the device with a password and preset query values. It then
 * polls the window's state and counts frames in the device's log. After every test, zastav stops
 * the communicator, the queue timer, the window and the device processes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

// ulohy programu pres VisXPort.main, se zastupcem zarizeni (stubs/Zarizeni.java) na 127.0.0.1
public class VisXPortTest {
	/**
	 * Found by binding port 0 and then closing the socket; the device binds that port later.
	 */
	int port = volnyPort();
	VisXPort okno;
	MyNState nstate;
	MyTextField textField;
	List<Process> zarizeni = new ArrayList<Process>();
	File log;
	/**
	 * Replaces the password line of the example; an empty value removes it, so nothing is
	 * encrypted.
	 */
	String heslo = "heslo=tajne";

	@Test
	public void startOtevreOknoSPrvkyANeznamyTypPreskoci() throws Exception {
		// budik is not a known type, so it and its umisteni line are skipped and two elements
		// remain.
		spust("[budik]\numisteni=5,5\n[textfield]");
		assertEquals(2, okno.listArrayMyBase.size());
		assertEquals("textfield(2)", textField.getNameWithID());
		assertEquals(new Rectangle(20, 20, 60, 60), nstate.panel.getBounds());
		assertEquals(new Rectangle(20, 150, 260, 30), textField.panel.getBounds());
		assertSame(nstate.images[2], nstate.platno.image);
		assertEquals("Zapsat", textField.textFieldButton.getLabel());
		// No device is running, so the disconnected label stays shown.
		assertTrue(okno.DisconnectedInfo.isShowing());
	}

	@Test
	public void cteniBezHeslaUkazeObrazekHodnotyAOpakujeSe() throws Exception {
		// The device has an empty password and the heslo line is empty, so both sides send plain
		// text.
		zarizeni("", "@01*100005=0001");
		heslo = "";
		spust("[textfield]");
		cekej(() -> nstate.platno.image == nstate.images[1]);
		assertFalse(okno.DisconnectedInfo.isVisible());
		cekej(() -> pocet("prijato: @01*100005#") >= 3);
	}

	@Test
	public void zapisPosleHodnotuACteniJiUkaze() throws Exception {
		zarizeni("tajne", "@01*100005=0001");
		spust("[textfield]");
		cekej(() -> nstate.platno.image == nstate.images[1]);
		// The button label reads "čekám...!" right after sending and returns to "Zapsat" once the
		// answer arrives.
		assertEquals("čekám...!", zapis(textField.textField, "0"));
		cekej(() -> "Zapsat".equals(textField.textFieldButton.getLabel()));
		// Exactly one write frame carrying 0000 reached the device.
		assertEquals(1, pocet("prijato: @01*1000050000#"));
		cekej(() -> nstate.platno.image == nstate.images[0]);
		zapis(textField.textFieldButton, "5");
		cekej(() -> nstate.aktualniobrazek == 5 && nstate.platno.image == nstate.images[2]);
	}

	@Test
	public void textfieldNeposlePrazdnouHodnotuAniMimoMeze() throws Exception {
		zarizeni("tajne", "@01*100005=0001");
		spust("[textfield]");
		cekej(() -> nstate.platno.image == nstate.images[1]);
		assertEquals("Zapsat", zapis(textField.textField, ""));
		// Uses invokeLater because the message dialog blocks until it is closed, so the test
		// thread has to find and close it.
		SwingUtilities.invokeLater(() -> stiskni(textField.textField, "150"));
		cekej(() -> dialog() != null);
		JOptionPane zprava = (JOptionPane) dialog().getContentPane().getComponent(0);
		assertTrue(zprava.getMessage().toString().startsWith("Překročeny povolené meze"));
		SwingUtilities.invokeAndWait(() -> dialog().dispose());
		Thread.sleep(500);
		// 150 is 0x96; no frame with that value may arrive during the half second slept above.
		assertEquals(0, pocet("prijato: @01*1000050096"));
	}

	@Test
	public void odmitnutyDotazAChybneHesloNechajiVychoziObrazek() throws Exception {
		zarizeni("tajne");
		spust("[textfield]");
		REAL hodnota = nstate.kanaly.get(0).elementy.get(0).real;
		// A device without preset values answers "!" for the query, and that reply becomes the
		// error message.
		cekej(() -> "@01!100005".equals(hodnota.errmessage) && !nstate.platno.isEnabled());
		assertSame(nstate.images[2], nstate.platno.image);
		zastavZarizeni();
		// A different password makes the checksum fail at the device, which answers with NAK; the
		// element then reports ERROR HESLO.
		zarizeni("jine", "@01*100005=0001");
		cekej(() -> pocet("odeslano: \u0015") > 0);
		cekej(() -> String.valueOf(hodnota.errmessage).startsWith("ERROR HESLO") && !nstate.platno.isEnabled());
		assertSame(nstate.images[2], nstate.platno.image);
	}

	@Test
	public void odpojeniUkazeOdpojenoAZnovuSePripoji() throws Exception {
		zarizeni("tajne", "@01*100005=0001");
		spust("[textfield]");
		cekej(() -> nstate.platno.image == nstate.images[1]);
		zastavZarizeni();
		cekej(() -> okno.DisconnectedInfo.isVisible());
		zarizeni("tajne", "@01*100005=0000");
		cekej(() -> nstate.platno.image == nstate.images[0] && !okno.DisconnectedInfo.isVisible());
		String prijato = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
		// After reconnecting, the new device's log must show three empty "#00" frames right before
		// the first read.
		assertTrue(prijato, prijato.contains("prijato: #00\nprijato: #00\nprijato: #00\nprijato: @01*100005#"));
	}

	// spusti program na priklad/vizualizace.txt s portem testu a radkem hesla; pred [textfield] vlozi prvky
	void spust(String pred) throws Exception {
		String text = new String(Files.readAllBytes(new File("priklad/vizualizace.txt").toPath()), StandardCharsets.UTF_8);
		// Image names get "../priklad/" because the definition is written to target, and getAbsUrl
		// resolves files beside it.
		text = text.replace("port=10001", "port=" + port).replace("heslo=tajne", heslo).replace("[textfield]", pred).replaceAll("(\\w+\\.png)", "../priklad/$1");
		File definice = new File("target/zkouska.txt").getAbsoluteFile();
		Files.write(definice.toPath(), text.getBytes(StandardCharsets.UTF_8));
		VisXPort.main(new String[] { definice.getPath() });
		// main returns nothing, so the test looks up the visible VisXPort frame; the last match
		// wins.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && frame instanceof VisXPort) {
				okno = (VisXPort) frame;
			}
		}
		// Assumes the MyNState element comes first and the text field second.
		nstate = (MyNState) okno.listArrayMyBase.get(0);
		textField = (MyTextField) okno.listArrayMyBase.get(1);
	}

	static int volnyPort() {
		try (ServerSocket volny = new ServerSocket(0)) {
			return volny.getLocalPort();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void zarizeni(String... argumenty) throws Exception {
		List<String> prikaz = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"stubs/Zarizeni.java", String.valueOf(port)));
		prikaz.addAll(List.of(argumenty));
		// Each start logs to a new file, and log points to the newest one, which is the file pocet
		// reads.
		log = new File("target/zarizeni" + zarizeni.size() + ".log");
		zarizeni.add(new ProcessBuilder(prikaz).redirectErrorStream(true).redirectOutput(log).start());
		// Waits until the device reports that it is listening before the program connects.
		cekej(() -> pocet("ceka na portu") > 0);
	}

	void zastavZarizeni() throws Exception {
		for (Process proces : zarizeni) {
			proces.destroy();
			proces.waitFor();
		}
	}

	// napise text do pole a stiskne Enter nebo tlacitko; vrati popisku tlacitka hned potom
	String zapis(Component kde, String text) throws Exception {
		String[] popiska = new String[1];
		SwingUtilities.invokeAndWait(() -> popiska[0] = stiskni(kde, text));
		return popiska[0];
	}

	String stiskni(Component kde, String text) {
		// The text always goes into the text field, even when kde is the button; this method must
		// run on the event thread.
		textField.textField.setText(text);
		kde.dispatchEvent(new ActionEvent(kde, ActionEvent.ACTION_PERFORMED, ""));
		return textField.textFieldButton.getLabel();
	}

	JDialog dialog() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog) {
				return (JDialog) window;
			}
		}
		return null;
	}

	int pocet(String co) {
		try {
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
			// Splitting with limit -1 keeps trailing empty parts: "aXbX" split on X gives three
			// parts, so 2 matches. ISO-8859-1 maps each logged byte to one char, and a missing log
			// counts as 0.
			return text.split(java.util.regex.Pattern.quote(co), -1).length - 1;
		} catch (Exception e) {
			return 0;
		}
	}

	static void cekej(BooleanSupplier podminka) throws Exception {
		// Polls every 50 ms and fails after 20 seconds.
		long konec = System.currentTimeMillis() + 20000;
		while (!podminka.getAsBoolean()) {
			assertTrue("podminka nenastala vcas", System.currentTimeMillis() < konec);
			Thread.sleep(50);
		}
	}

	@After
	public void zastav() throws Exception {
		if (okno != null) {
			// Clears mainloop before disconnecting the communicator, then cancels the queue timer
			// and disposes the window on the event thread.
			okno.communicator.mainloop = false;
			okno.communicator.disconnect();
			okno.queue.timer.cancel();
			SwingUtilities.invokeAndWait(() -> okno.dispose());
		}
		zastavZarizeni();
	}
}
