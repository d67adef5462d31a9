/*
 * Throwable subclass with no members, usable as a checked exception type.
 */
package com.albera.bitmarket.util;

public class DoubleClickException extends Throwable {

}
