/*
 * Enumerates four POE kinds: SIG, SIG_AND_REF, ARCHIVE and DOC.
 */
package iaik.ades;

public enum POEType {
    SIG,
    SIG_AND_REF,
    ARCHIVE,
    DOC;
}
