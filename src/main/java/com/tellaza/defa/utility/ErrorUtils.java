/*
 * Declares a final class with no fields or methods of its own.
 */
package com.tellaza.defa.utility;

public final class ErrorUtils {
}
