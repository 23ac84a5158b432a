// Stand-in for the Google Places SDK (not served here): the model type this app uses.
package com.google.android.libraries.places.api.model;

/** A place. The app only passes it along, so it has no members here. */
public class Place {
}
