/* Stand-in for the outside PKI library's result of the chain construction. */
package iaik.pki.pathconstruction;

public class ConstructionResult {

    private final int chainsCount_;

    public ConstructionResult(int chainsCount) {
        chainsCount_ = chainsCount;
    }

    public int getChainsCount() {
        return chainsCount_;
    }
}
