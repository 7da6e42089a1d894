/*
 * Country subclass that keeps its country data in public fields; getName and setName read and
 * write the local name field.
 */
package app.listeners;

import com.cyrotia.mtg.model.mobile.Country;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.HashSet;

public final class CountryRecord extends Country {
    public String name;
    public String code;
    public String alias;
    /**
     * Starts as null rather than as an empty list, so readers must check for null.
     */
    public ArrayList items = null;
    public boolean selected = false;
    public int order = 0;
    public HashSet regionSet;
    public HashSet subregionSet;
    public LatLng location;

    @Override
    public final String getName() {
        return name;
  }

	@Override
	public final void setName(String name) {
		  this.name = name;
	}

  }
