/* Stand-in for the outside PKI library's transaction id implementation (logging). */
package iaik.logging.impl;

import iaik.logging.TransactionId;

public class TransactionIdImpl implements TransactionId {

    private final String name_;

    public TransactionIdImpl(String name) {
        name_ = name;
    }

    @Override
    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }
}
