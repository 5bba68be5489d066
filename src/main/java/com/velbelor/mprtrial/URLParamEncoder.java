package com.velbelor.mprtrial;

import java.nio.charset.Charset;

/**
 * Percent-encodes the reserved characters listed in isUnsafe and characters above 128. Every other
 * character passes through unchanged. Characters above 255 are written as their UTF-8 bytes.
 */
public class URLParamEncoder {

    public String encode(String input) {
    	StringBuilder resultStr = new StringBuilder();
    	for (int i = 0, ch; i < input.length(); i += Character.charCount(ch)) 
    	{
    		ch = input.codePointAt(i);
    		if (isUnsafe(ch)) {
    			resultStr.append(encodeChar(ch));
    		}
    		else resultStr.appendCodePoint(ch);
    	}
    	return resultStr.toString();
    }
    
    public String decode(String input) {
    	StringBuilder resultStr = new StringBuilder();
    	for (int i=0;i< input.toCharArray().length ; i++) 
    	{
    		char ch;
    		if(input.toCharArray()[i] == String.valueOf("%").charAt(0)){
    			// The two characters after '%' are read as one hexadecimal byte. For example,
    			// "%20" becomes a space, and the loop then skips those two characters.
    			ch = (char) Integer.parseInt( String.valueOf( String.valueOf( input.toCharArray()[i+1] ) +  String.valueOf( input.toCharArray()[i+2] ) ), 16 );
    			// A UTF-8 lead byte and the escapes after it are read back as the one character
    			// that encodeChar wrote as them, when encoding that character gives those escapes.
    			int length = ch >= 0xF0 ? 4 : ch >= 0xE0 ? 3 : ch >= 0xC0 ? 2 : 1;
    			if (length > 1 && i + 3 * length <= input.length()) {
    				byte[] bytes = new byte[length];
    				for (int b = 0; b < length; b++) bytes[b] = (byte) (Character.digit(input.charAt(i + 3 * b + 1), 16) * 16 + Character.digit(input.charAt(i + 3 * b + 2), 16));
    				String text = new String(bytes, Charset.forName("UTF-8"));
    				if (encode(text).equals(input.substring(i, i + 3 * length))) {
    					resultStr.append(text);
    					i = i + 3 * length - 1;
    					continue;
    				}
    			}
    			i = i+2;
    		}
    		else ch = input.toCharArray()[i];

    		resultStr.append(ch);
    	}
    	
    	return resultStr.toString();
    }

    private String encodeChar(int ch) {
            // Gives two upper-case hex digits. For example, ' ' (32) becomes 32/16=2 and 32%16=0,
            // giving "%20". Values of 256 or more do not fit in two digits, so each byte of the
            // character's UTF-8 form is written so: for example U+0141 (321) becomes "%C5%81".
            if (ch > 255) {
            	StringBuilder resultStr = new StringBuilder();
            	for (byte b : new String(Character.toChars(ch)).getBytes(Charset.forName("UTF-8"))) resultStr.append(encodeChar(b & 0xFF));
            	return resultStr.toString();
            }
            return "%" + toHex(ch / 16) + toHex(ch % 16);
    }

    private char toHex(int ch) {
            // Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F'. For example, 11 becomes 'B'.
            return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
    }

    private boolean isUnsafe(int ch) {
            if (ch > 128 || ch < 0)
                    return true;
            return " %$&+,/:;=?@<>#%\"'[]".indexOf(ch) >= 0;
    }
}//endclass
