package com.fenvolia.autoapps.communiationservice;

/**
 * A message between apps: sent as JSON by {@link ServiceCommunicate#communicate}, rebuilt on the receiving side
 * from its class's simple name (package com.fenvolia.autoapps.communication) and run there.
 */
public abstract class Communication {
    public abstract void execute();
}
