/*
 * Holds one kerosene point of sale as read from the service: address, distributor, hours, an
 * integer price, accepted payment methods and a last-update stamp, plus a distance that callers
 * set afterwards. It implements ClusterItem, so the map clustering library places it through
 * getPosition, which hides points without coordinates.
 */
package com.drasaro.calefacionenlinea.model;

import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class Kerosene implements ClusterItem {

    /**
     * Not set by the constructor; stays 0.0 until setDistance is called.
     */
    private double distance;

    private String
            id,
            addressStreet,
            addressNumber,
            comunaName,
            distributorName,
            openingHours,
            lastUpdateDate;

    private int price;

    private LatLng cordinates;

    private ArrayList<String> paymentMethods;


    public Kerosene(String id, String street, String number, String comunaName, LatLng coordinates, String distributorName, String openingHours, int price, ArrayList<String> paymentMethods, String lastUpdateDate) {
        this.id = id;
        this.addressStreet = street;
        this.addressNumber = number;
        this.cordinates = coordinates;
        this.comunaName = comunaName;
        this.distributorName = distributorName;
        this.openingHours = openingHours;
        this.price = price;
        this.paymentMethods = paymentMethods;
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getId() {return id;}
    public String getAddressStreet() {return addressStreet;}
    public String getAddressNumber() {return addressNumber;}
    public LatLng getCoordinates(){return cordinates;}
    /**
     * getLat and getLong read the coordinates directly and throw a NullPointerException if the
     * constructor got a null LatLng.
     */
    public double getLat() {return cordinates.latitude;}
    public double getLong(){return cordinates.longitude;}
    public String getComunaName() {return comunaName;}
    public String getDistributorName() {return distributorName;}
    public String getOpeningHours() {return openingHours;}
    public int getPrice(){return price;}
    public ArrayList<String> getPaymentMethods() {return paymentMethods;}
    /**
     * Passes the raw stored string through GeneralHelper.formatApiResponseDate on every call; the
     * unformatted value is not exposed.
     */
    public String getLastUpdateDate(){return GeneralHelper.formatApiResponseDate(this.lastUpdateDate);}

    public void setDistance(double distance) {this.distance = distance;}
    public double getDistance(){return distance;}


    @Override
    public LatLng getPosition() {

        // Either coordinate equal to exactly 0.0 means no position: (0.0, -70.6) returns null,
        // while (-33.4, -70.6) returns a fresh copy.
        if(cordinates.latitude !=0.0 && cordinates.longitude !=0.0){
            return new LatLng(cordinates.latitude, cordinates.longitude);
        }
        else{
            return null;
        }
    }
}
