/*
 * Loads a properties file located relative to a base URL, builds a menu from numbered MENU.* keys,
 * and turns configured page paths into request URLs by appending query parameters. The constructor
 * must finish loading before any getter runs, because every setting, page path and parameter name
 * is read from the same Properties object. Page builders join a server base with a configured
 * path, then call appendParameter in sequence; several also add a back parameter that points to
 * the main page with the context. A static map keyed by model class supplies shared builders,
 * which getAbstractValues applies to each table row of a Message returned by request.
 */
package com.hs.erad.client;

import com.hs.erad.model.Builder;
import com.hs.erad.model.Exam;
import com.hs.erad.model.ExamBuilder;
import com.hs.erad.model.Facility;
import com.hs.erad.model.FacilityBuilder;
import com.hs.erad.model.Format;
import com.hs.erad.model.FormatBuilder;
import com.hs.erad.model.ModalityBuilder;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderBuilder;
import com.hs.erad.model.Patient;
import com.hs.erad.model.PatientBuilder;
import com.hs.erad.model.Procedure;
import com.hs.erad.model.ProcedureBuilder;
import com.hs.erad.model.Reason;
import com.hs.erad.model.ReasonBuilder;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;
import com.hs.util.UEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Communicator
{
  /**
   * Filled once in the constructor; a missing key yields null, so the numeric getters then fail
   * with NumberFormatException from Integer.valueOf(null).
   */
  Properties properties;

  /**
   * Entries appear in index order 1..MENU.ITEMS, with null standing for a separator; getMenu hands
   * out this same list, not a copy.
   */
  ArrayList menu;
  UEncoder encoder; //uri encoder/decoder


  /**
   * Shared by every instance and looked up by exact Class key only, so a subclass of a registered
   * type gets null; the Order builder holds its own PatientBuilder, separate from the one
   * registered for Patient.class.
   */
  static HashMap builders = new HashMap();
  static{
    builders.put(Order.class, new OrderBuilder(new PatientBuilder()));
    builders.put(ModalityInterface.class, new ModalityBuilder());
    builders.put(Facility.class, new FacilityBuilder());
    builders.put(Procedure.class, new ProcedureBuilder());
    builders.put(Exam.class, new ExamBuilder());  
    builders.put(Patient.class, new PatientBuilder());
    builders.put(Format.class, new FormatBuilder());
    builders.put(Reason.class, new ReasonBuilder());
  }


  public Communicator(URL path, String configfilename) throws MalformedURLException, IOException
  {
    menu = new ArrayList();
    encoder = new UEncoder();

    URL configurl = new URL(path, configfilename);
    properties = new Properties();
    
    InputStream is = configurl.openStream();
    properties.load(is);
    is.close();
    
    properties.list(System.out);

    createMenu();
  }


  private void createMenu()
  {
    // MENU.ITEMS is required; for example a value of 3 reads the groups MENU.1 through MENU.3, and
    // a value of 0 leaves the menu empty.
    int count = Integer.valueOf(properties.getProperty("MENU.ITEMS")).intValue();
    for(int i=1; i<=count; i++) addMenuItem(i);
  }


  public ArrayList getMenu()
  {
    return menu;
  }


  /**
   * Holds one configured menu entry; STATES is a comma list such as "1, 3", trimmed and parsed
   * into Integer 1 and 3, and any non-numeric element throws NumberFormatException.
   */
  class MenuItem
  {
    private String link;
    private String name;
    private List states = new ArrayList();

    public MenuItem(String name, String link, String states)
    {
      this.link = link;
      this.name = name;

      if(states != null)
      {
        List stringStates = StringUtilities.explode(states, ",");
        for(Iterator iter=stringStates.iterator(); iter.hasNext(); )
        {
          Object obj = iter.next();
          this.states.add(new Integer(Integer.parseInt(obj.toString().trim())));
        }
      }
    }

    public MenuItem(String name, String link)
    {
      this(name, link, null);
    }

    boolean containsState(Integer state)
    {

      // An empty state list means the item applies in every state; with states "2,5", state 3
      // returns false and state 5 returns true.
      if((states.size() == 0) || (states.contains(state)))
         return true;
      else
         return false;
    }

    String getLink(){ return link; }
    String getName(){ return name; }

  }


  // separators are stored as null entries in the menu

  private void addMenuItem(int index)
  {
    // The TYPE key must exist, or compareToIgnoreCase throws NullPointerException; "SEPARATOR" in
    // any case adds a null entry, and every other type builds a MenuItem whose name, link or
    // states may be null.
    String type = properties.getProperty("MENU." + index + ".TYPE");
    if(type.compareToIgnoreCase("separator") == 0) menu.add(null);
    else
    {
      String name = properties.getProperty("MENU." + index + ".NAME");
      String link = properties.getProperty("MENU." + index + ".LINK");
      String states = properties.getProperty("MENU." + index + ".STATES");
      menu.add(new MenuItem(name, link, states));
    }

  }


  /**
   * Linear search that skips separator nulls and returns the first item with a matching name, so a
   * duplicate name later in the menu is never found; a null name throws NullPointerException, and
   * no match returns null.
   */
  private MenuItem getMenuItem(String name)
  {
    for(Iterator iter=menu.iterator(); iter.hasNext(); )
    {
      MenuItem element = (MenuItem) iter.next();
      if(element == null) continue;
      if(name.equals(element.getName())) return element;
    }
    return null;
  }


  /**
   * Returns null for a class not put into the static map.
   */
  public Builder getBuilder(Class klass)
  {
    return (Builder) builders.get(klass);
  }


  /**
   * Reads and parses the property on every call rather than caching it.
   */
  public int getFrequency()
  {
  return Integer.valueOf(properties.getProperty("UPDATE.FREQUENCY")).intValue();
  }


  public int getReschedulingThreshold()
  {
    return Integer.valueOf(properties.getProperty("RESCHEDULING.THRESHOLD")).intValue();
  }


  public int getSnapSize()
  {
    return Integer.valueOf(properties.getProperty("SNAP.SIZE")).intValue();
  }


  /**
   * Like the next four getters, this returns the query parameter name to use, not a value.
   */
  public String getContextName()
  {
    return properties.getProperty("PARAMETER.CONTEXT.KEY");
  }


  public String getServerBaseName()
  {
    return properties.getProperty("PARAMETER.SERVERBASE.KEY");
  }


  public String getOrderIDName()
  {
    return properties.getProperty("PARAMETER.ORDERID.KEY");
  }


  public String getBackName()
  {
    return properties.getProperty("PARAMETER.BACK.KEY");
  }


  public String getListParameterName()
  {
    return properties.getProperty("PARAMETER.LISTNAME.KEY");
  }


  // 
  // creates string to be used as a back= parameter in frequently used pages 
  //

  private String createBackPrameter(String serverBase, String context)
  {
    String url = serverBase + properties.getProperty("PAGE.MAIN") +
      "?" + getContextName() + "=" + context;

    return encoder.encodeURL(url);
  }


  // adds parameter and value to page, detecting whether & or ? is needed and
  // preserving existing parameters

  private StringBuffer appendParameter(StringBuffer uri, String name, String value)
  {
    // Trace: "a.jsp" gains "?" then "x=1"; a second call sees "1" as the last character and adds
    // "&y=2"; a buffer already ending in "?" or "&" gets no extra separator. Values are appended
    // as given, so callers must encode free text, and the same buffer is mutated and returned.
    if(uri.indexOf("?") == -1)
      uri.append("?");

    if(uri.charAt(uri.length() -1) != '&' && uri.charAt(uri.length() -1) != '?')
      uri.append("&");

    uri.append(name + "=" + value);
    return uri;
  }


  // creates link to facilities page including context

  public String getFacilitiesPage(String serverBase, String context)
  {
    // A missing PAGE.FACILITIES key is concatenated as the text "null" rather than failing; the
    // same holds for every page key read this way.
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.FACILITIES"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    return page.toString();
  }


  // creates link to reasons page including context

  public String getReasonsPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.REASONS"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    return page.toString();
  }


  // creates link to formats page including context

  public String getFormatsPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.FORMATS"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    return page.toString();
  }


  //
  // creates link to any menu item page including context, back parameter and orderID 
  //

  public String getMenuPage(String serverBase, String menuname, String context, String orderID)
  {
    // The menu name must match a configured NAME exactly; the link stored for that item is
    // relative to serverBase.
    MenuItem mi = getMenuItem(menuname);

    if(mi != null) 
    {
      StringBuffer page = new StringBuffer(serverBase + mi.getLink());

      //adds context
      page = appendParameter(page, getContextName(), context);

      // adds orderID
      page = appendParameter(page, getOrderIDName(), orderID);

      // adds back parameter
      page = appendParameter(page, getBackName(), createBackPrameter(serverBase, context));

      return page.toString();
    }
  
    // means no menu item found !!!
    return null;
  }


  // 
  // creates link used by applet when user double clicks order row.
  //

  public String getDoubleClickPage(String serverBase, String context, String orderID)
  {
    // The path comes from ORDER.DOUBLECLICK.LINK, and the parameters match those of a menu page:
    // context, orderID, then the encoded back URL.
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("ORDER.DOUBLECLICK.LINK"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    // adds orderID
    page = appendParameter(page, getOrderIDName(), orderID);

    // adds back parameter
    page = appendParameter(page, getBackName(), createBackPrameter(serverBase, context));

    return page.toString();
  }
  

  public String getModalitiesPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.MODALITIES"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    return page.toString();
  }


  public String getProceduresPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.PROCEDURES"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    return page.toString();
  }


  public String getExamsPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.EXAMS"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    return page.toString();
  }


  //
  // return link to filter page including context and back parameter
  //

  public String getFilterPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("HREF.FILTER"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    // adds back parameter
    page = appendParameter(page, getBackName(), createBackPrameter(serverBase, context));

    return page.toString();
  }


  //
  // return link to lists page including context and list parameter
  //

  public String getListsPage(String serverBase, String context, String list)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.LISTS"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    // adds list parameter
    page = appendParameter(page, getListParameterName(), encoder.encodeURL(list));

    return page.toString();
  }

  //
  // return link to sort page including context and back parameter
  //

  public String getSortPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("HREF.SORT"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    // adds back parameter
    page = appendParameter(page, getBackName(), createBackPrameter(serverBase, context));

    return page.toString();
  }


  // creates link to "list page" including context and back parameter

  public String getListPage(String serverBase, String context)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("HREF.LIST"));

    // adds context
    page = appendParameter(page, getContextName(), context);

    // adds back parameter
    page = appendParameter(page, getBackName(), createBackPrameter(serverBase, context));

    return page.toString();
  }


  // 
  // creates link to schedule page including context, orderID, version,
  // schedule times, period and reason
  //

  public String getSchedulePage(String serverBase, String orderID, long version, 
                     String devprocID, long scheduleStart, long scheduleEnd, 
                     long periodStart, long periodEnd, String context, String reason)
  {
    // Period bounds are formatted as dates while schedule bounds and the version timestamp are
    // formatted as date-times, each by DateTimeUtilities.
    String strPStart = DateTimeUtilities.formatDate(periodStart);
    String strPEnd = DateTimeUtilities.formatDate(periodEnd);
    String strSStart = DateTimeUtilities.formatDateTime(scheduleStart);
    String strSEnd = DateTimeUtilities.formatDateTime(scheduleEnd);
    String strVersion = DateTimeUtilities.formatDateTime(version);

    // The schedule page is always requested with isDoubleEnabled "true" and isOverwrite "false";
    // only the reason is encoded here.
    return buildSchedulePage(serverBase, orderID, strVersion, devprocID, 
            strSStart, strSEnd, strPStart, strPEnd, "true", "false", context, 
            encoder.encodeURL(reason));
  }


  private String buildSchedulePage(String serverBase, String orderID, String version, 
                       String devprocID, String scheduleStart, String scheduleEnd, 
                       String periodStart, String periodEnd, String doubleEnabled, 
                       String isOverwrite, String context, String reason)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.SCHEDULE"));
    // These parameter names are fixed literals, unlike the context name, which comes from
    // PARAMETER.CONTEXT.KEY.
    page = appendParameter(page, "orderID", orderID);
    page = appendParameter(page, "version", version);
    page = appendParameter(page, "devprocID", devprocID);
    page = appendParameter(page, "scheduleStart", scheduleStart);
    page = appendParameter(page, "scheduleEnd", scheduleEnd);
    page = appendParameter(page, "isDoubleEnabled", doubleEnabled);
    page = appendParameter(page, "isOverwrite", isOverwrite);
    page = appendParameter(page, "timeFrom", periodStart);
    page = appendParameter(page, "timeTo", periodEnd);
    page = appendParameter(page, getContextName(), context);
    // A null reason arriving here is sent as an empty value, so the reason parameter is always
    // present.
    page = appendParameter(page, "reason", (reason == null) ? "" : reason);
    
    return page.toString();
  }


  //
  // creates link to unschedule page including context, orderID, version,
  // period and reason
  //
  
  public String getUnschedulePage(String serverBase, String orderID, long version,
                       long periodStart, long periodEnd, String context, String reason)
  {
    String strPStart = DateTimeUtilities.formatDate(periodStart);
    String strPEnd = DateTimeUtilities.formatDate(periodEnd);
    String strVersion = DateTimeUtilities.formatDateTime(version);

    // Same formatting split as getSchedulePage: period as dates, version as a date-time, reason
    // encoded.
    return buildUnschedulePage(serverBase, orderID, strVersion, strPStart, strPEnd,  
             context, encoder.encodeURL(reason));
  }


  private String buildUnschedulePage(String serverBase, String orderID, String version, 
                       String periodStart, String periodEnd, String context, String reason)
  {
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.UNSCHEDULE"));
    page = appendParameter(page, "orderID", orderID);
    page = appendParameter(page, "version", version);
    page = appendParameter(page, "timeFrom", periodStart);
    page = appendParameter(page, "timeTo", periodEnd);
    page = appendParameter(page, getContextName(), context);
    page = appendParameter(page, "reason", (reason == null) ? "" : reason);
    
    return page.toString();
  }

 
  //
  // builds actual page URL without checking existance of target
  //


  private String buildGetStatePage(String serverBase, String start, String end, 
                     String context)
  {
    // Requests orders for a period by appending timeFrom, timeTo and context to PAGE.ORDERS.
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.ORDERS"));
    page = appendParameter(page, "timeFrom", start);
    page = appendParameter(page, "timeTo", end);
    page = appendParameter(page, getContextName(), context);
    return page.toString();
  }


  //
  // create link to "get state" page for orders from indicated period.
  //
  
  public String getOrdersPage(String serverBase, long start, long end, String context)
  {
    // Both bounds use formatDate, so only the date part of each timestamp reaches the URL.
    String strStart = DateTimeUtilities.formatDate(start);
    String strEnd = DateTimeUtilities.formatDate(end);
    
    return buildGetStatePage(serverBase, strStart, strEnd, context);
  }


  //
  // builds actual page URL without checking existance of target
  //

  private String buildCreateBlockPage(String serverBase, Properties data, String start, String end, String context)
  {
    // data must map isOverwrite and isUnschedule to Boolean objects; another type throws
    // ClassCastException and a missing key throws NullPointerException.
    String isOverwrite = ((Boolean) data.get("isOverwrite")).toString();
    String isUnschedule = ((Boolean) data.get("isUnschedule")).toString();
    String mode = (String) data.get("mode");
    String note = (String) data.get("note");
    String devprocID = (String) data.get("devprocID");

    // Each block bound joins the date and time with an underscore, e.g. date D and time T give
    // "D_T"; a missing part appears as the text "null".
    String blockStart = ((String) data.get("startdate")) + "_" + ((String) data.get("starttime"));
    String blockEnd = ((String) data.get("enddate")) + "_" + ((String) data.get("endtime"));     

    String dayStart = (String) data.get("startdate");
    String dayEnd = (String) data.get("enddate");
    
    // The note and the typed block times are free text, so they are encoded like reason and list
    // elsewhere; the other block values are appended without encoding.
    StringBuffer page = new StringBuffer(serverBase + properties.getProperty("PAGE.CREATEBLOCK"));
    page = appendParameter(page, "timeFrom", start);
    page = appendParameter(page, "timeTo", end);
    page = appendParameter(page, getContextName(), context);
    page = appendParameter(page, "mode", mode);
    page = appendParameter(page, "blockStart", encoder.encodeURL(blockStart));
    page = appendParameter(page, "blockEnd", encoder.encodeURL(blockEnd));
    // Day bounds are added for every mode except "once", including a null mode, since the
    // comparison is made on the literal.
    if(!"once".equals(mode))
    {
        page = appendParameter(page, "dayStart", dayStart);
        page = appendParameter(page, "dayEnd", dayEnd);
    }
    page = appendParameter(page, "devprocID", devprocID);
    page = appendParameter(page, "isOverwrite", isOverwrite);
    page = appendParameter(page, "isUnschedule", isUnschedule);
    page = appendParameter(page, "note", encoder.encodeURL(note));
    return page.toString();
  }


  //
  // URL for block creation page
  //

  public String getCreateBlockPage(Properties data, long start, long end, String context)
  {
    String strStart = DateTimeUtilities.formatDate(start);
    String strEnd = DateTimeUtilities.formatDate(end);    
    // The server base comes from the static DBModel.getServerBase() call instead of a parameter,
    // unlike the other page builders.
    return buildCreateBlockPage(DBModel.getServerBase(), data, strStart, strEnd, context);
  }
 

  //
  // Adds parameter to ignore warnings.
  //

  public String rebuildSchedulingPage(String page)
  {
    // E.g. "s.jsp?orderID=7" becomes "s.jsp?orderID=7&ignoreWarnings=true"; the URL is not checked
    // first, so calling twice adds the parameter twice.
    StringBuffer buffer = new StringBuffer(page);
    buffer = appendParameter(buffer, "ignoreWarnings", "true");
    return buffer.toString();
  }


  //
  // Gets columns from message and creates arraylist of corresponding values using
  // passed builder.
  //

  public ArrayList getAbstractValues(Message message, Builder builder)
  {
    ArrayList values = new ArrayList();

    // The header line is split on tabs into column names, and each table row string is passed with
    // those columns to the builder, giving one value per row in table order; an empty table gives
    // an empty list.
    List columns = StringUtilities.explode(message.getColumnsArea(), "\t");
    List table = message.getTableArea();  // get table

    for(Iterator iter = table.iterator(); iter.hasNext(); )
    {
      values.add(builder.buildFromString(columns, (String) iter.next()));
    }

    return values;
  }


  //
  // Gets and returns message according to passed page.
  //

  public Message request(String page) throws IOException
  {
    // Delegates to PageReader.read with the full URL string; any IOException it throws reaches the
    // caller.
    return PageReader.read(page);
  }

}
