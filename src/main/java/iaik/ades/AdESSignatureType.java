/*
 * Enumerates four AdES signature types: ASiC, CAdES, XAdES and PAdES.
 */
package iaik.ades;

public enum AdESSignatureType {
    ASiC,
    CAdES,
    XAdES,
    PAdES;
}
