/*
 * Builds an Order from one data row, and builds its Patient from the same row through the
 * PatientBuilder it was given. The exam comes from the Registry by exam ID. When no exam ID is
 * given, registered exams are scanned for a modality and procedure match, falling back to a
 * procedure-only exam. A row flagged as blocking with no exam found gets a placeholder exam
 * holding just the modality. Schedule times and the version are parsed as date-times, the status
 * code becomes an OrderStatus, and the note is cut to 128 characters.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderBuilder extends Builder {
    private static final String ORDERID = "0ZID";
    private static final String STARTDATETIME = "0ZSS";
    private static final String ENDDATETIME = "0ZSE";
    private static final String STATUS = "0ZST";
    private static final String NOTE = "0ZNO";
    private static final String VERSION = "0ZVE";
    private static final String MODALITY = "0EDI";
    private static final String PROCEDURE = "0EPI";
    private static final String DURATION = "0ETI";
    private static final String BLOCK = "0ZBL";
    private static final String EXAMID = "0ZDP";
    private static final String ACCESSNO = "0ZAN";


    private PatientBuilder patientBuilder;

    public OrderBuilder(PatientBuilder patientBuilder) {
        this.patientBuilder = patientBuilder;

    }


    private Exam findExam(Map examMap, String modalityID, String procID) {
        // The ___NULL___ modality ID skips the scan and goes straight to a procedure-only exam.
        if ("___NULL___".equals(modalityID)) {
            return undefinedModalityExam(procID);
        }
        Iterator iter = examMap.values().iterator();
        while (iter.hasNext()) {
            Exam exam = (Exam) iter.next();
            // The first exam whose equalsFor accepts both IDs wins; with no match the
            // procedure-only exam is tried.
            if (exam.equalsFor(modalityID, procID)) {
                return exam;
            }
        }

        return undefinedModalityExam(procID);
    }

    ///////////////////////////////////////////////////
    //////// FACTORY METHODS: START      //////////////
    ///////////////////////////////////////////////////

    private Exam undefinedModalityExam(String procID) {
        Registry registry = Registry.getInstance();

        Procedure proc = (Procedure) registry.get(Procedure.class, procID);
        // An unknown procedure yields null, which buildFromHash treats as exam not found.
        if (proc == null) {
            return null;
        } else {
            // The exam has an empty ID and no modality, and takes the procedure's own duration.
            return new Exam("", null, proc, proc.getProcedureDuration());
        }
    }

    private Exam blockingModalityExam(String modalityID) {
        Registry registry = Registry.getInstance();

        ModalityInterface modality = (ModalityInterface) registry.get(Modality.class, modalityID);

        // No procedure and a duration of 0; the modality is null if the registry has nothing for
        // the ID.
        return new Exam("", modality, null, 0);
    }

    /**
     * Method that creates a order based on the fields passed along in the data list
     */
    public ModelObject buildFromHash(List columns, List data) {

        int indexorderid = columns.indexOf(ORDERID);
        int indexblock = columns.indexOf(BLOCK);
        int indexexamid = columns.indexOf(EXAMID);
        int indexscheduledstart = columns.indexOf(STARTDATETIME);
        int indexscheduledend = columns.indexOf(ENDDATETIME);
        int indexstatus = columns.indexOf(STATUS);
        int indexnote = columns.indexOf(NOTE);
        int indexversion = columns.indexOf(VERSION);
        int indexmodality = columns.indexOf(MODALITY);
        int indexproc = columns.indexOf(PROCEDURE);
        int indexaccessno = columns.indexOf(ACCESSNO);
        // Only the status and order ID columns are reported when absent; every other column may be
        // missing.
        if (indexstatus < 0) Registry.registerException("Column " + STATUS + " not found");
        if (indexorderid < 0) Registry.registerException("Column " + ORDERID + " not found");

        String orderID = validateString(data, indexorderid, "");
        String examID = validateString(data, indexexamid, "");
        String modalityID = validateString(data, indexmodality, "");
        String procID = validateString(data, indexproc, "");
        String accessNo = validateString(data, indexaccessno, "");

        // block the modality only if the value starts with "y"
        boolean block = validateString(data, indexblock, "").startsWith("y");

        // patient
        Patient patient = (Patient) this.patientBuilder.buildFromHash(columns, data);

        // order

        String orderString = validateString(data, indexstatus, "-80");
        String note = validateString(data, indexnote, "");

        ///////////////////////////
        // without an exam ID, look the exam up by modality and procedure
        Exam exam = null;
        if ("".equals(examID)) {
            Registry registry = Registry.getInstance();
            exam = findExam(registry.getAll(Exam.class), modalityID, procID);
        } else {
            Registry registry = Registry.getInstance();
            exam = (Exam) registry.get(Exam.class, examID);

        }


        // A null exam is replaced only for blocking rows, which get the modality-only placeholder;
        // otherwise the failure is reported with all three IDs.
        if (exam == null && block) {
            exam = blockingModalityExam(modalityID);
        } else if (exam == null && !block) {
            Registry.registerException(new StringBuffer("Exam : ID[").append(examID).append("], ")
                    .append("modality[").append(modalityID).append("] ")
                    .append(" procedure[").append(procID).append("]").append(" not found").toString());
        }

        // All three values start at 0 and are parsed in one try block, so a failure leaves that
        // value and every later one at 0; if the end time fails, the start is kept but end and
        // version stay 0.
        long startDate = 0;
        long endDate = 0;
        long version = 0;
        try {
            startDate = DateTimeUtilities.parseDateTime(validateString(data, indexscheduledstart, "_")).getTime();
            endDate = DateTimeUtilities.parseDateTime(validateString(data, indexscheduledend, "_")).getTime();
            // The version column is parsed as a date-time and handed to Order as its last-modified
            // time.
            version = DateTimeUtilities.parseDateTime(validateString(data, indexversion, "_")).getTime();

        } catch (ParseException pe) {
            Registry.registerException(pe.getMessage());
        }

        // Integer.valueOf throws NumberFormatException on non-numeric text; the -80 default is the
        // code cached as ORDERED.
        OrderStatus status = OrderStatus.getStatus(Integer.valueOf(orderString));
        Order order = new Order(orderID, status, exam, patient, startDate, endDate, version);
        order.setNote(StringUtilities.cut(note, 128));
        order.setAccessionNumber(accessNo);

        return order;
    }
}
