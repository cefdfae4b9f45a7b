// umisteni=x,y[,w,h]
public class DataPlacement {
	int x, y, w, h;

	void nastav(String hodnota) {
		String[] cisla = hodnota.split(",");
		x = Integer.parseInt(cisla[0].trim());
		y = Integer.parseInt(cisla[1].trim());
		// Width and height are read only when at least four numbers are given; otherwise w and h
		// keep their values, which are zero by default.
		if (cisla.length > 3) {
			setDimension(Integer.parseInt(cisla[2].trim()), Integer.parseInt(cisla[3].trim()));
		}
	}

	void setDimension(int w, int h) {
		this.w = w;
		this.h = h;
	}
}
