package strategy;

/**
 * What ThrowableHelper.createStrategy hands out; nothing in the app calls a member of it.
 */
public interface SuppressStrategy {
}
