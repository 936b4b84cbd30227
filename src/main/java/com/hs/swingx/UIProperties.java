/*
 * Reads user-interface settings from properties files and keeps them in one static map as typed
 * values, so rulers, grid and order views can ask for an int, a Color or a Font by key. The
 * private constructor, reached through the lazily created getInstance, loads the bundled defaults.
 * Later calls to loadUIParameters merge another file over them, and a key that appears again
 * replaces the earlier value. Each entry goes through parse, which picks a converter from the text
 * after the key's last dot. A value that fails to convert is stored as the raw string instead.
 */
package com.hs.swingx;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

public class UIProperties {

  /**
   * Set by the first getInstance call and returned by every call after it.
   */
  private static UIProperties instance;
  /**
   * Maps each property key to its converted value (Integer, Color, Font or String). Because the
   * map is static, all merges write into the same map.
   */
  private static final HashMap properties = new HashMap();
  
  /**
   * The last segment of each key (int, color, font) decides how parse converts its value and which
   * getter can read it back. For example, this key yields an Integer for getInt.
   */
  public static final String KEY_TOPRULER_CELL_WIDTH = "topruler.cell.width.int";
  public static final String KEY_TOPRULER_CELL_HEIGHT = "topruler.cell.height.int";
  public static final String KEY_TOPRULER_BACKGROUND_COLOR = "topruler.background.color";
  public static final String KEY_TOPRULER_BACKGROUND_GRADIENT_START_COLOR = "topruler.background.gradient.start.color";
  public static final String KEY_TOPRULER_BACKGROUND_GRADIENT_END_COLOR = "topruler.background.gradient.end.color";
  public static final String KEY_TOPRULER_FOREGROUND_COLOR = "topruler.foreground.color";
  public static final String KEY_TOPRULER_FOREGROUND_ALT_COLOR = "topruler.foreground.alternative.color";
  public static final String KEY_TOPRULER_GRID_COLOR = "topruler.grid.color";
  public static final String KEY_TOPRULER_NUMERICALDATE_FONT = "topruler.numericaldate.font";
  public static final String KEY_TOPRULER_LITERALDATE_FONT = "topruler.literaldate.font";
  public static final String KEY_TOPRULER_ITEM_FONT = "topruler.item.font";

  public static final String KEY_LEFTRULER_CELL_WIDTH = "leftruler.cell.width.int";
  public static final String KEY_LEFTRULER_CELL_HEIGHT = "leftruler.cell.height.int";
  public static final String KEY_LEFTRULER_BACKGROUND_COLOR = "leftruler.background.color";
  public static final String KEY_LEFTRULER_BACKGROUND_ALT_COLOR = "leftruler.background.alternative.color";
  public static final String KEY_LEFTRULER_FOREGROUND_COLOR = "leftruler.foreground.color";
  public static final String KEY_LEFTRULER_GRID_COLOR = "leftruler.grid.color";
  public static final String KEY_LEFTRULER_MINUTES_FONT = "leftruler.minutes.font";
  public static final String KEY_LEFTRULER_HOURS_FONT = "leftruler.hours.font";
  
  public static final String KEY_GRID_BACKGROUND_COLOR = "grid.background.color";
  public static final String KEY_GRID_MAJORLINE_COLOR = "grid.majorline.color";
  public static final String KEY_GRID_MINORLINE_COLOR = "grid.minorline.color";
  public static final String KEY_GRID_ORDER_UNDEFINED_COLOR = "grid.order.undefined.color";
  public static final String KEY_GRID_ORDER_MODIFIED_COLOR = "grid.order.modified.color";
  public static final String KEY_GRID_ORDER_LABEL_COLOR = "grid.order.label.color";
  public static final String KEY_GRID_ORDER_BORDER_COLOR = "grid.order.border.color";
  public static final String KEY_GRID_ORDER_BORDER_MOUSEOVER_COLOR = "grid.order.border.mouseover.color";
  public static final String KEY_GRID_BACKGROUND_PREFERABLE_COLOR = "grid.background.preferable.color";
  public static final String KEY_GRID_BACKGROUND_SUITABLE_COLOR = "grid.background.suitable.color";
  public static final String KEY_GRID_BACKGROUND_NOTSUITABLE_COLOR = "grid.background.notsuitable.color";
  public static final String KEY_GRID_BACKGROUND_UNAVAILABLE_COLOR = "grid.background.unavailable.color";
  public static final String KEY_GRID_LABEL_FONT = "grid.label.font";
  public static final String KEY_GRID_LABEL_SMALLER_FONT = "grid.label.smaller.font";
  
