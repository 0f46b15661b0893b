/*
 * Drives the editor applet as a user would: each case puts a new editor on a page with a data
 * string, then sends keystrokes, caret moves, clipboard copies and pastes and slider changes, and
 * checks the hex view, the text view, the status line and the three returned values. Every
 * interaction goes through edt, one invokeAndWait per event, so each event is fully handled before
 * the next one or any assertion. Private views are read by reflection from the editor of the
 * latest onPage.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The editor's jobs on the stand-in page (init(), LoadCheck, performConversion), driven by the
 * user's keys, clipboard and slider, each step one event of its own on the event thread.
 */
class kxyhexedTest
{
   private kxyhexed ed;

   private interface Step
   {
      void run() throws Throwable;
   }

   private static void edt(Step step) throws Throwable
   {
      try
      {
         SwingUtilities.invokeAndWait(() ->
         {
            try
            {
               step.run();
            } catch (Throwable e)
            {
               throw new RuntimeException(e);
            }
         });
      } catch (InvocationTargetException e)
      {
         // Unwraps InvocationTargetException, then the RuntimeException added above, so an
         // AssertionError raised inside a step reaches JUnit as itself.
         throw e.getCause().getCause();
      }
   }

   /** Shows param's data on a new page, then runs the test's steps. */
   private void onPage(String param, Step steps) throws Throwable
   {
      AppletPage[] page = new AppletPage[1];
      edt(() ->
      {
         ed = new kxyhexed();
         page[0] = new AppletPage(ed, param);
         page[0].pack();
         page[0].setVisible(true);
      });
      try
      {
         steps.run();
      } finally
      {
         // Disposing fires no window-closing event, so the page's EXIT_ON_CLOSE never ends the
         // test JVM; finally runs it even when a step fails.
         edt(() -> page[0].dispose());
      }
   }

   private <T> T field(String name) throws Exception
   {
      Field f = kxyhexed.class.getDeclaredField(name);
      f.setAccessible(true);
      // Unchecked: the caller's declared type fixes T, so a wrong type fails with
      // ClassCastException where the value is used.
      return (T) f.get(ed);
   }

   private String textOf(String name) throws Exception
   {
      return this.<JTextField>field(name).getText();
   }

