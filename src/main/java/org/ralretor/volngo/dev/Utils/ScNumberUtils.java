/*
 * Declares an empty class with no fields or methods.
 */
package org.ralretor.volngo.dev.Utils;

public class ScNumberUtils {}
