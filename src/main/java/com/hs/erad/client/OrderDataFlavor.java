package com.hs.erad.client;

import java.awt.datatransfer.DataFlavor;

public class OrderDataFlavor{

    /**
     * This MIME type passes object references within one JVM only. After the static block it reads
     * "application/x-java-jvm-local-objectref;class=com.hs.erad.model.Order".
     */
    private static String orderFlavorString =  "application/x-java-jvm-local-objectref;class=";
    private static DataFlavor orderFlavor;

    static Class orderClass;

    static {
        Class cls;
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(orderFlavorString);
        // orderClass has no initializer, so it is null when this block runs.
        if(orderClass == null){
            try{
                cls = Class.forName("com.hs.erad.model.Order");
            } catch(ClassNotFoundException e) {
                // A missing Order class fails class initialization.
                throw new NoClassDefFoundError(e.getMessage());
            }
            orderClass = cls;
        } else {
            cls = orderClass;
        }
        stringbuffer.append(cls.getName());
        orderFlavorString = stringbuffer.toString();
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
