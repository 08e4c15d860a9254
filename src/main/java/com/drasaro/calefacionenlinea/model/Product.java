/*
 * Read-only record of one product tied to a lumber shop by id: type, species, unit, integer price
 * and create and update stamps, plus separate species and unit texts for the app.
 */
package com.drasaro.calefacionenlinea.model;

public class Product {

    private int lumberShopId, price, id;
    private String type, specie, unit, createDate, updateDate, specieApp, unitApp;

    /**
     * The argument order differs from the field list: price comes before lumberShopId, and both
     * are int, so swapping them still compiles.
     */
    public Product(int id, String type, String specie, String unit, int price, int lumberShopId,
                   String createDate, String updateDate, String specieApp, String unitApp) {

        this.id = id;
        this.type = type;
        this.specie = specie;
        this.unit = unit;
        this.price = price;
        this.lumberShopId = lumberShopId;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.specieApp = specieApp;
        this.unitApp = unitApp;
    }

    public String getType() {
        return this.type;
    }

    public String getSpecie() {
        return this.specie;
    }

    public String getUnit() {
        return this.unit;
    }

    public int getPrice() {
        return this.price;
    }

    public int getLumberShopId() {
        return this.lumberShopId;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public String getSpecieApp() {
        return this.specieApp;
    }

    public String getUnitApp() {
        return this.unitApp;
    }
}
