package com.hs.util;

/**
 * Immutable three-states boolean.<br>
 * <table border="1" align="center">
 *   <tr>
 *       <td>(Primitive) Boolean</td>
 *       <td>toString</td>
 *   </tr>
 *   <tr>
 *       <td>true</td>
 *       <td>true</td>
 *   </tr>
 *   <tr>
 *       <td>true</td>
 *       <td>partly</td>
 *   </tr>
 *   <tr>
 *       <td>false</td>
 *       <td>false</td>
 *   </tr>
 * </table>
 * where partly means that the object is both true and false.<br>
 * <code>and</code> gives <code>TRUE</code> only if both objects are
 * <code>TRUE</code>, <code>FALSE</code> only if both objects are
 * <code>FALSE</code>, and <code>PARTLY</code> otherwise.<br>
 */
public final class ThreeStateBoolean {

    public static final ThreeStateBoolean TRUE = new ThreeStateBoolean(true,true);

    public static final ThreeStateBoolean PARTLY = new ThreeStateBoolean(true,false);

    public static final ThreeStateBoolean FALSE = new ThreeStateBoolean(false,false);

    private final boolean value;

    private final boolean full;

    private static final long serialVersionUID = -3665804199014368530L;

    /**
     * Creates three-state boolean from primitives.
     * Together these values, they represent three states.
     *
     * @param value the boolean
     * @param full whether toString() returns the full or the partly expression
     * @see #parseBoolean(String)
     */
    public ThreeStateBoolean(boolean value, boolean full) {
        this.value=value;
        this.full=full;
    }

    /**
     * Parses the string argument as a boolean.
     * The boolean returned represents the value true if the string argument is
     * not null and is equal, ignoring case, to the string "true".
     *
     * @param s The string containing the boolean representation to be parsed
     * @return the boolean represented by the string argument
     */
    public static boolean parseBoolean(String s) {
        // "TRUE" and "True" give true; "partly" gives false.
        return toBoolean(s);
    }

    /**
     * @return <code>booleanValue()</code> returns true if object is
     * <code>TRUE</code> or <code>PARTLY</code> and false if it is
     * <code>FALSE</code>.
     */
    public boolean booleanValue() {
        return value;
    }


    /**
     * Chooses in inversed order every next state.
     *
     * @return the next state
     * @see #nextBooleanState()
     */
    public ThreeStateBoolean nextState() {
        // These are identity checks, so only the three constants are recognised; any other
        // instance counts as PARTLY here and in and(). The cycle is TRUE to FALSE to PARTLY to
        // TRUE.
        if (this==TRUE) return FALSE;
        if (this==FALSE) return PARTLY;
        return TRUE;
    }

    /**
     * Chooses in inversed order every next second state.
     *
     * @return the next boolean state
     * @see #nextState()
     */
    public ThreeStateBoolean nextBooleanState() {
        // PARTLY also goes to TRUE, so this only toggles between TRUE and FALSE.
        if (this==TRUE) return FALSE;
        return TRUE;
    }

    /**
     * TRUE and PARTLY gives PARTLY; FALSE and FALSE stays FALSE.
     */
    public ThreeStateBoolean and(ThreeStateBoolean b) {
        if (b==TRUE&&this==TRUE) return TRUE;
        if (b==FALSE&&this==FALSE) return FALSE;
        return PARTLY;
    }

    /**
     * Never returns PARTLY.
     */
    public static ThreeStateBoolean valueOf(boolean b) {
        return (b?TRUE:FALSE);
    }

    public String toString() {
        // full matters only when value is true.
        return (value?(full?"true":"partly"):"false");
    }

    public int hashCode() {
        return (value ? 1231 : 1237);
    }

    /**
     * Only value is compared, so TRUE.equals(PARTLY) is true. hashCode agrees with this and gives
     * the same numbers as Boolean.
     */
    public boolean equals(Object obj) {
        if ((obj instanceof ThreeStateBoolean)) {
            if (value == ((ThreeStateBoolean) obj).booleanValue()) return true;
            return false;
        }
        return false;
    }

    /**
     * Parses the string argument as a boolean.
     * The boolean returned represents the value true if the string argument is
     * not null and is equal, ignoring case, to the string "true".
     *
     * @param name the string containing the boolean representation to be parsed
     * @return the boolean represented by the string argument
     */
    private static boolean toBoolean(String name) {
        return ((name != null) && name.equalsIgnoreCase("true")) ? true : false;
    }
}
