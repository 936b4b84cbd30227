package com.hs.erad.client;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the real ClientGUIApplet against a TestServer that serves the real properties.config
 * and the reply texts of the test resources, as the browser does.
 */
public class AppletHarness implements AppletStub {
	public final TestServer server;
	public final ClientGUIApplet applet = new ClientGUIApplet();
	public final List<String> shown = new ArrayList<>();
	public JFrame frame;

	public AppletHarness(String frequency) throws Exception {
		server = new TestServer();
		server.page("properties.config", Files.readString(Paths.get("src/main/webapp/properties.config"))
				.replace("UPDATE.FREQUENCY=30000", "UPDATE.FREQUENCY=" + frequency));
		for (String name : new String[] { "facilities", "modalities", "procedures", "exams", "orders" })
			server.reply(name, name + ".txt");
		server.reply("reasons", "reference.txt");
		server.reply("formats", "reference.txt");
		DBModel.setInitialized(false);
	}

	/** Calls init() in a window and waits for the scheduler panel. */
	public ClientGUIPanel start() throws Exception {
		applet.setStub(this);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.getContentPane().add(applet);
			frame.setSize(1200, 800);
			applet.init();
			frame.setVisible(true);
		});
		for (int i = 0; i < 200; i++) {
			for (Component c : applet.getContentPane().getComponents())
				if (c instanceof ClientGUIPanel)
					return (ClientGUIPanel) c;
			Thread.sleep(50);
		}
		throw new AssertionError("the scheduler panel did not open");
	}

	public void stop() {
		frame.dispose();
		server.stop();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new URL(server.base() + "scheduler.html");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return "context".equals(name) ? "c1" : "serverbase".equals(name) ? server.base() : null;
	}

	/** A context whose showDocument records the URL. */
	public AppletContext getAppletContext() {
		return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("showDocument"))
						shown.add(args[0].toString());
					return null;
				});
	}

	public void appletResize(int width, int height) {
	}

	/** Waits until the condition holds, then runs it once more on the event thread. */
	public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
			if (ok[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
