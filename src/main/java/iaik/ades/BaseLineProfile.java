/*
 * Enumerates four baseline profile levels, declared in the order B, T, LT, LTA.
 */
package iaik.ades;

public enum BaseLineProfile {
    B,
    T,
    LT,
    LTA;
}
