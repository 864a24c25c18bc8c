package com.cysato.app.datatypes;

/**
 * A phone contact; shared and owner are set from the active car's sharers and owner.
 */
public class Contact {
    public String name;
    public String number;
    /**
     * Both flags start false and are only set by whoever matches the contact against the active
     * car.
     */
    public boolean shared;
    public boolean owner;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
