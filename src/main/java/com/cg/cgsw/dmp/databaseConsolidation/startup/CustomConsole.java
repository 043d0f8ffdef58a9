package com.cg.cgsw.dmp.databaseConsolidation.startup;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Console window: from its creation on it receives everything written to System.out and
 * System.err, which still reach the original streams as well.
 */
public class CustomConsole extends JFrame {

	private static final long serialVersionUID = 1L;

	private JTextArea textArea = new JTextArea();

	public CustomConsole() {
		setTitle("Console");
		textArea.setEditable(false);
		getContentPane().add(new JScrollPane(textArea));
		setSize(700, 400);
		System.setOut(new PrintStream(new ConsoleStream(System.out), true));
		System.setErr(new PrintStream(new ConsoleStream(System.err), true));
	}

	/**
	 * Writes to the original stream and appends the same bytes to the text area.
	 */
	private class ConsoleStream extends OutputStream {
		private final PrintStream original;

		ConsoleStream(PrintStream original) {
			this.original = original;
		}

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			original.write(b, off, len);
			final String text = new String(b, off, len);
			SwingUtilities.invokeLater(() -> textArea.append(text));
		}
	}
}
