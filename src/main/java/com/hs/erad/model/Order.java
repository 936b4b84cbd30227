package com.hs.erad.model;

import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

/**
 * An order for one exam and patient, with scheduled and actual times. Equality and hash code use
 * only ID, so orders with the same ID are equal whatever their status or times.
 */
public class Order implements ModelObject {
    // Exam and patient
    private Exam exam;
    private Patient patient;

    // Order
    private String accessionNumber;
    private long scheduledStartTime; // epoch time in milliseconds
    private long scheduledEndTime; // epoch time in milliseconds

    // Fact
    private long factStartTime; // epoch time in milliseconds
    private long factEndTime; // epoch time in milliseconds

    // Status
    private OrderStatus status;
    private long lastModified;

    // Unique ID
    private String ID;

    //Note
    private String note;

    public Order(
            String ID,
            OrderStatus state,
            Exam exam,
            Patient patient,
            long scheduledStartTime,
            long scheduledEndTime,
            long lastModified) {
        this.ID = ID;

        this.exam = exam;
        this.patient = patient;
        this.scheduledStartTime = scheduledStartTime;
        this.scheduledEndTime = scheduledEndTime;
        this.lastModified = lastModified;

        this.status = state;
    }

    /**
     * @return the scheduled duration of the exam, in milliseconds
     */
    public long getDuration() {
        // Same value as getScheduledDuration; actual (fact) times are kept separately.
        return getScheduledDuration();
    }

    /**
     * Get the duration of the exam in milliseconds
     */
    public long getScheduledDuration() {
        return scheduledEndTime - scheduledStartTime;
    }

    /**
     * Get the duration of the exam in milliseconds
     */
    public long getFactDuration() {
        return factEndTime - factStartTime;
    }

    public String getExamID() {
        if (exam != null) {
            return exam.getID();
        } else {
            // Empty string rather than null when there is no exam.
            return "";
        }
    }

    public Procedure getProcedure() {
        if (exam != null)
            return exam.getProcedure();
        else
            return null;
    }

    public ModalityInterface getModality() {
        if (exam != null)
            return exam.getModality();
        else
            return null;
    }

    /**
     * Does nothing when there is no exam.
     */
    public void setModality(ModalityInterface modality) {
        if (exam != null)
            exam.setModality(modality);
    }

    public Facility getFacility() {
        ModalityInterface m = getModality();
        return (m != null) ? m.getFacility() : null;
    }

    public Patient getPatient() {
        return patient;
    }

    /**
     * @param otherModality modality of the other order
     * @return <code>true</code> if this order and desired modality *may* conflict
     */
    public boolean possiblyEquals(long time, ModalityInterface otherModality) {
        // do we have modality model?
        if (otherModality == null) return false;

        // do we have a valid time
        if (time == -1) return false;

        // there must be an exam
        if (exam == null) return false;

        // if modalities differ -> return false
        if (otherModality.equals(exam.getModality())) {

            // A conflict needs a time from the scheduled start on, inside the scheduled slot or,
            // when the slot is shorter than the exam needs, inside the exam's duration in minutes.
            // Example: a 30-minute slot for a 45-minute exam conflicts for 45 minutes.
            if (time >= scheduledStartTime) {
                // inside the slot, or inside the time the exam needs
                if (time < scheduledEndTime
                        || DateTimeUtilities.minutesTotal(time - scheduledStartTime) < exam.getDuration()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(status).append(":").append(
                DateTimeUtilities.formatHumanReadableDateTime(scheduledStartTime)).append(" ")
                .append(patient).append(" ").append(exam);
        return sb.toString();
    }

    public String toFormattedString() {
        StringBuffer sb = new StringBuffer();

        // Needs a non-null patient.
        sb.append("<html>").append("AccessNo: <b>").append(getAccessionNumber()).append("</b><br>")
                .append("Order state: ").append(getStatus()).append("<br>").append("Patient ID: ").append(patient.getAccessionNumber()).append("<br>")
                .append("Patient: <b>").append(PatientNameFormatter.formatLong(patient.getPatientName())).append("</b><br>").append("Patient SSN:  ").append(patient.getPatientSSN())
                .append("<br>").append("Procedure:  ").append(getProcedure())
                .append("<br>").append("Start time:  ").append(DateTimeUtilities.formatHumanReadableDateTime(
                        scheduledStartTime)).append("</html>");

        return sb.toString();

    }

    public String getShortDescription() {
        StringBuffer sb = new StringBuffer();
        // Needs an exam with a modality; the start is printed as raw milliseconds.
        sb.append(scheduledStartTime).append(" ").append(exam.getModality().toString());
        return sb.toString();
    }

    public String getID() {
        return ID;
    }

    public void setScheduledStartTime(long scheduledStartTime) {
        this.scheduledStartTime = scheduledStartTime;
        if (scheduledStartTime != -1 && exam != null) {
            // Exam duration is in minutes. Example: a 45-minute exam starting at t ends at t +
            // 2,700,000 ms. A start of -1 leaves the end as it was.
            this.scheduledEndTime = scheduledStartTime + (exam.getDuration() * 60 * 1000);
        }
        // might be -1 if default NULL_VALUE used

    }

    public void setScheduledEndTime(long scheduledEndTime) {
        // No duration is applied here; set the end after the start, since setScheduledStartTime
        // overwrites it when an exam is present.
        this.scheduledEndTime = scheduledEndTime;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public void changeExam(Exam exam) {
        this.exam = exam;
    }

    public long getFactEndTime() {
        return factEndTime;
    }

    public long getFactStartTime() {
        return factStartTime;
    }


    public long getLastModified() {
        return lastModified;
    }

    public long getScheduledEndTime() {
        return scheduledEndTime;
    }

    public long getScheduledStartTime() {
        return scheduledStartTime;
    }

    public boolean isUnscheduled() {
        // Only the ORDERED status counts as unscheduled.
        return this.status.equals(OrderStatus.ORDERED);
    }

    public boolean isUnschedulable() {
        // True for codes below CHECKEDIN (-30): ORDERED -80, SCHEDULED -40 and CANCELLED -35.
        if (status.getStatusCode().compareTo(OrderStatus.CHECKEDIN.getStatusCode()) < 0)
            return true;
        else
            return false;
    }


    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Uses only ID, matching equals.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((ID == null) ? 0 : ID.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Order other = (Order) obj;
        if (ID == null) {
            if (other.ID != null)
                return false;
        } else if (!ID.equals(other.ID))
            return false;
        return true;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

}
