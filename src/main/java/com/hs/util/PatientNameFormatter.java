package com.hs.util;

import com.hs.erad.model.PatientName;

import java.util.List;

/**
 * Parses and formats patient names.<br>
 * 
 * @see PatientName
 * 
 */
public class PatientNameFormatter {
    public static final String DELIMITER = "^";
    public static final String EMPTY = "";
    /**
     * Both patterns are stored already converted, so a new pattern has to pass through
     * adaptPattern, as the setters do.
     */
    public static String shortFormat = adaptPattern("$0, $1 $2 $4.");
    public static String longFormat = adaptPattern("$3. $1 $2. $0 $4.");


    public static List parse(String line, String empty, String delimiter) {
        return StringUtilities.explode(line, empty, delimiter);
    }

    public static List parse(String line, String empty) {
        return StringUtilities.explode(line, empty, DELIMITER);
    }

    public static List parse(String line) {
        return StringUtilities.explode(line, EMPTY, DELIMITER);
    }

    /**
     * Null or the NULL_STRING marker gives an empty PatientName. Otherwise empty fields are kept:
     * "Adams^John^^^Ph.D" splits into Adams, John, "", "", Ph.D.
     */
    public static PatientName parseName(String line) {
        if( StringUtilities.isNull( line ) ) {
            return new PatientName();
        }
        return new PatientName(StringUtilities.explode(line, EMPTY, DELIMITER));
    }

    public static String format(List fields, String delimiter) {
        return StringUtilities.join(fields, delimiter);
    }

    public static String format(List fields) {
        return StringUtilities.join(fields, DELIMITER);
    }

    public static String format(String pattern, List fields) {
        // Each %n$s needs at least n list elements; with fewer, String.format throws
        // MissingFormatArgumentException.
        return String.format(pattern, fields.toArray());
    }

    public static String format(PatientName patientName) {
        return format( patientName.toList() );
    }

    public static PatientName testParse(String line) {
        PatientName c = parseName(line);
        System.out.println(line);
        System.out.println( c );
        return c;
    }
    
    /**
     * Turns $0..$4 into positional %1$s..%5$s, because String.format counts arguments from 1. For
     * example, "$0, $1 $2 $4." becomes "%1$s, %2$s %3$s %5$s.". Any other $ text is left as it is.
     */
    private static String adaptPattern(String pattern) {
        // The backslash before $ in the replacement is needed because replaceAll reads a bare $
        // there as a group reference.
        pattern = pattern.replaceAll("\\$4", "%5\\$s");
        pattern = pattern.replaceAll("\\$3", "%4\\$s");
        pattern = pattern.replaceAll("\\$2", "%3\\$s");
        pattern = pattern.replaceAll("\\$1", "%2\\$s");
        pattern = pattern.replaceAll("\\$0", "%1\\$s");
        return pattern;
    }

    public static String formatLong(PatientName fields) {
        return format(longFormat, fields.toList());
    }

    public static String formatShort(PatientName fields) {
        return format(shortFormat, fields.toList());
    }
    
    public static String testFormat(PatientName fields) {
        String c;
        c = format(adaptPattern("$0, $1 $2 $4."), fields.toList());
        System.out.println(c);
        c = format(adaptPattern("$3. $1 $2. $0 $4."), fields.toList());
        System.out.println(c);
        System.out.println();
        return c;
    }

    public static void main(String[] args) {
        testFormat( testParse("Adams^John Robert Quincy^^^Ph.D"));
        testFormat( testParse("Smirnov^Pavel^B^Mr^M.Sc"));
        testFormat( testParse("^^^^" ));
        testFormat( testParse("Anonimous^^^^" ));
    }    
    
    /**
     * Sets the long name format. Use variables like $0, $1,
     * $2 etc. to determine the order of the name elements.<br>
     * For instance, in case of <code>$0, $1 $2 $4.</code>,
     * the prefix is left out.<br> 
     * <ul>
     *      <li><code>0</code> - Family Name</li>
     *      <li><code>1</code> - Given Name</li>
     *      <li><code>2</code> - Middle Name</li>
     *      <li><code>3</code> - Prefix</li>
     *      <li><code>4</code> - Suffix</li>
     * </ul>  
     * Any other text in the format is kept as punctuation; a literal
     * "%" has to be written as "%%".
     * 
     * @param longFormat The format of the name
     */
    public static void setLongFormat(String longFormat) {
        PatientNameFormatter.longFormat = adaptPattern(longFormat);
    }

    public static void setShortFormat(String shortFormat) {
        PatientNameFormatter.shortFormat = adaptPattern(shortFormat);
    }
}
