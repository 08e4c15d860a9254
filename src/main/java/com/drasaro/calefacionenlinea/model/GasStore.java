/*
 * Holds one gas outlet's listing: seller, address, comuna, brand, price, cylinder kilogram size,
 * hours, validity date and phone, with optional map coordinates. Payment methods are filled by
 * name through setPaymentMethod after construction and then queried by name. The distance is
 * stored separately through setDistance. CustomComparator sorts instances by getPrice.
 */
package com.drasaro.calefacionenlinea.model;

import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class GasStore implements PaymentMethods {
    private String gasStoreId;
    private String enterpriseName;
    private String address;
    private String comunaName;
    private int idComuna;
    private String gasType;
    private String tradeMark;
    private LatLng coordinates;
    private int price;
    private String operationHours;
    private String validityDate;
    private String telephone;
    private int kilogram;
    private String zone;
    private String measure;
    private double distance;
    private String enterpriseTyoe;
    private int regionId;
    private String region;

    //payment methods
    private HashMap<String, Boolean> paymentMethods;

    /**
     * Constructor with map coordinates; both constructors start an empty payment-method map.
     */
    public GasStore(String gasStoreId, String enterpriseName, String address, LatLng coordinates,
                    int price, String tradeMark, int idComuna, String comunaName, String operationHours,
                    String validityDate, String telephone, String gasType, int kilogram){
        this.gasStoreId = gasStoreId;
        this.enterpriseName = enterpriseName;
        this.address = address;
        this.coordinates = coordinates;
        this.price = price;
        this.tradeMark=  tradeMark;
        this.idComuna = idComuna;
        this.comunaName = comunaName;
        this.operationHours = operationHours;
        this.validityDate = validityDate;
        this.telephone = telephone;
        this.gasType = gasType;
        this.kilogram = kilogram;
        paymentMethods = new HashMap<>();
    }


    /**
     * Leaves coordinates null, so for objects built this way getCoordinates returns null, and
     * getLat and getLong throw NullPointerException.
     */
    public GasStore(String gasStoreId, String enterpriseName, String address,
                    int price, String tradeMark, int idComuna, String comunaName, String operationHours,
                    String validityDate, String telephone, String gasType, int kilogram){
        this.gasStoreId = gasStoreId;
        this.enterpriseName = enterpriseName;
        this.address = address;
        this.price = price;
        this.tradeMark=  tradeMark;
        this.idComuna = idComuna;
        this.comunaName = comunaName;
        this.operationHours = operationHours;
        this.validityDate = validityDate;
        this.telephone = telephone;
        this.gasType = gasType;
        this.kilogram = kilogram;
        paymentMethods = new HashMap<>();
    }

    @Override
    public void setPaymentMethod(String paymentMethod, int status) {
        // Any status other than 1 is stored as false; setting the same name again overwrites the
        // earlier value.
        paymentMethods.put(paymentMethod, status == 1);
    }

    @Override
    public boolean hasPaymentMethod(String paymentMethod) {
        try {
            // For an unknown name get returns null, and unboxing it throws NullPointerException;
            // the catch swallows it, so the method returns false.
            return paymentMethods.get(paymentMethod);
        } catch (Exception e){

        }

        return  false;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getComunaName() {
        return comunaName;
    }

    public int getIdComuna() {
        return idComuna;
    }

    public String getTradeMark() {
        return tradeMark;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public int getPrice(){
        return price;
    }

    public double getLat(){return coordinates.latitude;}

    public double getLong() {return coordinates.longitude;}

    public String getOperationHours() {
        return operationHours;
    }

    public String getValidityDate() {
        // Returns the stored date passed through GeneralHelper.formatApiResponseDate, not the raw
        // value.
        return GeneralHelper.formatApiResponseDate(validityDate);
    }

    public String getTelephone() {
        return telephone;
    }

    public int getKilogram() {
        return kilogram;
    }

    public String getGasType(){
        return gasType;
    }

    public String getGasStireId(){
        return gasStoreId;
    }

    /**
     * Distance is 0.0 until this is called; the value is stored as given, in the kilometres its
     * parameter name states.
     */
    public void setDistance(double distanceInKm){
        this.distance = distanceInKm;
    }

    public double getDistance(){
        return distance;
    }
}
