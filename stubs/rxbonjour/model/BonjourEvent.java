/*
 * Stand-in replacement written for this project for the rxbonjour library the app calls (that
 * library is not served here).
 */
package rxbonjour.model;

public class BonjourEvent {

    public enum Type {
        ADDED,
        REMOVED
    }

    private final Type mType;
    private final BonjourService mService;

    public BonjourEvent(Type type, BonjourService service) {
        mType = type;
        mService = service;
    }

    public Type getType() {
        return mType;
    }

    public BonjourService getService() {
        return mService;
    }
}
