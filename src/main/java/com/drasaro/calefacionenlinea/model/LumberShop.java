/*
 * Holds one lumber shop: contact data, address and coordinates, stock, certification and
 * validation fields, its list of products and a map of accepted payment methods. Payment flags
 * arrive as integer codes through setPaymentMethod and are read back by name through
 * hasPaymentMethod. Callers add products through the list that getProducts hands out, and they
 * fill in the distance after construction.
 */
package com.drasaro.calefacionenlinea.model;

import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class LumberShop implements PaymentMethods {

    private double distance;
    /**
     * Starts empty and is only assigned here, so getProducts returns this same list and additions
     * made through it persist in the shop.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private String updatedDate, observations, source, distributionType;
    private int validated, stock;
    private String certifications;
    private LatLng coordinates;
    private String address, email, telephone, contactName, name, county, state;
    private Integer id;
    private HashMap<String, Boolean> paymentMethods;

    public LumberShop(Integer id, String state, String county, String name, String contactName, String telephone,
                      String email, String address, LatLng coordinates, String certifications, int stock,
                      String distributionType, String source, int validated, String observations, String updatedDate) {

        this.updatedDate = updatedDate;
        this.observations = observations;
        this.validated = validated;
        this.source = source;
        this.distributionType = distributionType;
        this.stock = stock;
        this.certifications = certifications;
        this.coordinates = coordinates;
        this.address = address;
        this.email = email;
        this.telephone = telephone;
        this.contactName = contactName;
        this.name = name;
        this.county = county;
        this.state = state;
        this.id = id;
        // Starts empty; each flag is added later by setPaymentMethod.
        this.paymentMethods = new HashMap<>();
    }

    @Override
    public void setPaymentMethod(String key, int value) {
        // Only the code 1 counts as accepted: 1 stores true, while 0, 2 or -1 store false. A
        // repeated key overwrites the earlier flag.
        this.paymentMethods.put(key, value == 1);
    }

    public Integer getId() {
        return this.id;
    }

    public String getState() {
        return this.state;
    }

    public String getName() {
        return this.name;
    }

    public String getContactName() {
        return this.contactName;
    }

    public String getTelephone() {
        return this.telephone;
    }

    public String getEmail() {
        return this.email;
    }

    public String getAddress() {
        return this.address;
    }

    public LatLng getCoordinates() {
        return this.coordinates;
    }

    public String getCertifications() {
        return this.certifications;
    }

    public int getStock() {
        return this.stock;
    }

    public String getDistributionType() {
        return this.distributionType;
    }

    public String getSource() {
        return this.source;
    }

    public int getValidated() {
        return this.validated;
    }

    public String getObservations() {
        return this.observations;
    }

    /**
     * Formats the raw string through GeneralHelper on each call rather than storing the formatted
     * result.
     */
    public String getUpdatedDate() {
        return GeneralHelper.formatApiResponseDate(this.updatedDate);
    }

    public ArrayList<Product> getProducts() {
        return this.products;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return this.distance;
    }

    @Override
    public boolean hasPaymentMethod(String key) {
        try {
            // For a key that was never set, get returns null, and unboxing that null throws; the
            // catch returns false, so unknown keys read the same as a stored false.
            return this.paymentMethods.get(key);
        } catch (Exception e) {
            return false;
        }
    }
}
