/*
 * Collects the lines of a line-based server reply into a map keyed by directive, so the reply can
 * be read back by area. Each add call takes one line: a line starting with '#' is a directive that
 * either stores the trimmed text after its '=' or opens or closes a table, and any other line is
 * added as a row to the table that is open. Single-value areas are read back as strings that
 * default to empty, and table areas as lists of rows. openTable and currentTable carry the parse
 * state between calls, so lines must be added in the order they arrived.
 */
package com.hs.erad.client;

import com.hs.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Message{

    /**
     * Maps a directive constant to a String for single-value areas, where a repeat replaces the
     * old value, or to an ArrayList of rows for table areas, where each row is appended.
     */
    HashMap map;
    /**
     * True from a table-opening directive until any one of the three end directives; only one
     * table can be open at a time.
     */
    boolean openTable;
    /**
     * Directive constant that rows are appended under while openTable is true; it keeps its last
     * value after the table closes.
     */
    String currentTable;

    private final String SERVERTIME = "#Servertime";
    private final String RESULT = "#Result";
    private final String COLUMNS = "#Columns";
    private final String REASONS = "#Reasons";
    private final String TABLESTART = "#Table";
    private final String TABLEEND = "#Tableend";
    private final String WARNINGSSTART = "#ValidateWarnings";
    private final String WARNINGSEND = "#ValidateWarningsEnd";
    private final String ERRORSSTART = "#ValidateErrors";
    private final String ERRORSEND = "#ValidateErrorsEnd";
    private final String ERROR = "#Error";
    private final String NAMELISTFORMAT = "#NameListFormat";
    private final String LISTS = "#Lists";
    private final String SELECTEDLIST = "#ListSelected";
    private final String NAMECOMMONFORMAT = "#NameCommonFormat";
    private final String DATEFORMAT = "#DateFormat";
    private final String TIMEFORMAT = "#TimeFormat";

    public Message() {
    //constructor
        map = new HashMap();
    }

    /**
     * Returns null for null input, an empty string for a blank line, and otherwise the line
     * itself, even when the line was reported as unknown or stray.
     */
    public String add(String value){
    //add another row to the Message structure
    //this row is in the format #SOMETHING=<some text>
    //a table is represented as a list of rows enclosed into the #SOMETHING #tableend codes
        if (value == null){
            return null;
        }
        if (value.trim().length() == 0){
            return "";
        }
        // Only the very first character is tested, so a line with spaces before its '#' is handled
        // as a table row, not as a directive.
        if (value.charAt(0) == '#'){ //this is a directive, not just data
            if (value.startsWith(RESULT)){
                // Example: "#Result= OK " stores "OK" under RESULT; a later #Result line
                // overwrites it.
                addString(value.substring(value.indexOf("=")+1).trim(), RESULT, false);
            } else if (value.startsWith(COLUMNS)){
                addString(value.substring(value.indexOf("=")+1).trim(), COLUMNS, false);
            } else if (value.startsWith(REASONS)){
                addString(value.substring(value.indexOf("=")+1).trim(), REASONS, false);
            } else if (value.startsWith(ERROR)){
                addString(value.substring(value.indexOf("=")+1).trim(), ERROR, false);
            } else if (value.startsWith(SERVERTIME)){
                addString(value.substring(value.indexOf("=")+1).trim(), SERVERTIME, false);
            } else if (value.startsWith(DATEFORMAT)) {
                addString(value.substring(value.indexOf("=")+1).trim(), DATEFORMAT, false);
            } else if (value.startsWith(TIMEFORMAT)) {
                addString(value.substring(value.indexOf("=")+1).trim(), TIMEFORMAT, false);
            } else if (value.startsWith(NAMELISTFORMAT)){
                // Any text after '=' on this directive is ignored; only the rows that follow are
                // kept.
                openTable = true;
                currentTable = NAMELISTFORMAT;
            } else if (value.startsWith(NAMECOMMONFORMAT)){
                openTable = true;
                currentTable = NAMECOMMONFORMAT;
            } else if (value.startsWith(TABLEEND)){
                // Each of the three end directives clears the one shared flag, whichever table was
                // opened.
                openTable = false;
            } else if (value.startsWith(TABLESTART)){
                openTable = true;
                currentTable = TABLESTART;
                String right = value.substring(value.indexOf("=")+1).trim();
                // A non-empty value on the opening line becomes the table's first row.
                if (right.length() > 0){
                    addString(right,TABLESTART,true);
                }
            } else if (value.startsWith(WARNINGSEND)){
                // Tested ahead of WARNINGSSTART because "#ValidateWarningsEnd" begins with
                // "#ValidateWarnings"; in the other order the end line would start a new warnings
                // table.
                openTable = false;
            } else if (value.startsWith(WARNINGSSTART)){
                openTable = true;
                currentTable = WARNINGSSTART;
                String rightpart = value.substring(value.indexOf("=")+1).trim();
                if (rightpart.length() > 0){
                    addString(rightpart, WARNINGSSTART, true);
                }
            } else if (value.startsWith(LISTS)) {
                addString(value.substring(value.indexOf("=")+1).trim(), LISTS, false);
            } else if (value.startsWith(SELECTEDLIST)) {
                addString(value.substring(value.indexOf("=")+1).trim(), SELECTEDLIST, false);
            } else if (value.startsWith(ERRORSEND)){
                // Likewise tested before ERRORSSTART, whose text is a prefix of this one.
                openTable = false;
            } else if (value.startsWith(ERRORSSTART)){
                openTable = true;
                currentTable = ERRORSSTART;
                String rightpart = value.substring(value.indexOf("=")+1).trim();
                if (rightpart.length() > 0){
                    addString(rightpart,ERRORSSTART, true);
                }
            } else {
                // An unknown directive is only reported through the registry; it changes neither
                // the map nor the open-table state.
                Registry.registerException(new IOException("Unknown directive: "+value));
            }
        } else { //this must be a table line, otherwise this has to be reported
            if (openTable){
                addString(value, currentTable, true);
            } else {
                // A data line outside any table is reported and not stored.
                Registry.registerException(new IOException("Undefined string found: "+value));
            }
        }
        return value;
    }

    /**
     * With addTo true the value is appended to the list under position, and the list is created on
     * first use; with addTo false any earlier value is replaced.
     */
    private void addString(String value, String position, boolean addTo) {
    //add the string to the mutable structure
        Object current = map.get(position);
        if (current == null){
            if (addTo){
                List temp = new ArrayList();
                temp.add(value);
                map.put(position, temp);
            } else {
                map.put(position,value);
            }
        } else if (addTo){
               ((ArrayList)current).add(value);
        } else {
            map.put(position, value);
        }
    }

    public String getResultArea() { //return the result code
        return getArea(RESULT);
    }

    public String getReasonsArea(){ //return the text describing why the result is the way it looks
        return getArea(REASONS);
    }

    public String getErrorArea() { //return the error text
        return getArea(ERROR);
    }

    public String getColumnsArea(){ //return the list of columns names
        return getArea(COLUMNS);
    }

    public String getServerTimeArea(){
        return getArea(SERVERTIME);
    }

    public String getTimeFormatArea() {
        return getArea(TIMEFORMAT);
    }

    public String getListsArea(){
        return getArea(LISTS);
    }

    public String getSelectedListArea(){
        return getArea(SELECTEDLIST);
    }

    public String getDateFormatArea() {
        return getArea(DATEFORMAT);
    }

    private String getArea(String location){
    //get simple area, not a table area
        Object result = map.get(location);
        // A missing area yields an empty string rather than null, so a caller cannot tell a
        // missing directive from one with an empty value.
        return (result == null) ? "" : result.toString();
    }

    public List getTableArea(){
    //return the list of rows in the table area
        Object result = map.get(TABLESTART);
        // Returns the stored list itself, so rows a caller adds or removes show up in later calls;
        // when no table was received, a new empty list is returned and not stored.
        return (result == null) ? new ArrayList() : (ArrayList)result;
    }

    public List getSchedulingWarnings(){
    //return the list of rows describing the warnings of the pending scheduling
        Object result = map.get(WARNINGSSTART);
        return (result == null) ? new ArrayList() : (ArrayList)result;
    }

    public List getSchedulingErrors(){
    //return the list of rows, containing descriptions of errors of pending scheduling
        Object result = map.get(ERRORSSTART);
        return (result == null) ? new ArrayList() : (ArrayList) result;
   }

   public String getNameListFormat(){
       Object temp = map.get(NAMELISTFORMAT);
       List lsList =  (temp == null) ? null : (ArrayList)temp;
       // The rows of the name-format table are joined with single spaces; when no such table was
       // received, null is passed to the join.
       return StringUtilities.join(lsList, " ");
   }

   public String getNameCommonFormat(){
       Object temp = map.get(NAMECOMMONFORMAT);
       List lsList =  (temp == null) ? null : (ArrayList)temp;
       return StringUtilities.join(lsList, " ");
   }

}
