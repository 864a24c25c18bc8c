/*
 * Wraps one phone number, compared with contact numbers when flagging shares.
 */
package com.cysato.app.datatypes;

public class Share {
    public String phone;

    public Share(String phone) {
        this.phone = phone;
    }
}
