package com.cg.cgsw.dmp.databaseConsolidation;

import com.cg.cgsw.dmp.databaseConsolidation.common.DataBaseConnection;
import com.cg.cgsw.dmp.databaseConsolidation.gui.ConsolidationToolDialog;
import com.cg.cgsw.dmp.databaseConsolidation.panels.dev.ConsolidationView;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import host.HostStandIn;

/**
 * The host stand-in copied into a test folder, the program's classes joined as MainView joins
 * them, and a watcher that answers the dialogs the code opens: folder choosers take the queued
 * folders, message and confirm dialogs are recorded and answered with {@link #answer}.
 */
public class ToolFixture {

	private static File template;

	public final File home;
	public final List<String> messages = new CopyOnWriteArrayList<>();
	public final Queue<File> folders = new ConcurrentLinkedQueue<>();
	public volatile int answer = JOptionPane.YES_OPTION;
	public MainController controller;
	public ConsolidationView view;
	private final Thread watcher;

	public ToolFixture(File dir) throws Exception {
		synchronized (ToolFixture.class) {
			if (template == null) {
				template = Files.createTempDirectory("host").toFile();
				HostStandIn.layOut(template);
			}
		}
		home = dir;
		FileUtils.copyDirectory(template, home);
		System.setProperty("user.dir", new File(home, "Tools").getAbsolutePath());
		watcher = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				SwingUtilities.invokeLater(this::answerDialogs);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Builds controller and view as MainView does after the password dialog. */
	public ConsolidationView open(boolean anonym) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			controller = new MainController();
			controller.setAnonymisieren(anonym);
			view = new ConsolidationView(controller);
		});
		return view;
	}

	public File file(String path) {
		return new File(home, path);
	}

	private void answerDialogs() {
		for (Window window : Window.getWindows()) {
			if (!window.isShowing()) {
				continue;
			}
			JFileChooser chooser = find(window, JFileChooser.class);
			if (chooser != null) {
				File folder = folders.poll();
				if (folder == null) {
					chooser.cancelSelection();
				} else {
					chooser.setSelectedFile(folder);
					chooser.approveSelection();
				}
			}
			JOptionPane pane = find(window, JOptionPane.class);
			if (pane != null) {
				messages.add(String.valueOf(pane.getMessage()));
				pane.setValue(answer);
			}
		}
	}

	/** Whether a dialog answered so far said text. */
	public boolean said(String text) {
		return messages.stream().anyMatch(message -> message.contains(text));
	}

	public void stop() throws Exception {
		watcher.interrupt();
		if (controller != null) {
			controller.closeAll();
		}
		// Disposed on the event thread: from another thread, dispose can wait for an event thread
		// that AWT has just ended.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/** Chooses folder with the button, as a user does through the folder chooser. */
	public void choose(JButton button, File folder) throws Exception {
		folders.add(folder);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** Opens both sample practices, the first one on side 1. */
	public void openBoth() throws Exception {
		choose(view.getBtnAdd1(), file("Praxis1/addon"));
		choose(view.getBtnAdd2(), file("Praxis2/addon"));
	}

	/** Presses the run button and "Starten", and waits until the run has ended. */
	public ConsolidationToolDialog run() throws Exception {
		SwingUtilities.invokeLater(view.getBtnDBShow()::doClick);
		waitFor(() -> controller.getTool() != null && controller.getTool().isShowing());
		ConsolidationToolDialog tool = controller.getTool();
		SwingUtilities.invokeAndWait(tool.getBtnStart()::doClick);
		// The run may be left once it has closed its connections and allows the dialog to close.
		waitFor(() -> tool.getController().canExit(null));
		return tool;
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return (T) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The button with that text inside container. */
	public static JButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			JButton found = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
					: child instanceof Container ? button((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens a database with the attributes that DataBaseConnection gives. */
	public static Connection connect(File folder) throws SQLException {
		DataBaseConnection dbConn = new DataBaseConnection();
		return DriverManager.getConnection("jdbc:derby:" + folder.getAbsolutePath() + ";" + dbConn.getConnString(),
				dbConn.getUser(), dbConn.getPasswort());
	}

	/** The rows of a query, each row its columns (a BLOB as text) trimmed and joined by "|". */
	public static List<String> rows(File folder, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection connection = connect(folder); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String value = rs.getMetaData().getColumnType(i) == Types.BLOB
							? new String(rs.getBytes(i), StandardCharsets.UTF_8) : rs.getString(i);
					row.append(i > 1 ? "|" : "").append(String.valueOf(value).trim());
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	public static void update(File folder, String sql) throws SQLException {
		try (Connection connection = connect(folder); Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}
}
