package com.mirelor.jhsalescloud.Event;

/**
 * Posted after a successful edit, carrying the edited record's id.
 */
public class CustomerEditEvent {
    private int id;

    public CustomerEditEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
