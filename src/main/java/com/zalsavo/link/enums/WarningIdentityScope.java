/*
 * Names the categories a warning identity can be scoped to.
 */
package com.zalsavo.link.enums;

public enum WarningIdentityScope {
    NONE,
    ENERGY,
    ALARM,
    THEFT,
    GENERAL
}
