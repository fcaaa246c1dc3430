package xApp;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * HitTest class can be used to determine if a layer appears beneath
 * a designated area on the screen.
 *
 */

public class HitTest {

	public BufferedImage image;
	private Graphics2D graphics;
	
	int[] setpxls, getpxls;
	
	private int x, y;
	private int n, n2, r;
	
	/**
	 * The test area is a square of side 2R+1 centred on p: R = 3 gives 7 x 7 = 49 pixels. After
	 * the translate, p falls on pixel (R, R), and M then maps drawing coordinates onto it.
	 */
	public HitTest(Point p, int R, Transform2d M) {
		x = p.x - R;
		y = p.y - R;
		r = R;
		n = 1 + 2*r;
		n2 = n*n;
		setpxls = new int[n2];
		getpxls = new int[n2];
		image = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
		graphics.translate(-x, -y);
		graphics.transform(M);
		// Every pixel starts as opaque white (0xffffffff).
		for (int i=0; i<n2; i++) {
			setpxls[i] = 0xffffffff;
		}
		reset();
	}
	
	public final Graphics2D getGraphics() {
		return graphics;
	}

	private void reset() {
		image.setRGB(0, 0, n, n, setpxls, 0, n);
	}
	
	/**
	 * The image is reset only on a hit; after a miss it is still all white, so the next test
	 * starts clean either way.
	 */
	public boolean hit() {
		image.getRGB(0, 0, n, n, getpxls, 0, n);
		// any pixel no longer white means something was painted in the area
		for (int i=0; i<n2; i++) {
			if (getpxls[i] != 0xffffffff) {
				reset();
				return true;
			}
		}
		return false;
	}
}
