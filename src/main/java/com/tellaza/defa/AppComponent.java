package com.tellaza.defa;

/**
 * Marker type for the dependency graph that the application builds and keeps.
 */
public interface AppComponent {
}
