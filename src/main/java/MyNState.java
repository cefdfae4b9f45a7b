/*
 * Displays one of several preloaded images on an AWT canvas, picking it by comparing a numeric
 * value read from a data channel with a list of values. initUpdate loads one image per configured
 * path and shows the default entry. fillDataREAD stores the value read and draws the matching
 * image, falling back to the default. setEnabled redraws the same way when enabled and forces the
 * default when disabled. Each draw resizes the element's placement to the image's pixel size.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MyNState extends MyBase {
	/**
	 * Indexed like the strings of dataStringValueArray; a slot stays null when its image could not
	 * be read.
	 */
	Image[] images;
	/**
	 * Last value read from the channel, kept so that re-enabling can show the matching image
	 * again.
	 */
	double aktualniobrazek;
	private static String baseName = "nstate";
	Platno platno = new Platno();

	public static MyNState getNewObjectByName(String prvek, VisXPort visXPort) {
		if (prvek.equals(baseName)) {
			return new MyNState(visXPort);
		} else {
			return null;
		}
	}

	/**
	 * Canvas that draws only the current image; vymaz counts the coming updates that must clear
	 * the background first.
	 */
	class Platno extends Canvas {
		Image image = null;
		int vymaz = 0;

		public Platno() {
		}

		/**
		 * The size is recomputed on every call, but only a different image triggers a repaint,
		 * together with one clearing update.
		 */
		public void VykresliObrazek(Image img) {
			setNewDimension(img);
			updateSize();
			if (image == img)
				return;

			image = img;
			vymaz = 1;
			repaint();
		}

		/**
		 * After a new image, the first update clears and paints and brings vymaz back to 0; later
		 * updates paint without clearing.
		 */
		public void update(Graphics g) {
			if (vymaz > 0) {
				super.update(g);
				vymaz--;
			} else {
				paint(g);
			}
		}

		public void paint(Graphics g) {
			if (image != null)
				g.drawImage(image, 0, 0, this);
		}

	}

	public MyNState(VisXPort visxport) {
		super(visxport);
		images = null;
	}

	void AddComponentsToPanel(JPanel panel) {
		panel.add(platno);
	}

	void RegisterMyListeners() {
	}

	void initUpdate() {
		images = new Image[dataStringValueArray.getSize()];
		for (int i = 0; i < dataStringValueArray.getSize(); i++) {
			String cesta = dataStringValueArray.getString(i);
			URL url = visXPort.getAbsUrl(cesta);
			try {
				// Paths containing ".gif" are loaded through Toolkit, which loads in the
				// background and keeps animation; other formats are decoded at once by ImageIO.
				if (url.getFile().toLowerCase().lastIndexOf(".gif") > -1) {
					images[i] = Toolkit.getDefaultToolkit().getImage(url);
				} else {
					images[i] = ImageIO.read(url);
				}
			} catch (IOException e) {
				System.out.println(e.getLocalizedMessage() + " " + url.getPath());
				images[i] = null;
			}

		}
		// An index of -1 means no default entry, so the canvas is cleared and the size set to 0x0.
		int indexDef = dataStringValueArray.getDefaultIndex();
		if (indexDef != -1) {
			platno.VykresliObrazek(images[indexDef]);
		} else {
			platno.VykresliObrazek(null);
		}

	}

	void setColorBackround(Color colorBackgroung) {
	}

	void setColorForegroung(Color colorForegroung) {
	}

	void setEnabled(boolean b) {
		platno.setEnabled(b);
		if (b) {
			if (!VykresliObrazekPodleCisla(aktualniobrazek)) {
				
				VykresliObrazekDefault();
			}
		} else
			VykresliObrazekDefault();

	}

	void updateFont() {
	}

	void setVisible(boolean b) {
		platno.setVisible(b);
	}

	/**
	 * ImageIcon waits for the image to load before reporting its size; a width or height of -1
	 * means unknown, and the previous dimension is kept.
	 */
	private void setNewDimension(Image img) {
		// zmena velikosti
		if (img == null) {
			dataPlacement.setDimension(0, 0);
		} else {
			ImageIcon icon = new ImageIcon(img);
			int h = icon.getIconHeight();
			int w = icon.getIconWidth();
			if (w != -1 && h != -1) {
				dataPlacement.setDimension(w, h);
			}
			if (w == 35) {
				w = 35;
			}
		}
	}

	public String getNameWithID() {
		return String.format("%s(%d)", baseName, mujID);
	}

	@Override
	protected void fillDataREAD(int kanal, DataMem dm) {
		aktualniobrazek = dm.getDataREAL(0);
		if (!VykresliObrazekPodleCisla(aktualniobrazek)) {
			VykresliObrazekDefault();
		}
	}

	/**
	 * Takes the first entry whose value equals real exactly: with values 0, 1, 2 and a reading of
	 * 1.0 it picks images[1]. If there is no match and a default exists, it returns false so the
	 * caller shows the default; otherwise it draws the result, null included, and returns true.
	 */
	private boolean VykresliObrazekPodleCisla(double real) {
		Image img = null;
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			if (dataStringValueArray.getValue(i) == real) {
				img = images[i];
				break;
			}
		}
		if ((img == null) && dataStringValueArray.IsDefaultString()) {
			return false;
		}
		platno.VykresliObrazek(img);
		return true;
	}

	/**
	 * Leaves the current image untouched when no default string is defined.
	 */
	private void  VykresliObrazekDefault() {
		Image img = null;
		if (dataStringValueArray.IsDefaultString()) {
			img = images[dataStringValueArray.getDefaultIndex()];
			platno.VykresliObrazek(img);
		}
	}

	@Override
	protected boolean fillDataWRITE(int kanal, DataMem dm) {
		return true;
	}

	@Override
	protected void fillDoEvent(int event) {

	}

}
