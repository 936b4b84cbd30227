/*
 * Wraps an integer order-state code, with one shared instance per known code built once at class
 * load. A static block fills a code-to-label map and a code-to-instance cache, then reads the
 * public constants out of the cache, so the maps must be filled first. Lookup by code returns the
 * cached instance when known and a fresh instance otherwise. Equality and hashing go by code
 * alone, so two fresh instances for the same unknown code are equal. Codes rise from ordered to
 * final, and compareTo orders by them.
 */
package com.hs.erad.model;

import java.util.HashMap;
import java.util.Map;

public class OrderStatus {
    private Integer state;
    /**
     * Both maps are created by field initializers, which run before the static block below because
     * they appear above it.
     */
    final public static Map stateNames = new HashMap();
    final public static Map states = new HashMap();


    final public static OrderStatus ORDERED;
    final public static OrderStatus SCHEDULED;
    final public static OrderStatus CANCELLED;
    final public static OrderStatus CHECKEDIN;
    final public static OrderStatus INPROGRESS;
    final public static OrderStatus COMPLETED;
    final public static OrderStatus UNVIEWED;
    final public static OrderStatus CHECKEDOUT;
    final public static OrderStatus VIEWED;
    final public static OrderStatus READ;
    final public static OrderStatus DICTATED;
    final public static OrderStatus PRELIMINARY;
    final public static OrderStatus FINAL;


    static {
        stateNames.put(new Integer(-80), "Ordered");
        stateNames.put(new Integer(-40), "Scheduled");
        stateNames.put(new Integer(-35), "Cancelled");
        stateNames.put(new Integer(-30), "Checked in");
        stateNames.put(new Integer(-20), "In Process");
        stateNames.put(new Integer(-5), "Completed");
        stateNames.put(new Integer(0), "Unviewed");
        stateNames.put(new Integer(5), "Checked out");
        stateNames.put(new Integer(20), "Viewed");
        stateNames.put(new Integer(50), "Read");
        stateNames.put(new Integer(60), "Dictated");
        stateNames.put(new Integer(80), "Preliminary");
        stateNames.put(new Integer(100), "Final");

        //////// caching objects

        states.put(new Integer(-80), new OrderStatus(-80));
        states.put(new Integer(-40), new OrderStatus(-40));
        states.put(new Integer(-35), new OrderStatus(-35));
        states.put(new Integer(-30), new OrderStatus(-30));
        states.put(new Integer(-20), new OrderStatus(-20));
        states.put(new Integer(-5), new OrderStatus(-5));
        states.put(new Integer(0), new OrderStatus(0));
        states.put(new Integer(5), new OrderStatus(5));
        states.put(new Integer(20), new OrderStatus(20));
        states.put(new Integer(50), new OrderStatus(50));
        states.put(new Integer(60), new OrderStatus(60));
        states.put(new Integer(80), new OrderStatus(80));
        states.put(new Integer(100), new OrderStatus(100));

        // The constants are read back from the cache so each one is the same object getStatus
        // returns for its code.
        ORDERED = (OrderStatus) states.get(new Integer(-80));
        SCHEDULED = (OrderStatus) states.get(new Integer(-40));
        CANCELLED = (OrderStatus) states.get(new Integer(-35));
        CHECKEDIN = (OrderStatus) states.get(new Integer(-30));
        INPROGRESS = (OrderStatus) states.get(new Integer(-20));
        COMPLETED = (OrderStatus) states.get(new Integer(-5));
        UNVIEWED = (OrderStatus) states.get(new Integer(0));
        CHECKEDOUT = (OrderStatus) states.get(new Integer(5));
        VIEWED = (OrderStatus) states.get(new Integer(20));
        READ = (OrderStatus) states.get(new Integer(50));
        DICTATED = (OrderStatus) states.get(new Integer(60));
        PRELIMINARY = (OrderStatus) states.get(new Integer(80));
        FINAL = (OrderStatus) states.get(new Integer(100));

    }

    private OrderStatus(int state) {
        this(new Integer(state));
    }

    private OrderStatus(Integer state) {
        this.state = state;
    }

    /**
     * A code outside the cache, such as 7, yields a new instance on each call, so statuses must be
     * compared with equals rather than ==.
     */
    public static OrderStatus getStatus(Integer status) {
        if (states.containsKey(status))
            return ((OrderStatus) states.get(status));
        else
            return new OrderStatus(status);
    }

    public Integer getStatusCode() {
        return state;
    }

    /**
     * True for every code except -80, so CANCELLED and unknown codes count as scheduled.
     */
    public boolean isScheduled() {
        return !ORDERED.equals(this);
    }

    public static OrderStatus getStatus(int status) {

        return getStatus(new Integer(status));

    }


    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Example: for -80 the result is 31 * 1 + (-80) = -49, since an Integer hashes to its
        // value.
        result = PRIME * result + ((state == null) ? 0 : state.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final OrderStatus other = (OrderStatus) obj;
        if (state == null) {
            if (other.state != null)
                return false;
        } else if (!state.equals(other.state))
            return false;
        return true;
    }

    public String toString() {
        if (!stateNames.containsKey(state)) {
            // Unknown codes print as, for example, Undefined status with code: 7.
            return new StringBuffer("Undefined status with code: ").append(
                    state.toString()).toString();
        } else {
            return stateNames.get(state).toString();
        }
    } //toString

    public int compareTo(OrderStatus another) {

        // Negative when this code is lower, e.g. SCHEDULED (-40) against CHECKEDIN (-30); this is
        // a plain method, as the class does not implement Comparable.
        return state.compareTo(another.getStatusCode());
    }
} // OrderStatus
