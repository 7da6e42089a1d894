package com.cyrotia.audioguide.data.places;

import java.util.ArrayList;
import java.util.List;

/** The addresses answered by a geocoding request. */
public class AddressContainer {
    private List<Address> list = new ArrayList<>();

    public List<Address> getList() {
        return list;
    }

    public void setList(List<Address> list) {
        this.list = list;
    }
}
