/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.tellaza.defa;

public interface BasePresenter {
}
