package com.cysato.app.datatypes;

/**
 * A car row: its name, the uid of its owner and its key in the database.
 */
public class Vehicle extends BaseVehicle {
    public String name;
    public String owner;
    /**
     * The car's database key, also the key of its entry under "last-car-park".
     */
    public String key;

    public Vehicle(String name, String owner, String key) {
        this.name = name;
        this.owner = owner;
        this.key = key;
    }
}