  /**
   * These keys end in color, so their values are parsed as R,G,B[,A] and read with getColor.
   */
  public static final String KEY_ORDER_ORDERED_GRADIENT_START_COLOR = "order.ordered.graident.start.color";
  public static final String KEY_ORDER_ORDERED_GRADIENT_END_COLOR = "order.ordered.graident.end.color";
  public static final String KEY_ORDER_SCHEDULED_GRADIENT_START_COLOR = "order.scheduled.graident.start.color";
  public static final String KEY_ORDER_SCHEDULED_GRADIENT_END_COLOR = "order.scheduled.graident.end.color";
  public static final String KEY_ORDER_CANCELLED_GRADIENT_START_COLOR = "order.cancelled.graident.start.color";
  public static final String KEY_ORDER_CANCELLED_GRADIENT_END_COLOR = "order.cancelled.graident.end.color";
  public static final String KEY_ORDER_CHECKEDIN_GRADIENT_START_COLOR = "order.checkedin.graident.start.color";
  public static final String KEY_ORDER_CHECKEDIN_GRADIENT_END_COLOR = "order.checkedin.graident.end.color";
  public static final String KEY_ORDER_INPROGRESS_GRADIENT_START_COLOR = "order.inprogress.graident.start.color";
  public static final String KEY_ORDER_INPROGRESS_GRADIENT_END_COLOR = "order.inprogress.graident.end.color";
  public static final String KEY_ORDER_COMPLETED_GRADIENT_START_COLOR = "order.completed.graident.start.color";
  public static final String KEY_ORDER_COMPLETED_GRADIENT_END_COLOR = "order.completed.graident.end.color";
  public static final String KEY_ORDER_UNVIEWED_GRADIENT_START_COLOR = "order.unviewed.graident.start.color";
  public static final String KEY_ORDER_UNVIEWED_GRADIENT_END_COLOR = "order.unviewed.graident.end.color";
  public static final String KEY_ORDER_CHECKEDOUT_GRADIENT_START_COLOR = "order.checkedout.graident.start.color";
  public static final String KEY_ORDER_CHECKEDOUT_GRADIENT_END_COLOR = "order.checkedout.graident.end.color";
  public static final String KEY_ORDER_VIEWED_GRADIENT_START_COLOR = "order.viewed.graident.start.color";
  public static final String KEY_ORDER_VIEWED_GRADIENT_END_COLOR = "order.viewed.graident.end.color";
  public static final String KEY_ORDER_READ_GRADIENT_START_COLOR = "order.read.graident.start.color";
  public static final String KEY_ORDER_READ_GRADIENT_END_COLOR = "order.read.graident.end.color";
  public static final String KEY_ORDER_DICTATED_GRADIENT_START_COLOR = "order.dictated.graident.start.color";
  public static final String KEY_ORDER_DICTATED_GRADIENT_END_COLOR = "order.dictated.graident.end.color";
  public static final String KEY_ORDER_PRELIMINARY_GRADIENT_START_COLOR = "order.preliminary.graident.start.color";
  public static final String KEY_ORDER_PRELIMINARY_GRADIENT_END_COLOR = "order.preliminary.graident.end.color";
  public static final String KEY_ORDER_FINAL_GRADIENT_START_COLOR = "order.final.graident.start.color";
  public static final String KEY_ORDER_FINAL_GRADIENT_END_COLOR = "order.final.graident.end.color";
  public static final String KEY_ORDER_UNAVAILABLE_GRADIENT_START_COLOR = "order.unavailable.graident.start.color";
  public static final String KEY_ORDER_UNAVAILABLE_GRADIENT_END_COLOR = "order.unavailable.graident.end.color";
  public static final String KEY_ORDER_SCHEDULED_PASSED_GRADIENT_START_COLOR = "order.scheduled.passed.graident.start.color";
  public static final String KEY_ORDER_SCHEDULED_PASSED_GRADIENT_END_COLOR = "order.scheduled.passed.graident.end.color";
  public static final String KEY_ORDER_CANCELLED_PASSED_GRADIENT_START_COLOR = "order.cancelled.passed.graident.start.color";
  public static final String KEY_ORDER_CANCELLED_PASSED_GRADIENT_END_COLOR = "order.cancelled.passed.graident.end.color";
  public static final String KEY_ORDER_CHECKEDIN_PASSED_GRADIENT_START_COLOR = "order.checkedin.passed.graident.start.color";
  public static final String KEY_ORDER_CHECKEDIN_PASSED_GRADIENT_END_COLOR = "order.checkedin.passed.graident.end.color";
  
