/*
 * Pairs a text field with a button so the user can send a numeric value. Pressing the button or
 * Enter in the field starts an asynchronous write on channel 0. fillDataWRITE parses the text into
 * a real, checks the optional min/max limits and stores the value into the DataMem. setEnabled
 * turns both controls on or off and swaps the button label for a waiting text while they are
 * disabled.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MyTextField extends MyBase {
	TextField textField = new TextField();
	Button textFieldButton = new Button();
	Panel myPanel;
	private static String baseName = "textfield";
	ButtonTimerTask buttonTimerTask;
	Timer buttonTimer;
	ButtonUdalost buttonUdalost = new ButtonUdalost();

	public static MyTextField getNewObjectByName(String prvek, VisXPort visXPort) {
		if (prvek.equals(baseName)) {
			return new MyTextField(visXPort);
		} else {
			return null;
		}
	}

	/**
	 * One listener serves both the button click and Enter in the text field.
	 */
	private class ButtonUdalost implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			DataMemWRITEasynchron(0);
		}
	}

	/**
	 * Turns the controls and the label back on; purge removes cancelled tasks from the timer's
	 * queue.
	 */
	private class ButtonTimerTask extends TimerTask {
		public void run() {
			setEnabled(true);
			buttonTimer.purge();

		}
	};

	public MyTextField(VisXPort visxport) {
		super(visxport);

		myPanel = new Panel();
		// One row with two equal cells: the field on the left, the button on the right.
		myPanel.setLayout(new GridLayout(1, 2));
		myPanel.add(textField);
		myPanel.add(textFieldButton);
		updateFontRegister(textFieldButton);
	}

	public void AddComponentsToPanel(JPanel panel) {
		panel.add(myPanel);
	}

	void RegisterMyListeners() {
		textFieldButton.addActionListener(buttonUdalost);
		textField.addActionListener(buttonUdalost);
	}

	void initUpdate() {
		textFieldButton.setLabel(getPopiskaTlacitka());
	}

	/**
	 * The button label is the first string of dataStringArray.
	 */
	private String getPopiskaTlacitka() {
		return dataStringArray.getString(0);
	}

	void setColorBackround(Color colorBackground) {
		textFieldButton.setBackground(colorBackground);
	}

	void setColorForegroung(Color colorForeground) {
		textFieldButton.setForeground(colorForeground);
	}

	/**
	 * While disabled, the button shows a fixed waiting text in place of its label.
	 */
	void setEnabled(boolean b) {
		textField.setEnabled(b);
		textFieldButton.setEnabled(b);
		if (b) {
			textFieldButton.setLabel(getPopiskaTlacitka());
		} else {
			textFieldButton.setLabel("čekám...!");
		}

	}

	/**
	 * dataFont picks the font from the button's current size and its label, and the field gets the
	 * same font so the two match.
	 */
	void updateFont() {
		Dimension dim = textFieldButton.getSize();

		Font font = dataFont.GetFont(textFieldButton, getPopiskaTlacitka(), dim);
		textFieldButton.setFont(font);
		textField.setFont(font);
	}

	void setVisible(boolean b) {
		textField.setVisible(b);
		textFieldButton.setVisible(b);
	}

	public String getNameWithID() {

		return String.format("%s(%d)", baseName, mujID);
	}

	@Override
	protected void fillDataREAD(int kanal, DataMem dm) {
		// zde nic nedělám
	}

	@Override
	protected boolean fillDataWRITE(int kanal, DataMem dm) {
		// Text that does not parse returns false without any dialog, and nothing is stored.
		if (dataFormatPrint.TextNaReal(textField.getText(), false)){
			double real = dataFormatPrint.getReal();
			if (dataMinMax.isEnable()) {
				double realmin = dataMinMax.getMin();
				double realmax = dataMinMax.getMax();	
				// Both limits are inclusive: with min 0 and max 10, 10 is accepted, while 10.5 is
				// rejected with a modal message and nothing is stored.
				if ((realmax < real) || (realmin > real) ) {
					String textmin = dataFormatPrint.RealNaText(realmin);
					String textmax = dataFormatPrint.RealNaText(realmax);
					String errormsg = String.format("Překročeny povolené meze:%n min(%s)-max(%s)", textmin, textmax);
					JOptionPane.showMessageDialog(null, errormsg);
					return false;
				}
			}
				dm.setDataREAL(0, real);
				return true;
			}
		
		return false;
	}

	@Override
	protected void fillDoEvent(int event) {

	}
}
