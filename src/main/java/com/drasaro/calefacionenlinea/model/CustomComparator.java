/*
 * Orders Kerosene or GasStore objects by price, lowest first when used to sort a list.
 */
package com.drasaro.calefacionenlinea.model;

import java.util.Comparator;

public class CustomComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // The type is chosen from o1 alone and o2 is cast to that type, so both must share it or a
        // ClassCastException follows; any other type leaves both prices at 1, so they compare
        // equal.
        Integer price1 = 1;
        Integer price2 = 1;
        if (o1 instanceof Kerosene){
            price1 = ((Kerosene) o1).getPrice();
            price2 = ((Kerosene) o2).getPrice();
        } else if (o1 instanceof GasStore){
            price1 = ((GasStore) o1).getPrice();
            price2 = ((GasStore) o2).getPrice();
        }
        return price1.compareTo(price2);
    }
}
