package com.mirelor.jhsalescloud.Event;

/**
 * Posted after a successful edit, carrying the edited record's id.
 */
public class OrderEditEvent {
    private int id;

    public OrderEditEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
