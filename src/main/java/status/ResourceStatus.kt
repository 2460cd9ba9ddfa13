package status

/** State of a [app.net.Resource]: a request under way, done, or failed. */
enum class ResourceStatus { SUCCESS, ERROR, LOADING }
