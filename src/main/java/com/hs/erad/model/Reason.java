package com.hs.erad.model;

/**
 * Marks a reasons reply: the class only serves as the key of its builder, and the reasons
 * themselves are read from the reply's #Reasons directive.
 */
public class Reason {
}
