/*
 * Turns a map coordinate into a readable address string on a background thread, handing it back
 * through successResult and a TaskResponse. It asks the platform Geocoder for one address and, if
 * that throws IOException, retries with GeocoderJSON. The first address found is reduced to its
 * address line, locality and country, joined with ", ". When no address comes back, the result is
 * the localized unknown-address text; any other failure yields an error message instead.
 */
package com.tellaza.defa.pb1.task;

import android.location.Address;
import android.location.Geocoder;

import com.crashlytics.android.Crashlytics;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;
import com.tellaza.defa.utility.GeocoderJSON;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class GetAddressFromLocationTask extends Task<String> {

    public final LatLng location;

    /**
     * A null location is rejected here so that doInBackground can read latitude and longitude
     * without checking.
     */
    public GetAddressFromLocationTask( DEFALinkApplication app, LatLng location, TaskCallback<String> callback ) {
        super( app, callback );
        if( location == null ) {
            throw new IllegalArgumentException( "LatLng can not be null." );
        }
        this.location = location;
    }

    @Override
    public Object doInBackground( Void... params ) {

        final TaskResponse<String> response = new TaskResponse<>();
        try {
            Geocoder geocoder = new Geocoder( app, Locale.getDefault() );
            // Starts as an empty list so that, if both lookups throw, the code below takes the
            // unknown-address branch.
            List<Address> addresses = new ArrayList<>();

            try {
                addresses = geocoder.getFromLocation( location.latitude, location.longitude, 1 );
            }
            catch( IOException ioex ) {
                // The platform error message is kept even when the JSON fallback then succeeds, so
                // a response can carry both success and an errorMessage.
                response.errorMessage = ioex.getMessage();
                Crashlytics.logException( ioex );

                // fall back to the JSON geocoder
                try {
                    addresses = GeocoderJSON.getFromLocation( location.latitude, location.longitude, 1 );
                }
                catch( Exception fmex ) {
                    Crashlytics.logException( fmex );
                }
            }
            // Either lookup may hand back null; turning it into an empty list sends it to the
            // unknown-address branch.
            if( addresses == null ) {
                addresses = new ArrayList<>();
            }
            // Only the first entry is used, which is all that the maxResults of 1 asks for.
            if( addresses.size() > 0 ) {
                Address address = addresses.get( 0 );
                ArrayList<String> addressFragments = new ArrayList<>();

                try {
                    String generated = address.getAddressLine( 0 );
                    if( generated != null && !generated.equals( "" ) ) {
                        addressFragments.add( generated );
                    }
                }
                catch( Exception ex ) {
                }

                String locality = address.getLocality();
                if( null != locality ) {
                    addressFragments.add( locality );
                }

                String country = address.getCountryName();
                if( null != country ) {
                    addressFragments.add( country );
                }

                // For example, "1 Main St", "Oslo" and "Norway" give "1 Main St, Oslo, Norway"; if
                // every part is missing, the join gives an empty string, not the unknown-address
                // text.
                successResult = StringUtils.join( addressFragments, ", " );

            } else {
                successResult = app.getString( R.string.address_unknown );
            }
            response.success = true;
        } catch( Exception ex ) {
            // The exception's toString is appended, as in "Unknown error
            // (java.lang.NullPointerException)", and success stays false.
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }
}
