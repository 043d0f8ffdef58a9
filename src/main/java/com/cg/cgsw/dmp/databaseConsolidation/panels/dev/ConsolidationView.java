/*
 * Builds a fixed-layout Swing form for picking database paths and starting a run. It has two
 * modes, read from MainController.anonymisieren(): merging a first and a second add-on database,
 * or anonymising one database into a chosen storage location. All three buttons report to one
 * ConsolidationViewController created on this view. Path state lives in the MainController, and
 * the run is handed back to it.
 */
package com.cg.cgsw.dmp.databaseConsolidation.panels.dev;

import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;

public class ConsolidationView extends JPanel {
    private static final long serialVersionUID = 1L;
    private ConsolidationViewController consController;
    private JTextField txtSoftware;
    private JTextArea textAreaAnalyse;
    private JTextArea textAreaAddon1;
    private JTextArea textAreaAddon2;
    private JTextField txtAddon1 = null;
    private JTextField txtAddon2 = null;
    private JLabel lblAddon1 = null;
    private JLabel lblAddon2 = null;
    private JLabel lblAddon = null;
    /**
     * Must be non-null before initGUI runs, because initGUI queries it for the mode and the anonym
     * colour.
     */
    private MainController mcontrol = null;
    private JButton btnDBShow = null;
    private JButton btnAdd1 = null;
    private JButton btnAdd2 = null;

    /**
     * Builds no components and sets no controller, so every field stays null.
     */
    public ConsolidationView() {
    }

    /**
     * Order matters: mcontrol is set before initGUI reads the mode from it, and consController
     * exists before initGUI adds it as the listener on each button.
     */
    public ConsolidationView(MainController mcontrol) {
	super();
	this.setMainController(mcontrol);
	consController = new ConsolidationViewController(this);
	initGUI();
	// Any drop onto the panel first writes the source component's toString() into the software
	// field, then returns the default TransferHandler import result.
	this.setTransferHandler(new TransferHandler() {
	    private static final long serialVersionUID = 1L;

	    @Override
	    public boolean importData(TransferSupport support) {
		getTxtSoftware().setText(support.getComponent().toString());
		return super.importData(support);
	    }
	});

    }

