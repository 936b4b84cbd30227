/*
 * Builds a Patient from one data row and puts it in the Registry under its ID. Each column is read
 * through validateString with a default, the name is parsed by PatientNameFormatter, and an
 * unparseable birth date is reported while the epoch default stays.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;
import com.hs.util.StringUtilities;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class PatientBuilder extends Builder {
    private static final String ID = "0ZPI";
    private static final String ACCESSNO = "0UPI";
    private static final String NAME = "0NAM";
    private static final String DOB = "0BDT";
    private static final String SEX = "0SEX";
    private static final String SSN = "0SSN";

    private String validateGender(String gender) {
        // Only the exact upper-case letters F, M and O are kept; anything else, such as f, becomes
        // an empty string.
        if (gender.equals("F") || gender.equals("M") || gender.equals("O")) {
            return gender;
        } else {
            return "";
        }
    }

    public ModelObject buildFromHash(List columns, List data) {
        int indexid = columns.indexOf(ID);
        int indexaccess = columns.indexOf(ACCESSNO);
        int indexname = columns.indexOf(NAME);
        int indexgender = columns.indexOf(SEX);
        int indexssn = columns.indexOf(SSN);
        int indexdob = columns.indexOf(DOB);

        String patientID = validateString(data, indexid, "");

        String patientAccessNumber = validateString(data, indexaccess, "");
        PatientName patientName = PatientNameFormatter.parseName(validateString(data, indexname, "___NULL___"));
        Date dob = new Date(0);
        try {
            dob = DateTimeUtilities.parseDate(validateString(data, indexdob, "___NULL___"));
        } catch (ParseException pe) {
            Registry.registerException(pe);
        }
        String gender = validateGender(validateString(data, indexgender, ""));
        String ssn = validateString(data, indexssn, "");

        // Only the ID is cut to 64; the accession number and SSN are stored as read.
        Patient p = new Patient(StringUtilities.cut(patientID, 64), patientName, gender, ssn, dob);
        p.setAccessionNumber(patientAccessNumber);
        Registry registry = Registry.getInstance();
        // OrderBuilder calls this for each order row, so the same patient is put again for every
        // one of their orders.
        registry.put(Patient.class, p.getID(), p);

        return p;

    }
}
