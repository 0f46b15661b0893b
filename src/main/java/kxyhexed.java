/*
 * Hex editor applet that keeps one byte buffer as a string of hex digits and shows a window of it
 * in two aligned one-line fields: a hexadecimal view and a text view where every byte takes two
 * columns. The host page loads data through performConversion and reads results back through
 * getValues and the getValue getters; init also calls the page's LoadCheck function. User edits
 * reach the shared buffer through the custom document of each field. That document uses the shared
 * lastEvent code, set by the key, mouse and clipboard handlers, to decide whether a change is user
 * input to apply to hexData or a program refresh to pass through. After an edit setCurHexText
 * rebuilds both views from the bytes starting at hCurpos, and updateOffset redraws the offset
 * ruler and the slider that moves that window.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import netscape.javascript.JSObject;

/**
 * Applet that owns the buffer, both views, the offset ruler, the status readouts and the slider,
 * and listens to all of them; its private state is shared with the nested field and document
 * classes.
 */
public class kxyhexed extends JApplet implements KeyListener, ChangeListener,
        MouseListener
{
   /**
    * Text field whose document sends typing, deletion and clipboard actions into the enclosing
    * applet's hexData instead of only editing its own text.
    */
   public static class myTextField extends JTextField
   {
      /**
       * Still null while the super constructor runs, so the document built during that constructor
       * gets null here and receives the applet later through setcp.
       */
      private kxyhexed cp;

      /**
       * Document for one of the two views; as an inner class it reaches the applet through the
       * enclosing field's app, which is read only when an edit happens, after construction has
       * finished.
       */
      public class myDocument extends PlainDocument
      {
         /**
          * The field this document belongs to, compared with app.text and app.hexText to tell
          * which view is being edited.
          */
         private myTextField m_f;
         private kxyhexed m_cp;

         public void setcp(kxyhexed cp)
         {
            m_cp = cp;
         }

         public myDocument(kxyhexed cp, myTextField f)
         {
            m_cp = cp;
            m_f = f;
         }

         /**
          * Applies a removal to hexData only when lastEvent is 2 (Delete, Backspace or cut); codes
          * 0, 1 and 4 drop the removal, and codes -1 and 3 let the plain document remove the text,
          * as setText does during a refresh.
          */
         public void remove(int offset, int length)
         {
            boolean b_MoveToNewLine = false;
            if (app.lastEvent == 0 || app.lastEvent == 1 ||
                  app.lastEvent == 4)
            {
               return;
            }
            // Program refreshes (-1) and arrow moves (3) need the field text itself to change; a
            // failing remove is ignored and leaves the field as it was.
            if (app.lastEvent == -1 || app.lastEvent == 3)
            {
               try
               {
                  super.remove(offset, length);
               } catch (Exception ex)
               {
               }
               return;
            }
            app.lastEvent = -1;
            myTextField f = null;
            myTextField e = null;

            if (m_f == app.text)
            {  f = app.text; e = app.hexText;}
            else if (m_f == app.hexText) {f = app.hexText;e = app.text;}
            else
            {
               try
               {
                  super.remove(offset, length);
               } catch (Exception ex)
               {
               }
               return;
            }
            int curPos = 0;

            // In the text view each byte is two columns, so the range is widened to whole bytes:
            // offset 3 with length 1 becomes offset 2 with length 2, and the end is clamped to the
            // field length.
            if (f == app.text)
            {
                  if (offset %2 == 1)
                  {
                     offset--; length++;
                  }
                  if (length %2 == 1)
                     length++;
                  if (offset + length > f.getText().length())
                     length = f.getText().length() - offset;
            }
            else if (f == app.hexText)
            {
            }
            // In the hex view one column is one digit and the range is used as given. Both views
            // start at byte hCurpos, so adding hCurpos*2 turns a field offset into a hexData
            // index: hCurpos 5 with offset 4 deletes from digit 14.
            offset += app.hCurpos * 2;
            app.hexData.delete(offset, offset + length);
            // The caret is read from the edited field after the buffer change but before
            // setCurHexText replaces both texts.
            curPos = f.getCaretPosition();
            app.setCurHexText();
            int cpos = curPos;
            // The hex caret is clamped to the new length and, on Backspace, moves back one digit.
            if (curPos > app.hexText.getText().length())
            {
               curPos = app.hexText.getText().length();
            }else if (app.b_BS)
            {
               curPos--;
               if (curPos < 0)
                  curPos = 0;
            }
            // The text caret gets the same clamp but moves back two columns, one whole byte, on
            // Backspace.
            if (cpos > app.text.getText().length())
            {
               cpos = app.text.getText().length();
            } else if (app.b_BS)
            {
               cpos -= 2;
               if (cpos < 0)
                  cpos = 0;
            }
            app.hexText.setCaretPosition(curPos);
            app.text.setCaretPosition(cpos);
            e.setScrollOffset(f.getScrollOffset());
            // With a false first argument updateOffset leaves the ruler and slider as they are.
            app.updateOffset(b_MoveToNewLine,false);
            app.setStatus ("");
         }

         /**
          * Converts typed or pasted text into hexData when lastEvent is 1 (key press) or 4 (paste)
          * and passes other inserts through; an insert that carries attributes is ignored.
          */
         public void insertString(int offset, String str,
                                  AttributeSet attr) throws BadLocationException
         {
            String hexDigits = null;
            String input = str;
            boolean b_MoveToNewLine = false;
            String status = "";

            try
            {
               if (str == null || attr != null)
                     return;

               if (app.lastEvent == 3)
               {
                  super.insertString(offset, str, attr);
                  return;
               }
               // Every character must appear in asciisymbols, even for hex input or EBCDIC data;
               // one unknown character rejects the whole insert and resets lastEvent.
               for(int a=0;a<input.length();a++)
               {
                  if (app.asciisymbols.indexOf(input.charAt(a)) < 0)
                  {
                     app.setStatus ("Invalid character(s) entered.");
                     app.lastEvent = -1;
                     return;
                  }
               }

               // Code 0 (key released) skips both branches, so the insert is dropped.
               if (app.lastEvent != 0)
               {
                  if (app.lastEvent == 1 || app.lastEvent == 4)
                  {
                     if (app.lastEvent == 4)
                     {
                        // The copied text view holds a space or a two-character escape for each
                        // byte. This loop walks the pasted columns from pstart and keeps one real
                        // character per byte. Text in another form came from elsewhere and stays.
                        if (app.pastesrc == app.text && input.matches("( .|\\\\[tnr])*"))
                        {
                           // undo the text field's escape formatting of the pasted selection
                           StringBuffer unformatted = new StringBuffer("");
                           // a indexes the pasted string and a1 the view column, so the parity
                           // test relies on pstart being even. Trace with pstart 0 and the four
                           // characters space, A, backslash, n: column 0 is skipped, column 1 adds
                           // A, and column 2 takes the escape pair and adds a newline.
                           int a = 0;
                           for(int a1= app.pstart;a1<app.pstart + input.length();a1++)
                           {
                              if (a1 % 2 == 1)
                              {
                                 unformatted.append(input.charAt(a));
                              }
                              else
                              {
                                 if (input.charAt(a) == '\\')
                                 {
                                    // Half the pair's position in escapeStrs gives the character
                                    // in escapeChars, e.g. position 2 gives position 1; a and a1
                                    // then step over the pair's second column.
                                    unformatted.append(app.escapeChars.charAt(
                                          app.escapeStrs.indexOf(input.substring(a,a+2))/2));
                                    a++; a1++;
                                 }
                              }
                              a++;
                           }
                           input = unformatted.toString();
                        }
                     }
                     if (m_f == m_cp.text)
                     {
                        StringBuffer formatted = new StringBuffer("");
                        // In the text view every inserted character becomes two hex digits from
                        // the active table.
                        hexDigits = app.getHexStr(input,formatted,m_cp.b_ascii);
                        // A "-1" marks a character missing from the table, and the degree sign is
                        // the placeholder for unmapped bytes, so either one rejects the insert;
                        // the refresh below still runs.
                        if (hexDigits.indexOf("-1") < 0 && input.indexOf('\u00b0') < 0)
                        {
                           // An insert at an odd column goes before the byte the caret is in, so
                           // bytes are never split.
                           int evenOffset = offset - offset % 2;
                           app.hexData.insert(evenOffset + app.hCurpos * 2,hexDigits);
                           offset = evenOffset + hexDigits.length();
                           // Past column hWidthx the window shifts right by the overflow in bytes
                           // and the caret stays at the last column: caret 82 plus one byte gives
                           // offset 84, so hCurpos grows by 1 and offset becomes 82.
                           if (offset > app.hWidthx)
                           {
                              app.hCurpos += (offset - app.hWidthx)/2;
                              offset = app.hWidthx;
                              b_MoveToNewLine = true;
                           }
                        }else
                              status = "Invalid character entered.";
                        // Both views are rebuilt from hexData whether or not the insert was
                        // accepted.
                        app.lastEvent = -1;
                        app.setCurHexText();

                        // Both carets take the same offset because a byte is two columns in either
                        // view.
                        app.hexText.setCaretPosition(offset);
                        app.text.setCaretPosition(offset);
                        app.hexText.setScrollOffset(app.text.getScrollOffset());
                        app.updateOffset(b_MoveToNewLine,false);
                     }
                     else
                     {
                        if (m_f == m_cp.hexText)
                        {
                           // Only 0-9 and a-f, in either case, are accepted; any other character
                           // rejects the whole insert without touching hexData.
                           for(int a=0;a < input.length();a++)
                           {
                              char c = input.charAt(a);
                              c = Character.toLowerCase(c);
                              if ((c < '0' || c > '9') && (c <'a' || c > 'f'))
                              {
                                 app.setStatus ("Invalid hex character " +
                                       input.charAt(a) + " entered.");
                                 return;
                              }
                           }
                           app.lastEvent = -1;
                           // Digits are inserted at the exact column, not at a byte boundary, so
                           // one digit shifts every later digit by a nibble; they are stored upper
                           // case.
                           app.hexData.insert(offset + app.hCurpos * 2,input.toUpperCase());
                           offset += input.length();
                           // The hex view allows one column more than the text view before
                           // shifting: offset 83 stays, while 84 moves hCurpos by (84-82)/2 = 1
                           // and puts the caret at 82.
                           if (offset > app.hWidthx + 1)
                           {
                              app.hCurpos += (offset - app.hWidthx)/2;
                              offset = app.hWidthx;
                              b_MoveToNewLine = true;
                           }
                           app.setCurHexText();
                           app.hexText.setCaretPosition(offset);
                           // The text view is one column shorter when the shown hex ends in an odd
                           // digit, so the caret is pulled back one.
                           if (offset > app.text.getText().length())
                              offset = offset -1;
                           app.text.setCaretPosition(offset);
                           app.hexText.setScrollOffset(app.text.getScrollOffset());
                           app.updateOffset(b_MoveToNewLine,false);
                        }
                        else
                        {
                           // A field that is neither view keeps the text as typed.
                           super.insertString(offset, input, attr);
                        }
                     }
                     // status is empty unless the text view rejected the input, in which case the
                     // message is shown.
                     app.setStatus (status);
                  }
                  else if (app.lastEvent == 2)
                  {
                  }
                  else
                  {
                     // Code 2 (Delete or cut) inserts nothing here; codes -1, 3 and any other code
                     // insert the text unchanged.
                     super.insertString(offset, input, attr);
                  }
               }
               // Every completed insert leaves lastEvent at -1, so a second insert from the same
               // key press counts as a refresh.
               app.lastEvent = -1;
            } catch (Throwable e)
            {
               // Any Throwable sets b_fatalError, after which setStatus no longer updates the
               // status fields.
               app.setStatus ("Out of memory");
               app.b_fatalError = true;
            }
         }
      }

      private final kxyhexed app;
      /**
       * Every field in this class is built with the applet as both app and cp; the cast relies on
       * createDefaultModel having returned a myDocument during super(columns).
       */
      public myTextField(kxyhexed app, int columns, kxyhexed cp)
      {
         super(columns);
         this.app = app;
         this.cp = cp;
         ((myDocument) getDocument()).setcp(this.cp);
      }

      /**
       * The JTextField constructor calls this before app and cp are assigned, so the document
       * starts with a null applet reference.
       */
      protected Document createDefaultModel()
      {
         return new myDocument(cp, this);
      }

      /**
       * Rounds the selection out to whole bytes and stores it in pstart and pend for the status
       * messages and for unformatting a later paste: a selection from 3 to 6 becomes 2 to 6, and 3
       * to 4 becomes 2 to 4.
       */
      private void normalizeSel()
      {
         app.pstart = getSelectionStart();
         app.pend = getSelectionEnd();
         int len = app.pend - app.pstart;
         if (app.pstart % 2 == 1)
         { app.pstart--; len++;}
         if (len % 2 == 1)
            len++;
         if (app.pstart + len > getText().length())
            len = getText().length() - app.pstart;
         app.pend = app.pstart + len;
         setSelectionStart(app.pstart);
         setSelectionEnd(app.pend);
      }
      /**
       * lastEvent 2 makes the removal done by the cut delete those bytes from hexData.
       */
      public void cut()
      {
         normalizeSel();
         app.setStatus("" + (app.pend - app.pstart)
               + " hex digits cut to clipboard");
         app.pastesrc = this;
         app.lastEvent = 2;
         super.cut();
      }
      /**
       * Copying changes no text; pastesrc and pstart are kept for the paste that follows.
       */
      public void copy()
      {
         normalizeSel();
         app.setStatus("" + (app.pend - app.pstart)
               + " hex digits copied to clipboard");
         app.pastesrc = this;
         app.lastEvent = 1;
         super.copy();
      }
      /**
       * While lastEvent is 4, removals are ignored and the insert takes the paste path. With a
       * selection, the cut that follows runs with code 2, so its removal is applied to hexData.
       * The digit count shown comes from the last copy or cut, not from this paste.
       */
      public void paste()
      {
         if (getSelectionStart() != getSelectionEnd())
         {
            app.lastEvent = 4;
            super.paste();
            app.setStatus("" + (app.pend - app.pstart) +
                  " hex digits pasted from clipboard");
            app.lastEvent = 2;
            super.cut();
         }
         else
         {
            app.setStatus("" + (app.pend - app.pstart) +
                  " hex digits pasted from clipboard");
            app.lastEvent = 4;
            super.paste();
         }
      }
   }
   private myTextField hexText = new myTextField(this,72,this);
   private myTextField text = new myTextField(this,72,this);
   /**
    * Ruler above the views, filled by updateOffset with a mark every ten bytes.
    */
   private JTextField offsetRuler = new JTextField(72);
   private JTextField Status = new JTextField(60);

   /**
    * Read-only readouts set by setStatus: total bytes, the byte index at the caret, and that byte
    * as text and as hex.
    */
   private JTextField totalsz = new JTextField(7);
   private JTextField curpos = new JTextField(7);
   private JTextField curtxt = new JTextField(2);
   private JTextField curhex = new JTextField(2);

   /**
    * Last user action, read by the documents: -1 none or program refresh, 0 key released, 1 key
    * press or copy, 2 Delete, Backspace or cut, 3 left or right arrow, 4 paste.
    */
   private int lastEvent = -1;
   /**
    * Slider range, recomputed by updateOffset as hexData.length()/hWidthx + 1.
    */
   private int sliderMax = 100;

   private boolean allText;
   /**
    * b_BS marks a Backspace for caret handling in remove; b_ascii picks the conversion table;
    * scrollChange skips the change event caused by updateOffset setting the slider; b_fatalError
    * stops setStatus.
    */
   private boolean b_BS,b_ascii=true,scrollChange=false,b_fatalError=false;
   /**
    * Source field and byte-rounded selection of the last copy or cut, used when the next paste is
    * unformatted.
    */
   private JTextField pastesrc = null;
   private int pstart=0,pend=0;
   /**
    * Character i of escapeChars is shown as characters 2i and 2i+1 of escapeStrs, so the two
    * strings must stay in step.
    */
   private String escapeChars = "\t\n\r";
   private String escapeStrs = "\\t\\n\\r";
   private StringBuffer shortTxt = new StringBuffer("");

   /**
    * Whole buffer as hex digits, two per byte; hex-view edits can leave an odd length.
    */
   StringBuffer hexData = new StringBuffer("");
   /**
    * hCurpos is the first byte in the visible window; hWidth is the bytes covered by the ruler,
    * and hWidthx is the same span in digits and text columns.
    */
   int hCurpos = 0,hWidth = 41,hWidthx=hWidth*2;

   /**
    * Shows a message, or the odd-digit warning when the message is empty, and refreshes the
    * readouts for the byte under the text-view caret.
    */
   public void setStatus(String s)
   {
      System.out.println("setStatus " + s);
      int curPos = text.getCaretPosition();
      hexText.getCaretPosition();
      int e1 = hexData.length();
      if (b_fatalError)
         return;
      if (s == "")
      {
         if ((hexData.length() % 2) == 1)
         {
            s = "Odd number of hexadecimal digits. Last digit will be lost.";
         }
         Status.setText(s);
      }
      else
      {
         Status.setText(s);
      }
      // The caret is rounded down to its byte and offset by the window start: caret 7 with hCurpos
      // 5 gives digit 16, which is byte 8.
      int cpos2 = curPos;
      if (cpos2 %2 == 1)
         cpos2--;
      cpos2 += hCurpos*2;
      // With two digits left the byte is shown both ways; a single trailing digit is shown alone
      // with no text.
      if (cpos2 < e1-1)
      {
         String s1 = hexData.substring(cpos2,cpos2 + 2);
         curhex.setText(s1);
         curtxt.setText(getTextStr(s1,b_ascii,true));
      }
      else if (cpos2 < e1)
      {
         curhex.setText(hexData.substring(cpos2,cpos2 + 1));
         curtxt.setText("");
      }
      else
      {
         curhex.setText("");
         curtxt.setText("");
      }
      // Integer division keeps an odd trailing digit out of the byte total.
      totalsz.setText(String.valueOf(e1/2));
      curpos.setText(String.valueOf(cpos2/2));
   }

   /**
    * Table for ASCII mode: a character's position is its byte value, and the degree sign stands
    * for bytes with no shown character; getTextStr uses it only for values below 127.
    */
   String asciisymbols =
         "\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\t\n\u00b0\u00b0\r\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0 !\"#$%&'()*+,-./" +
         "0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

   /**
    * Same layout for EBCDIC mode, indexed by byte value in getTextStr and searched by character in
    * getHex.
    */
   String ebcdicsymbols =
         "\u00b0\u00b0\u00b0\u00b0\u00b0\t\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\r\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\n\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0 \u00b0\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b0\u00b0.<(+\u00b0&\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0!$*);\u00b0-/\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b0|,%_>?\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0:#@'=\"\u00b0abcdefghi\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0jklmnopqr\u00b0\u00b0\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0~stuvwxyz\u00b0\u00b0\u00b0[\u00b0\u00b0\u00b0^\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b0\u00b0`\u00b0\u00b0\u00b0]\u00b0\u00b0{ABCDEFGHI\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b0}JKLMNOPQR\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\\\u00b0STUVWXYZ\u00b0\u00b0" +
         "\u00b0\u00b0\u00b0\u00b00123456789\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0";

   /**
    * Encodes a character as its first position in the selected table, written as upper-case hex;
    * positions below 16 get a leading zero, so 9 becomes "09".
    */
   public String getHex(char c1,boolean b_ascii)
   {
      System.out.println("getHex " + c1 + "   " + b_ascii);
      String s;
      int i = 0;
      if (b_ascii)
      {
         i = asciisymbols.indexOf(c1);
      }
      else
      {
         System.out.println("EBCIC");
         i = ebcdicsymbols.indexOf(c1);
      }
      s = Integer.toString(i,16).toUpperCase();
      if (s.length() == 1)
         return "0" + s;
      else
         return s;
   }

   /**
    * Replaces hexData with the encoding of the characters after the first ':'. If there is no ':',
    * indexOf is -1 and the loop starts at 0. A character the table lacks becomes the degree sign.
    */
   public void setHexTextStr(String s,boolean b_ascii)
   {
      // skip the prefix up to ':' and convert the remaining characters to hex
      System.out.println("getHexStr " + s + "  " + text + "  " +b_ascii);
      char c1;
      try
      {
         hexData.setLength(0);
         int l = s.length();
         int i = s.indexOf(':');
         for (i++;i<l;i++)
         {
            c1 = s.charAt(i);
            String h = getHex(c1,b_ascii);
            // getHex answers "-1" for a character its table lacks
            hexData.append(h.equals("-1") ? getHex('\u00b0',b_ascii) : h);
         }
      } catch (java.lang.Throwable e)
      {
         // On a Throwable hexData keeps the digits appended so far.
         setStatus ("Out of memory");
         b_fatalError = true;
      }
   }

   /**
    * Returns the hex digits for s and fills s2, cleared first, with the two-column view text: a
    * space plus the character, or the escape pair for a tab, newline or return.
    */
   public String getHexStr(String s,StringBuffer s2,boolean b_ascii)
   {
      System.out.println("getHexStr " + s + "  " + s2 + "  " + b_ascii);
      StringBuffer sbuf = new StringBuffer("");
      char c1;
      int l;
      s2.setLength(0);
      l = s.length();
      int i;
      for (i=0;i<l;i++)
      {
         c1 = s.charAt(i);
         sbuf.append(getHex(c1,b_ascii));
         int temp = escapeChars.indexOf(c1);
         if (temp < 0)
         {
            s2.append(" ");
            s2.append(c1);
         }
         else
         {
            s2.append(escapeStrs.substring(temp*2,temp*2+2));
         }
      }
      System.out.println("getHexStr sbuf=" + sbuf.toString());
      return(sbuf.toString());
   }

   /**
    * Rebuilds both views from the hWidthx+2 digits starting at hCurpos, one byte more than the
    * ruler covers; hCurpos 10 shows digits 20 to 103, or fewer at the end of the buffer. The text
    * is derived from the shown hex, so the two views stay column-aligned.
    */
   public void setCurHexText()
   {
      // program code: both views follow, whatever key event came last
      lastEvent = -1;
      int offset = hCurpos*2 + hWidthx+2;
      if (offset > hexData.length())
         offset = hexData.length();
      hexText.setText(hexData.substring(hCurpos*2, offset));
      System.out.println("hexText is " + hexText.toString());
      text.setText(getTextStr(hexText.getText(),b_ascii,true));
      System.out.println("text is " + text.toString());
   }

   /**
    * Decodes pairs of hex digits through the selected table; with b_format each byte becomes two
    * columns, as in getHexStr, and without it a single raw character.
    */
   public String getTextStr(String s,boolean b_ascii,boolean b_format)
   {
      System.out.println("getTextStr " + s + "  " + b_ascii);
      StringBuffer sb = new StringBuffer("");
      char c1,c2,cval;
      int e;
      int value;
      try
      {
         e = s.length();
         // drop the trailing digit if the number of digits is odd
         if (e%2 == 1)
         {
            e--;
         }

         for (int loc = 0;loc < e;loc+=2)
         {
            c1 = Character.toLowerCase(s.charAt(loc));
            c2 = Character.toLowerCase(s.charAt(loc + 1));
            System.out.println("c1 =  " + s.charAt(loc));
            // Each pair is read as high nibble then low nibble: "4f" gives 4*16 + 15 = 79.
            if (c1 >= 'a')
            {
               value = (c1-'a' + 10)*16;
            }
            else
            {
               value = (c1-'0')*16;
            }
            if (c2 >= 'a')
            {
               value = value + (c2 - 'a' + 10);
            }
            else
            {
               value = value + (c2 - '0');
            }
            if (b_ascii)
            {
               // In ASCII mode, values of 127 and above have no table entry and show as the degree
               // sign.
               if (value < 127 && value >= 0)
               {
                  cval = asciisymbols.charAt(value);
                  int i = escapeChars.indexOf(cval);
                  if (i >= 0 && b_format)
                  {
                     sb.append(escapeStrs.substring(i*2,i*2+2));
                  }
                  else
                  {
                     if (b_format)
                        sb.append(" ");
                     sb.append(cval);
                  }
               }
               else
               {
                  if (b_format)
                     sb.append(" ");
                  sb.append("\u00b0");
               }
            }
            else
            {
               cval = ebcdicsymbols.charAt(value);
               System.out.println("cval =  " + cval);
               int i = escapeChars.indexOf(cval);
               if (i >= 0 && b_format)
               {
                  sb.append(escapeStrs.substring(i*2,i*2+2));
               }
               else
               {
                  if (b_format)
                     sb.append(" ");
                  sb.append(cval);
               }
            }
            System.out.println("sbuf =  " + sb.toString());
         }
         return(sb.toString());
      } catch (java.lang.Throwable e1)
      {
         // After a Throwable the result is null; getValues then fails on indexOf and lands in its
         // own catch.
         setStatus ("Out of memory");
         b_fatalError = true;
         return null;
      }
   }
   private Font fontHeading;
   private Font fontValue;
   private Color bgColor;
   private Color accentColor;
   private Color accentTextColor;
   /**
    * Page window from the JavaScript bridge, used by init to call LoadCheck.
    */
   private JSObject documentWindow;

   private JButton button = new JButton("Return result to form");
   private JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, sliderMax, 0);
   /**
    * Values read by the page: the text, the hex digits, and a flag that init sets to "1" and
    * getValues sets to "1", "0" or "2".
    */
   private String [] args = new String [3];
   /**
    * Page background colour, overridable by the bg_red, bg_green and bg_blue parameters in init.
    */
   int bgRed = 255;
   int bgGreen = 255;
   int bgBlue = 255;

   private JLabel  totL = new JLabel("               Total Bytes      ", SwingConstants.LEADING);
   private JLabel  curL = new JLabel("               Current Position ", SwingConstants.LEADING);

   private JLabel  stat = new JLabel(" Status        ", SwingConstants.LEADING);
   private JLabel  sliderH = new JLabel("               ", SwingConstants.LEADING);

   private JLabel  asc = new JLabel(" Text          ", SwingConstants.LEADING);
   private JLabel  hex = new JLabel(" Hexadecimal   ", SwingConstants.LEADING);
   private JLabel  offsetHeading = new JLabel(" Offset        ", SwingConstants.LEADING);

   private JLabel  curtxtL = new JLabel("              Current text ", SwingConstants.LEADING);
   private JLabel  curhexL = new JLabel("              Current hex  ", SwingConstants.LEADING);
   private JLabel  dummy5 = new JLabel("                               ", SwingConstants.LEADING);
   private JLabel  dummy6 = new JLabel("                               ", SwingConstants.LEADING);
   private JLabel offsetValue = new JLabel("0");

   private int asciiLength = 0;
   private String temp;
   private int loc = 0;
   private char resAscii;
   private String readOnly;

   /**
    * Looks up the page window, styles and lays out the rows, registers listeners, shows an empty
    * status, then calls LoadCheck with args, whose first element is then "0".
    */
   public void init()
   {
      try
      {
         documentWindow = JSObject.getWindow(this);
      } catch (Exception e) {
         System.out.println("Error: " + e);
      }

      Status.setHorizontalAlignment(SwingConstants.LEFT);
      offsetRuler.setHorizontalAlignment(SwingConstants.LEFT);
      curpos.setHorizontalAlignment(SwingConstants.RIGHT);
      totalsz.setHorizontalAlignment(SwingConstants.RIGHT);

      // select background color
      if (getParameter("bg_red") != null)
         bgRed = Integer.parseInt(getParameter("bg_red"));
      // A non-numeric parameter makes parseInt throw out of init, and a value outside 0..255 makes
      // the Color constructor throw.
      if (getParameter("bg_green") != null)
         bgGreen = Integer.parseInt(getParameter("bg_green"));
      if (getParameter("bg_blue") != null)
         bgBlue = Integer.parseInt(getParameter("bg_blue"));
      bgColor = new Color(bgRed, bgGreen, bgBlue);
      accentColor = new Color(70,130,180);
      accentTextColor = new Color(255,255,255);

      fontHeading = new Font("Monospaced", Font.BOLD, 14);
      fontValue =  new Font("Monospaced", Font.PLAIN, 12);

      slider.setBackground(Color.white);

      curtxtL.setFont(fontHeading);
      curhexL.setFont(fontHeading);
      dummy5.setFont(fontHeading);
      dummy6.setFont(fontHeading);

      totL.setFont(fontHeading);
      curL.setFont(fontHeading);

      // The readouts are disabled and not editable, so only setStatus changes them.
      curhex.setEditable(false);
      curhex.enableInputMethods(false);
      curhex.setEnabled(false);
      curhex.setFont(fontHeading);
      curhex.setBackground(accentColor);

      totalsz.setEditable(false);
      totalsz.enableInputMethods(false);
      totalsz.setEnabled(false);
      totalsz.setFont(fontHeading);
      totalsz.setBackground(accentColor);

      curtxt.setEditable(false);
      curtxt.enableInputMethods(false);
      curtxt.setEnabled(false);
      curtxt.setFont(fontHeading);
      curtxt.setBackground(accentColor);

      curpos.setEditable(false);
      curpos.enableInputMethods(false);
      curpos.setEnabled(false);
      curpos.setFont(fontHeading);
      curpos.setBackground(accentColor);

      Status.setEditable(false);
      Status.enableInputMethods(false);
      stat.setFont(fontHeading);

      offsetRuler.setEditable(false);
      offsetRuler.enableInputMethods(false);
      offsetRuler.setEnabled(false);
      offsetRuler.setFont(fontHeading);
      asc.setFont(fontHeading);
      hex.setFont(fontHeading);
      offsetHeading.setFont(fontHeading);
      sliderH.setFont(fontHeading);

      text.setFont(fontHeading);
      hexText.setFont(fontHeading);
      hexText.setBackground(Color.white);
      text.setBackground(Color.white);

      offsetRuler.setBackground(accentColor);
      Status.setBackground(accentColor);

      offsetRuler.setForeground(accentTextColor);
      stat.setForeground(accentColor);
      Status.setForeground(accentTextColor);
      asc.setForeground(accentColor);
      sliderH.setForeground(accentTextColor);
      hex.setForeground(accentColor);
      offsetHeading.setForeground(accentColor);

      args[2] = "1";

      Container cp = getContentPane();
      JPanel sliderLine = new JPanel();
      sliderLine.setLayout(new BoxLayout(sliderLine,BoxLayout.X_AXIS));

      sliderLine.add(sliderH);
      sliderLine.add(slider);

      JPanel offsetLine = new JPanel();
      offsetLine.setLayout(new BoxLayout(offsetLine,BoxLayout.X_AXIS));
      offsetLine.add(offsetHeading);
      offsetLine.add(offsetRuler);

      JPanel texts = new JPanel();
      texts.setLayout(new BoxLayout(texts,BoxLayout.X_AXIS));
      texts.add(asc);
      texts.add(text);
      JPanel hexs = new JPanel();
      hexs.setLayout(new BoxLayout(hexs,BoxLayout.X_AXIS));
      hexs.add(hex);
      hexs.add(hexText);
      JPanel spaceLine = new JPanel();
      spaceLine.setLayout(new BoxLayout(spaceLine, BoxLayout.X_AXIS));
      JPanel buttonWrapper = new JPanel();
      buttonWrapper.setLayout(new BoxLayout(buttonWrapper, BoxLayout.X_AXIS));
      JPanel spaceLine2 = new JPanel();
      spaceLine2.setLayout(new BoxLayout(spaceLine2, BoxLayout.X_AXIS));

      JPanel curtextLine = new JPanel();

      curtextLine.setLayout(new BoxLayout(curtextLine, BoxLayout.X_AXIS));

      curtextLine.add(curL,0);
      curtextLine.add(curpos,1);
      curtextLine.add(curtxtL,2);
      curtextLine.add(curtxt,3);
      curtextLine.add(dummy5,4);

      JPanel curhexLine = new JPanel();
      curhexLine.setLayout(new BoxLayout(curhexLine, BoxLayout.X_AXIS));
      curhexLine.add(totL,0);
      curhexLine.add(totalsz,1);
      curhexLine.add(curhexL,2);
      curhexLine.add(curhex,3);
      curhexLine.add(dummy6,4);

      JPanel statLine = new JPanel();
      statLine.setLayout(new BoxLayout(statLine, BoxLayout.X_AXIS));
      statLine.add(stat);
      statLine.add(Status);

      JPanel buttonLine = new JPanel();
      buttonLine.setLayout(new BoxLayout(buttonLine, BoxLayout.X_AXIS));
      cp.setBackground(bgColor);

      buttonWrapper.setBackground(bgColor);
      buttonLine.setBackground(bgColor);
      sliderLine.setBackground(bgColor);
      offsetLine.setBackground(bgColor);
      texts.setBackground(bgColor);
      hexs.setBackground(bgColor);
      spaceLine.setBackground(bgColor);
      curhexLine.setBackground(bgColor);
      statLine.setBackground(bgColor);
      spaceLine2.setBackground(bgColor);
      curtextLine.setBackground(bgColor);
      statLine.setBackground(bgColor);
      buttonWrapper.setBackground(bgColor);
      statLine.setBackground(bgColor);

      // Eleven grid rows for the ten panels added in order below, so the last row stays empty.
      cp.setLayout(new GridLayout(11,1));

      cp.add(buttonWrapper,0);
      cp.add(sliderLine,1);
      cp.add(offsetLine,2);
      cp.add(texts,3);
      cp.add(hexs,4);
      cp.add(spaceLine,5);
      cp.add(curtextLine,6);
      cp.add(curhexLine,7);
      cp.add(spaceLine2,8);
      cp.add(statLine,9);

      // Both views share this applet as key and mouse listener, which keeps their carets paired.
      text.addMouseListener(this);
      hexText.addMouseListener(this);
      text.addKeyListener(this);
      hexText.addKeyListener(this);
      slider.addChangeListener(this);
      setStatus("");
      args[0] = "0";
      // documentWindow stays null if getWindow failed in a non-browser host
      if (documentWindow != null)
         documentWindow.call("LoadCheck", args);
   }

   /**
    * Redraws the ruler and sets the slider only when b_MoveToNewLine is true; otherwise the call
    * does nothing.
    */
   public void updateOffset(boolean b_MoveToNewLine,boolean b_MoveByScroller)
   {
      System.out.println("updateOffset ");
      if (b_MoveToNewLine)
      {
         int h = hCurpos;
         int i = h;
         StringBuffer sb = new StringBuffer("");

         // pad with blanks up to the next multiple of ten
         while (h %10 !=0)
         {
            h++;
            sb.append("  ");
         }
         i = h;
         // Each mark sits at column (h-hCurpos)*2, the text column of byte h. With hCurpos 3, 14
         // blanks come first, "|10" lands at column 14, and 17 blanks fill to column 34, where
         // "|20" goes.
         while (h - hCurpos < hWidth)
         {
            if ((h % 10 == 0))
            {
               sb.append("|");
               sb.append(String.valueOf(h));
            }
            // Pads each ten-byte block to 20 columns, counting the characters the mark used.
            i = 20 - (sb.length() - (h-hCurpos)*2);
            while (i-- > 0)
               sb.append(" ");
            h += 10;
         }
         offsetRuler.setText(sb.toString());
         offsetRuler.setCaretPosition(0);
         // One slider step per window width of digits, plus one so an empty buffer still has a
         // range.
         sliderMax = hexData.length()/hWidthx+1;
         slider.setMaximum(sliderMax);
         if (!b_MoveByScroller)
         {
            i = 0;
            if (hexData.length() > 0)
            {
                 // hexData.length() counts digits, hence the factor 2.0: with 410 bytes sliderMax
                 // is 11, and hCurpos 205 gives 205/820*22 = 5.5, set as 5.
                 i = (int)((float)hCurpos/hexData.length()*(2.0*sliderMax));
            }
            // only a set that moves the slider fires the event that scrollChange skips
            scrollChange = i != slider.getValue();
            System.out.println("Set slider: " + i);
            slider.setValue(i);
         }
      }
   }

   // keeps the carets of both fields in step after arrow keys
   public void keyReleased(KeyEvent event)
   {
      // Code 0 makes any removal that reaches a document before the next key press be dropped.
      lastEvent = 0;
      JTextField f = null;
      JTextField e = null;
      int curPos = 0;
      int keyCode = event.getKeyCode();
      if ((keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT))
      {
         setStatus("");
         f = (JTextField) event.getSource();
         curPos = f.getCaretPosition();
         if (f == text)
            e = hexText;
         else if (f == hexText)
            e = text;
         else
            return;

         // The caret is copied to the other view only when it fits inside that view's text.
         if (curPos >= 0 && curPos < e.getText().length())
            e.setCaretPosition(curPos);
         e.setScrollOffset(f.getScrollOffset());
      }
      updateOffset(false,false);
   }

   public void keyTyped(KeyEvent event)
   {
   }

   /**
    * Sets lastEvent for the document call the key will cause, then handles Backspace, Delete and
    * the arrow keys itself.
    */
   public void keyPressed(KeyEvent event)
   {
      System.out.println("keyPressed " + event.getKeyCode());
      JTextField f = null;
      JTextField e = null;
      int curPos = 0;
      int keyCode;
      int l = 0;
      boolean b_MoveToNewLine = false;

      // Cleared on every key press, so only a Backspace's removal moves the carets back.
      b_BS = false;
      lastEvent = 1;
      keyCode = event.getKeyCode();
      f = (JTextField) event.getSource();
      l = f.getText().length();
      curPos = f.getCaretPosition();
      if (keyCode == KeyEvent.VK_DELETE)
      {
         lastEvent = 2;
      }
      // Backspace at caret 0 leaves lastEvent 1 and returns before the status refresh.
      if (keyCode == KeyEvent.VK_BACK_SPACE)
      {
         if (curPos > 0)
         {
            lastEvent = 2;
            b_BS = true;
         }
         return;
      }
      // Swing runs key listeners before the field's own arrow action, so f gets one step here and
      // that action adds the second, while e is moved both steps directly; curPos is first rounded
      // down to its byte.
      if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT)
      {
         lastEvent = 3;
         setStatus("");
         if (f == text)
            e = hexText;
         else if (f == hexText)
            e = text;
         else
            return;

         int dir = 0;
         int k,m;

         curPos = f.getCaretPosition();
         if (curPos %2 == 1)
            curPos--;
         dir = keyCode == KeyEvent.VK_RIGHT ? 1: -1;
         k = curPos + dir;
         m = curPos + dir * 2;

         // At the left edge the window scrolls back one byte, when it can, instead of the caret
         // moving.
         if ((curPos == 0) && dir == -1)
         {
            if (hCurpos != 0)
            {
               hCurpos--;
               setCurHexText();
               e.setCaretPosition(0);
               b_MoveToNewLine = true;
            }
            f.setCaretPosition(0);
         }else if (curPos == hWidthx && dir == 1)
         {
            // At the right edge the window scrolls forward one byte unless it already ends at the
            // buffer end; both carets go to column hWidthx-1, clamped to the field length, and the
            // arrow's own step then moves f on.
            if ((hCurpos+hWidth)*2 != hexData.length())
            {
               hCurpos++;
               setCurHexText();
               l = hWidthx-1;
               k = f.getText().length();
               if (k < l)
                  l = k;
               f.setCaretPosition(l);
               l = hWidthx-1;
               k = e.getText().length();
               if ( k < l)
                  l = k;
               e.setCaretPosition(l);
               b_MoveToNewLine = true;
            }
         }
         else
         {
            // A caret is moved only when its target lies within the field.
            if (k <= f.getText().length())
               f.setCaretPosition(k);
            if (m <= f.getText().length())
               e.setCaretPosition(m);
         }
      }
      setStatus("");
      updateOffset(b_MoveToNewLine,false);
   }

   /**
    * Getters the page calls after getValues to read args.
    */
   public String getValue1()
   {
      return (args[0]);
   }
   public String getValue2()
   {
      return (args[1]);
   }
   public String getValue3()
   {
      return (args[2]);
   }

   /**
    * Prepares args for the page: the hex digits, their unformatted text, and a flag for whether
    * that text contains no degree signs and no carriage returns.
    */
   public void getValues()
   {
      System.out.println("getValues " );
      String s;
      int temp = hexData.length();

      try
      {
         // The odd digit is removed from hexData itself, not only from the result.
         if (temp % 2 == 1)
         {
            hexData.setLength(temp-1);
         }
         args[1] = hexData.toString();
         s = getTextStr(args[1],b_ascii,false);
         allText = true;
         if (s.indexOf('\u00b0') >= 0 || s.indexOf('\r') >= 0)
            allText = false;
         args[0] = s;
         // "1" when the data is all displayable text
         if (allText)
            args[2] = "1";
         else
            args[2] = "0";
         System.out.println(":" + args[0] + ":" + args[1] + ":" + args[2]);
      }catch (java.lang.Throwable e)
      {
         // "2" tells the page the conversion failed; the message goes in args[0].
         args[2] = "2";
         args[0] = "Out of memory.";
      }
   }

   /**
    * Loads data from the page. param is a type letter, a read-only letter, a numeric code page and
    * ':' before the data, as in "DF37:abc"; 'D' means text to encode, anything else means hex
    * digits, and 'T' in second place makes both views read-only.
    */
   public void performConversion(String param)
   {
      System.out.println("performConversion " + param);
      b_ascii = true;

      try
      {
         if (param != null && param.length() > 1)
         {
            System.out.println("input:" + param + ":");
            readOnly = param.substring(1,2);
            if (readOnly.equals("T"))
            {
               text.setEditable(false);
               hexText.setEditable(false);
            }
            // The code page number is the text between position 2 and the first ':'; a missing ':'
            // or non-digits throw and end in the catch below.
            int ccsid = Integer.parseInt(param.substring(2,param.indexOf(':')));
            String s = param.substring(2,param.indexOf(':'));
            // Padded to three digits and prefixed, so 37 becomes cp037, a Java charset name.
            if (s.length() < 3)
               s = "0" + s;
            s = "cp" + s;
            // A single 0x20 byte decoded in that charset tells the family: if it decodes to a
            // space the data is taken as ASCII-based, otherwise as EBCDIC.
            byte [] b = {' '};
            try
            {
               String s2 = new String(b,s);
               if (s2.equals(" "))
               {
                  b_ascii = true;
               }
               else
               {
                  b_ascii = false;
               }
            } catch (UnsupportedEncodingException ex)
            {
               // When the runtime lacks that charset, these code page numbers are taken as EBCDIC
               // and every other number as ASCII.
               if (ccsid == 37 || ccsid == 258 ||ccsid == 273 || ccsid == 280 ||
                     ccsid == 281 || ccsid == 285 || ccsid == 290 || ccsid == 297 ||
                     ccsid == 1047 || ccsid == 500)
                  b_ascii = false;
            }

            if (param.charAt(0) == 'D') // text data, converted to hex digits
            {
               setHexTextStr(param,b_ascii);
            }
            else
            {
               // Hex data is appended to the old data; the delete up to the first ':' below
               // removes the old data with the prefix.
               hexData.append(param);
               System.out.println("hexData is " + param);
               int p;
               for(p=0;p<hexData.length();p++)
               {
                  if (hexData.charAt(p) == ':')
                     break;
               }
               hexData.delete(0,p+1);
            }
            // The window, carets and scrolling restart at the first byte, and
            // updateOffset(true,false) redraws the ruler and resets the slider.
            hCurpos = 0;
            setCurHexText();
            text.setCaretPosition(0);
            hexText.setCaretPosition(0);
            text.requestFocus();
            text.setScrollOffset(0);
            hexText.setScrollOffset(0);
            setStatus("");
            updateOffset(true,false);
         }
         else
         {
            // A missing or one-character param clears both views but leaves hexData untouched.
            hexText.setText("");
            text.setText("");
         }
      }catch (java.lang.Throwable e)
      {
         System.out.println("Exception:" + e);
         e.printStackTrace();
         setStatus ("Out of memory");
         b_fatalError = true;
      }
   }

   /**
    * Moves the window to the slider position once dragging ends; a change caused by updateOffset
    * setting the slider is skipped once through scrollChange.
    */
   public void stateChanged(ChangeEvent event)
   {
      int bytes;
      JSlider source;
      int value;
      source = (JSlider) event.getSource();
      if (scrollChange)
      {
         scrollChange = false;
         return;
      }
      if (!source.getValueIsAdjusting())
      {
         value = source.getValue();
         bytes = hexData.length()/2;
         // Roughly inverts updateOffset's mapping, minus one byte: value 5 of 11 over 410 bytes
         // gives 186.36, so hCurpos is 185 after the cast and subtraction; the clamps then keep it
         // within 0..bytes-1, and an empty buffer ends at 0.
         hCurpos = (int)((float)value/sliderMax*bytes)-1;

         if (hCurpos >= bytes)
            hCurpos = bytes-1;
         if (hCurpos < 0)
            hCurpos = 0;
         setCurHexText();
         text.setCaretPosition(0);
         hexText.setCaretPosition(0);
         hexText.setScrollOffset(0);
         text.setScrollOffset(0);
         offsetRuler.setScrollOffset(0);
      }
      // The ruler is redrawn on every change, even mid-drag, while the slider is left as it is.
      setStatus("");
      updateOffset(true,true);
   }

   /**
    * Forwarded so that both a click and the end of a drag align the other view's caret.
    */
   public void mouseReleased(MouseEvent event)
   {
      mouseClicked(event);
   }

   public void mouseClicked(MouseEvent event)
   {
      JTextField f = null;
      JTextField e = null;
      int curPos = 0;
      java.lang.Object source = event.getSource();
      if (source instanceof JTextField)
      {
         f = (JTextField) source;
         if (f == text)
            e = hexText;
         else if (f == hexText)
            e = text;
         else
            return;

         curPos = f.getCaretPosition();
         // The other view may be one column shorter, so the caret is pulled back one when it would
         // fall past that view's end.
         if (curPos > e.getText().length())
            curPos--;
         e.setCaretPosition(curPos);
         setStatus("");
      }
   }

   public void mousePressed(MouseEvent event)
   {
   }

   public void mouseEntered(MouseEvent event)
   {
   }

   public void mouseExited(MouseEvent event)
   {
   }
}
