/*
 * Two fixed int keys under which PoolingContainers stores view tags.
 */
package app.pool;

public final class PoolingTags {
    public static final int is_pooling_container_tag = 2131362544;

    public static final int pooling_container_listener_holder_tag = 2131362817;
}
