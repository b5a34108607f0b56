package lib.shared.media

object MediaUtils {
    /** Bits per second of story video. */
    @JvmStatic
    fun getDefaultBitrate(): Int = 4_000_000

    class Size(val width: Int, val height: Int)
}
