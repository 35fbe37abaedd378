/*
 * A mutable event payload with a type string, a data string and a map of string extras. The
 * constructor starts extras as an empty HashMap, so getExtras returns non-null until setExtras is
 * passed null. getExtras hands out the live map, so entries a caller adds are visible to every
 * holder of the event.
 */
package io.ixlatia.app.model;

import java.util.HashMap;

public final class EventModel {
    private String data;
    private HashMap<String, String> extras;
    private String type;

    public EventModel(String type, String data) {
        super();
        this.type = type;
        this.data = data;
        this.extras = new HashMap<>();
    }

    public final String getData() {
        return this.data;
    }

    public final HashMap<String, String> getExtras() {
        return this.extras;
    }

    public final String getType() {
        return this.type;
    }

    public final void setData(String str) {
        this.data = str;
    }

    public final void setExtras(HashMap<String, String> hashMap) {
        this.extras = hashMap;
    }

    public final void setType(String str) {
        this.type = str;
    }
}
