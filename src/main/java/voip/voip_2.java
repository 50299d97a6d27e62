/*
 * Declares an empty public class with no fields or methods.
 */
package voip;

public class voip_2 {}
