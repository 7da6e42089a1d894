/*
 * Request kinds with fixed numeric ids; the only kind is GETJOURNALS, with id 1.
 */
package app.listeners;

public enum JournalRequestType {
    GETJOURNALS(1);

    public final int id;

    JournalRequestType(int id) {
        this.id = id;
    }
}
