/*
 * Builder for reasons that builds nothing from column and data lists, returning null, and leaves
 * string parsing to the parent Builder.
 */
package com.hs.erad.model;

import java.util.List;

public class ReasonBuilder
	extends Builder
{
    public ReasonBuilder()
    {
    	super();
    }
    
    public ModelObject buildFromHash(List columns, List data)
    {
    	// not implemented for reasons
        return null;     
	}
	
	public ModelObject buildFromString(List columns, String string)
	{
		return super.buildFromString(columns, string);
	}
}
