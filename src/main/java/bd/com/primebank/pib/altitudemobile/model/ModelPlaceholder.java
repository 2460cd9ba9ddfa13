/*
 * Declares an empty final class with no members or behavior.
 */
package bd.com.primebank.pib.altitudemobile.model;

public final class ModelPlaceholder {
}
