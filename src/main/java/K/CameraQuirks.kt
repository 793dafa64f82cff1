package K

/** The quirks a camera or device has. */
class CameraQuirks(private val quirks: List<Any>) {
    /** The quirk of [type], or null. */
    fun <T> get(type: Class<T>): T? = quirks.firstOrNull(type::isInstance)?.let(type::cast)
}
