package com.hs.erad.model;

import java.util.Comparator;

/**
 * Imposes order on modalities by their position
 *
 * @see Modality#getPosition()
 */
public class ModalityComparator implements Comparator {


    /**
     * Ascending by position; works on any ModalityInterface, not only Modality.
     */
    public int compare(Object oA, Object oB) {
        ModalityInterface mA = (ModalityInterface) oA;
        ModalityInterface mB = (ModalityInterface) oB;
        return mA.getPosition() - mB.getPosition();
    }
} // ModalityComparator
