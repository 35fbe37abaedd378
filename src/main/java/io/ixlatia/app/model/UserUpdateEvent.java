/*
 * An empty marker class with no fields; an instance carries meaning only through its type.
 */
package io.ixlatia.app.model;

public final class UserUpdateEvent {
    public UserUpdateEvent() {
    }
}
