/* Stand-in for the outside PKI library's factory: configured once, hands out validation modules. */
package iaik.pki;

import iaik.logging.TransactionId;

public final class PKIFactory {

    private static final PKIFactory INSTANCE = new PKIFactory();

    private DefaultPKIConfiguration config_;

    private PKIFactory() {
    }

    public static PKIFactory getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isAlreadyConfigured() {
        return config_ != null;
    }

    /** The first configuration stays; a second call fails. */
    public synchronized void configure(DefaultPKIConfiguration config, TransactionId tid) throws PKIException {
        if (config_ != null) {
            throw new PKIException("PKI factory already configured");
        }
        if (config == null) {
            throw new PKIException("No PKI configuration given");
        }
        config_ = config;
    }

    public synchronized PKIModule getPKIModule(PKIProfile profile) throws PKIException {
        if (config_ == null) {
            throw new PKIException("PKI factory not configured");
        }
        if (profile == null) {
            throw new PKIException("No PKI profile given");
        }
        return new PKIModule(config_, profile);
    }
}
