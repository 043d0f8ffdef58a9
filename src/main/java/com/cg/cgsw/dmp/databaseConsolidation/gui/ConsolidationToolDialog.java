/*
 * Builds the modal progress dialog for a consolidation or anonymization run and hands its widgets
 * to ConsolidationToolController through getters. The constructor stores the MainController,
 * creates the controller and only then lays out the window, because init needs both: the title
 * depends on the mode and each button gets the controller as its listener. Closing goes through a
 * window listener that asks the controller whether an exit is allowed, and exit passes the Start
 * button's state on to another view before disposing of the dialog.
 */
package com.cg.cgsw.dmp.databaseConsolidation.gui;

import com.cg.cgsw.dmp.databaseConsolidation.common.EPath;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Hauptdialog des DMP-ASSIST Datenbankzusammenführungstools
 *
 */
public class ConsolidationToolDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private ConsolidationToolController controller;

	private static final String LOGO = "Icon.png";// Programmlogo

	// GUI Objekte
	private JLabel lblStatus;
	private JButton btnStart;
	private JLabel lblTimeRemaining;
	private JButton btnDetails;
	private JButton btnClose;
	private JButton btnHelp;
	private JTextArea textArea;
	private JLabel lblAnimation;
	private JProgressBar progressBar;
	private JPanel pnlBottom;
	private JPanel pnlMiddle;
	private JPanel pnlTop;
	private JPanel pnlMain;

	private ImageIcon icnAnimation = null;
	private ImageIcon icnStart = null;
	private ImageIcon icnFinishedOK = null;
	private MainController mcontrol = null;

	/**
	 * Konstruktor
	 * 
	 * @param mcontroll - MainController
	 */
	public ConsolidationToolDialog(MainController mcontroll)
	{
		setMcontrol(mcontroll);// MainController
		controller = new ConsolidationToolController( this );
		controller.setMainController(mcontroll);
		init();
	}

	public MainController getMcontrol()
	{
		return this.mcontrol;
	}

	public void setMcontrol(MainController mcontroll)
	{
		this.mcontrol = mcontroll;
	}

	/**
	 * Hier wird das View Layout erzeugt.
	 */
	protected void init()
	{
		setDialogTitle();
		// The icon is read from the current working directory, joined with a backslash.
		Image im = Toolkit.getDefaultToolkit().getImage( new File( "" ).getAbsolutePath() + "\\" + LOGO );
		setIconImage( im );
		setResizable( true );

		// Main Panel
		pnlMain = new JPanel();
		pnlMain.setLayout( new BorderLayout() );
		getContentPane().add( pnlMain, BorderLayout.CENTER );
		pnlMain.setName( "pnlMain" );

		// Top Panel
		pnlTop = new JPanel();
		pnlMain.add( pnlTop, BorderLayout.NORTH );
		pnlTop.setPreferredSize( new Dimension( 637, 70 ) );
		// With a null layout each child is placed only by its setBounds; the preferred size gives
		// the panel its height in the BorderLayout.
		pnlTop.setLayout( null );

		// Status Label
		lblStatus = new JLabel();
		pnlTop.add( lblStatus );
		lblStatus.setLayout( null );
		lblStatus.setBounds( 38, 4, 290, 20 );

		// Progress Bar
		progressBar = new JProgressBar();
		pnlTop.add( progressBar );
		progressBar.setLayout( null );
		progressBar.setPreferredSize( new Dimension( 580, 17 ) );
		progressBar.setBounds( 38, 30, 580, 17 );
		progressBar.setStringPainted( true );

		// Restzeit Label
		lblTimeRemaining = new JLabel();
		lblTimeRemaining.setHorizontalAlignment( SwingConstants.RIGHT );
		pnlTop.add( lblTimeRemaining );
		lblTimeRemaining.setLayout( null );
		lblTimeRemaining.setName( "lblTimeRemaining" );
		lblTimeRemaining.setBounds( 334, 4, 282, 20 );

		// pnlMiddle
		pnlMiddle = new JPanel();
		pnlMain.add( pnlMiddle, BorderLayout.CENTER );
		pnlMiddle.setPreferredSize( new Dimension( 637, 340 ) );

		// Logtext
		textArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane( textArea );
		scrollPane.setPreferredSize( new Dimension( 639, 349 ) );
		pnlMiddle.add( scrollPane, BorderLayout.CENTER );
		textArea.setEditable( false );

		// Bottom Panel
		pnlBottom = new JPanel();
		pnlMain.add( pnlBottom, BorderLayout.SOUTH );
		pnlBottom.setPreferredSize( new Dimension( 637, 44 ) );
		pnlBottom.setLayout( null );

		// Help Button
		btnHelp = new JButton();
		pnlBottom.add( btnHelp );
		btnHelp.setBounds( 37, 11, 92, 26 );
		btnHelp.setText( "Hilfe" );
		// The help button is added and placed but stays hidden.
		btnHelp.setVisible(false);

		// Start Button
		btnStart = new JButton();
		pnlBottom.add( btnStart );
		btnStart.setBounds( 319, 11, 92, 26 );
		btnStart.setActionCommand( "btnStart" );
		btnStart.addActionListener( controller );
		btnStart.setText( "Starten" );

		// Close Button
		btnClose = new JButton();
		pnlBottom.add( btnClose );
		btnClose.setActionCommand( "btnClose" );
		btnClose.addActionListener( controller );
		btnClose.setBounds( 425, 11, 92, 26 );
		btnClose.setText( "Schließen" );

		// Details ein- ausblenden Button
		btnDetails = new JButton();
		pnlBottom.add( btnDetails );
		btnDetails.addActionListener( controller );
		btnDetails.setActionCommand( "btnDetails" );
		btnDetails.setBounds( 527, 11, 92, 26 );

		// The window's close box does nothing by itself; the listener below decides whether to
		// exit.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

		this.addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt)
			{
				if ( controller.canExit( evt ) )
					exit();
				else
				{
					// Only "Yes" aborts and closes.
					if (JOptionPane.showConfirmDialog( null, "Die Datenbankzusammenführung wurde noch nicht vollständig beendet.\n"
							+ "Möchten Sie sie trotzdem abbrechen?", "Sind Sie sicher, dass Sie abbrechen möchten?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION)
						exit();
				}
			}
		} );

		// pnlMiddle is visible when created, so this first call collapses the details and labels
		// the button "Details >>".
		showOrHideDetails();// <-------- Details einblenden oder ausblenden

		// pack sizes the window to the collapsed layout before it is centred on screen, since the
		// parent given is null.
		pack();// Größe und relative Postion zu Parent setzen
		setLocationRelativeTo( null );
		// As a modal dialog, setVisible(true) blocks its caller until the dialog is disposed.
		setModal( true );

	}

	private void setDialogTitle()
	{
		if (mcontrol.anonymisieren())
		{
			setTitle("CGM DMP-ASSIST Anonymisierung");
		}
		else
		{
			setTitle("CGM DMP-ASSIST Datenbankzusammenführung");
		}
	}

	/**
	 * Blendet bei Bedarf die GUI-Details ein oder aus
	 */
	public void showOrHideDetails()
	{
		// Toggles the main panel between a preferred height of 130 and 500 pixels; pack then
		// resizes the window to match.
		if ( pnlMiddle.isVisible() )
		{
			pnlMain.setPreferredSize( new Dimension( 646, 130 ) );
			pnlMiddle.setVisible( false );
			btnDetails.setText( "Details >>" );
		}
		else
		{
			pnlMain.setPreferredSize( new Dimension( 646, 500 ) );
			pnlMiddle.setVisible( true );
			btnDetails.setText( "Details <<" );
		}

		pack();
	}

	public JTextArea getTextArea()
	{
		return textArea;
	}

	private ImageIcon createIcon( String filename )
	{
		
	    // Resolves the name on the classpath under the large-image folder from EPath; getResource
	    // returns null for an image that is not there.
	    return new ImageIcon(getClass().getClassLoader().getResource(EPath.PATH_IMAGE_LARGE.getPath() + filename));
	}

	public JButton getBtnStart()
	{
		return btnStart;
	}

	public JButton getBtnClose()
	{
		return btnClose;
	}

	public JLabel getLblStatus()
	{
		return lblStatus;
	}

	public JProgressBar getProgressBar()
	{
		return progressBar;
	}

	public JLabel getLblTimeRemaining()
	{
		return lblTimeRemaining;
	}

	void exit()
	{
		// The other view's button is enabled only if Start is still enabled, that is, if no run
		// was started here.
		mcontrol.getConView().getBtnDBShow().setEnabled(btnStart.isEnabled());
		dispose();
	}

	public ConsolidationToolController getController()
	{
		return controller;
	}
}
