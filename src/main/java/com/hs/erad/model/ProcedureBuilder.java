/*
 * Turns one row of column-coded values into a Procedure. buildFromHash finds the position of each
 * known column code in the column list and reads the matching cells from the data list through the
 * inherited validateString. Missing or unparsable values get defaults before the Procedure is
 * built and its blocking flag is set.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.util.List;

public class ProcedureBuilder
	extends Builder
{
    private static final String ID = "0HID";
    private static final String NAME = "0HNA";
    private static final String CPT4 = "0HCP";
    private static final String ICD9 = "0HIC";
    private static final String DURATION = "0HTI";
    private static final String BLOCKING = "0HBL";


    public ProcedureBuilder()
    {
    	super();
    }

    public ModelObject buildFromHash(List columns, List data)
    {
        int indexid = -1;
        int indexname = -1;
        int indexCPT4 = -1;
        int indexICD9 = -1;
        int indexDuration = -1;
        int indexBlock = -1;


        indexname = columns.indexOf(NAME);
        indexid = columns.indexOf(ID);
        indexCPT4 = columns.indexOf(CPT4);
        indexICD9 = columns.indexOf(ICD9);
        indexDuration =  columns.indexOf(DURATION);
        indexBlock =  columns.indexOf(BLOCKING);



        // A missing name or id column is reported to Registry, but building still goes on, and
        // index -1 is passed to validateString with the empty fallback.
        if(indexname < 0)
            Registry.registerException("Column " + NAME + " not found");
        if(indexid < 0)
            Registry.registerException("Column " + ID + " not found");

        String procID 		= validateString(data, indexid, "");
        String procName 	= validateString(data, indexname, "");
        String icd9 		= validateString(data, indexICD9, "");
        String cpt4 		= validateString(data, indexCPT4, "");
        // A missing blocking column is read as "no" before yesno turns it into the flag.
        boolean block 		= yesno(validateString(data, indexBlock, "no"), false);

        int duration 		= DateTimeUtilities.parsePeriod(validateString(data, indexDuration, "___NULL___"));
        // A result of -1 from parsePeriod is replaced by a duration of 30.
        if(duration == -1)
        	duration = 30;

        // Only id and name are cut to 64 characters; the ICD9 and CPT4 codes are passed on as
        // read.
        Procedure procedure = new Procedure(StringUtilities.cut(procID, 64),
        	StringUtilities.cut(procName, 64),
			icd9,
			cpt4,
			duration);
        procedure.setMayBeBlocked(block);
        return procedure;
     }
}
