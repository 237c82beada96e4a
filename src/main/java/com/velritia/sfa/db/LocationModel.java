/*
 * Holds a location id and a latitude/longitude pair, storing 0.0 in place of any NaN coordinate so
 * neither field is ever NaN; infinite values are stored as given.
 */
package com.velritia.sfa.db;

public class LocationModel
{

    /**
     * Starts as null, while both coordinates start at 0.0.
     */
    private String locationId = null;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private double latitude = 0.0;
    private double longitude = 0.0;

    public void setLatitude(double value)
    {
        if(Double.isNaN(value)){
            latitude = 0.0;
        }
        else
        {
            latitude = value;
        }
    }


    public void setLongitude(double value)
    {

        if(Double.isNaN(value)){
            longitude = 0.0;
        }
        else
        {
            longitude = value;
        }

    }


    /**
     * Each coordinate is checked on its own, so a NaN in one does not discard the other; for
     * example, setLatLon(NaN, 23.5) stores latitude 0.0 and longitude 23.5.
     */
    public void setLatLon(double valueLat, double valueLon)
    {
        if(Double.isNaN(valueLon)){
            longitude = 0.0;
        }
        else
        {
            longitude = valueLon;
        }
        if (Double.isNaN(valueLat)){
            latitude = 0.0;
        }
        else
        {
            latitude = valueLat;
        }
    }

    public void setLocationId(String locationid){
        this.locationId = locationid;
    }

    public String getLocationId(){
        return locationId;
    }
}
