package iaik.ades;

/**
 * Result codes are plain strings, so compare getResultCode() to the constants with equals, since
 * separately built strings need not be the same instance.
 */
public interface AdESValidationResult {

    /**
     * Signature is valid and the signature quality is as expected
     */
    public static final String VALID = "VALID";

    /**
     * Signature is valid but the signature quality it worse then expected (e.g.
     * LT instead of LTA)
     */
    public static final String INFO = "INFO";

    /**
     * An erroneous resulting has been produced
     */
    public static final String INVALID = "INVALID";

    /**
     * The marker could not be validated due to missing POEs or trust anchors
     */
    public static final String INCOMPLETE = "INCOMPLETE";

    public String getResultCode ();

}
