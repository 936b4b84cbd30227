/*
 * Holds one shared set of criteria and tests orders against it. Facility, modality and procedure
 * each have three modes: a null value with its empty flag off accepts anything, the empty flag
 * accepts only orders that lack that property, and a set value needs an equal one. Patient and
 * status narrow the match only when they are set. Callers change the criteria through the setters
 * of the object from getInstance, and clear resets all of them.
 */
package com.hs.erad.client;

import com.hs.erad.model.Facility;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStatus;
import com.hs.erad.model.Patient;
import com.hs.erad.model.Procedure;

import java.util.Collection;

public class OrderFilter {
    private ModalityInterface modality;
    private Facility facility;
    private Procedure procedure;
    private Patient patient;
    private Collection statuses;
    private boolean emptyModality;
    private boolean emptyFacility;
    private boolean emptyProcedure;

    /**
     * Created on the first getInstance call and then reused.
     */
    private static OrderFilter instance;

    private OrderFilter(){
        initDefault();
    }

    private void initDefault(){
        modality = null;
        facility = null;
        procedure = null;
        patient = null;
        statuses = null;
        emptyModality = false;
        emptyFacility = false;
        emptyProcedure = false;
    }

    public static OrderFilter getInstance(){
        if (instance == null){
            instance = getDefaultInstance();
        }
        return instance;
    }

    /**
     * Assigns the shared field itself as well as returning the new filter.
     */
    private static OrderFilter getDefaultInstance(){
        instance = new OrderFilter();
        return instance;
    }

    /**
     * Resets the same shared object in place, so every holder of it sees the cleared criteria.
     */
    public void clear(){
        initDefault();
    }

    public boolean isMatch(Order o){
       Facility f = null;

        // An order with a modality is judged by that modality's facility; only an order without
        // one falls back to its own facility.
        ModalityInterface m = o.getModality();
        if(m != null){
            f = m.getFacility();
        } else {
            f = o.getFacility();
        }
        
        Procedure p = o.getProcedure();
        Patient pa = o.getPatient();
        OrderStatus st = o.getStatus();

        // Example: with emptyFacility on, an order with no facility passes this check and the next
        // one, while an order with any facility is rejected here.
        if ((f != null) && (isEmptyFacility())){
            return false;
        }

        if ((f == null) && (!isAnyFacility()) && (!isEmptyFacility())){
            return false;
        }

        // Reached only when a facility is set in the filter; equals is called on the order's
        // value, with the filter's value as argument.
        if ((f != null) && (!isAnyFacility()) && (!f.equals(facility))){
            return false;
        }

        if ((m != null) && (isEmptyModality())){
            return false;
        }

        // An order with no modality fails only when a modality is set and the empty flag is off.
        if ((m == null) && (!isAnyModality()) && (!isEmptyModality())){
            return false;
        }

        if ((m != null) && (!isAnyModality()) && (!m.equals(modality))){
            return false;
        }

        if ((p != null) && (isEmptyProcedure())){
            return false;
        }

        if ((p == null) && (!isAnyProcedure()) && (!isEmptyProcedure())){
            return false;
        }

        if ((p != null) && (!isAnyProcedure()) && (!p.equals(procedure))){
            return false;
        }


        // An order with no patient passes this check even when a patient is set in the filter.
        if ((pa != null) && (!pa.equals(patient)) && (!isAnyPatient())){
            return false;
        }

        // Status is the last test, so once every earlier check has passed, whether the order's
        // status is in the collection decides the match.
        if (!isAnyStatus()){
            return statuses.contains(st);
        }

        return true;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public ModalityInterface getModality() {
        return modality;
    }

    public void setModality(ModalityInterface modality) {
        this.modality = modality;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    public void setProcedure(Procedure procedure) {
        this.procedure = procedure;
    }

    public Collection getStatuses() {
        return statuses;
    }

    public void setStatuses(Collection statuses) {
        this.statuses = statuses;
    }

    /**
     * "Any" only means no value is set; the empty flags are set on their own and are not checked
     * here.
     */
    public boolean isAnyModality(){
        if (modality == null){
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnyFacility(){
        if (facility == null){
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnyPatient(){
        if (patient == null){
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnyProcedure(){
        if (procedure == null){
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnyStatus(){
        if (statuses == null){
            return true;
        } else {
            return false;
        }
    }

    public boolean isEmptyFacility() {
        return emptyFacility;
    }

    public void setEmptyFacility(boolean emptyFacility) {
        this.emptyFacility = emptyFacility;
    }

    public boolean isEmptyModality() {
        return emptyModality;
    }

    public void setEmptyModality(boolean emptyModality) {
        this.emptyModality = emptyModality;
    }

    public boolean isEmptyProcedure() {
        return emptyProcedure;
    }

    public void setEmptyProcedure(boolean emptyProcedure) {
        this.emptyProcedure = emptyProcedure;
    }
}
