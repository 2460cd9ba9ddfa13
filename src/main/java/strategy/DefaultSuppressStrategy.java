package strategy;

/**
 * The strategy ThrowableHelper.createStrategy returns.
 */
public class DefaultSuppressStrategy implements SuppressStrategy {
}
