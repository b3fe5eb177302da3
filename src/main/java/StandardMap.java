import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * CLASS StandardMap
 * iterates the <A HREF="http://en.wikipedia.org/wiki/Standard_Map">standard
 * map</A> from a user-clicked starting point.
 *
 * The Cartesian coordinates of the starting point are converted in
 * standard map parameters, as theta takes values in
 * [0 , 2 &#960;] and p in [-&#960; , &#960;].
 */
public class StandardMap
    implements MouseListener, ActionListener {
    final static double defaultK = 0.97;
    final static int maxIter = 100000; /* Number of iterations */
    final static String version = "$Revision: 1.8 $";
    /**
     * Characters 11 to length-1 of "$Revision: 1.8 $" give "1.8 ", dropping the keyword markers.
     */
    final static String frameTitle =
    "Standard map " + version.substring(
			 11, version.length() - 1) +
	", k = ";
    Random rng;
    double k;
    /* Interface */
    JFrame frame;
    MyCanvas canvas;
    JTextField entry;
    JButton button;

    /**
     * MAIN
     */
    public static void main(String[] argv){
	if (argv.length > 0) {
	    // A non-numeric argument throws NumberFormatException before any window opens.
	    double k = Double.parseDouble(argv[0]);
	    new StandardMap(k);
	} else {
	    new StandardMap();
	}
    }

    /**
     * CONSTRUCTOR WITH DEFAULT K PARAMETER
     */
    StandardMap() {
	k = defaultK;
	rng = new Random();
	/*
	 * User interface
	 */
	JFrame.setDefaultLookAndFeelDecorated(false);
	/* The main window */
	frame = new JFrame(frameTitle + k);
	// The visible frame keeps the program running after main returns; closing it exits.
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	/* The contents of the window */
	Container contentPane = frame.getContentPane();
	contentPane.setLayout(new BorderLayout());
	/* The canvas to plot the map */
	canvas = new MyCanvas();
	canvas.addMouseListener(this);
	contentPane.add(canvas, BorderLayout.CENTER);
	/* The control panel: k parameter */
	/* The container */
	JPanel controlPanel = new JPanel();
	contentPane.add(controlPanel, BorderLayout.NORTH);
	controlPanel.setLayout(new FlowLayout());
	/* The text entry field */
	entry = new JTextField(Double.toString(k));
	controlPanel.add(entry);
	Font small = new Font(null, Font.PLAIN, 10);
	/* The button */
	button = new JButton("Change");
	button.addActionListener(this);
	controlPanel.add(button);
	/* The status bar */
	JPanel statusBar = new JPanel();
	/* Information and legal */
	JLabel info = new JLabel("(c) 2006 Alex Sample "+
				 "<alex@sample.example>");
	info.setFont(small);
	statusBar.add(info);
	info = new JLabel("GPLv2 source available in the JAR file");
	info.setFont(small);
	statusBar.add(info);
	contentPane.add(statusBar, BorderLayout.SOUTH);
	/* Finalize the interface */
	frame.pack();
	frame.setVisible(true);
    }

    /**
     * CONSTRUCTOR WITH CHOOSABLE K PARAMETER
     */
    StandardMap(double newK) {
     // The interface is built with the default k first, then k is replaced.
     this();
	setK(newK);
    }

    void setK(double newK) {
	k = newK;
	frame.setTitle(frameTitle + newK);
	// Orbits drawn under the old k are wiped so the picture shows a single k.
	// Before the first paint there is no image yet, and paint starts it white.
	if (canvas.canvasInitialized)
	    canvas.clear();
	canvas.repaint();
    }

    /**
     * Iterates one theta value according to the standard map.
     * @param theta the value of theta at iteration n.
     * @param p the value of p at iteration n.
     */
    public double iterateStandardMapTheta(double theta, double p) {
	return (theta + p);
    }

    /**
     * Iterates one p value according to the standard map.
     * @param theta the value of theta at iteration n+1.
     * @param p the value of p at iteration n.
     */
    public double iterateStandardMapP(double theta, double p) {
	// Receives the already advanced theta, so the loop must update theta before p.
	return (p + k * Math.sin(theta));
    }

    public void actionPerformed (ActionEvent evt) {
	// Unparseable text throws NumberFormatException and leaves k unchanged.
	double newK = Double.parseDouble(entry.getText());
	setK(newK);
    }

    public void mouseClicked(MouseEvent evt) {
	// A random color per click tells the orbits apart.
	Color color = new Color(rng.nextFloat(),
						 rng.nextFloat(),
						 rng.nextFloat());


	// All iterations run on the event thread, so the wait cursor covers the pause.
	frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	double theta = canvas.xToTheta(evt.getX());
	double p = canvas.yToP(evt.getY());
	System.out.println("Initial condition: "+evt.getX()+","+evt.getY()+" ; "+theta+","+p);
	// theta and p are never reduced here; the modulo in thetaToX and pToY wraps them onto the
	// canvas.
	for (int i = 0; i < maxIter; i++) {
	    canvas.plot(theta, p, color);
	    theta = this.iterateStandardMapTheta(theta, p);
	    p = this.iterateStandardMapP(theta, p);
	}
	// plot only draws into the off-screen image, so a repaint is needed to show the orbit.
	canvas.repaint();
	frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Required by MouseListener; only clicks are handled.
     */
    public void mouseEntered(MouseEvent evt) {	}
    public void mouseExited(MouseEvent evt) {  }

    public void mousePressed(MouseEvent evt) {  }
    public void mouseReleased(MouseEvent evt) {  }
}
