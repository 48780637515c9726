// Stand-in for the Zendesk support SDK: Configuration, the settings one support screen passes to another.
package zendesk.configurations;

public interface Configuration {
}
