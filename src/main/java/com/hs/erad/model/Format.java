package com.hs.erad.model;

/**
 * Marks a formats reply: the class only serves as the key of its builder, and the formats
 * themselves are read from the reply's directives.
 */
public class Format {
}
