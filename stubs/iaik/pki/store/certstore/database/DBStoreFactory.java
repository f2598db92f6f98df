/*
 * Stand-in for the outside PKI library's database store registry: records which JDBC
 * sub-protocols (e.g. "sqlite") may be used. No handler class is loaded.
 */
package iaik.pki.store.certstore.database;

import iaik.logging.TransactionId;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DBStoreFactory {

    private static final Map<String, String> HANDLERS = new ConcurrentHashMap<>();

    private DBStoreFactory() {
    }

    public static void addDBStoreHandler(String type, String handlerClassName, TransactionId tid) {
        HANDLERS.put(type.toLowerCase(Locale.ROOT), handlerClassName);
    }

    /** True when a handler for the JDBC sub-protocol type was added. */
    public static boolean hasDBStoreHandler(String type) {
        return type != null && HANDLERS.containsKey(type.toLowerCase(Locale.ROOT));
    }
}
