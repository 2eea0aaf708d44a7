/*
 * Holds a list of T contacts and a separate count, both with getters only.
 */
package com.sobot.callbase.model;

import java.util.List;

public class SobotCallListSecondEntity<T> {
    private List<T> contacts;
    private int count;

    public List<T> getContacts() {
        return contacts;
    }

    public int getCount() {
        return count;
    }
}
