package com.cg.cgsw.dmp.databaseConsolidation;

import com.cg.cgsw.dmp.databaseConsolidation.startup.MainView;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs a job that ends the program with System.exit in a JVM of its own, begun behind the
 * password dialog as MainView.main does after it, and ended after two minutes at the latest:
 * "anonymise HOME" anonymises the first sample into HOME/Ziel, chosen after HOME/Vorher, "close
 * HOME" closes the main window and answers yes. The messages of the dialogs it answered are
 * printed when it ends.
 */
public class ToolProcess {

	public static Process start(String job, File home) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ToolProcess.class.getName(), job, home.getPath())
				.redirectErrorStream(true).start();
	}

	public static void main(String[] args) throws Exception {
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(120000);
			} catch (InterruptedException e) {
				// ends the watchdog only
			}
			Runtime.getRuntime().halt(3);
		});
		watchdog.setDaemon(true);
		watchdog.start();
		ToolFixture fixture = new ToolFixture(new File(args[1]));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(fixture.messages)));
		if (args[0].equals("anonymise")) {
			fixture.open(true);
			fixture.choose(fixture.view.getBtnAdd1(), fixture.file("Praxis1/addon"));
			fixture.file("Vorher").mkdirs();
			fixture.choose(fixture.view.getBtnAdd2(), fixture.file("Vorher"));
			fixture.file("Ziel").mkdirs();
			fixture.choose(fixture.view.getBtnAdd2(), fixture.file("Ziel"));
			fixture.run();
		} else {
			SwingUtilities.invokeAndWait(() -> new MainView(false));
			fixture.answer = JOptionPane.YES_OPTION;
			SwingUtilities.invokeAndWait(() -> {
				for (Frame frame : Frame.getFrames()) {
					if (frame instanceof JFrame && frame.getTitle().contains("DMP-ASSIST")) {
						frame.setVisible(true);
						frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					}
				}
			});
		}
	}
}