  public static final String KEY_ORDERLIST_LABEL_FONT = "orderlist.label.font";
  public static final String KEY_ORDERLIST_SELECTION_BACKGROUND_COLOR = "orderlist.background.selected.color";

  private UIProperties() {
    // Fills the shared map from the classpath defaults before the instance is handed out.
    fillDefaultValues();
  }
  
  private Properties load(URL url) throws IOException {
    Properties props = new Properties();
    InputStream is;
    // A null URL fails instanceof, so a missing resource gives an empty Properties and the merge
    // adds nothing.
    if (url instanceof URL) {
      is = url.openStream();
      props.load(is);
      is.close();
    }
    return props;
  }
  
  /**
   * Properties is a Hashtable, so both the defaults and external files arrive here. Keys and
   * values are cast to String.
   */
  private void merge(Hashtable table) {
    Enumeration e =  table.keys();
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      Object v = table.get(k);
      try {
        Object parsed = parse((String) k, (String) v);
        properties.put(k, parsed);
      } catch (ParseException | NumberFormatException pe) {
        System.out.println(pe.toString());
        properties.put(k, v);
      }
    }
  }
  
  private void list(Map map, PrintStream out) {
    out.println("Listing properties:");
    out.println("===================");
    // The TreeSet orders the keys alphabetically so the dump is stable. This works because the
    // keys are Strings.
    SortedSet s = new TreeSet(map.keySet());
    for (Iterator iter = s.iterator(); iter.hasNext();) {
      Object k = iter.next();
      Object v = map.get(k);
      out.println(k + " = " + v);
    }
  }
  
  private Object parse(String key, String value) throws ParseException {
    Object parsed = null;
    
    if (key != null) {
      // The suffix is taken after the last dot, e.g. "topruler.cell.width.int" gives "int". A key
      // with no dot has lastIndexOf -1, so the whole key becomes the suffix.
      String suffix = key.substring(key.lastIndexOf(".") + 1);
      if ("string".equalsIgnoreCase(suffix)) {
        parsed = parseString(value);
      } else if ("int".equalsIgnoreCase(suffix)) {
        parsed = parseInt(value);
      } else if ("color".equalsIgnoreCase(suffix)) {
        parsed = parseColor(value);
      } else if ("font".equalsIgnoreCase(suffix)) {
        parsed = parseFont(value);
      } else {
        parsed = parseString(value);
      }
    }
      
    return parsed;
  }
  
  private String parseString(String value) throws ParseException {
    if (value == null) {
      throw new ParseException("null is not valid String value", 0);
    }
    return value;
  }
  
  private Integer parseInt(String value)  throws ParseException {
    if (value != null) {
      // Leading or trailing spaces are not trimmed here, so "12 " throws NumberFormatException,
      // which merge catches.
      return Integer.valueOf(value);
    }
    throw new ParseException("null is not valid Integer value", 0);
  }
  
  private Color parseColor(String value)  throws ParseException {
    if (value == null) {
      throw new ParseException("null is not valid Color value", 0);
    }
    
    String[] temp = null;
    temp = value.split(",");
    // Only three or four comma-separated parts are accepted. Any other count is rejected before
    // any number is read.
    if (temp.length < 3 || temp.length > 4) 
      throw new ParseException("bad color format, usage: R,G,B[,A], where R,G,B,A integer values in range 0-255", 0);
    // Each channel is trimmed, then taken modulo 256 and made non-negative, so out-of-range input
    // wraps instead of making Color throw. For example, 300 becomes 44 and -10 becomes 10.
    int r = Math.abs(Integer.valueOf(temp[0].trim()).intValue() % 256);
    int g = Math.abs(Integer.valueOf(temp[1].trim()).intValue() % 256);
    int b = Math.abs(Integer.valueOf(temp[2].trim()).intValue() % 256);
    // With no fourth part, alpha stays at 255, i.e. fully opaque.
    int a = 255;
    if (temp.length == 4) {
      a = Math.abs(Integer.valueOf(temp[3].trim()).intValue() % 256);
    }
    
    return new Color(r, g, b, a);
  }
  
  private Font parseFont(String value)  throws ParseException {
    if (value == null) {
      throw new ParseException("null is not valid Font value", 0);
    }
    
    String[] temp = null;
    temp = value.split(",");
    // A fourth part is accepted by this check but never read.
    if (temp.length < 3 || temp.length > 4) 
      throw new ParseException("bad font format, usage: Name,Style,Size; Style possible values P,B,I,BI; Size is integer", 0);
    
    String name = temp[0].trim();
    String style = temp[1].trim();
    // Zero is Font.PLAIN, so "P" or any unknown style text falls through to a plain font.
    int styleInt = 0;
    if ("B".equalsIgnoreCase(style)) {
      styleInt = Font.BOLD;
    } else if ("I".equalsIgnoreCase(style)) {
      styleInt = Font.ITALIC;
    } else if ("BI".equalsIgnoreCase(style) || "IB".equalsIgnoreCase(style)) {
      styleInt = Font.BOLD | Font.ITALIC;
    }
    
    // The size is made non-negative, so "Dialog,B,-12" gives a bold font of size 12. A non-numeric
    // size throws NumberFormatException, which merge catches.
    int size = Math.abs(Integer.valueOf(temp[2].trim()).intValue());
    
    return new Font(name, styleInt, size);
  }
  
  private void fillDefaultValues() {
    try {
      // load default UI params
      Properties defaults = load(UIProperties.class.getResource("/com/hs/swingx/default.properties"));
      merge(defaults);

    } catch (IOException e) {
      //ignore
    }
  }
  
  private Object get(String key) {
    return properties.get(key);
  }

  /**
   * Merges a second file over the defaults. Matching keys are overwritten, and other defaults stay
   * as they were. An IOException from opening or reading the URL is passed on to the caller.
   */
  public void loadUIParameters(URL externalURL) throws IOException {
    Properties props = load(externalURL);
    merge(props);
  }
  
  /**
   * The first call constructs the instance and so triggers loading of the defaults. Every static
   * getter goes through here, so defaults are in place before any lookup.
   */
  public static UIProperties getInstance() {
    if (instance == null) {
      instance = new UIProperties();
    }
    return instance;
  }
  
  public static int getInt(String key) {
    // An absent key yields null, and unboxing it throws NullPointerException. A value that failed
    // to parse is a String and throws ClassCastException.
    return ((Integer) getInstance().get(key)).intValue();
  }
  
  public static Color getColor(String key) {
    // Returns null for an absent key. It throws ClassCastException if the stored value is not a
    // Color, e.g. a malformed entry kept as text.
    return (Color) getInstance().get(key);
  }

  public static Font getFont(String key) {
    // Same lookup as getColor: null when absent, and ClassCastException when the stored value is
    // not a Font.
    return (Font) getInstance().get(key);
  }

  public static void main(String[] args) {
    // Only forces the defaults to load. Any parse errors are printed by merge.
    UIProperties.getInstance();
  }
}
