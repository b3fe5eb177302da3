/*
 * Tests of the standard map program that drive its frame, canvas and Change button on the AWT
 * event queue, the same thread their own listeners run on. Each test builds a StandardMap into the
 * shared map field, and dispose closes its frame afterwards. Tests that click or read pixels first
 * call painted, so the canvas image exists at the canvas size. click seeds the program's random
 * source and an identical copy, so the orbit's color can be predicted and then found in the image.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The program's jobs, run under a display (Xvfb on machines without one).
 */
@Timeout(30)
class StandardMapTest {
    StandardMap map;

    @AfterEach
    void dispose() throws Throwable {
	// map stays null in the test that only calls main, so there is no frame to close.
	if (map != null)
	    onEventQueue(() -> map.frame.dispose());
    }

    @Test
    void startsWithDefaultK() {
	map = new StandardMap();
	assertEquals("Standard map 1.8 , k = 0.97", map.frame.getTitle());
	assertEquals("0.97", map.entry.getText());
    }

    @Test
    void nonNumericArgumentThrowsBeforeAnyWindow() {
	// Counting showing frames before and after the call checks that the bad argument fails before
	// any window opens.
	long showing = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).count();
	assertThrows(NumberFormatException.class,
		     () -> StandardMap.main(new String[] {"abc"}));
	assertEquals(showing, Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).count());
    }

    @Test
    void startsWithKFromTheCommandLine() throws Throwable {
	map = new StandardMap(0.5);
	assertTrue(map.frame.getTitle().endsWith("k = 0.5"));
	painted();
	Color color = click(map.canvas.getWidth() / 3, map.canvas.getHeight() / 3);
	assertEquals(color.getRGB(), image().getRGB(map.canvas.getWidth() / 3,
						    map.canvas.getHeight() / 3));
    }

    @Test
    void clicksPlotOrbitsThatStay() throws Throwable {
	map = new StandardMap();
	painted();
	MyCanvas c = map.canvas;
	int x = c.getWidth() / 2 + 10, y = c.getHeight() / 2;
	Color first = click(x, y);
	/* The orbit's first steps, as the click runs them */
	double theta = c.xToTheta(x), p = c.yToP(y);
	// Theta is stepped before p, and p uses the new theta, matching the order the one-step test
	// checks.
	for (int i = 0; i < 3; i++) {
	    assertEquals(first.getRGB(), image().getRGB(c.thetaToX(theta), c.pToY(p)));
	    theta = map.iterateStandardMapTheta(theta, p);
	    p = map.iterateStandardMapP(theta, p);
	}
	// A plotted orbit colors many pixels; a click that only marked its own pixel would fail this
	// count.
	assertTrue(count(first) > 20, "an orbit, not a point");
	/* The elliptic fixed point (pi, 0), inside the first orbit */
	Color second = click(c.thetaToX(Math.PI), c.pToY(0));
	assertEquals(second.getRGB(), image().getRGB(c.thetaToX(Math.PI), c.pToY(0)));
	// The second orbit must not overwrite the first one's starting pixel.
	assertEquals(first.getRGB(), image().getRGB(x, y));
    }

    @Test
    void changeSetsKAndWipes() throws Throwable {
	map = new StandardMap();
	painted();
	click(10, 10);
	change("1.5");
	assertEquals(1.5, map.k);
	assertTrue(map.frame.getTitle().endsWith("k = 1.5"));
	// Every pixel must be white after the change, so earlier orbits are wiped.
	assertEquals(image().getWidth() * image().getHeight(), count(Color.white));
	// The exception reaches the test because onEventQueue rethrows the listener's own exception,
	// and k and the title keep their last good value.
	assertThrows(NumberFormatException.class, () -> change("abc"));
	assertEquals(1.5, map.k);
	assertTrue(map.frame.getTitle().endsWith("k = 1.5"));
    }

    @Test
    void oneStepUpdatesThetaThenP() {
	map = new StandardMap();
	double theta = map.iterateStandardMapTheta(1.0, 0.5);
	// With theta 1.0 and p 0.5, theta becomes 1.0 + 0.5 = 1.5; p then becomes 0.5 + 0.97 sin 1.5.
	assertEquals(1.5, theta, 1e-12);
	assertEquals(0.5 + 0.97 * Math.sin(1.5), map.iterateStandardMapP(theta, 0.5), 1e-12);
    }

    @Test
    void canvasMappingFollowsTheSize() throws Throwable {
	map = new StandardMap();
	painted();
	checkMapping(map.canvas);
	click(10, 10);
	onEventQueue(() -> {
		map.frame.setSize(map.frame.getWidth() + 101, map.frame.getHeight() + 61);
		map.frame.validate();
	    });
	painted();
	checkMapping(map.canvas);
	assertEquals(map.canvas.getWidth(), image().getWidth());
	// The resize must also leave a fresh all-white image.
	assertEquals(image().getWidth() * image().getHeight(), count(Color.white));
    }

    void checkMapping(MyCanvas c) {
	int w = c.getWidth(), h = c.getHeight();
	// A tolerance of half a pixel allows for rounding to whole pixels.
	assertEquals(w / 2.0, c.thetaToX(Math.PI), 0.5);
	assertEquals(h / 2.0, c.pToY(0), 0.5);
	/* Negative values and values past 2 pi wrap onto the canvas */
	assertEquals(c.thetaToX(1), c.thetaToX(1 - 2 * Math.PI));
	assertEquals(c.thetaToX(1), c.thetaToX(1 + 2 * Math.PI));
	assertEquals(c.pToY(1), c.pToY(1 - 2 * Math.PI));
	assertEquals(c.pToY(1), c.pToY(1 + 2 * Math.PI));
	// Each pixel must map to a value that maps back to the same pixel.
	for (int x = 0; x < w; x++)
	    assertEquals(x, c.thetaToX(c.xToTheta(x)));
	for (int y = 0; y < h; y++)
	    assertEquals(y, c.pToY(c.yToP(y)));
    }

    /* Waits on the event queue until the canvas has painted its image at its size. */
    void painted() throws Throwable {
	MyCanvas c = map.canvas;
	do
	    onEventQueue(() -> { });
	// Each empty task lets events queued before it, such as paints, run first, so the loop ends
	// once the canvas has drawn at its current size.
	while (!(c.canvasInitialized &&
		 c.imageWidth == c.getWidth() && c.imageHeight == c.getHeight()));
    }

    /* A click on the canvas, through its listeners; returns the orbit's color. */
    Color click(int x, int y) throws Throwable {
	// A click at (10, 10) seeds both sources with 10010, so the first three floats of the copy are
	// taken to give the color the click draws.
	map.rng = new Random(x * 1000 + y);
	Random same = new Random(x * 1000 + y);
	onEventQueue(() -> map.canvas.dispatchEvent(
	    new MouseEvent(map.canvas, MouseEvent.MOUSE_CLICKED,
			   System.currentTimeMillis(), 0, x, y, 1, false)));
	return new Color(same.nextFloat(), same.nextFloat(), same.nextFloat());
    }

    /* Types k into the entry and presses Change, through the button's listeners. */
    void change(String text) throws Throwable {
	onEventQueue(() -> {
		map.entry.setText(text);
		for (ActionListener l : map.button.getActionListeners())
		    l.actionPerformed(new ActionEvent(map.button,
						      ActionEvent.ACTION_PERFORMED, "Change"));
	    });
    }

    BufferedImage image() {
	return (BufferedImage) map.canvas.canvasImage;
    }

    int count(Color color) {
	BufferedImage image = image();
	int n = 0;
	for (int x = 0; x < image.getWidth(); x++)
	    for (int y = 0; y < image.getHeight(); y++)
		if (image.getRGB(x, y) == color.getRGB())
		    n++;
	return n;
    }

    static void onEventQueue(Runnable r) throws Throwable {
	try {
	    EventQueue.invokeAndWait(r);
	} catch (InvocationTargetException e) {
	    // Unwrapping rethrows the listener's own failure, such as an assertion error or
	    // NumberFormatException, instead of the wrapper.
	    throw e.getCause();
	}
    }
}
