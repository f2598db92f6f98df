/* Stand-in for the outside PKI library's result of a certificate validation. */
package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;

public class PKIResult {

    private final ConstructionResult constructionResult_;
    private final ValidationResult validationResult_;

    public PKIResult(ConstructionResult constructionResult, ValidationResult validationResult) {
        constructionResult_ = constructionResult;
        validationResult_ = validationResult;
    }

    public ConstructionResult getConstructionResult() {
        return constructionResult_;
    }

    /** Null when no chain was found. */
    public ValidationResult getValidationResult() {
        return validationResult_;
    }

    public boolean isCertificateValid() {
        return constructionResult_.getChainsCount() > 0 && validationResult_ != null
                && !(validationResult_ instanceof ValidationResultInvalid);
    }
}
