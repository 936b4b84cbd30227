package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStatus;

import java.awt.Point;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

public class JOrderList extends JList
    implements OrderContainer {

    private ScheduleController controller;

    /**
     * The list registers itself with the controller, so the controller holds this list from
     * construction on.
     */
    public JOrderList(ListModel listModel, ScheduleController controller) {
        super(listModel);
        this.controller = controller;
        this.controller.setList(this);
    }

    /**
     * Adds the orderToImport to the end of the list, selects it and unschedules it
     * @return true
     */
    public boolean addOrder(Order orderToImport, boolean isOrderContainedInThisList) {
        // The model must be a DefaultListModel; any other ListModel makes this cast throw
        // ClassCastException.
        DefaultListModel listModel = (DefaultListModel)getModel();

        // Any earlier status is overwritten, so an added order is always ORDERED.
        orderToImport.setStatus(OrderStatus.ORDERED);
        listModel.addElement(orderToImport);
        // Passing true also scrolls the list so the new order is visible.
        setSelectedValue(orderToImport, true);

        //unschedule the order in pending box
        controller.unscheduleOrder(orderToImport, "");

        return true;
    }

    /**
     * Adds the orderToImport to the end of the list without selecting or unscheduling it.
     * @param orderToImport the order to add
     * @return true
     */

    public boolean addOrder(Order orderToImport){
        DefaultListModel listModel = (DefaultListModel)getModel();

        orderToImport.setStatus(OrderStatus.ORDERED);
        listModel.addElement(orderToImport);
        return true;
    }

    public Order getCurrentOrder() {
        return (Order)getSelectedValue();
    }

    public void removeOrder(Order orderToRemove, boolean handleSegmental) {
        DefaultListModel listModel = (DefaultListModel)getModel();

        // Only the first equal element is removed; an order not in the list leaves it unchanged.
        listModel.removeElement(orderToRemove);

    }

    public boolean canImportIntoItsef(Point overPoint,Order order){
        return false;
    }

    public boolean canImport(Point overPoint,Order order){
        // Accepts only statuses ordered before COMPLETED; the order's status must not be null.
        if (order.getStatus().compareTo(OrderStatus.COMPLETED) < 0){
            return true;
        } else {
            return false;
        }
    }

    public void updateImportArea(boolean isConnected,Order order){
    }

}
