/*
 * Holds one procedure's ID, name, ICD9 and CPT4 codes, duration, and a may-be-blocked flag that
 * starts false. Identity rests on the procedure ID alone, for both equals and a lazily cached hash
 * code.
 */
package com.hs.erad.model;

public class Procedure implements ModelObject {
    private String procedureID;
    private String procedureName;

    private String ICD9;
    private String CPT4;
    private int duration;

    // whether the procedure may be scheduled as blocking
    private boolean block;

    /**
     * 0 means not yet computed, so an ID whose hash is 0 is rehashed on every call; volatile makes
     * the cached value visible to other threads.
     */
    private volatile int hashCode = 0;

    public Procedure(String id, String name, String icd9Code, String cpt4Codem, int duration) {
        procedureID = id;
        procedureName = name;
        ICD9 = icd9Code;
        CPT4 = cpt4Codem;
        this.duration = duration;
        this.block = false;
    }

    public void setMayBeBlocked(boolean value) {
        this.block = value;
    }

    public boolean mayBeBlocked() {
        return this.block;
    }


    public String getID() {
        return getProcedureID();
    }

    public String getCodeCPT4() {
        return CPT4;
    }

    public String getCodeICD9() {
        return ICD9;
    }

    public String getProcedureID() {
        return procedureID;
    }

    public String getProcedurerName() {
        return procedureName;
    }

    public int getProcedureDuration() {
        return duration;
    }

    public int hashCode() {
        if (hashCode == 0)
            hashCode = this.procedureID.hashCode();
        return hashCode;
    } // hashCode

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        final Procedure other = (Procedure) obj;

        // Two procedures with the same ID are equal whatever their names, codes, durations or
        // block flags.
        return procedureID.equals(other.procedureID);

    } // equals

    public String toString() {
        return this.procedureName;
    }
}
