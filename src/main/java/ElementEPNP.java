// jedno EPNP kanalu: dotaz [@AA]*CCPPPP, typ hodnoty a jeji REAL
public class ElementEPNP {
	enum EPNPPART {
		epnpAll, epnpDotaz
	}

	DataMem dataMem;
	String dotaz;
	String typ;
	REAL real = new REAL();

	ElementEPNP(DataMem dataMem, String dotaz, String typ) {
		this.dataMem = dataMem;
		this.dotaz = dotaz;
		this.typ = typ;
	}

	/**
	 * On a write channel, the full form appends the encoded value to the query; reads, and
	 * epnpDotaz, give the query alone.
	 */
	String GetEPNP(EPNPPART part) {
		if (part == EPNPPART.epnpAll && dataMem.zapis) {
			return dotaz + KodujHodnotu();
		}
		return dotaz;
	}

	// opacne k SystemQueue.parseDataType
	private String KodujHodnotu() {
		double hodnota = real.realvalue;
		if (typ.compareTo("temperature") == 0) {
			// Encodes tenths plus 2732 as four hex digits: 21.5 gives 215 + 2732 = 2947, which is
			// "0B83".
			return String.format("%04X", Math.round(hodnota * 10 + 2732) & 0xFFFF);
		}
		if (typ.indexOf("float") > -1) {
			return String.format("%08X", Float.floatToIntBits((float) hodnota));
		}
		// Keeps 4 hex digits for word types, 2 for byte and 8 otherwise; a ".N" suffix scales the
		// value by 10 to the power N, with N read as hex.
		int delka = typ.indexOf("word") > -1 ? 4 : typ.indexOf("byte") > -1 ? 2 : 8;
		if (typ.indexOf(".") > -1) {
			hodnota *= Math.pow(10, Integer.parseInt(typ.substring(typ.indexOf(".") + 1), 16));
		}
		String hex = String.format("%016X", Math.round(hodnota));
		// Keeping only the low digits gives two's complement: word.1 with -1.5 becomes -15, which
		// is "FFF1".
		return hex.substring(16 - delka);
	}

	void setValid(String odpoved) {
		String text = odpoved.substring(odpoved.indexOf(dotaz) + dotaz.length());
		real.realvalue = dataMem.getParentBase().visXPort.queue.parseDataType(text, typ);
		real.valid = true;
		// done is set before ElementHotov, so the channel counts this element as finished.
		real.done = true;
		dataMem.ElementHotov();
	}

	void setUnvalid(String odpoved, boolean errorSUM) {
		real.valid = false;
		real.errmessage = errorSUM ? "ERROR HESLO - zarizeni odmitlo ramec" : odpoved;
		real.done = true;
		dataMem.ElementHotov();
	}
}
