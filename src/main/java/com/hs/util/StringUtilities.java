package com.hs.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Various string utilities.
 */
public class StringUtilities {

    private static final String symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     *
     * Pass-holder for String value which can be null one.
     * Convertors cannot handle null values.
     */
    public static final String NULL_STRING = "___NULL___";

    public static final String NL = System.getProperty("line.separator");

    public static String replaceTabsAndNewLines( String string ) {
        // Turns the two-character sequences \t and \n into real tab and newline characters;
        // replace is literal, not a regex.
        String result = string.replace("\\t", "\t");
        result = result.replace("\\n", "\n");
        return result;
    }
    
    /**
     * Each character of delimiter splits the line, but a token counts as a separator only when it
     * equals the whole delimiter, so pass one character. With both flags true, "a^^b" gives a, "",
     * b, and "" gives one empty field. With both false, empty fields are dropped. A null line
     * throws NullPointerException from StringTokenizer.
     */
    public static List explode(String line, String empty, String delimiter, boolean includeEmpty, boolean includeTrailing) {
        StringTokenizer st = new StringTokenizer( line, delimiter, true );
        ArrayList results = new ArrayList();
        // Start as if a delimiter was just read, so a leading
        // delimiter yields an empty field.
        String previous = delimiter;
        String s;
        while( st.hasMoreTokens() ) {
            s = st.nextToken();
            if (s.equals(delimiter) ) {
                if (previous.equals(delimiter) && includeEmpty) {
                    results.add(empty);
                }
            } else {
                results.add(s);
            }
            previous = s;
        }
        // Check for trailing empty objects
        if ( includeTrailing && previous.equals(delimiter) ) results.add(empty);

        return results;
    }

    public static List explode(String line, String delimiter) {
        return explode(line, "", delimiter, false, false);
    }

    public static List explode(String line, String empty, String delimiter) {
        return explode(line, empty, delimiter, true, true);
    }

    /**
     * Joins a list of strings, putting the delimiter between elements.
     *
     * @param collection list of strings to be joined
     * @param delimiter used to delimit elements
     * @return joined string
     */
    public static String join(List collection, String delimiter) {
        // A null or empty list gives "". Elements are cast to String, so an element of any other
        // type throws ClassCastException.
        if ( collection == null || collection.size() == 0 ) return "";
        StringBuffer sb = new StringBuffer();
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            String element = (String) iter.next();
            sb.append(element);
            if (iter.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public static String join(List collection) {
        return join(collection, NL);
    }    
    
    public static String cut( String string, int maxChars ) {
        int size = string.length();
        if( size > maxChars ) {
            return string.substring(0, maxChars);
        }
        return string;
    }


    /**
     * True for both null and the NULL_STRING marker.
     */
    public static boolean isNull (String string) {
        if (string != null && !NULL_STRING.equals(string)) return false;
        return true;
    }

    /**
     *
     * Creates integer within given [min ... max] interval.
     *
     * @param min the lower integer bound
     * @param max the upper integer bound
     * @return an integer
     */
    private static int createInteger(int min, int max){
        return min + (int)Math.round((max-min) * Math.random());
    }

    /**
     * @param intValue value for returns
     * @param numchar the string lenght
     * @return returns the required length string
     */
    public static String formatNumber1_4(int intValue, int numchar){
        // formatNumber1_4(7, 3) gives "007"; a longer number comes back unchanged.
        String value=String.valueOf(intValue);
        if (value.length()>=numchar) {
            return value;
        }
        StringBuffer sb= new StringBuffer(numchar);
        int diff=numchar - value.length();
        for (int i=0;i<diff;i++){
            sb.append("0");
        }
        sb.append(value);
        return (sb.toString());
    }

    /**
     *
     * @param value string for formatting
     * @param numchar the string lenght
     * @param glue string prepended for padding
     * @return returns the required length string
     */
    public static String format1_4(String value, int numchar, String glue){
        if (value.length()>=numchar) {
            return value;
        }
        StringBuffer sb= new StringBuffer(numchar);
        // glue is added once per missing character, so a longer glue overshoots: ("ab", 4, "xy")
        // gives "xyxyab". Values already long enough are never cut.
        int diff=numchar - value.length();
        for (int i=0;i<diff;i++){
            sb.append(glue);
        }
        sb.append(value);
        return (sb.toString());
    }

    /**
     * Letters are taken from A to Z. The number is zero-padded to integerPartLength but never cut,
     * so (2, 0, 99, 3) gives something like "KQ042".
     */
    public static String createID(int stringPartLength , int integerPartMin , int integerPartMax , int integerPartLength){
        StringBuffer sb=new StringBuffer();
        int size=StringUtilities.symbols.length();
        //creates string of defined lenght
        for (int i=0;i<stringPartLength;i++){
            sb.append(StringUtilities.symbols.charAt((int)Math.round((size-1)*Math.random())));
        }

        int intVal=StringUtilities.createInteger(integerPartMin,integerPartMax);
        if (integerPartLength<=0){
            //there is no reason to add integer into string
            return sb.toString();
        }
        //add integer to string
        if (stringPartLength<=0){
            //there is no reason to add string with integer
            return format1_4(String.valueOf(intVal),integerPartLength, "0");
        }
        return(sb.toString()+ format1_4(String.valueOf(intVal),integerPartLength, "0"));
    }
}
