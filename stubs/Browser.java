/*
 * Stand-in for the browser that hosts the applet; a real browser is not part of this project. It
 * does the host's part and no more: it creates ClientGUIApplet in a window, gives it an
 * AppletStub whose document base is the applet's page and whose parameters are the ones given
 * here, and an AppletContext whose showDocument prints the URL it is sent to; then it calls
 * init() and start(). Closing the window stops the applet and ends the program.
 *
 * Usage: java Browser PAGE_URL NAME=VALUE...
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import com.hs.erad.client.ClientGUIApplet;

public class Browser implements AppletStub, AppletContext {

	URL page;
	Map parameters = new HashMap();
	Applet applet;

	public static void main(String[] args) throws Exception {
		final Browser browser = new Browser();
		browser.page = new URL(args[0]);
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			browser.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		final ClientGUIApplet applet = new ClientGUIApplet();
		browser.applet = applet;
		applet.setStub(browser);
		JFrame frame = new JFrame("Scheduler - " + browser.page);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.getContentPane().add(applet);
		frame.setSize(1280, 860);
		applet.init();
		frame.setVisible(true);
		applet.start();
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return page;
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public void showDocument(URL url) {
		System.out.println("showDocument: " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument: " + url + " in " + target);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return Collections.emptyIterator();
	}
}
