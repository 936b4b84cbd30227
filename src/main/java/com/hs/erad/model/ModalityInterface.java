/*
 * Describes what a modality exposes: its ID and name, its facility and facility ID, a position
 * that ModalityComparator sorts by, and daily operating times.
 */
package com.hs.erad.model;

public interface ModalityInterface extends ModelObject {
    public abstract String getModalityName();

    public abstract String getModalityID();

    public abstract Facility getFacility();

    public abstract String getFacilityID();


    public int getPosition();

    /**
     * Returns number of minutes from midnight
     */
    public int getOperatingFrom();
    public int getOperatingTo();
}
