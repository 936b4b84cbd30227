/*
 * Turns one data row, keyed by a parallel list of column codes, into a Modality tied to a
 * registered Facility. A missing name, ID or facility column is reported through Registry, while
 * the two operating-time columns are optional. The facility is looked up by code and supplies
 * fallback hours when a row's time cannot be parsed. Each modality gets the next value of a
 * class-wide counter as its position.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.util.List;

public class ModalityBuilder extends Builder {
    private static final String ID = "0DID";
    private static final String NAME = "0DNA";
    private static final String FACILITYID = "0DFA";
    private static final String OPERATINGFROM = "0DOF";
    private static final String OPERATINGTO = "0DOT";
    /**
     * Shared by every ModalityBuilder and never reset, so positions follow build order across all
     * instances; ModalityComparator sorts by them.
     */
    private static int position = 0;

    public ModalityBuilder() {
    }

    @Override
    public ModelObject buildFromHash(List columns, List data) {
        int nameindex = columns.indexOf(NAME);
        int codeindex = columns.indexOf(ID);
        int facilityindex = columns.indexOf(FACILITYID);
        int fromindex = columns.indexOf(OPERATINGFROM);
        int toindex = columns.indexOf(OPERATINGTO);


        int defaultFrom = 0;
        int defaultTo = 24*60; // end of day in minutes

        int from = defaultFrom;
        int to = defaultTo;

        if (nameindex < 0) Registry.registerException("Column " + NAME + " not found");
        if (codeindex < 0) Registry.registerException("Column " + ID + " not found");
        if (facilityindex < 0) Registry.registerException("Column " + FACILITYID + " not found");

        String modalityID = validateString(data, codeindex, "");
        String modalityName = validateString(data, nameindex, "");
        // The code is cut to 64 before the registry lookup, so a longer code is looked up by its
        // cut form.
        String facilityCode = StringUtilities.cut(validateString(data, facilityindex, ""), 64);

        Registry registry = Registry.getInstance();
        Facility facility = (Facility) registry.get(Facility.class, facilityCode);
        if (facility == null) {
            Registry.registerException("Unknown facility with code " + facilityCode);
        }

        if (fromindex >= 0) {
            String parsable = validateString(data, fromindex, "___NULL___");
            from = DateTimeUtilities.parsePeriod(parsable);
            // Here and for the end time below, a -1 from parsePeriod falls back to the facility's
            // hours, or to 0 and 1440 when no facility was found; an absent column skips parsing
            // and keeps those defaults.
            if (from == -1) {
                from = facility == null ? defaultFrom : facility.getOperatingFrom();
            }
        }
        if (toindex >= 0) {
            String parsable = validateString(data, toindex, "___NULL___");
            to = DateTimeUtilities.parsePeriod(parsable);
            if (to == -1) {
                to = facility == null ? defaultTo : facility.getOperatingTo();
            }
        }

        Modality m = new Modality(StringUtilities.cut(modalityID, 64), StringUtilities.cut(modalityName, 64), facility, from, to);

        m.setPosition(position++);
        return m;
    }
}
