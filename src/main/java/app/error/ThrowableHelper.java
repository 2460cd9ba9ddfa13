/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, with the Method looked up once when SuppressMethods is first loaded. If that lookup
 * found nothing, addSuppressed silently does nothing. Any failure, including the null-argument
 * checks and whatever Method.invoke throws, is rethrown as the same object through sneakyThrow, so
 * callers receive it without a checked declaration.
 */
package app.error;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

import strategy.DefaultSuppressStrategy;
import strategy.SuppressStrategy;
import kotlin.collections.ArraysKt;

public class ThrowableHelper {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // Reading this field runs the static initializer of SuppressMethods on first use; null
            // here means no matching method was found.
            Method method = SuppressMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw never completes; its return type only lets
            // the line compile as a throw statement.
            throw sneakyThrow(thrown);
        }
    }

    public SuppressStrategy createStrategy() {
        return new DefaultSuppressStrategy();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Reflective handles to Throwable.addSuppressed(Throwable) and Throwable.getSuppressed().
    private static final class SuppressMethods {
        public static final SuppressMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new SuppressMethods();
            // getMethods lists only public methods, including inherited ones.
            Method[] throwableMethods = Throwable.class.getMethods();
            int length = throwableMethods.length;
            int i = 0;
            Method getSuppressed;
            Method addSuppressed;
            while (true) {
                getSuppressed = null;
                if (i >= length) {
                    addSuppressed = null;
                    break;
                }
                addSuppressed = throwableMethods[i];
                boolean matches = false;
                if (Intrinsics.areEqual(addSuppressed.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = addSuppressed.getParameterTypes();
                    // singleOrNull returns null unless the array has exactly one element, so only
                    // the one-parameter overload taking Throwable matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        matches = true;
                    }
                }
                if (matches) break;
                i++;
            }
            addSuppressedMethod = addSuppressed;
            // getSuppressed is matched by name alone, taking the first one found.
            for (Method method : throwableMethods) {
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
