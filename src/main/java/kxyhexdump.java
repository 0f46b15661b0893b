/*
 * Renders a message as a hex dump in a read-only applet text area: sixteen bytes a row, each row
 * an eight-digit offset, the hex pairs and a bracketed text column. setTextAreaValue takes either
 * a hex string or plain text and builds the other form through getTextStr or getHexStr, using the
 * ASCII or EBCDIC lookup table that isAscii picks. It then hands both forms to DumpHex. For each
 * row, appendHexText and appendAsciiText recompute the byte range through locateLineBytesPos into
 * shared position fields and append to the shared builder m_strB, which setTextAreaValue then
 * shows.
 */
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class kxyhexdump extends JApplet {
	private JTextArea area = new JTextArea("");
	/**
	 * Bytes per dump row; row n covers bytes (n-1)*16 through n*16-1.
	 */
	private static final int offSet = 16;
	/**
	 * Row range and pad count are set by locateLineBytesPos and read by the append methods;
	 * padSpaces uses up the pad count back to zero.
	 */
	private int iStartPos = 0;
	private int iEndPos = 0;
	private int iPadSpaceCnt = 0;
	/**
	 * Output buffer for the whole dump; DumpHex clears it and setTextAreaValue displays it.
	 */
	private StringBuilder m_strB = new StringBuilder();
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/** table to convert a nibble to a hex char */
    public static String m_hexaTable   = "0123456789ABCDEF";
    /** high nibble bit mask */
    public static byte m_highByte = (byte) 0xF0;
    /** low nibble bit mask */
    public static byte m_lowByte  = (byte) 0x0F;
	

	/**
	 * Character for each ASCII code by position, with the degree sign marking codes that have no
	 * printable form; getHex and getTextStr treat a character's index as its byte value.
	 */
	String asciisymbols="\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\t\n\u00b0\u00b0\r\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0 !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
	/**
	 * Same position-for-code lookup for EBCDIC, used when isAscii finds the code page is not
	 * ASCII-based.
	 */
	String ebcdicsymbols="\u00b0\u00b0\u00b0\u00b0\u00b0\t\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\r\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\n\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0 \u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0.<(+\u00b0&\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0!$*);\u00b0-/\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0|,%_>?\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0:#@'=\"\u00b0abcdefghi\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0jklmnopqr\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0~stuvwxyz\u00b0\u00b0\u00b0[\u00b0\u00b0\u00b0^\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0`\u00b0\u00b0\u00b0]\u00b0\u00b0{ABCDEFGHI\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0}JKLMNOPQR\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0\\\u00b0STUVWXYZ\u00b0\u00b0\u00b0\u00b0\u00b0\u00b00123456789\u00b0\u00b0\u00b0\u00b0\u00b0\u00b0";
 	/**
 	 * The escape character at index i pairs with the two-character text at 2i of escapeStrs, e.g.
 	 * a newline (index 1) shows as backslash-n from substring(2, 4).
 	 */
 	private String escapeChars = "\t\n\r";
	private String escapeStrs = "\\t\\n\\r";
	

	public void init() {
		area.setEditable(false);
		// A fixed-width font keeps the offset, hex and text columns aligned.
		Font font = new Font("Courier New", Font.BOLD, 16);
		area.setFont(font);
		JScrollPane sp = new JScrollPane(area);
		add(sp);
	}
	
	public kxyhexdump() {
		iStartPos = 0;
		iEndPos = 0;
		iPadSpaceCnt = 0;
	}
	
	public void setTextAreaValue(String value, String mode, String ccsid) {
		try {
			boolean isText =  false;
			
			// Any other mode treats the value as a string of hex pairs.
			if (mode.equalsIgnoreCase("ascii"))
				isText = true;	
			
			String valueToHandle;
			// 1024*1024 = 1048576
			// Input is capped at 1048576 characters; in hex mode that is 524288 bytes, in text
			// mode 1048576 characters.
			if (value.length() >= 1048576)
				valueToHandle = value.substring(0, 1048576);
			else 
				valueToHandle = value;
			
			String hexStr = null;
			String textStr = null;
			if (!isText) {
				hexStr = valueToHandle;
				textStr = getTextStr(valueToHandle, isAscii(ccsid), false);
			} else {
				textStr = valueToHandle;
				StringBuffer tbuf = new StringBuffer("");
				hexStr = getHexStr(valueToHandle, tbuf, isText);
			}
			// One byte a character: ISO-8859-1 holds ASCII and the degree sign in one byte each,
			// so the text column keeps in step with the hex column.
			byte[] bytesArray = textStr.getBytes("ISO-8859-1");
			
			DumpHex(bytesArray, hexStr);
			area.setText(m_strB.toString());
		}
		catch (Exception e) {
			// Errors are only printed; if getTextStr returned null, getBytes throws before DumpHex
			// and the area keeps what it showed before.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the character's table position as two uppercase hex digits, e.g. 'A' at index 65
	 * gives 41 and a tab at index 9 gives 09 after padding; indexOf finds the first match, so the
	 * degree sign gives 00.
	 */
	public String getHex(char val, boolean ascii){
		int loc=0;
		if (ascii){
			loc=asciisymbols.indexOf(val);
		}
		else{
			loc=ebcdicsymbols.indexOf(val);
		}
		// A character absent from the ASCII table gets the one byte the text column takes for it.
		if (loc < 0 && ascii)
			loc = String.valueOf(val).getBytes(StandardCharsets.ISO_8859_1)[0] & 0xFF;
		String s=Integer.toString(loc,16).toUpperCase();
		if (s.length() == 1){
			return "0" + s;
		}
		return s;
	}

	/**
	 * Builds the hex form of a text and fills text with a two-column cell per character: an escape
	 * pair for tab, newline or carriage return, otherwise a space and the character.
	 */
	public String getHexStr(String val, StringBuffer text, boolean ascii) {
		StringBuffer sbuf = new StringBuffer("");
		text.setLength(0);
		int len = val.length();
		for (int i=0; i<len; i++) {
			char c = val.charAt(i);
			sbuf.append(getHex(c, ascii));

			int spind = escapeChars.indexOf(c);
			if (spind >= 0) {
				text.append(escapeStrs.substring(spind*2,  spind*2 + 2));
			}
			else {
				text.append(" ");
				text.append(c);
			}
		}
		return sbuf.toString();
	}
	
	/**
	 * Decides whether a CCSID is ASCII-based by decoding byte 32 in Java's cpNNN charset: that
	 * byte is a space in ASCII pages but not in EBCDIC ones. A non-numeric CCSID makes parseInt
	 * throw.
	 */
	public static boolean isAscii(String strCcsid) {
		boolean isAscii=true;

		int ccsid = Integer.parseInt(strCcsid);
	
		// Pads to three digits, e.g. 37 becomes cp037.
		if (strCcsid.length() < 3)
			strCcsid = "0" + strCcsid;
		strCcsid= "cp" + strCcsid;
				
		byte[] spc = {32};
		
		try {
			String space = new String(spc, strCcsid);
			if (space.equals(" "))
				isAscii=true;
			else
				isAscii=false;
		} catch (UnsupportedEncodingException e) {
			// When the charset is unknown, only these listed CCSIDs count as EBCDIC; any other
			// stays ASCII.
			if (ccsid== 37 || ccsid==258 || ccsid== 273 || ccsid ==280 ||
				ccsid== 281 || ccsid==285 || ccsid== 290 || ccsid ==297 ||
				ccsid== 1047 || ccsid== 500) {
				isAscii=false;
			}
		}
		
		return isAscii;
	}
		
	/**
     * 
     * Convert bytes of a string into an hexadecimal string.<br/>
     *
     * @param  bytes byte array to be converted
     * @return the converted hexadecimal string
     */
    public static String bytesToHex( byte[] bytes ){
        char[] hexChars = new char[bytes.length * 2];
        for( int i = 0; i < bytes.length; i++ )
        {
            // Bytes are signed, so the masked value is sign-extended before the shift; the closing
            // & 0x0F drops those bits, e.g. 0xAB gives A then B.
            hexChars[2*i] = m_hexaTable.charAt((bytes[i]& m_highByte ) >> 4 & m_lowByte);
            hexChars[2*i+1] = m_hexaTable.charAt( bytes[i] & m_lowByte);    
        } // for            
        return new String( hexChars );
    }
	
	public void locateLineBytesPos(byte[] bytes, int line) {

		// Example with 20 bytes, row 2: start 16 and end 31 run past the data, so the pad count
		// becomes 12 and end is clamped to 19.
		iStartPos = (line -1) * offSet;
		iEndPos = line * offSet - 1;
		// check if overflow, if yes, trim
		if (iEndPos + 1 > bytes.length) {
			iPadSpaceCnt = iEndPos + 1 - bytes.length;
			iEndPos = bytes.length - 1;
		}
	}
	
	public void padSpaces() {
		while (iPadSpaceCnt > 0) {
			// pad with spaces
			m_strB.append(" ");
			iPadSpaceCnt--;
		}
	}
	
	public String replaceNonPrintableChar(String str){
	    return str.replaceAll("[^\\x20-\\x7E]", ".");
	}
	
	
	public void appendHexText(String hexChars, byte[] bytes, int line) {
		locateLineBytesPos(bytes, line);
		// keep the last hex pair within the hex string
		if ((iEndPos + 1) *2 > hexChars.length())
			iEndPos = hexChars.length()/2 - 1;
		// For Hex
		for (int j = iStartPos; j <= iEndPos; j++) {
			
			 // Bytes are packed as two hex digits each with no separator, so a full row takes 32
			 // columns.
			 m_strB.append(hexChars.charAt(j*2));
			 m_strB.append(hexChars.charAt(j*2+1));
		}

		if (iPadSpaceCnt > 0) {
			// between two set of text
			// additional twice of spaces among hex text
			// in order to make correct position to append char text
			iPadSpaceCnt *= 2;
			padSpaces();
		}	
	}
	
	public void appendAsciiText(byte[] bytes, int line) {
		
		locateLineBytesPos(bytes, line);
		StringBuilder strBTemp = new StringBuilder();

		// For ASCII 
		m_strB.append("  |");
		for (int j = iStartPos; j <= iEndPos; j++) {
			// Java bytes are signed, so values 0x80 and up are negative and show as a dot; the
			// degree sign from the text string lands here too.
			if (bytes[j] >= 0 && bytes[j] <= 255)
				strBTemp.append(String.format("%c", bytes[j]));
			else 
				strBTemp.append(".");
		}
		// Anything outside 0x20 to 0x7E, such as control characters, becomes a dot.
		m_strB.append(replaceNonPrintableChar(strBTemp.toString()));
		if (iPadSpaceCnt > 0) {
			// between two set of text
			padSpaces();
		}
	  m_strB.append("|\r\n");
	}


	public void DumpHex(byte[] bytes, String hexChars) {
		String offsetHex = "";
		
		double temp = bytes.length;
		// The row count rounds up, e.g. 20 bytes give 2 rows; no bytes give no rows and an empty
		// dump.
		int lines = (int)Math.ceil(temp/offSet);
		System.out.println("lines="+lines);
		m_strB.setLength(0);
		
		// setTextAreaValue replaces this interim message once the dump is built.
		area.setText("Editor for Messages is dumping the message.\r\nTotal line count is "+lines+". Please wait...");
		
		

		for (int i=1; i<=lines; i++) {
			System.out.println("processing line "+ i);
			// The offset is the row's first byte index in eight lowercase hex digits, e.g.
			// 00000010 for row 2.
			offsetHex = String.format("%08x  -  ", (i-1)*offSet);
			m_strB.append(offsetHex);
			
			// Hex first, then text, gives the column order; each call recomputes the row range
			// itself.
			appendHexText(hexChars, bytes, i);

			appendAsciiText(bytes, i);
		}
	}
   

	/**
	 * Decodes pairs of hex digits into characters through the ASCII or EBCDIC table; addspc turns
	 * each character into a two-column cell as in getHexStr. Any error, such as a pair past the
	 * end of the EBCDIC table, returns null.
	 */
	public String getTextStr(String val, boolean ascii, boolean addspc) {
		System.out.println("getTextStr " + val + "  " + ascii);
		StringBuffer sbuf = new StringBuffer("");
		try {
			int len = val.length();
			// An odd trailing digit is dropped.
			if (len%2 == 1)
				len--;

			for (int i=0; i<len; i+=2) {
				System.out.println("i =  " + i);
				char c1 = Character.toLowerCase(val.charAt(i));
				char c2 = Character.toLowerCase(val.charAt(i+1));
				int sum =0;
				// Digits are not validated; e.g. 4A gives 4*16 + 10 = 74.
				if (c1 >= 'a') {
					sum = (c1 - 'a' + 10) * 16;
				}
				else {
					sum = (c1 - '0') *16;
				}
				if (c2 >= 'a') {
					sum += (c2 - 'a' + 10);
				}
				else {
					sum += (c2 - '0');
				}
				if (ascii) {
					// Codes 127 and up have no table entry and show as the degree sign.
					if (sum < 127 && sum >= 0) {
						char cval = asciisymbols.charAt(sum);

						int spind = escapeChars.indexOf(cval);
						if (spind >= 0 && addspc) {
							sbuf.append(escapeStrs.substring(spind*2,  spind*2 + 2));
						}
						else {
							if (addspc)
								sbuf.append(" ");
							sbuf.append(cval);
						}
					}
					else {
						if (addspc)
							sbuf.append(" ");
						sbuf.append("°");
					}
				}
				else {
					char cval = ebcdicsymbols.charAt(sum);
					System.out.println("cval =  " + cval);
					int spind = escapeChars.indexOf(cval);
					if (spind >= 0 && addspc) {
						sbuf.append(escapeStrs.substring(spind*2,  spind*2 + 2));
					}
					else {
						if (addspc)
							sbuf.append(" ");
						sbuf.append(cval);
					}
				}
			}
		}
		catch (Throwable e) {
			return null;
		}
		return sbuf.toString();
	}
	 /**
	   * Reads a text file specified by a path and returns the content as a
	   * string.
	   */
	  private String readFileAsString(String filePath) throws IOException {
	    // Reads the whole file in 1024-character chunks with the platform's default charset.
	    StringBuffer fileData = new StringBuffer();
	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead = 0;
	    while ((numRead = reader.read(buf)) != -1) {
	      String readData = String.valueOf(buf, 0, numRead);
	      fileData.append(readData);
	    }
	    reader.close();
	    return fileData.toString();
	  }
	  
	  private void main(){
		  
	  }
	  
	

}
