// Stand-in for the Zendesk support SDK: Identity, who the support screens act for.
package zendesk.core;

public interface Identity {
}
