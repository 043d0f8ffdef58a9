/*
 * Starts the tool: main shows a daily password dialog on the Swing event thread and, if accepted,
 * builds the main window in anonymisation or consolidation mode chosen by the start arguments. The
 * constructor sets the look and feel, creates a MainController, sets its mode and builds the
 * ConsolidationView before laying out the frame. initialize launches an external program that
 * shuts down the database service. Closing the window after confirmation calls closeAll, which
 * restarts that service, and then exits.
 */
package com.cg.cgsw.dmp.databaseConsolidation.startup;

import com.cg.cgsw.dmp.databaseConsolidation.panels.dev.ConsolidationView;
import com.cg.cgsw.dmp.databaseConsolidation.panels.suport.CustomDailyPasswordDialog;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;

public class MainView {

	private static final String PNL_DEV_CONSOLIDATION = "DBInfo";

	/**
	 * Static, and created in main before any work is queued on the event thread.
	 */
	public static CustomConsole console = null;

	private JFrame frmDatabaseConsolidation;
	private JPanel mainPanel;

	// Panels
	private JPanel pnlInfo = null;

	private MainController mainController = null;

	/**
	 * Launch the application
	 *
	 * @param args: ein Parameter, der "DMPConsolidationTool" enthält ->
	 *              Konsolidierungstool, sonst -> Anonymisierungstool
	 */
	public static void main(String[] args) {
		// erzeuge eine Console Instanz
		console = new CustomConsole();

		// The dialog and frame are created on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				CustomDailyPasswordDialog jdlPassword = new CustomDailyPasswordDialog();
				// When getResult is false the process exits with status 0 and no window is
				// created.
				if (jdlPassword.getResult()) {
					boolean anon = true;
					// The mode defaults to anonymisation; any argument containing
					// "DMPConsolidationTool", for example "-mode=DMPConsolidationTool", switches
					// to consolidation, and no argument switches back.
					for (String param : args) {
						if (param.contains("DMPConsolidationTool")) {
							anon = false;
						}
					}
					MainView window = new MainView(anon);
					window.frmDatabaseConsolidation.setVisible(true);

				} else {
					SystemExitHandler.exit(0);
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainView(boolean anonym) {
		// Setze Windows Design
		setDesign();
		// Controller
		mainController = new MainController();

		// Anonymisierungstool
		mainController.setAnonymisieren(anonym);
		// The flag is set before the view is built and before initialize reads it for colours and
		// titles.
		pnlInfo = new ConsolidationView(mainController);
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmDatabaseConsolidation = new JFrame();
		if (mainController.anonymisieren()) {
			frmDatabaseConsolidation.getContentPane().setBackground(mainController.getAnonymColor());
			pnlInfo.setBackground(mainController.getAnonymColor());
		}
		// Icon.png is read from the working directory, joined with a backslash.
		Image im = Toolkit.getDefaultToolkit().getImage(new File("").getAbsolutePath() + "\\Icon.png");
		frmDatabaseConsolidation.setIconImage(im);
		frmDatabaseConsolidation.setResizable(false);
		frmDatabaseConsolidation.setBounds(100, 100, 940, 750);
		frmDatabaseConsolidation.setLocationRelativeTo(null);
		frmDatabaseConsolidation.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, every component below is placed by fixed setBounds values inside the
		// non-resizable frame.
		frmDatabaseConsolidation.getContentPane().setLayout(null);

		JMenuBar menuBar = new JMenuBar();
		frmDatabaseConsolidation.setJMenuBar(menuBar);

		JMenu mnHilfe = new JMenu("Hilfe");
		menuBar.add(mnHilfe);

		JMenuItem mnInfo = new JMenuItem("Info");
		mnHilfe.add(mnInfo);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.BELOW_TOP, null, null));
		bottomPanel.setBounds(22, 668, 895, 25);
		frmDatabaseConsolidation.getContentPane().add(bottomPanel);

		final JLabel lblProductName;
		if (mainController.anonymisieren()) {
			frmDatabaseConsolidation.setTitle("MSF DMP-ASSIST Datenbankanonymisierungstool");
			lblProductName = new JLabel(
					"Datenbankanonymisierungstool Version 1.0, Musterfirma GmbH");
			bottomPanel.setBackground(mainController.getAnonymColor());
		} else {
			frmDatabaseConsolidation.setTitle("MSF DMP-ASSIST Datenbankzusammenführungstool");
			lblProductName = new JLabel(
					"Datenbankzusammenführung Version 2.1, Musterfirma GmbH");
		}
		bottomPanel.add(lblProductName);

		mainPanel = new JPanel();
		mainPanel.setBounds(10, 11, 925, 655);
		frmDatabaseConsolidation.getContentPane().add(mainPanel);
		mainPanel.setLayout(new CardLayout(0, 0));
		// The CardLayout holds the ConsolidationView under the key DBInfo; showSupportPanel
		// switches cards by such a key.
		mainPanel.add(PNL_DEV_CONSOLIDATION, pnlInfo);

		// Prüft, ob Tool geschlossen werden darf
		frmDatabaseConsolidation.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// DO_NOTHING_ON_CLOSE replaces the earlier EXIT_ON_CLOSE, so the window closes only after
		// a YES answer. closeAll restarts the database service before exit.
		frmDatabaseConsolidation.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// NO or dismissing the dialog keeps the tool open; YES closes the handlers,
				// restarts the database service and exits.
				if (JOptionPane.showConfirmDialog(null, "Möchten Sie das Tool wirklich beenden?", "Tool beenden...",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					mainController.closeAll();
					SystemExitHandler.exit(0);
				}
			}
		});
		// shut down DB service
		try {
			// The database service is stopped once while the window is built, and closeAll starts
			// it again on exit; start does not wait, and an IOException is logged.
			String dbShutdownPath = mainController.getDmpPath() + "Tools" + File.separator + "DBShutdown.exe";
			new ProcessBuilder(dbShutdownPath).start();
		} catch (IOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	private void showSupportPanel(String panelToShow) {
		CardLayout cl = (CardLayout) mainPanel.getLayout();
		cl.show(mainPanel, panelToShow);
		JOptionPane.showMessageDialog(null, mainController.getDbPath1(),
				"Fehler beim Ausführen des DMP-Datenbankzusammenführungstool", JOptionPane.ERROR_MESSAGE);
	}

	public MainController getMainControler() {
		return mainController;
	}

	/**
	 * Sets the Windows look and feel of the application
	 */
	private void setDesign() {
		try {
			// This must run before any Swing component exists, which is why the constructor calls
			// it first; if it fails, the default look and feel remains.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (ClassNotFoundException | UnsupportedLookAndFeelException | IllegalAccessException
				| InstantiationException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

}
