/*
 * Declares a callback with three parameter types, P1 to P3, that returns R, typed as a Kotlin
 * Function. It adds no methods of its own.
 */
package callbacks;

import kotlin.Function;

public interface ThreeArgCallback<P1,P2,P3,R> extends Function<R> {
}
