/*
 * Builds a fixed-size modal dialog that shows a message above an endlessly animating progress bar
 * and centers it on screen. The constructor only builds the window; it does not show it.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.image.IconFactory;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * class ProgressBarDialog
 * 
 * Standard Progress Bar.
 */

public class ProgressBarDialog extends JDialog
{       
	private static final long serialVersionUID = 1L;
	
	/**
	 * Standard Konstruktor ProgressBar
	 */
	public ProgressBarDialog(final String title, final String msgText)
	{
		createAndShowGUI(title, msgText);
	}

	/**
	 * Construct Panel
	 */
	private void createAndShowGUI(final String title, final String msgText)
	{
		
		// Titel für die Progress Bar
		setTitle(title);
		
		// Bild
		setIconImage(IconFactory.getInstance().getIcon().getImage());
		
		// The window's close button does nothing, so whoever shows the dialog must hide or dispose
		// of it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// With no layout manager, each component below is placed in pixels by setBounds.
		getContentPane().setLayout(null);

		// Text 
		JLabel label = new JLabel(msgText);
		getContentPane().add(label);
		label.setBounds(59, 12, 345, 70);
		
		// Progress
		JProgressBar progressBar = new JProgressBar();
		// Indeterminate mode animates without a value, so no progress count is needed.
		progressBar.setIndeterminate(true);
		getContentPane().add(progressBar);
		progressBar.setBounds(59, 94, 345, 17);
		
		JLabel imgLabel = new JLabel();
		getContentPane().add(imgLabel);
		imgLabel.setBounds(12, 34, 35, 36);
		setResizable(false);
		// Because the dialog is modal, a later setVisible(true) blocks its caller until the dialog
		// is hidden.
		setModal(true);
		
		// Set dimension 
		setPreferredSize(new Dimension(430, 180));
		
		// Pack display
		pack();
		// set relation
		setLocationRelativeTo(null);
	}
	
    public static void main(String[] args) 
    {
    }

}
