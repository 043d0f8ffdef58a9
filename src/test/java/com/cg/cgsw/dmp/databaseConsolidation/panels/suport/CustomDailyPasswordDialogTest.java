/*
 * Drives the daily password dialog as a user would: first a wrong password, then cancel. The
 * dialog is built and asked for its result on the event thread, and the result is set only once
 * getResult returns. The test thread meanwhile finds the open windows by the component type they
 * contain and presses their buttons.
 */
package com.cg.cgsw.dmp.databaseConsolidation.panels.suport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cg.cgsw.dmp.databaseConsolidation.ToolFixture;
import com.cg.cgsw.dmp.databaseConsolidation.common.DayPassword;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CustomDailyPasswordDialogTest {

	/**
	 * Returns the first dialog on screen that contains a component of the given type, or null if
	 * there is none.
	 */
	private JDialog showing(Class<?> content) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog && ToolFixture.find(window, content) != null) {
				return (JDialog) window;
			}
		}
		return null;
	}

	/**
	 * invokeLater is used because the click can open a modal message. invokeAndWait would not
	 * return until that message closed, and only this thread can close it.
	 */
	private void press(JDialog dialog, String text) {
		SwingUtilities.invokeLater(() -> ToolFixture.button(dialog, text).doClick());
	}

	@Test
	public void wrongPasswordIsRefusedUntilCancelGivesFalse() throws Exception {
		AtomicReference<Boolean> result = new AtomicReference<>();
		// The result stays null until the dialog has closed and getResult has returned.
		SwingUtilities.invokeLater(() -> result.set(new CustomDailyPasswordDialog().getResult()));
		ToolFixture.waitFor(() -> showing(JPasswordField.class) != null);
		JDialog dialog = showing(JPasswordField.class);

		// The appended "0" makes the entry differ from today's password.
		ToolFixture.find(dialog, JPasswordField.class).setText(DayPassword.getCurrentDayPassword() + "0");
		press(dialog, "OK");
		ToolFixture.waitFor(() -> showing(JOptionPane.class) != null);
		JOptionPane message = ToolFixture.find(showing(JOptionPane.class), JOptionPane.class);
		assertEquals("Das Passwort ist falsch.", message.getMessage());
		// Setting a value closes the option pane.
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));

		ToolFixture.waitFor(() -> showing(JOptionPane.class) == null);
		// After a wrong password, the dialog stays open and has not produced a result yet.
		assertTrue(dialog.isShowing());
		assertEquals(null, result.get());

		// "Abbrechen" is the label of the dialog's cancel button. Pressing it ends the dialog with
		// the result false.
		press(dialog, "Abbrechen");
		ToolFixture.waitFor(() -> result.get() != null);
		assertFalse(result.get());
		assertFalse(dialog.isShowing());
	}
}
