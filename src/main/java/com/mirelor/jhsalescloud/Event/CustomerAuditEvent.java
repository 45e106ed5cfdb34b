package com.mirelor.jhsalescloud.Event;

/**
 * Posted after an audit; status is the audit status sent (2 approve, 3 reject).
 */
public class CustomerAuditEvent {
    private int id;
    private int status;

    public CustomerAuditEvent(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }
}