   /** Presses, types and releases a key on a view, as the keyboard does. */
   private static void key(JTextField f, int keyCode, char c) throws Throwable
   {
      long t = System.currentTimeMillis();
      // Press, type and release go in as three separate events sharing one timestamp, as a real
      // keystroke does; Delete, Backspace and arrows send no KEY_TYPED.
      edt(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, t, 0, keyCode,
            KeyEvent.CHAR_UNDEFINED)));
      if (c != KeyEvent.CHAR_UNDEFINED)
         edt(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, t, 0,
               KeyEvent.VK_UNDEFINED, c)));
      edt(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, t, 0, keyCode,
            KeyEvent.CHAR_UNDEFINED)));
   }

   private static void type(JTextField f, int caret, String s) throws Throwable
   {
      edt(() -> f.setCaretPosition(caret));
      for (char c : s.toCharArray())
         key(f, KeyEvent.getExtendedKeyCodeForChar(c), c);
   }

   /** What the page's button reads: getValues(), then getValue1..3. */
   private String[] result() throws Throwable
   {
      String[] r = new String[3];
      edt(() ->
      {
         ed.getValues();
         r[0] = ed.getValue1();
         r[1] = ed.getValue2();
         r[2] = ed.getValue3();
      });
      return r;
   }

   /** 200 bytes, 00 to C7, as hex data. */
   private static String bytes200()
   {
      StringBuilder sb = new StringBuilder();
      // Byte i is hex digits 2i and 2i+1, so substring(2k, ...) starts at byte k.
      for (int i = 0; i < 200; i++)
         sb.append(String.format("%02X", i));
      return sb.toString();
   }

   @Test
   void loadsTextOnAsciiAndEbcdicPages() throws Throwable
   {
      // The param is the data kind (D text, H hex), the read-only flag (F or T), the ccsid, then
      // the data after the colon.
      onPage("DF819:Hello world", () ->
      {
         assertEquals("48656C6C6F20776F726C64", textOf("hexText"));
         // The text view gives each byte two columns, a space and its character, lining up with
         // the byte's two hex digits.
         assertEquals(" H e l l o   w o r l d", textOf("text"));
      });
      onPage("DF37:Hello world", () ->
         assertEquals("C88593939640A696999384", textOf("hexText")));
      // a character the code page's table lacks
      onPage("DF819:caf\u00e9", () ->
         assertEquals("[caf\u00b0, 63616600, 0]", Arrays.toString(result())));
   }

   @Test
   void loadsHexDataAndTheReadOnlyFlag() throws Throwable
   {
      onPage("HF37:C8C5D3D3D6404040F1F2F3", () ->
      {
         assertEquals(" H E L L O       1 2 3", textOf("text"));
         assertEquals("11", textOf("totalsz"));
      });
      onPage("HT819:4142", () ->
      {
         JTextField hex = field("hexText");
         // The view is not editable, so the typed digit is dropped and the data stays 4142.
         type(hex, 0, "4");
         assertFalse(hex.isEditable());
         assertFalse(this.<JTextField>field("text").isEditable());
         assertEquals("4142", result()[1]);
      });
   }

   @Test
   void typesHexDigitsInTheHexView() throws Throwable
   {
      onPage("HF819:4142", () ->
      {
         // Caret 2 sits between bytes 41 and 42; digits are inserted, not overwritten, and stored
         // in uppercase, giving a new byte AB.
         type(field("hexText"), 2, "ab");
         assertEquals("41AB42", textOf("hexText"));
         assertEquals(" A \u00b0 B", textOf("text"));
         type(field("hexText"), 4, "z");
         assertEquals("Invalid hex character z entered.", textOf("Status"));
         assertEquals("41AB42", result()[1]);
      });
   }

   @Test
   void typesCharactersInTheTextViewOfAnEbcdicPage() throws Throwable
   {
      onPage("DF37:Hi", () ->
      {
         // Caret 2 in the text view follows the first byte's two columns, so A goes in between H
         // and i, coded through page 37.
         type(field("text"), 2, "A");
         assertEquals("C8C189", textOf("hexText"));
         type(field("text"), 4, "\u00e9");
         assertEquals("Invalid character(s) entered.", textOf("Status"));
         assertEquals("HAi", result()[0]);
      });
   }

   @Test
   void deletesWithDeleteAndBackspace() throws Throwable
   {
      onPage("HF819:41424344", () ->
      {
         JTextField text = field("text");
         edt(() -> text.setCaretPosition(4));
         // Caret 4 ends byte B's columns; Backspace removes that whole byte and the caret moves
         // back two columns.
         key(text, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
         assertEquals("414344", textOf("hexText"));
         assertEquals(2, text.getCaretPosition());
         JTextField hex = field("hexText");
         edt(() -> hex.setCaretPosition(0));
         // In the hex view each Delete removes one digit, so two presses take out the byte 41.
         key(hex, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
         key(hex, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
         assertEquals(" C D", text.getText());
      });
   }

   @Test
   void copiesInTheTextViewAndPastesInTheHexView() throws Throwable
   {
      onPage("DF819:CAFE", () ->
      {
         JTextField text = field("text");
         JTextField hex = field("hexText");
         edt(() ->
         {
            // Columns 1 to 3 hold C, a space and A, so the selection covers two bytes, hence four
            // hex digits.
            text.select(1, 4);
            text.copy();
         });
         assertEquals("4 hex digits copied to clipboard", textOf("Status"));
         edt(() ->
         {
            hex.setCaretPosition(8);
            hex.paste();
         });
         assertEquals("43414645CA", result()[1]);
         // text copied elsewhere, pasted in the text view
         Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Bye"),
               null);
         edt(() ->
         {
            // Caret 10 ends the five bytes' columns, so the pasted characters are appended, each
            // stored as its byte on page 819.
            text.setCaretPosition(10);
            text.paste();
         });
         assertEquals("43414645CA427965", result()[1]);
      });
   }

   @Test
   void rightArrowAtTheEdgeScrollsByAByte() throws Throwable
   {
      onPage("HF819:" + bytes200(), () ->
      {
         JTextField hex = field("hexText");
         // The hex view shows 84 digits, 42 bytes; caret 82 starts the last shown byte, and moving
         // right from there shifts the window by one byte.
         edt(() -> hex.setCaretPosition(82));
         key(hex, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
         assertEquals(bytes200().substring(2, 86), hex.getText());
         assertEquals(82, hex.getCaretPosition());
      });
   }

   @Test
   void sliderMovesBothViewsAfterTyping() throws Throwable
   {
      onPage("HF819:" + bytes200(), () ->
      {
         JTextField hex = field("hexText");
         type(hex, 0, "41");
         JSlider slider = field("slider");
         edt(() ->
         {
            slider.setValueIsAdjusting(true);
            slider.setValue(2);
            slider.setValueIsAdjusting(false);
         });
         String data = "41" + bytes200();
         // The typed byte 41 shifts the data by one, so position 79 holds the original byte 78,
         // 4E, shown as N; slider value 2 lands the window there.
         assertEquals("79", textOf("curpos"));
         assertEquals(data.substring(158, 242), hex.getText());
         assertEquals(" N O P", textOf("text").substring(0, 6));
         // Caret 0 is the window's start, so 77 goes in at byte 79 of the whole data, digit 158.
         type(hex, 0, "77");
         assertEquals(data.substring(0, 158) + "77" + data.substring(158), result()[1]);
      });
   }

   @Test
   void returnsTheResult() throws Throwable
   {
      onPage("HF819:41FF0D", () ->
      {
         assertEquals("[A\u00b0\r, 41FF0D, 0]", Arrays.toString(result()));
         // One inserted digit shifts every later digit right, leaving seven; the odd last digit D
         // is dropped from the result.
         type(field("hexText"), 0, "4");
         assertEquals("Odd number of hexadecimal digits. Last digit will be lost.",
               textOf("Status"));
         assertEquals("441FF0", result()[1]);
      });
      onPage("DF819:Hi", () ->
         assertEquals("[Hi, 4869, 1]", Arrays.toString(result())));
   }
}