    private void initGUI() {
	// With a null layout, each of the four sub-panels is placed only by its setBounds rectangle:
	// two 450-wide columns at x 10 and x 460, then full-width strips below them.
	this.setLayout(null);
	//=== addon1 datenbank ===	
	JPanel pnlAddon1 = new JPanel();
	// Anonymising mode relabels the first panel as the original database and tints it with the
	// controller's anonym colour.
	if (mcontrol.anonymisieren()) {
	    pnlAddon1.setBorder(new TitledBorder(null, "original Addon Datenbank", TitledBorder.LEADING,
		    TitledBorder.TOP, null, null));
	    pnlAddon1.setBackground(mcontrol.getAnonymColor());
	} else {
	    pnlAddon1.setBorder(new TitledBorder(null, "1. Addon Datenbank", TitledBorder.LEADING,
		    TitledBorder.TOP, null, null));
	}

	pnlAddon1.setBounds(10, 15, 450, 400);
	// The inner panel keeps JPanel's default FlowLayout, which places children in add order at
	// their preferred sizes and wraps within 450 pixels: the label, the 300-wide field and the
	// 80-wide button fit on one row, and the 420-wide scroll pane wraps below them.
	lblAddon1 = new JLabel("Pfad:");
	lblAddon1.setBounds(5, 32, 40, 14);
	pnlAddon1.add(lblAddon1);
	lblAddon1.setHorizontalAlignment(SwingConstants.RIGHT);

	txtAddon1 = new JTextField();
	txtAddon1.setText("");
	txtAddon1.setPreferredSize(new Dimension(300, 25));
	pnlAddon1.add(txtAddon1, BorderLayout.EAST);
	if (btnAdd1 == null) {
	    btnAdd1 = new JButton("Suchen");
	    btnAdd1.setToolTipText("Suchen eine 1. Addon Datenbank");
	    btnAdd1.setPreferredSize(new Dimension(80, 25));
	    btnAdd1.setName("suchenaddon1");
	    // This text replaces the constructor text; the component name suchenaddon1 is what sets
	    // this button apart from the others, all of which share consController.
	    btnAdd1.setText("Suchen 1. addon");
	    btnAdd1.setMnemonic(KeyEvent.VK_0);
	    btnAdd1.addActionListener(consController);

	}
	pnlAddon1.add(btnAdd1, BorderLayout.EAST);
	textAreaAddon1 = new JTextArea();
	// Read-only; it is reached from outside through getTextAreaAddons(1).
	textAreaAddon1.setEditable(false);
	JScrollPane scrollPaneAddon1 = new JScrollPane(textAreaAddon1);
	scrollPaneAddon1.setPreferredSize(new Dimension(420, 340));
	pnlAddon1.add(scrollPaneAddon1, BorderLayout.LINE_END);

	this.add(pnlAddon1);
	//=== Ende - Addon1 datenbank ===	
	// === addon2 datenbank
	JPanel pnlAddon2 = new JPanel();
	// Anonymising mode turns the second panel into the storage location for the anonymised result
	// instead of a second input.
	if (mcontrol.anonymisieren()) {
	    pnlAddon2.setBorder(new TitledBorder(null, "Speicherort", TitledBorder.LEADING,
		    TitledBorder.TOP, null, null));
	    pnlAddon2.setBackground(mcontrol.getAnonymColor());

	} else {
	    pnlAddon2.setBorder(new TitledBorder(null, "2. Addon Datenbank", TitledBorder.LEADING,
		    TitledBorder.TOP, null, null));
	}

	pnlAddon2.setBounds(460, 15, 450, 400);
	lblAddon2 = new JLabel("Pfad:");
	lblAddon2.setBounds(5, 32, 40, 14);
	pnlAddon2.add(lblAddon2);
	lblAddon2.setHorizontalAlignment(SwingConstants.RIGHT);

	txtAddon2 = new JTextField();
	txtAddon2.setText("");
	txtAddon2.setPreferredSize(new Dimension(300, 25));
	pnlAddon2.add(txtAddon2, BorderLayout.EAST);
	// Both branches name the button suchenaddon2 and register consController, so only its texts
	// differ between the modes.
	if (mcontrol.anonymisieren()) {
	    if (this.btnAdd2 == null) {
		btnAdd2 = new JButton("Wählen");
		btnAdd2.setToolTipText("Wählen des Speicherortes der anonymisierten Datenbank");
		btnAdd2.setPreferredSize(new Dimension(80, 25));
		btnAdd2.setName("suchenaddon2");
		btnAdd2.setText("Speicherort wählen");
		btnAdd2.setMnemonic(KeyEvent.VK_0);
		btnAdd2.addActionListener(consController);
	    }
	    pnlAddon2.add(btnAdd2, BorderLayout.EAST);
	} else {
	    btnAdd2 = new JButton("Suchen");
	    btnAdd2.setToolTipText("Suchen eine 2. Addon Datenbank");
	    btnAdd2.setPreferredSize(new Dimension(80, 25));
	    btnAdd2.setName("suchenaddon2");
	    btnAdd2.setText("Suchen 2. addon");
	    btnAdd2.setMnemonic(KeyEvent.VK_0);
	    btnAdd2.addActionListener(consController);
	    pnlAddon2.add(btnAdd2, BorderLayout.EAST);
	}
	textAreaAddon2 = new JTextArea();
	textAreaAddon2.setEditable(false);
	JScrollPane scrollPaneAddon2 = new JScrollPane(textAreaAddon2);
	scrollPaneAddon2.setPreferredSize(new Dimension(420, 340));
	pnlAddon2.add(scrollPaneAddon2, BorderLayout.LINE_END);

	this.add(pnlAddon2);
	//=== Ende - Addon2 datenbank ===
	//=== Datenbankkonsolidierung ===
	JPanel dbButtonPanel = new JPanel();
	if (mcontrol.anonymisieren()) {
	    dbButtonPanel.setBackground(mcontrol.getAnonymColor());
	}
	dbButtonPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP,
		null, null));
	dbButtonPanel.setBounds(10, 412, 900, 60);
	this.add(dbButtonPanel);
	// Null layout here too, so btnDBShow sits at its own bounds, from x 290 to x 570 within the
	// 900-wide strip.
	dbButtonPanel.setLayout(null);

	btnDBShow = new JButton("Datenbankenzusammenführen");
	btnDBShow.setToolTipText("Die Datenbank wird anonymisiert");
	btnDBShow.setBounds(290, 19, 280, 25);
	// The name stays Datenbankenzusammenführen in both modes; only the visible text switches.
	btnDBShow.setName("Datenbankenzusammenführen");
	if (mcontrol.anonymisieren()) {
	    btnDBShow.setText("Datenbank anonymisieren");
	} else {
	    btnDBShow.setText("Datenbanken zusammenführen");
	}
	btnDBShow.setMnemonic(KeyEvent.VK_2);
	btnDBShow.addActionListener(consController);
	// Starts disabled; nothing in this class enables it, so that is left to code holding
	// getBtnDBShow().
	btnDBShow.setEnabled(false);
	dbButtonPanel.add(btnDBShow);
	//=== Datenbankkonsolidierung ENDE ===
	//=== Textausgabefeld
	JPanel dbAnalysePanel = new JPanel();
	if (mcontrol.anonymisieren()) {
	    dbAnalysePanel.setBackground(mcontrol.getAnonymColor());
	}
	dbAnalysePanel.setBorder(new TitledBorder(null, "Details", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	// Starts just below the button strip and fills the last 178 pixels, with a 145-high scroll
	// pane for the details text.
	dbAnalysePanel.setBounds(10, 470, 900, 178);
	textAreaAnalyse = new JTextArea();
	textAreaAnalyse.setEditable(false);
	JScrollPane scrollPane = new JScrollPane(textAreaAnalyse);
	scrollPane.setPreferredSize(new Dimension(880, 145));
	dbAnalysePanel.add(scrollPane, BorderLayout.PAGE_START);
	this.add(dbAnalysePanel);
    }

    public JTextField getTxtSoftware() {
	return txtSoftware;
    }

    public JTextField getTxtAddon1() {
	return txtAddon1;
    }

    public JTextField getTxtAddon2() {
	return txtAddon2;
    }

    private void setMainController(MainController mcontrol) {
	this.mcontrol = mcontrol;
    }

    /**
     * The view holds no path itself: both setters and both getters forward to the MainController,
     * so a path set here is read back from there.
     */
    public void setAddonPath1(String dbpPath) {
	this.mcontrol.setDbPath1(dbpPath);
    }

    public void setAddonPath2(String dbpPath) {
	this.mcontrol.setDbPath2(dbpPath);
    }

    public String getAddonPath1() {
	return mcontrol.getDbPath1();
    }

    public String getAddonPath2() {
	return mcontrol.getDbPath2();
    }

    /**
     * Passes this view along with the call, giving the MainController access to its public
     * getters.
     */
    public void runConsolidation() {
	this.mcontrol.runConsolidation(this);
    }

    public ConsolidationViewController getConsController() {
	return consController;
    }

    public void setConsController(ConsolidationViewController consController) {
	this.consController = consController;
    }

    public JLabel getLblAddon1() {
	return lblAddon1;
    }

    public void setLblAddon1(JLabel lblAddon1) {
	this.lblAddon1 = lblAddon1;
    }

    public JLabel getLblAddon2() {
	return lblAddon2;
    }

    public void setLblAddon2(JLabel lblAddon2) {
	this.lblAddon2 = lblAddon2;
    }

    public JLabel getLblAddon() {
	return lblAddon;
    }

    public void setLblAddon(JLabel lblAddon) {
	this.lblAddon = lblAddon;
    }

    public MainController getMcontrol() {
	return mcontrol;
    }

    public void setMcontrol(MainController mcontrol) {
	this.mcontrol = mcontrol;
    }

    /**
     * Only 1 selects the first add-on area; any other value, such as 2, 0 or -1, returns the
     * second.
     */
    public JTextArea getTextAreaAddons(int val) {
	if (val == 1)
	    return this.textAreaAddon1;

	return this.textAreaAddon2;
    }

    public JTextArea getTextAreaAnalyse() {
	return textAreaAnalyse;
    }

    public void setTextAreaAnalyse(JTextArea textAreaAnalyse) {
	this.textAreaAnalyse = textAreaAnalyse;
    }

    public JButton getBtnDBShow() {
	return btnDBShow;
    }

    public JButton getBtnAdd1() {
	return btnAdd1;
    }

    public JButton getBtnAdd2() {
	return btnAdd2;
    }

}
