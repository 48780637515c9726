// Stand-in for the Zendesk support SDK: Zendesk.INSTANCE, which keeps the identity of the user the
// support screens act for (null until one is set).
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
