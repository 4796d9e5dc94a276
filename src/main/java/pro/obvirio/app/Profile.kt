/*
 * Holds a profile's nodes, byte counters, expiry, refresh interval in hours and support link.
 */
package pro.obvirio.app

data class Profile(
    val title: String?,
    val nodes: List<Node>,
    val uploadBytes: Long,
    val downloadBytes: Long,
    val totalBytes: Long,
    val expireAt: Long,
    val updateIntervalHours: Int,
    val supportUrl: String?,
)
