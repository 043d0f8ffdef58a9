package com.cg.cgsw.dmp.databaseConsolidation.panels.suport;

import com.cg.cgsw.dmp.databaseConsolidation.common.DayPassword;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Modal dialog that asks for the daily password. The constructor shows it and returns once it is
 * closed; getResult() tells whether the entered password was the one of today.
 */
public class CustomDailyPasswordDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JPasswordField txtPassword = new JPasswordField(12);
	private JButton btnOk = new JButton("OK");
	private JButton btnCancel = new JButton("Abbrechen");
	private boolean result = false;

	public CustomDailyPasswordDialog() {
		setTitle("Tagespasswort");
		setModal(true);
		// Closing the window counts as Cancel: result stays false.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel("Bitte geben Sie das Tagespasswort ein:"));
		getContentPane().add(txtPassword);
		getContentPane().add(btnOk);
		getContentPane().add(btnCancel);
		txtPassword.addActionListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		getRootPane().setDefaultButton(btnOk);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			dispose();
		} else if (DayPassword.getCurrentDayPassword().equals(new String(txtPassword.getPassword()))) {
			result = true;
			dispose();
		} else {
			JOptionPane.showMessageDialog(this, "Das Passwort ist falsch.", "Tagespasswort", JOptionPane.ERROR_MESSAGE);
			txtPassword.setText("");
		}
	}

	public boolean getResult() {
		return result;
	}
}
