/*
 * Declares a final class with no fields or methods of its own.
 */
package com.tellaza.defa.ui.rangebar;

public final class RangeSeekBarLabelWrapperFactory {
}
