// Stand-in for the tamir7 contacts PhoneNumber (not served).
package com.github.tamir7.contacts;

public class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
