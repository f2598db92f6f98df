/* Stand-in for the outside PKI library's global set-up: an initialised flag. */
package iaik.pki;

import iaik.logging.TransactionId;

public final class Configurator {

    private static volatile boolean initialized_ = false;

    private Configurator() {
    }

    public static boolean isInitialized() {
        return initialized_;
    }

    public static void initCommon(DefaultLoggerConfig config, TransactionId tid) {
        initialized_ = true;
    }
}
