/*
 * Drives the client's exchange with a scheduling server. Each request is wrapped in a UnitOfWork
 * and runs either on the caller's thread (submitJob) or on a new thread (submitThreadedJob). Its
 * reply Message is applied by setResults, which updates the status fields, the DBModel settings
 * and the result table, then notifies the ResultListener. Only the current job's reply is
 * accepted, and replies from jobs that have since been replaced are dropped. A background
 * SchedulerThread re-requests orders for the stored period every updateInterval ms, and it starts
 * polling only after doStartupRequest has set statusReady.
 */
package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.Facility;
import com.hs.erad.model.Format;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.Procedure;
import com.hs.erad.model.Reason;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class ScheduleModelUpdater
{
  Communicator communicator;
  Dispatcher dispatcher;
  /**
   * Obtained from DBModel.getInstance() in the constructor; the reference data loaded at startup
   * is merged into it.
   */
  public DBModel db;
  /**
   * The planner period in ms. setPeriod writes it and SchedulerThread reads it, both under this
   * object's lock, so start and end are always seen as a pair.
   */
  long periodStart;
  long periodEnd;
  /**
   * Declared volatile because doStartupRequest sets it on the caller's thread while
   * SchedulerThread reads it without a lock.
   */
  volatile boolean statusReady;
  String statusText;
  /**
   * The result area of the latest applied reply. For validation statuses, resultError holds the
   * joined warnings or errors instead of the server's error text.
   */
  String resultMessage;
  String resultError;
  /**
   * The latest server time seen, in ms. parseServerTime only ever raises it.
   */
  long serverTime;

  // result table
  private Collection resultTable;
  /**
   * Lock for applying a reply and for reading resultTable. It is separate from this object's own
   * lock, which guards currentJob, nextUpdate and the period.
   */
  private Object resultMutex;
  private ResultListener resultListener;

  // job in progress
  UnitOfWork currentJob;
  long nextUpdate;
  /**
   * The poll interval in ms, read once from the communicator's frequency.
   */
  private long updateInterval;
  WarningsListener warningListener;


  /**
   * Status strings compared case-insensitively with a reply's result area. In this class, only
   * ERROR, VALIDATEWARNINGS and VALIDATEERRORS change how a reply is handled.
   */
  public final static String STATUS_OK = "OK";
  public final static String STATUS_ERROR = "ERROR";
  public final static String STATUS_WARNINGS = "VALIDATEWARNINGS";
  public final static String STATUS_ERRORS = "VALIDATEERRORS";
  public final static String STATUS_OCCUPIED = "OCCUPIED";
  public final static String STATUS_NOTCURRENT = "NOTCURRENT";
  public final static String STATUS_BLOCKED = "BLOCKED";
  public final static String STATUS_DOUBLE = "DOUBLE";

  /**
   * These are static and so shared by every instance. They hold the page and order ID of the last
   * schedule or unschedule request.
   */
  private static String lastAction;
  private static String lastActionOrder;

  public ScheduleModelUpdater(Communicator comm, Dispatcher disp)
  {
    communicator = comm;
    dispatcher = disp;

    // Because nextUpdate is set before the scheduler thread starts, the first poll comes no sooner
    // than one interval after construction.
    updateInterval = comm.getFrequency();
    delayNextUpdate();

    db = DBModel.getInstance();

    statusReady = false;

    resultMutex = new Object();
    // currentJob must be non-null before the scheduler thread starts, because setResults compares
    // replies with it. An empty job with Object as its class matches no real reply.
    currentJob = new UnitOfWork("", Object.class);

    (new Thread(new SchedulerThread())).start();

    // Context and server base are stored statically in DBModel and used by every page builder
    // below. A missing context becomes an empty string, while the server base is stored as
    // returned.
    String tmpContext = disp.getParameter(comm.getContextName());
    DBModel.setContext(tmpContext == null ? "" : tmpContext);
    String tmpServerBase = disp.getParameter(comm.getServerBaseName());
    DBModel.setServerBase(tmpServerBase);
  }

  public void setWarningListener(WarningsListener warnListener)
  {
    warningListener = warnListener;
  }

  // sets up the planner's dates

  public synchronized void setPeriod(long start, int noOfDays)
  {
    // Example: noOfDays 7 gives periodEnd = addDays(periodStart, 7). The method is synchronized so
    // the scheduler thread never reads a new start with an old end.
    periodStart = DateTimeUtilities.extractDate(start);
    periodEnd = DateTimeUtilities.addDays(periodStart, noOfDays);
  }

  public void setResultListener(ResultListener listener)
  {
    resultListener = listener;
  }

  // does one time request for startup info
  public boolean doStartupRequest()
  {
    // The initialized flag is static. A second call, from this or any other updater, skips loading
    // and only sets statusReady.
    if (!DBModel.isInitialized())
    {
      // get facilities, modalities, procedures, exams, reasons and formats
      db.mergeFacilities(getFacilities());
      db.mergeModalities(getModalities());
      db.mergeProcedures(getProcedures());
      db.mergeExams(getExams());
      // The tables returned for reasons and formats are not used here. setResults has already
      // stored them in DBModel through handleReasonsArea and handleFormatsArea while applying
      // these replies.
      getReasons();
      getFormats();
      DBModel.setInitialized(true);
    }

    // now we are ready
    statusReady = true;
    return statusReady;
  }

  public DBModel getDbModel()
  {
    return db;
  }

  public boolean isReady()
  {
    // signals that the startup requests were done
    return statusReady;
  }

  public String getStatusText()
  {
    return statusText;
  }

  public void setStatusText(String text)
  {
    statusText = text;
  }

  public int getFrequency()
  {
    return communicator.getFrequency();
  }


  /**
   * Like the other loaders below, this runs its request on the calling thread and then returns
   * resultTable. If another job became current before the reply arrived, setResults dropped the
   * reply, and the table is whatever the last applied reply left.
   */
  public Collection getFacilities()
  {
    setStatusText("Loading facilities...");
    submitGetFacilitiesJob();

    return getResultTable();
  }

  public Collection getReasons()
  {
    setStatusText("Loading reasons...");
    submitGetReasonsJob();

    return getResultTable();
  }


  public Collection getModalities()
  {
    setStatusText("Loading modalities...");
    submitGetModalitiesJob();

    return getResultTable();
  }

  public Collection getProcedures()
  {
    setStatusText("Loading procedures...");
    submitGetProceduresJob();

    return getResultTable();
  }

  public Collection getExams()
  {
    setStatusText("Loading exams...");
    submitGetExamsJob();

    return getResultTable();
  }

  public Collection getFormats()
  {
    setStatusText("Loading formats...");
    submitGetFormatsJob();

    return getResultTable();
  }


  /**
   * Blocks until the reply is handled. It does not change the stored period, but it does push back
   * the next poll.
   */
  public Collection getOrders(long pStart, long pEnd)
  {
    setStatusText("Loading orders...");
    submitGetStateJob(pStart, pEnd, false);

    return getResultTable();
  }


  /**
   * This and the two order actions below pass along the period last set by setPeriod and run on
   * new threads. Their results arrive only through the listener.
   */
  public void createBlock(Properties printData)
  {
    submitCreateBlockJob(printData, periodStart, periodEnd);
  }


  public void rescheduleOrder(
    String orderID, long timestamp,
    String devprocID, long scheduleStart, long scheduleEnd, String passedReason)
  {
    submitScheduleJob(orderID, timestamp, devprocID, scheduleStart, scheduleEnd,
      periodStart, periodEnd, passedReason);
  }

  public void unscheduleOrder(String orderID, long timestamp, String passedReason)
  {
    submitUnscheduleJob(orderID, timestamp, periodStart, periodEnd, passedReason);
  }


  /**
   * Stores the new period first, so later polls and actions use it. It then fetches that period's
   * orders without blocking.
   */
  public void getOrdersForced(long startdate, int noOfDays)
  {
    setPeriod(startdate, noOfDays);
    submitGetStateJob(periodStart, periodEnd, true);
  }

  /**
   * Synchronized because the constructor, submits and SchedulerThread all move nextUpdate from
   * different threads.
   */
  synchronized void delayNextUpdate()
  {
    nextUpdate = System.currentTimeMillis() + updateInterval;
  }


  /**
   * An ERROR result with a non-empty message is registered twice, once by each check. The length
   * of errorMessage is read, so it must be non-null.
   */
  private void handleResultArea(String resultArea, String errorMessage)
  {
    // update area
    resultError = errorMessage;
    resultMessage = resultArea;

    if (STATUS_ERROR.equalsIgnoreCase(resultArea))
      Registry.registerException("Result is "+resultArea + System.getProperty("line.separator") +
                                 "Error: "+errorMessage);
    if (errorMessage.length() > 0)
      Registry.registerException("Error:" + errorMessage);
  }

  /**
   * warningListener is called without a null check whenever a reply carries either validation
   * status. setWarningListener must therefore have been called before such a reply arrives.
   */
  private void handleWarningsArea(String resultArea, List errors, List warnings)
  {
    resultMessage = resultArea;
    if (STATUS_WARNINGS.equalsIgnoreCase(resultArea))
    {
      warningListener.warn(warnings);
      resultError = StringUtilities.join(warnings);
    }
    if(STATUS_ERRORS.equalsIgnoreCase(resultArea))
    {
      warningListener.error(errors);
      resultError = StringUtilities.join(errors);
    }
  }

  /**
   * Both result setters call this after the table is built. It passes the raw error text to the
   * String overload of error.
   */
  private void handleErrorsArea(String resultArea, String errors)
  {
    resultMessage = resultArea;
    if(STATUS_ERROR.equalsIgnoreCase(resultArea))
      warningListener.error(errors);
  }

  /**
   * Only non-blank values replace DBModel's formats, so a reply that lacks a format area keeps the
   * formats already set.
   */
  private void handleFormatsArea(Message msg)
  {
    String areaFormat = msg.getTimeFormatArea();
    if(areaFormat != null && !"".equals(areaFormat.trim()))
      DBModel.setTimeFormat(areaFormat);

    areaFormat = msg.getDateFormatArea();
    if(areaFormat != null && !"".equals(areaFormat.trim()))
      DBModel.setDateFormat(areaFormat);

    areaFormat = msg.getNameListFormat();
    if(areaFormat != null && !"".equals(areaFormat.trim()))
      DBModel.setNameListFormat(areaFormat);

    areaFormat = msg.getNameCommonFormat();
    if(areaFormat != null && !"".equals(areaFormat.trim()))
      DBModel.setNameCommonFormat(areaFormat);

  }

  /**
   * The area is tab-separated: a value containing one tab adds two reasons. A null area changes
   * nothing.
   */
  private void handleReasonsArea(Message msg)
  {
    String reasonsArea = msg.getReasonsArea();
    if(reasonsArea != null)
      DBModel.addReasons(reasonsArea.split("\t"));
  }

  /**
   * Lists are replaced only when the lists area is present. The selected list is passed on as
   * received.
   */
  private void handleListsArea(Message msg)
  {
    String listsArea = msg.getListsArea();
    String selectedListsArea = msg.getSelectedListArea();
    if(listsArea != null)
      DBModel.setLists(listsArea.split("\t"), selectedListsArea);
  }

  /**
   * Example: with serverTime 5000, a reply parsing to 4000 leaves it at 5000, and one parsing to
   * 6000 raises it to 6000. A failed parse leaves tStamp at 0, which changes nothing.
   */
  private void parseServerTime(String st)
  {
    long tStamp = 0;
    try
    {
      // an absent server time fails to parse and is reported
      tStamp =
        DateTimeUtilities.parseDateTime(
          StringUtilities.isNull(st) ? "_" : st
        ).getTime();
    }
    catch (ParseException pe)
    {
      Registry.registerException("Server time parse exception: \n" +
        pe.getMessage());
    }

    if (tStamp != 0 && tStamp>serverTime)
      serverTime = tStamp;
  }

  void setResults(Message msg, Class builderListensFor, UnitOfWork uow)
  {
    //check discrepancy
    synchronized (this)
    {
      // UnitOfWork does not override equals, so this is an identity check. Any submit made after
      // uow causes its reply to be dropped here.
      if (!currentJob.equals(uow))
      {
        System.out.println("Giving up... Request is changed");
        return;
      }
    }

    // The handlers run in this order under resultMutex, and handleErrorsArea runs only after the
    // new table is stored. The listener is called after the lock is released.
    synchronized (resultMutex)
    {
      handleResultArea(msg.getResultArea(), msg.getErrorArea());
      handleWarningsArea(msg.getResultArea(), msg.getSchedulingErrors(), msg.getSchedulingWarnings());
      handleFormatsArea(msg);
      handleReasonsArea(msg);
      handleListsArea(msg);
      parseServerTime(msg.getServerTimeArea());

      resultTable = communicator.getAbstractValues(msg,
                                                   communicator.getBuilder(builderListensFor));
      // report server errors to the warning listener
      handleErrorsArea(msg.getResultArea(), msg.getErrorArea());
    }
    // initiate call to listener, if any
    if (resultListener != null)
      resultListener.resultsReady(serverTime, resultMessage, resultTable);
  }

  /**
   * Unlike setResults, this skips the current-job check and leaves formats, reasons, lists and
   * DBModel untouched. In this class it is reached only from UnitOfWork.run after an IOException.
   */
  void setAsyncResults(Message msg, Class builderListensFor, UnitOfWork uow)
  {
    synchronized (resultMutex)
    {
      handleResultArea(msg.getResultArea(), msg.getErrorArea());
      handleWarningsArea(msg.getResultArea(), msg.getSchedulingErrors(), msg.getSchedulingWarnings());
      parseServerTime(msg.getServerTimeArea());
      resultTable = communicator.getAbstractValues(msg,
                                                   communicator.getBuilder(builderListensFor));
      // report server errors to the warning listener
      handleErrorsArea(msg.getResultArea(), msg.getErrorArea());
    }
    // initiate call to listener, if any
    if (resultListener != null)
      resultListener.asyncResultsReady(serverTime, resultMessage, resultTable);
  }

  public Collection getResultTable()
  {
    // read under the lock that setResults and setAsyncResults write it with
    synchronized (resultMutex)
    {
      return resultTable;
    }
  }

  /**
   * Runs on the calling thread, so when it returns the reply has been applied or dropped. Making
   * the new job current under the lock makes any earlier job stale, and an order request also
   * pushes the next poll back by a full interval.
   */
  private void submitJob(String page, Class expectsClass)
  {
    UnitOfWork uow = new UnitOfWork(page, expectsClass);
    synchronized (this)
    {
      currentJob = uow;
      if (expectsClass.equals(Order.class))
        delayNextUpdate();
    }
    uow.run();
  }

  /**
   * Same bookkeeping as submitJob, but it returns at once. The reply is applied later on the new
   * thread.
   */
  private void submitThreadedJob(String page, Class expectsClass)
  {
    UnitOfWork uow = new UnitOfWork(page, expectsClass);
    synchronized (this)
    {
      currentJob = uow;
      if (expectsClass.equals(Order.class))
        delayNextUpdate();
    }
    (new Thread(uow)).start();
  }

  public void submitGetFacilitiesJob()
  {
    String strPage = communicator.getFacilitiesPage(DBModel.getServerBase(), DBModel.getContext());
    submitJob(strPage, Facility.class);
  }

  public void submitGetReasonsJob()
  {
    String strPage = communicator.getReasonsPage(DBModel.getServerBase(), DBModel.getContext());
    submitJob(strPage, Reason.class);
  }

  public void submitGetModalitiesJob()
  {
    String strPage = communicator.getModalitiesPage(DBModel.getServerBase(), DBModel.getContext());
    submitJob(strPage, ModalityInterface.class);
  }


  public void submitGetProceduresJob()
  {
    String strPage = communicator.getProceduresPage(DBModel.getServerBase(), DBModel.getContext());
    submitJob(strPage, Procedure.class);
  }

  public void submitGetExamsJob()
  {
    String strPage = communicator.getExamsPage(DBModel.getServerBase(), DBModel.getContext());
    submitJob(strPage, Exam.class);
  }

  public void submitGetFormatsJob()
  {
    String strPage = communicator.getFormatsPage(DBModel.getServerBase(), DBModel.getContext());
    submitJob(strPage, Format.class);
  }


  /**
   * false blocks the caller, as in getOrders. true returns at once, as for polls and
   * getOrdersForced.
   */
  public void submitGetStateJob(long pStart, long pEnd, boolean async)
  {
    String strPage = communicator.getOrdersPage(DBModel.getServerBase(), pStart, pEnd, DBModel.getContext());
    if (async)
      submitThreadedJob(strPage, Order.class);
    else
      submitJob(strPage, Order.class);
  }

  /**
   * Rebuilds the page from the static last action, which may have been recorded by another
   * instance.
   */
  public void resubmitLastAction()
  {
    String strPage = communicator.rebuildSchedulingPage(lastAction);
    submitThreadedJob(strPage, Order.class);
  }

  public void submitCreateBlockJob(Properties printData, long pStart, long pEnd)
  {
    String strPage = communicator.getCreateBlockPage(printData, pStart, pEnd, DBModel.getContext());
    submitThreadedJob(strPage, Order.class);
  }

  public void submitUnscheduleJob(String orderID, long timestamp,
                                  long pStart, long pEnd, String pReason)
  {
    String strPage = communicator.getUnschedulePage(DBModel.getServerBase(), orderID, timestamp,
      pStart, pEnd, DBModel.getContext(), pReason);
    // The action is recorded before sending, so getLastActionOrderID names this order even while
    // the request is still running.
    lastAction = strPage;
    lastActionOrder = orderID;
    submitThreadedJob(strPage, Order.class);
  }

  public void submitScheduleJob(String orderID, long timestamp, String devproc,
                                long scheduleStart, long scheduleEnd,
                                long pStart, long pEnd, String pReason)
  {
    String strPage = communicator.getSchedulePage(
      DBModel.getServerBase(), orderID, timestamp, devproc, scheduleStart, scheduleEnd,
      pStart, pEnd, DBModel.getContext(), pReason);
    lastAction = strPage;
    lastActionOrder = orderID;
    submitThreadedJob(strPage, Order.class);
  }

  public void submitChangeList(String listName)
  {
    String strPage = communicator.getListsPage(DBModel.getServerBase(), DBModel.getContext(), listName);
    submitThreadedJob(strPage, Order.class);
  }

  public String getLastActionOrderID()
  {
    return lastActionOrder;
  }

  /**
   * Navigation goes through the dispatcher, so no job is created and currentJob and the poll
   * schedule are unchanged.
   */
  public void goToFiltersPage()
  {
    String strPage = communicator.getFilterPage(DBModel.getServerBase(), DBModel.getContext());
    dispatcher.redirectTo(strPage);
  }


  public void goToSortPage()
  {
    String strPage = communicator.getSortPage(DBModel.getServerBase(), DBModel.getContext());
    dispatcher.redirectTo(strPage);
  }

  public void goToListPage()
  {
    String strPage = communicator.getListPage(DBModel.getServerBase(), DBModel.getContext());
    dispatcher.redirectTo(strPage);
  }

  /**
   * Runs forever on the thread started in the constructor. It polls orders for the stored period
   * whenever nextUpdate has passed.
   */
  class SchedulerThread implements Runnable
  {
    public void run()
    {
      for (; ; )
      {
        try
        {
          // A snapshot taken under the lock, so the time check and the period come from one
          // consistent state.
          long callAt;
          long start;
          long end;
          synchronized (ScheduleModelUpdater.this)
          {
            callAt = nextUpdate;
            start = periodStart;
            end = periodEnd;
          }
          // Checked every 100 ms, so a poll can start up to about 100 ms after nextUpdate. It
          // polls whatever period is set at that moment. No poll starts before the startup
          // requests are done, as it would take their place as the current job.
          if (statusReady && System.currentTimeMillis() >= callAt)
          {
            // Moving nextUpdate before submitting stops the next check from firing again while the
            // request runs. Example: with a 30000 ms interval, a poll at T makes the next one due
            // near T+30000.
            delayNextUpdate();
            submitGetStateJob(start, end, true);
          }
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          // An interrupt is only logged and the loop goes on, so interrupting this thread does not
          // stop polling.
          Registry.registerException("Error:" +
                                     ie.getMessage()
          );
        }
      }
    }
  }


  /**
   * One request: the page to fetch and the class whose builder turns the reply into the result
   * table. Every construction in this class uses the two-argument constructor, so sync is true and
   * a normal reply goes through setResults.
   */
  class UnitOfWork implements Runnable
  {
    private String page;
    private Class klass;
    private boolean sync;
    /**
     * The creation time, used only by toString.
     */
    private long ts;

    UnitOfWork(String p, Class k, boolean s)
    {
      page = p;
      klass = k;
      sync = s;
      ts = System.currentTimeMillis();
    }

    UnitOfWork(String p, Class k)
    {
      this(p, k, true);
    }

    /**
     * On IOException the error is logged and an empty Message is passed to setAsyncResults. The
     * listener is therefore still called through asyncResultsReady, even for a job that is no
     * longer current.
     */
    public void run()
    {
      try
      {
        System.out.println("Requesting " + page);
        Message msg = communicator.request(page);
        if (sync)
          setResults(msg, klass, this);
        else
          setAsyncResults(msg, klass, this);
      }
      catch (IOException ioe)
      {
        Registry.registerException("Error:" + ioe.getMessage());
        setAsyncResults(new Message(), klass, this);
      }
    }

    public String toString()
    {
      return "UOW: " + ts + " page: " + page;
    }
  }
}
