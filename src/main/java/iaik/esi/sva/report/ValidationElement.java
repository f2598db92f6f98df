package iaik.esi.sva.report;

/**
 * Marker interface for the elements of a signature validation report.
 */
public interface ValidationElement {}
