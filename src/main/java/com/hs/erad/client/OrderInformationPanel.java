/*
 * Shows the details of one order as labeled fields above a notes area, on a common grey
 * background. setOrder copies each property of the order into its field, formatting times and the
 * patient name along the way, and a null order clears every field. setBackground and setFont are
 * overridden to pass the value to the panel's direct children as well as to the panel.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.swingx.JLabeledTextArea;
import com.hs.swingx.JLabeledTextField;
import com.hs.swingx.PropertiesLayout;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JPanel;

public class OrderInformationPanel extends JPanel {

    JLabeledTextField scheduledStart = new JLabeledTextField("Start:");
    JLabeledTextField scheduledEnd = new JLabeledTextField("End:");
    JLabeledTextField factStart = new JLabeledTextField("Start time:");
    JLabeledTextField factEnd = new JLabeledTextField("End time:");
    JLabeledTextField patient = new JLabeledTextField("Patient name:");
    JLabeledTextField modality = new JLabeledTextField("Modality:");
    JLabeledTextField facility = new JLabeledTextField("Facility:");
    JLabeledTextField procedure = new JLabeledTextField("Procedure:");
    JLabeledTextField status = new JLabeledTextField("Status:");
    JLabeledTextField orderID = new JLabeledTextField("Accession No:");
    JLabeledTextArea info = new JLabeledTextArea("Notes:");
    /**
     * The order that is shown, or null after clear.
     */
    Order order;


    public OrderInformationPanel() {
        super();
        initGUI();
    }

    protected void initGUI() {
        this.setLayout(new BorderLayout(0,5));

        // topPanel stacks the identifier row and the single-line fields at the top; middlePanel,
        // placed in CENTER, gives the notes area the remaining height.
        JPanel topPanel = new JPanel(new PropertiesLayout(1)),
        middlePanel = new JPanel(new BorderLayout(0,0));
        // One row of two columns with 3 pixels between them, putting accession number and status
        // side by side.
        JPanel statusIdPanel = new JPanel(new GridLayout(1,2,3,0));

        //build top side
        statusIdPanel.add(orderID);
        statusIdPanel.add(status);
        topPanel.add(statusIdPanel);
        topPanel.add(patient);
        topPanel.add(procedure);
        topPanel.add(scheduledStart);
        topPanel.add(scheduledEnd);
        topPanel.add(modality);
        topPanel.add(facility);

        middlePanel.add(info);

        this.add(topPanel, BorderLayout.NORTH);
        this.add(middlePanel, BorderLayout.CENTER);

        // Each nested field gets this color one by one, because the overridden setBackground only
        // reaches this panel's direct children.
        Color backgroundColor = new Color(204,204,204);
        orderID.setBackground(backgroundColor);
        status.setBackground(backgroundColor);
        patient.setBackground(backgroundColor);
        procedure.setBackground(backgroundColor);
        scheduledStart.setBackground(backgroundColor);
        scheduledEnd.setBackground(backgroundColor);
        modality.setBackground(backgroundColor);
        facility.setBackground(backgroundColor);
        info.setBackground(backgroundColor);
        statusIdPanel.setBackground(backgroundColor);
        topPanel.setBackground(backgroundColor);
        middlePanel.setBackground(backgroundColor);
    }

    /**
     * Also drops the stored order, so getOrder returns null afterwards.
     */
    protected void clear(){
        order = null;
        this.orderID.setValue(null);
        this.status.setValue(null);
        this.patient.setValue(null);
        this.procedure.setValue(null);
        this.scheduledStart.setValue(null);
        this.scheduledEnd.setValue(null);
        this.modality.setValue(null);
        this.facility.setValue(null);
        this.factStart.setValue(null);
        this.factEnd.setValue(null);
        this.info.setValue(null);
    }

    /**
     * Gets the order property (com.hs.erad.model.Order) value.
     *
     * @return The order property value.
     * @see #setOrder
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Sets the order attribute
     *
     * @param newOrder the order to show, or null to clear the panel
     */
    public void setOrder(Order newOrder) {
        // A null order empties every field instead of showing the previous order.
        if(newOrder == null){
            clear();
            return;
        }
        this.order = newOrder;

        this.orderID.setValue(order.getAccessionNumber());
        this.status.setValue(order.getStatus());
        // The order's patient must not be null here, since its name is read from it directly.
        this.patient.setValue(PatientNameFormatter.formatLong(order.getPatient().getPatientName()));
        this.procedure.setValue(order.getProcedure());
        // A time of zero means not set and shows as an empty field; any other value is formatted
        // as a readable date and time.
        this.scheduledStart.setValue(order.getScheduledStartTime() == 0 ? "" : DateTimeUtilities.formatHumanReadableDateTime(order.getScheduledStartTime()));
        this.scheduledEnd.setValue(order.getScheduledEndTime() == 0 ? "" : DateTimeUtilities.formatHumanReadableDateTime(order.getScheduledEndTime()));
        this.modality.setValue(order.getModality());
        this.facility.setValue(order.getFacility());
        // The actual start and end times use Date.toString instead of the formatter used for the
        // scheduled times.
        this.factStart.setValue(order.getFactStartTime() == 0 ? "" : new Date(order.getFactStartTime()).toString());
        this.factEnd.setValue(order.getFactEndTime() == 0 ? "" : new Date(order.getFactEndTime()).toString());
        this.info.setValue(order.getNote());
    }

    public void setBackground(Color color){
        int count = getComponentCount();
        // Only direct children are reached, which after initGUI are topPanel and middlePanel; the
        // fields inside them keep their own colors.
        for(int i=0; i<count; i++){
            getComponent(i).setBackground(color);
        }
        super.setBackground(color);
    }

    public void setFont(Font font){
        int count = getComponentCount();
        // As with setBackground, the font goes only to direct children and then to the panel
        // itself.
        for(int i=0; i<count; i++){
            getComponent(i).setFont(font);
        }
        super.setFont(font);
    }

}
