/*
 * Holds one generated integer resource identifier as a compile-time constant.
 */
package app.resources;

public final class ResourceIds {

    public static final int abc_vector_test = 2131230815;
}
