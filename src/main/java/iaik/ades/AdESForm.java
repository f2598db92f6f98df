/*
 * Declares an empty interface that types can implement without adding any methods.
 */
package iaik.ades;

public interface AdESForm {}
