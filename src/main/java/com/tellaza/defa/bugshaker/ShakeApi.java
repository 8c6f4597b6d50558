package com.tellaza.defa.bugshaker;

/**
 * Describes shake detection behaviour.
 *
 */
public interface ShakeApi {
}
