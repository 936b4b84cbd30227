package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.datatransfer.DataFlavor;

public class OrderDataFlavor{

    /**
     * This MIME type passes object references within one JVM only. After the static block it reads
     * "application/x-java-jvm-local-objectref;class=com.hs.erad.model.Order".
     */
    private static String orderFlavorString =  "application/x-java-jvm-local-objectref;class=";
    private static DataFlavor orderFlavor;

    static {
        orderFlavorString = orderFlavorString + Order.class.getName();
    }

    private OrderDataFlavor() {
    }

    /**
     * Get a Erad Order DataFlavor with application/x-java-jvm-local-objectref as MIME type
     * @return the order data flavor, or null if it could not be created
     */
    public static DataFlavor getDataFlavor() {
        // The flavor is created once and cached. After a ClassNotFoundException null is returned,
        // and the next call tries again.
        if(orderFlavor == null){
            try{
                orderFlavor = new DataFlavor(orderFlavorString);
            } catch(ClassNotFoundException e){
                e.printStackTrace();
            }
        }
        return orderFlavor;
    }
}
