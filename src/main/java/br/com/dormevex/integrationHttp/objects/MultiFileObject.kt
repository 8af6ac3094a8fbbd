/*
 * Bundles a message, chunk counters and a byte part.
 */
package br.com.dormevex.integrationHttp.objects

data class MultiFileObject(
    val message: String,
    val totalChunks: Int,
    val chunkNumber: Int,
    val filePart: ByteArray
) {
    /**
     * Only filePart contents count, so message, totalChunks and chunkNumber never affect equals or
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MultiFileObject

        if (!filePart.contentEquals(other.filePart)) return false

        return true
    }

    override fun hashCode(): Int {
        return filePart.contentHashCode()
    }
}
