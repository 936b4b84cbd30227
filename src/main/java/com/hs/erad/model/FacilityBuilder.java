/*
 * Builds a Facility from one record whose fields are found by column code. The name and code
 * columns are required and reported when missing. The from and to columns are optional: a missing
 * column or a parse result of -1 keeps 0 or 24 * 60.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.util.List;

public class FacilityBuilder extends Builder {

	private static final String ID = "0FID";
	private static final String NAME = "0FNA";
	private static final String OPERATINGFROM = "0FOF";
	private static final String OPERATINGTO = "0FOT";
	/**
	 * Shared by every FacilityBuilder and never reset here, so positions keep rising across
	 * builds; the third facility built gets 2.
	 */
	private static int position = 0;

	public ModelObject buildFromHash(List columns, List data) {

		final int nameindex 	= columns.indexOf(NAME);
		final int codeindex 	= columns.indexOf(ID);
		final int fromindex		= columns.indexOf(OPERATINGFROM);
		final int toindex		= columns.indexOf(OPERATINGTO);

		final int defaultFrom = 0;
		final int defaultTo   = 24 * 60;
		
		int from = defaultFrom;
		int to   = defaultTo;
		
		if (nameindex < 0)
			Registry.registerException("Column 0FNA not found");
		if (codeindex < 0)
			Registry.registerException("Column 0FID not found");
		
		String facilityID   = validateString(data, codeindex,"");
		String facilityName = validateString(data, nameindex, "");

		if(fromindex>=0) {
			from = DateTimeUtilities.parsePeriod( validateString( data, fromindex, "___NULL___") );
			if(from==-1) from = defaultFrom;
		}
		if(toindex>=0) {
			to = DateTimeUtilities.parsePeriod( validateString( data, toindex, "___NULL___") );
			if(to==-1) to = defaultTo;
		}
		Facility f = new Facility(StringUtilities.cut(facilityID,64),StringUtilities.cut(facilityName,64),from,to);
		f.setPosition(position++);
		return f;
	}
}
