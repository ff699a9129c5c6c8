package com.soldetra.embrace;

/*
Marker interface.
*/
public interface AppMarker {
}
