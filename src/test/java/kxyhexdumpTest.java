/*
 * Checks the dump applet end to end: each case builds it on the event thread, feeds it value, mode
 * and ccsid triples through setTextAreaValue and reads the private text area back by reflection.
 * The expected text has an eight-digit hex offset, 16 bytes a line as hex digits and as text
 * between bars, padding on the short last line and CRLF line ends.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The dump's jobs: the page calls setTextAreaValue after init(), the dump is read off its text area. */
class kxyhexdumpTest {

	/** Each value, mode and ccsid in turn, on the same applet. */
	private static String dump(String... calls) throws Exception {
		// One-slot array carries the text out of the event-thread lambda, which can only capture
		// effectively final locals.
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				kxyhexdump dump = new kxyhexdump();
				// The page's constructor runs init() and start(); only the text area's content is
				// needed, so the window is disposed without ever being shown.
				new AppletPage(dump, null).dispose();
				for (int i = 0; i < calls.length; i += 3)
					dump.setTextAreaValue(calls[i], calls[i + 1], calls[i + 2]);
				Field area = kxyhexdump.class.getDeclaredField("area");
				area.setAccessible(true);
				shown[0] = ((JTextArea) area.get(dump)).getText();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		return shown[0];
	}

	@Test
	void dumpsTextOverLinesAndPadsTheLastOne() throws Exception {
		// 19 bytes: one full 16-byte line, then offset 10 with 3 bytes, their 6 digits padded by
		// 26 spaces to 32 and QRS padded by 13 to 16.
		assertEquals("00000000  -  4142434445464748494A4B4C4D4E4F50  |ABCDEFGHIJKLMNOP|\r\n"
				+ "00000010  -  515253" + " ".repeat(26) + "  |QRS" + " ".repeat(13) + "|\r\n",
				dump("ABCDEFGHIJKLMNOPQRS", "ascii", "819"));
	}

	@Test
	void aSecondDumpReplacesTheFirst() throws Exception {
		assertEquals("00000000  -  4849" + " ".repeat(28) + "  |HI" + " ".repeat(14) + "|\r\n",
				dump("ABC", "ascii", "819", "HI", "ascii", "819"));
	}

	@Test
	void dumpsHexOnAnAsciiPageWithBytesThatHaveNoTextForm() throws Exception {
		// Bytes 00, 01, 02, FF, 0D and 0A have no text form here and show as dots.
		assertEquals("00000000  -  000102414243FF0D0A44454647484950  |...ABC...DEFGHIP|\r\n"
				+ "00000010  -  515253545556" + " ".repeat(20) + "  |QRSTUV          |\r\n",
				dump("000102414243FF0D0A44454647484950515253545556", "hex", "819"));
	}

	@Test
	void dumpsHexOnAnEbcdicPage() throws Exception {
		assertEquals("00000000  -  C8C5D3D3D640F1F2F3" + " ".repeat(14) + "  |HELLO 123       |\r\n",
				dump("C8C5D3D3D640F1F2F3", "hex", "37"));
	}

	@Test
	void tellsAsciiPagesFromEbcdicPages() {
		assertTrue(kxyhexdump.isAscii("819"));
		assertFalse(kxyhexdump.isAscii("1140"));
		// no charset in the JVM: the fallback list decides
		assertFalse(kxyhexdump.isAscii("258"));
		assertTrue(kxyhexdump.isAscii("4"));
	}

	@Test
	void convertsBytesAbove7FToHex() {
		// Negative Java bytes 0x80 and 0xFF give two digits with no sign extension, and 1 keeps
		// its leading zero.
		assertEquals("7F80FF01", kxyhexdump.bytesToHex(new byte[] {0x7F, (byte) 0x80, (byte) 0xFF, 1}));
	}
}
