/*
 * Builds an Exam from one record whose fields are found by column code. The modality and procedure
 * codes are resolved through the Registry, and the duration is parsed from the period field. Each
 * missing column and each unknown code is reported through Registry.registerException.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.util.List;

public class ExamBuilder extends Builder {
	private static final String ID = "0EID";
	private static final String MODALITY = "0EDI";
	private static final String PROCEDURE = "0EPI";
	private static final String DURATION = "0ETI";
	
	public ModelObject buildFromHash(List columns, List data) {
			
		int indexcode  	= columns.indexOf(ID);
		int indexmodalityid 	= columns.indexOf(MODALITY);
		int indexprocedureid 	= columns.indexOf(PROCEDURE);
		int indexduration       = columns.indexOf(DURATION);
		
		if (indexcode < 0)
			Registry.registerException("Column 0EID not found");
		if (indexmodalityid < 0)
			Registry.registerException("Column 0EDI not found");
		if (indexprocedureid < 0)
			Registry.registerException("Column 0EPI not found");
		if ( indexduration < 0 )
			Registry.registerException("Column 0ETI not found");

		String modalityCode = data.get(indexmodalityid).toString();
		Registry registry = Registry.getInstance();
		
		// Modalities are looked up under Modality.class, the key Builder.buildFromString uses for
		// Modality objects.
		ModalityInterface modality = (ModalityInterface) registry.get(Modality.class, modalityCode);
		if (modality == null) {
			Registry.registerException(new StringBuffer("Unknown modality with code ").append(modalityCode).toString());
		}

		String procedureCode = data.get(indexprocedureid).toString();
		Procedure procedure = (Procedure) registry.get(Procedure.class, procedureCode);
		if (procedure == null) {
			Registry.registerException(new StringBuffer("Unknown procedure with code ").append(procedureCode).toString());
		}
		String examID = validateString(data, indexcode, "");
		// A period that parses to 0 or less falls back to the procedure's duration, or to 30 when
		// the procedure was not found.
		int duration = DateTimeUtilities.parsePeriod(validateString(data, indexduration,"___NULL___"));
		if (duration <= 0)
			duration = procedure == null ? 30 : procedure.getProcedureDuration();
		return new Exam(
				StringUtilities.cut(examID,64), 
				modality, 
				procedure, 
				duration);
	}
}
