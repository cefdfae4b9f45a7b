/*
 * Base of every visual element. It holds the element's panel, placement, font, format, limits,
 * label lists and read and write channels, all filled from the definition file. Subclasses build
 * the widgets and convert channel values. The base sends write channels to the queue, hands out
 * read channels without queuing one twice, and routes each finished channel to fillDataREAD, to
 * error state or to error printing.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

public abstract class MyBase {
	VisXPort visXPort;
	int mujID;
	JPanel panel = new JPanel(new BorderLayout());
	ArrayList<DataMem> kanaly = new ArrayList<DataMem>();
	DataPlacement dataPlacement = new DataPlacement();
	DataFont dataFont = new DataFont();
	DataFormatPrint dataFormatPrint = new DataFormatPrint();
	DataMinMax dataMinMax = new DataMinMax();
	DataStringArray dataStringArray = new DataStringArray();
	DataStringValueArray dataStringValueArray = new DataStringValueArray();

	public MyBase(VisXPort visXPort) {
		this.visXPort = visXPort;
		// One more than the number of elements already listed, so the first element gets 1; the
		// element itself is appended later, in dokonciPrvek.
		mujID = visXPort.listArrayMyBase.size() + 1;
	}

	abstract void AddComponentsToPanel(JPanel panel);

	abstract void RegisterMyListeners();

	abstract void initUpdate();

	abstract void setColorBackround(Color colorBackground);

	abstract void setColorForegroung(Color colorForeground);

	abstract void setEnabled(boolean b);

	abstract void updateFont();

	abstract String getNameWithID();

	protected abstract void fillDataREAD(int kanal, DataMem dm);

	protected abstract boolean fillDataWRITE(int kanal, DataMem dm);

	protected abstract void fillDoEvent(int event);

	void updateSize() {
		panel.setBounds(dataPlacement.x, dataPlacement.y, dataPlacement.w, dataPlacement.h);
		panel.validate();
	}

	void updateFontRegister(Component component) {
		component.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateFont();
			}
		});
	}

	int getPocetKanalu() {
		return kanaly.size();
	}

	// kanal ke cteni, oznaceny jako cekajici; null pro kanal zapisu nebo kanal, ktery jeste ceka
	DataMem GetNextChannelForRead(int kanal, DataMem.PRIORITY priority) {
		DataMem dm = kanaly.get(kanal);
		// ceka stays true until ProcessData runs, so an unanswered channel is not queued again.
		if (dm.zapis || dm.ceka) {
			return null;
		}
		dm.ceka = true;
		return dm;
	}

	void DataMemWRITEasynchron(int kanal) {
		DataMem dm = kanaly.get(kanal);
		// false means there is nothing to send; otherwise the element stays disabled until
		// ProcessData enables it again.
		if (fillDataWRITE(kanal, dm)) {
			setEnabled(false);
			visXPort.queue.RefreshQueueManual(dm);
		}
	}

	// kanal je zodpovezen, nebo ho ClearAllQueue vzdal
	void ProcessData(DataMem dm) {
		dm.ceka = false;
		// A channel flagged lastInQueue starts the high-priority refresh timer when it completes.
		if (dm.lastInQueue) {
			dm.lastInQueue = false;
			visXPort.queue.setTimerREFRESH_HI();
		}
		if (dm.zapis) {
			setEnabled(true);
			for (ElementEPNP element : dm.elementy) {
				if (!element.real.valid) {
					VisXPort.PrintERROR(getNameWithID() + ": zapis neprobehl: " + element.real.errmessage);
				}
			}
		} else if (dm.JsouPlatna()) {
			// Reached only when every element answered validly; kanaly.indexOf gives the channel
			// number in definition order.
			fillDataREAD(kanaly.indexOf(dm), dm);
			setErrorState(false);
		} else {
			setErrorState(true);
		}
	}

	void setErrorState(boolean error) {
		setEnabled(!error);
	}
}
