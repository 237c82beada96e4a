/*
 * Declares a public class with no fields, constructors or methods.
 */
package net.cyvetix.protobufdata;

public class MyBigDecimal {
}
