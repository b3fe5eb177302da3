/*
 * Keeps an off-screen image matching the panel size, which plot and clear draw into and paint
 * copies to screen. When the size differs, paint recreates the image blank, so plot and clear need
 * one paint first. The coordinate methods wrap x onto theta in [0, 2π) and y onto p in [-π, π).
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class MyCanvas extends JPanel {

    final static double twoPi = 2 * Math.PI;
    boolean canvasInitialized = false;
    Image canvasImage;
    Graphics canvas;

    int imageWidth = 320;
    int imageHeight = 200;

    public MyCanvas() {
	super();
	setPreferredSize(new Dimension(imageWidth, imageHeight));
	setBackground(Color.white);
    }

    public void paint(Graphics g) {
		if (canvasInitialized &&
			 getWidth() == imageWidth &&
			 getHeight() == imageHeight) {
			g.drawImage(canvasImage,
					  0, 0, getWidth(), getHeight(), this);
		}
		else {
			/* Reset the image to accomodate for changed size. */
			imageHeight = this.getHeight();
				imageWidth = this.getWidth();
			// A fresh image replaces the old one, so earlier orbits are dropped on resize.
			canvasImage = this.createImage(getWidth(), getHeight());
			canvas = canvasImage.getGraphics();
			this.clear();
		g.drawString("Click me", getWidth()/2 - 23,
				 getHeight()/2 -10);

			canvasInitialized = true;
		}
	}

    public void clear() {
	canvas.setColor(Color.white);
	canvas.fillRect(0, 0, getWidth(), getHeight());
    }

    public void plot(double theta, double p, Color color) {
	int x = thetaToX(theta);
	int y = pToY(p);
	canvas.setColor(color);
	canvas.fillRect(x, y, 1, 1);
    }

    public double xToTheta(int x) {
	return (twoPi + (x * twoPi / imageWidth)) % twoPi;
    }
    public double yToP(int y) {
	return (twoPi + (y * twoPi / imageHeight)) % twoPi -
	    Math.PI;
    }
    public int thetaToX(double theta) {
	// Adding imageWidth keeps negative theta non-negative before the modulo; width 320, theta π
	// gives round(320 + 160) % 320 = 160.
	return (int) Math.round(
			 (imageWidth + (theta % twoPi) *
			   imageWidth / twoPi)) % imageWidth;
    }
    public int pToY(double p) {
	// Height 200, p 0 gives round(200 + 100) % 200 = 100, the middle row.
	return (int) Math.round(
			 imageHeight +
			 ((p + Math.PI) % twoPi) *
			 imageHeight / twoPi
			 ) % imageHeight;
    }
}
