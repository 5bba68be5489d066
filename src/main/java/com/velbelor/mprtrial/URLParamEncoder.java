package com.velbelor.mprtrial;

/**
 * Percent-encodes the reserved characters listed in isUnsafe and characters above 128. Every other
 * character passes through unchanged.
 */
public class URLParamEncoder {

    public String encode(String input) {
    	StringBuilder resultStr = new StringBuilder();
    	for (char ch : input.toCharArray()) 
    	{
    		if (isUnsafe(ch)) {
    			resultStr.append(encodeChar(ch));
    		}
    		else resultStr.append(ch);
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
    			i = i+2;
    		}
    		else ch = input.toCharArray()[i];

    		resultStr.append(ch);
    	}
    	
    	return resultStr.toString();
    }

    private String encodeChar(int ch) {
            // Gives two upper-case hex digits. For example, ' ' (32) becomes 32/16=2 and 32%16=0,
            // giving "%20". Values of 256 or more do not fit in two digits.
            return "%" + toHex(ch / 16) + toHex(ch % 16);
    }

    private char toHex(int ch) {
            // Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F'. For example, 11 becomes 'B'.
            return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
    }

    private boolean isUnsafe(char ch) {
            if (ch > 128 || ch < 0)
                    return true;
            return " %$&+,/:;=?@<>#%\"'[]".indexOf(ch) >= 0;
    }
}//endclass
